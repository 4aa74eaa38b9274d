/*
 * Applies results from several editor and settings screens through one callback type. Each
 * constructor stores a host, view, item and index as untyped fields and sets kind. invoke switches
 * on kind and casts those fields back. The casts only hold when the instance came from the
 * constructor for that kind, and res must be the type its branch expects (Int, NodeBuilder, String
 * or Intent). Most branches store the result in a row or node, refresh the row at index, and for
 * settings also update AppData or SetupPrefs; every branch but 6 returns Unit.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import editor.NodeBuilder
import app.ui.setup.SetupListView
import app.settings.SetupPrefs
import app.files.ViewHelper

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.utils.FileOrAppPicker
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.studio.mk._theme.touchNav.TouchNavView
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.extend.HeadDialogView
import cn.obsavan.page.extend.ReaderSettingsView
import cn.obsavan.page.extend.WebCoreSettingPage
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.page.nv.PrivacyPage
import cn.obsavan.page.nv.UserAgentPage
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.EONNode
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import functions.ValueCallback2

import kotlin.jvm.internal.Ref.ObjectRef

class ListItemAction: ValueCallback2<Any?, Any?> { override fun invoke(res: Any?): Any? { when(kind){
    0-> {
        val editor=host as CardEditor
        val v=view as View
        val t=item as EdListItem
        // For a CardEditor attribute row, 0 opens a text input at the list's last touch X and the
        // row's screen Y, and 1 clears the value; other codes do nothing.
        when(res as Int){
            0-> {
                editor.host.showTextInput(editor.mAttr.listView.downX, ViewHelper.getScreenY(v).toFloat(), "") { value ->
                    t.value = value as String
                    editor.mAttr.listView.re(index)
                }
            }
            1-> {
                t.value = ""
                editor.mAttr.listView.re(index)
            }
        }
    }
    1-> {
        val v=view as View
        val target=host as EONNode
        val nv=item as TouchNavView
        // The builder's source text is shown in the row's value TextView, while the node it builds
        // is stored under 操作 in the host node.
        val result = res as NodeBuilder
        v.findViewById<TextView>(R.id.value).text = result.source
        target.put("操作",result.createNode())
        nv.updateIcon(index)
    }
    2-> {
        val t=item as EdListItem
        val editor=host as ReaderSettingsView
        val ln = editor.listView
        val v=view as View
        when(res as Int){
            0->{
                t.value = ""
                ln.re(index)
                // The row is matched by its localized label: the 上滑操作 row clears 主页上滑功能, and any
                // other row clears 主页下滑功能.
                if(t.name== App.getString(R.string.上滑操作)){
                    SetupPrefs.putSetupString("主页上滑功能", "")}
                else{SetupPrefs.putSetupString("主页下滑功能", "")}
            }
            1->{
                DialogUtils2.showSingleLineInput(
                    "编辑操作",
                    "请输入'简'操作命令",
                    t.value
                ){ cb ->
                    t.value = cb as String
                    ln.re(index)
                }
            }
            2->{
                App.withActivity(
                    FileOrAppPicker(
                        ln.downX,
                        ViewHelper.getScreenY(v)
                    ) { cb ->
                        t.value = cb as String
                        ln.re(index)
                    }::invoke
                )
            }
        }
    }
    3-> {
        val t=item as EdListItem
        val editor=host as WebCoreSettingPage
        val ln = view as EdListView
        val result = res as String
        // The row shows the display name for the UA string, while the raw string goes to
        // AppData.pcModeUa and is persisted under pcModeUa.
        t.value = editor.getUaName(result)
        ln.re(index)
        AppData.pcModeUa=result
        SetupPrefs.putSetupString("pcModeUa",result)
    }
    4-> {
        val t=item as EdListItem
        val editor=host as UserAgentPage
        val ln = view as EdListView
        val result = res as String
        t.value = editor.findNameByValue(result)
        ln.re(index)
        AppData.setWebViewUa(result)
    }
    5-> {
        val t=item as EdListItem
        val editor=host as PrivacyPage
        val ln = view as EdListView
        val result = res as String
        // The displayed name comes from the page's current UA name, not from result.
        t.value = editor.getCurUaName()
        ln.re(index)
        AppData.setWebViewUa(result)
    }
    6->{
        // The only branch that returns a value: the string inside the ObjectRef, index, item and
        // the Intent are passed to onImportResult, and its result is returned.
        return (host as ExtendStudio).onImportResult((view as ObjectRef<*>).element as String,index,item as TreeListItem,res as Intent)
    }
    else->{
        // Kind 7 and any unknown kind land here: the image and the background index are stored in
        // the EON, passed to the layout editor under 背景, and the view's parent and index are
        // handed to highlightTag.
        val target=host as EON
        val editor=item as HomeLayoutSetupView
        val value = res as String
        target.put("图片", value)
        target.put("背景", index)
        editor.updateData("背景",target)
        val v=view as View
        SetupListView.highlightTag(v.parent as ViewGroup,index)
    }

}
    return Unit
}
    constructor(index:Int, view: View, item: TouchNavView, host:EONNode) {
        kind=1
        this.view=view
        this.host=host
        this.item=item
        this.index=index
    }

    constructor(host:CardEditor, view: View, item: EdListItem, index:Int) {
        kind=0
        this.host=host
        this.view=view
        this.item=item
        this.index=index
    }

    constructor(host:ExtendStudio, view:ObjectRef<*>, index: Int, item: TreeListItem) {
        kind=6
        this.host=host
        this.view=view
        this.index=index
        this.item=item
    }

    constructor(host:EON, index:Int, item:HomeLayoutSetupView, view: View) {
        kind=7
        this.host=host
        this.index=index
        this.item=item
        this.view=view
    }

    // shared by the settings pages; kind picks the branch in invoke
    constructor(item:EdListItem, host:HeadDialogView, view: EdListView, index: Int, kind: Int) {
        // invoke casts host to the page type of the given kind (3 WebCoreSettingPage, 4
        // UserAgentPage, 5 PrivacyPage), so the host passed in must be that type.
        this.kind=kind
        this.item=item
        this.host=host
        this.view=view
        this.index=index
    }

    constructor(item:EdListItem, host:ReaderSettingsView, index: Int, view: View) {
        kind=2
        this.item=item
        this.host=host
        this.index=index
        this.view=view
    }

     /**
      * These fields are typed Any? so that one class can carry each screen's objects; they are set
      * once per constructor and never reassigned.
      */
     val item: Any?
     val host: Any?
     val view: Any?
     val index: Int
     // selects which callback this instance serves in invoke
     val kind: Int

}
