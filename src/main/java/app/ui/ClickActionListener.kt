/*
 * Routes clicks from many screens through one View.OnClickListener. Each instance pairs an untyped
 * target with an integer kind, and onClick casts the target to the class that kind expects and
 * then calls into it. The pairing is fixed at construction, so a target of the wrong class fails
 * only as a ClassCastException when the view is clicked. Any kind without its own branch, negative
 * ones included, falls to the last case, which expects a CardItemView.
 */
package app.ui

import android.view.View
import androidx.camera.camera2.adapter.g
import cn.obsavan.apps.App
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.QrEvLayoutActivity
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.EvrAttrPanel
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor
import cn.obsavan.mbrowser.R
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.toolutils.utils.DialogUtils
import cn.obsavan.toolutils.utils.StringUtils
import cn.obsavan.toolutils.utils.ViewUtils
import cn.nr19.jian.token.ENode
import app.jian.dialog.VarSelectDialog
import cn.obsavan.toolutils.utils.ImageUtils
import app.ui2.WebDebugView
import cast.DlnaCastFragment
import dlna.TransportTask
import studio.lantafen.CardItemView
import app.files.CommonUtils
import app.files.ViewHelper
import app.studio.VisualEditor
import java.util.Locale
import editor.CoderView
import org.fourthline.cling.model.types.UDAServiceType
import app.page.search.SearchTipsPage

/** Shared click listener; [kind] selects the action performed on [target]. */
class ClickActionListener(private val target: Any, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // BottomSheetDialog wires its btn0 to this kind, so that button closes the sheet.
                val dialog = target as BottomSheetDialog
                return dialog.dismiss()
            }
            1 -> {
                val tool = target as SearchTipsPage
                // Kinds 1 and 2 do the same thing: setText(null) leaves the keyword field empty.
                return tool.tdKeyword.setText(null)
            }
            2 -> {
                val dv = target as SearchTipsPage
                return dv.tdKeyword.setText(null)
            }
            3 -> {
                val dv = target as EvrAttrPanel
                dv.visibility = View.GONE
                return
            }
            4 -> {
                val tool = target as LinearLayoutCardEditor
                // The edit dialog opens with empty text, and each value it passes back goes to a
                // CallbackDispatcher built from this editor with kind 15.
                tool.showEditDialog("") { CallbackDispatcher(tool, 15)(it) }
                return
            }
            5 -> {
                val dialog = target as FanyiDialog
                CommonUtils.toggleKeyboard(dialog.ctx, dialog.mTd, true)
                dialog.translate()
                return
            }
            6 -> {
                val page = target as BookmarkEditorActivity
                return page.finish()
            }
            7 -> {
                val page = target as MainActivity
                page.showLegalText(App.getString2(R.string.隐私政策), "yinsi")
                return
            }
            8 -> {
                val dialog = target as QrEvLayoutActivity
                return dialog.finish()
            }
            9 -> {
                val dv = target as NetItemEditer
                val url = dv.callback

                val item = NetItem()
                // Rows 0 to 6 of the list are read by position as mode, url, code, ua, post,
                // cookie and header, so reordering those rows changes which field each value lands
                // in. Mode is compared after root-locale upper-casing: "okhttp" gives 1, "Web"
                // gives 2, and anything else, including an empty value, gives 0.
                item.mode = when (dv.listView.getItemAt(0).value.uppercase(Locale.ROOT)) {
                    "OKHTTP" -> 1
                    "WEB" -> 2
                    else -> 0
                }

                item.url = dv.listView.getItemAt(1).value
                item.code = dv.listView.getItemAt(2).value
                item.ua = dv.listView.getItemAt(3).value

                item.post = dv.listView.getItemAt(4).value
                item.cookie = dv.listView.getItemAt(5).value
                item.header = dv.listView.getItemAt(6).value


                // The two numeric fields are set only while framePn is shown; otherwise they keep
                // whatever a new NetItem starts with.
                if (dv.framePn.visibility == View.VISIBLE) {
                    item.dizheng = StringUtils.toIntValue(dv.tdPnraise.text.toString())
                    item.qishi = StringUtils.toIntValue(dv.tdPnStart.text.toString())
                }

                // The item is handed to dv.callback before dismiss, so the receiver runs while the
                // editor is still open.
                url.invoke(item)

                dv.dismiss()
                return
            }
            // kind 10: nothing constructs it; panel.OptionPanel isn't in the tree
            10 -> return
            11 -> {
                val dialog = target as DlnaCastFragment
                // The double bang throws if the fragment has no pusher. reset() runs before the
                // service lookup, so the controller is reset even when the device has no
                // AVTransport service. In that case message -7 goes to its handler and no
                // TransportTask is queued.
                val controller = dialog.pusher!!
                controller.reset()
                val mediaServer = controller.device
                val service = mediaServer.findService(UDAServiceType("AVTransport"))
                if (service == null) {
                    controller.handler.obtainMessage(-7).sendToTarget()
                    return
                }
                controller.executor.execute(TransportTask(controller, service))
                return
            }
            12 -> {
                val dialog = target as CoderView
                // A Jian-only editor and the layout code type both get this alert instead of the
                // popup.
                if (dialog.onlyJian || dialog.curCodeType == ENode.c_layout) {
                    DialogUtils.showAlert("echo:".plus("当前操作仅支持简(E3)脚本哦！"))
                    return
                }
                // The labels and the ENode types line up by index; for example, "JS" at index 2
                // pairs with ENode.c_js. Adding an entry therefore means adding it to both lists
                // at the same index.
                val iconArray = listOf(
                    "简",
                    "E2",
                    "JS",
                    "文本"
                )
                val funcArray = listOf(
                    ENode.c_jian,
                    ENode.c_e2,
                    ENode.c_js,
                    ENode.str
                )
                DialogUtils.showListPopupAt(v, g(dialog, 11, iconArray, funcArray), *iconArray.toTypedArray())
                return
            }
            13 -> {
                val dialog = target as VarSelectDialog
                // The keyboard is hidden even when no listener is set; complete() is called only
                // when one is.
                ImageUtils.hideKeyboardFromView(dialog)
                val callback = dialog.listener
                if (callback != null) {
                    callback.complete()
                }
                return
            }
            14 -> {
                val dialog = target as VisualEditor
                // Flips showMask, then makes the button tint and the current edit object's
                // selection follow the new value. When the mask is on, the button gets the select
                // colour and setEditer2Sel(true); when it is off, it gets the text colour and
                // setEditer2Sel(false). With no current edit object, only the tint changes.
                val b = !dialog.showMask
                dialog.showMask = b
                if (b) {
                    val callFun = dialog.curEditObj
                    if (callFun != null) {
                        callFun.setEditer2Sel(true)
                    }
                    ViewHelper.setTint(v, App.getColor(R.color.select))
                    return
                } else {
                    ViewHelper.setTint(v, App.getColor(R.color.text))
                    val callFun = dialog.curEditObj
                    if (callFun != null) {
                        callFun.setEditer2Sel(false)
                    }
                    return
                }
            }
            15 -> {
                val dialog = target as WebDebugView
                val listener = dialog.nListener
                // close() is called before exit(), and exit() receives the view's elementData.
                listener.close()
                listener.exit(dialog.elementData)
                return
            }
            else -> {
                val dv = target as CardItemView
                ViewHelper.toggleVisibility(v, dv.frameAttr)
                return
            }
        }
    }
}
