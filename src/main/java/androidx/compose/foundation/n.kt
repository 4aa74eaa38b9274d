/*
 * Handles the result of a dialog or picker and applies it to a list row and its stored data,
 * choosing the work by caseId. In most cases value1 is either a chosen menu index, where 0 means
 * delete and other indices do nothing, or an entered string. The code writes the change to the
 * item, to a LitePal row or to the settings, then redraws the row at position. Case 14 returns the
 * result of renameFileCallback, and every other case returns Unit.
 */
package androidx.compose.foundation

import android.app.Dialog
import android.content.ContentValues

import androidx.compose.foundation.lazy.j_2

import ad.rule.cache.AdRuleParser
import functions.ValueCallback2
import cn.wellalix.page.web.WrappedCallbackFunction
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.ExtendRss
import cn.obsavan.apps.sql.SearchHistorySql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.jian.ActionDispatcher
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.WebAttrCard
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ListActionCallback
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchInputCard
import cn.obsavan.extend.studio.mk._list.LieBiao.CardEditor
import cn.obsavan.extend.studio.mk._theme.touchNav.TouchNavEditor
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.extend.AdFilterPage
import cn.obsavan.page.extend.ExtendShopView
import cn.obsavan.page.extend.FvBookmark
import cn.obsavan.page.extend.ReaderSettingsView
import cn.obsavan.page.extend.UaSettingsPage
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.page.nv.UiSetupPage
import cn.obsavan.theme.def.so1.FpSoADataTipsView
import cn.obsavan.toolutils.listview.TagListView
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.Node
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.editor.condition.ExIfView
import app.dispatch.ActionCallback
import app.list.DataItem
import app.jian.dialog.ListEditDialog
import app.settings.AppSettings
import app.settings.SetupPrefs

import kotlin.jvm.internal.Ref

import org.litepal.LitePal

/**
 * position is usually a row index in the list that extra refers to. In case 15 it is stored as
 * data, and in case 17 it is compared with a mode constant.
 */
class n(
    val target:Any?,
    val position: Int,
    val extra: Any?,
    val caseId: Int,
): ValueCallback2<Any?, Any?> {

    /**
     * Accepts extra before position and fills the same fields.
     */
    constructor(target: Any?, extra: Any?, position: Int, caseId: Int) : this(target, position, extra, caseId)

    override fun invoke(value1: Any?): Any? {return when(caseId){
        1->{
            target as DataItem
            extra as FpSoADataTipsView
            when(value1 as Int){
                0->{
                    // target.type is passed as the row id to delete.
                    LitePal.delete(SearchHistorySql::class.java,target.type)
                    extra.tagListView.removeItem(position)
                }
                else->{}
            }
            Unit
        }
        2->{
            target as ListItem
            extra as ListView
            when(value1 as Int){
                0->{ //点击删除
                    // If the deleted item was the selected one, selection moves to item 0 and that
                    // row is redrawn before the removal.
                    if(target.isSelected) {
                        extra.getItem(0)!!.isSelected = true
                        extra.re(0)
                    }
                    extra.removeItem(position)
                    // The record is looked up by id, so a missing row only removes the list entry.
                    val ua = LitePal.find(UaSql::class.java, target.id)
                    if(ua != null) {
                        ua.delete()
                    }
                }
                else->{}
            }
            Unit
        }
        3-> {
            target as EdListItem
            extra as WebAttrCard
            target.value = value1 as String
            extra.mAttr.listView.re(position)
            Unit
        }
        4->{
            target as EdListItem
            extra as SearchInputCard
            // Unlike cases 3 and 5, this case writes the name, not the value.
            target.name = value1 as String
            extra.mBtnVf.listView.re(position)
            Unit
        }
        5->{
            target as EdListItem
            extra as CardEditor
            target.value = value1 as String
            extra.mAttr.listView.re(position)
            Unit
        }
        6->{
            target as EdListItem
            extra as TouchNavEditor
            // value1 indexes navKeys, and an index out of range throws before the style is set.
            target.value = extra.navKeys[value1 as Int]
            extra.mData.setStyle(extra.navKeys[value1])

            extra.mAttr.listView.re(position)
            Unit
        }
        7->{
            target as FvBookmark
            val lock = target.lock
            extra as Bookmark
            when(value1 as Int){
                0->{
                    // The lock covers the renumbering, the list removal and the record delete.
                    lock.lock()
                    // 数据库位置变动
                    var dataPosition = extra.position
                    // Each row after the removed one gets a consecutive stored position, starting
                    // from the deleted bookmark's position. Removing row 2 with stored position 5
                    // from a 5-row list sets rows 3 and 4 to 5 and 6. A stored position of -1
                    // skips the renumbering.
                    if(dataPosition!=-1) {
                        for (position2 in (position+1) until target.listView.list.size) {
                            val values = ContentValues()
                            values.put("position", dataPosition.toLong())
                            LitePal.update(Bookmark::class.java, values, target.listView.getItem(position2)!!.id)
                            dataPosition += 1
                        }
                    }
                    target.listView.removeItem(position)
                    extra.delete()
                    lock.unlock()
                }
                else->{}
            }
            Unit
        }
        8->{
            target as ExtendShopView
            extra as ListItem
            when(value1 as Int){
                0->{
                    // If the removed entry is the current selection, the first entry is selected
                    // before the removal and the order is saved.
                    if(target.curSel==position) target.selectItem(0)
                    target.leftList.removeItem(position)
                    LitePal.delete(ExtendRss::class.java,extra.id)

                    target.saveOrder()
                }
                else->{}
            }
            Unit
        }
        9->{
            target as ListItem
            extra as AdFilterPage
            val listView = extra.listView

            val nname = value1 as String
            // An empty name or an unchanged name leaves everything as it was.
            if(nname.isEmpty()) return Unit
            if(nname == target.name) return Unit

            // The old text at the row is read before the rename and handed to the parser with
            // ActionCallback(extra, 26).
            val k2 = listView.getNameAt(position)?:""

            AdRuleParser.parseLine(k2,ActionCallback(extra, 26))

            // After the rename, the row is redrawn and the rule file refreshed with the new name,
            // then the rules are saved.
            target.name = nname
            listView.re(position)
            extra.adFile?.refresh(nname)
            extra.saveRules()
            Unit
        }
        10->{
            target as EdListView
            extra as UaSettingsPage
            when(value1 as Int){
                // Index 0 stores a fixed package name, index 1 stores an empty one and shows the
                // 随机 label, and index 2 opens an input dialog whose result goes to j_2 with case
                // 7.
                0-> {
                    SetupPrefs.putSetupString("伪装包名", "com.example.browser")
                    target.setValueAt(position, AppSettings.spoofedPackageName)
                    extra.showPackageDialog()
                }
                1->{
                    target.setValueAt(position, App.getString2(R.string.随机))
                    SetupPrefs.putSetupString("伪装包名", "")
                    extra.showPackageDialog()
                }
                2->{
                    DialogUtils2.showInputDialog(
                        App.getString2(R.string.包名),
                        "",
                        AppSettings.spoofedPackageName,
                        1,
                        j_2(target, position, extra, 7)
                    )
                }
                else->{}
            }
            Unit
        }
        11->{
            target  as EdListItem
            extra as ReaderSettingsView
            when(value1 as Int){
                // Choosing the current mode saves and dispatches nothing, but the row label is
                // still rewritten below.
                AppSettings.pageTouchMode ->{}
                else->{
                    AppSettings.pageTouchMode = value1
                    SetupPrefs.putSetupInt(value1,"pageTouchMode")
                    App.withActivity(WrappedCallbackFunction(ActionDispatcher(13),2))
                }
            }
            target.value = extra.touchEnableModeNameList[value1]
            extra.listView.re(position)
            Unit
        }
        12->{
            target as EdListItem
            extra as UiSetupPage
            // nightMode is set directly, with no equality check and no separate save call here.
            AppSettings.nightMode = value1 as Int
            target.value = extra.nightModeNames[value1]
            extra.listView.re(position)
            Unit
        }
        // The tree item, row index and new name are forwarded, and that call's result is returned.
        14-> (extra as ExtendStudio).renameFileCallback(target as TreeListItem, position, value1 as String)
        15->{
            target as EON
            extra as HomeLayoutSetupView
            target.put("文字",value1 as String)
            // Here position is stored as the LOGO value rather than used as a row index.
            target.put("LOGO",position)
            extra.setupLogoSettings(target)
            extra.updateData("LOGO",target)
            Unit
        }
        16->{
            target as DataItem
            extra as ListEditDialog
            target.putValue("obj",value1 as Node)
            extra.re(position)
            Unit
        }
        17->{
            target as ExIfView
            // position equal to MODE_IF0 selects MODE_IF1, and any other value selects MODE_WHEN1.
            // A null extra is replaced by an empty ENodes.
            val mode = if (position == ExIf.MODE_IF0) ExIf.MODE_IF1 else ExIf.MODE_WHEN1
            target.showMode(extra as Node? ?: ENodes(), mode)
            Unit
        }
        18->{
            target as TagListView
            extra as Dialog
            when(value1 as Int){
                0->{
                    // Only index 0 removes the tag and closes the dialog. Other indices leave both
                    // as they are.
                    target.removeItem(position)
                    extra.dismiss()
                }
                else->{}
            }
            Unit
        }
        else->{
            // caseId 13 and any other value not matched above arrive here. The entered string
            // becomes a c_jian value before ListActionCallback case 7 runs through
            // App.withActivity.
            target as MkVarListItem
            extra as KrCardData
            target.vtype = ENode.c_jian
            target.value = value1 as String
            App.withActivity(ListActionCallback(extra, position, 7))
            Unit
        }
    }}
}
