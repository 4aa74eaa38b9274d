/*
 * Routes two-argument callbacks to one of seventeen behaviours picked by caseId, with target
 * supplying the object each case works on. invoke casts target, p1 and p2 to the types its case
 * expects, so a caller must pair a caseId with matching arguments or a ClassCastException follows.
 * Cases 0 to 15 are listed explicitly, and every other caseId, negative ones included, falls to
 * the KrCardData branch. Many cases take a Boolean and a row index and write the value into a list
 * item, database record or preference. invoke always returns Unit.
 */
package cn.obsavan.apps.utils

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricManager
import studio.lantafen.DataCardView
import cn.wellalix.page.web.WrappedCallbackFunction
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.PasswordCallback
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.extend.studio.coder.web_element_tool.ElementToolDialog
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.WebAttrCard
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchItemActionHandler
import cn.obsavan.extend.studio.mk._list.HuanDeng.HuanDengCard
import cn.obsavan.extend.studio.mk._list.LieBiao.ListItemAction
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.gecko.CallbackAdapter
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.AdFilterPage
import cn.obsavan.page.extend.ImageManageView
import cn.obsavan.page.extend.ActionHandler
import cn.obsavan.page.extend.PrivateSpacePage
import cn.obsavan.page.extend.SiteSettingsPage
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.nv.UiSetupPage
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.nr19.jian.`object`.EON
import app.compat.CompatFns
import app.files.ViewHelper
import java.io.File
import org.litepal.LitePal
import permission.PermissionRequest2
import app.settings.AppSettings
import app.settings.SetupPrefs
import app.ui.setup.SetupListView
import app.task.ActionTask
import com.blankj.utilcode.util.FileIOUtils

class LambdaDispatcher(@JvmField val target: Any?, @JvmField val caseId: Int) :
    (Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (caseId) {
            // getItem may yield null, and then the ?. skips the assignment and the selection stays
            // unchanged.
            0 -> { (target as ListView).getItem(p2 as Int)?.isSelected = p1 as Boolean }
            1 -> run {
                val callback = target as (Boolean) -> Unit
                val conent = p1 as String
                val sql = p2 as WebScriptSql
                // The default name is applied before the duplicate lookup, so an unnamed script is
                // checked against existing ones by the same author that are also named 未命名.
                if (sql.name.isEmpty()) sql.name = "未命名"
                // A stored record with the same name and author stops the whole branch: no file is
                // written, nothing is saved and callback is not called.
                if (LitePal.where("name=? and author=?", sql.name, sql.author)
                        .findFirst(WebScriptSql::class.java) == null
                ) {
                    // The script text goes to sql.filePath first, and the row is saved only if
                    // that write succeeds, so a failed write leaves no record behind.
                    if (FileIOUtils.writeFileFromString(sql.filePath, conent)) {
                        sql.save()
                        // syncWebScript runs after save because LitePal assigns sql.id during
                        // save; callback then receives true.
                        WebScriptCache.syncWebScript(sql.id)
                        callback.invoke(true)
                    }
                }
            }

            2 -> run {
                val src = target as File
                val n = p1 as String
                val mb = p2 as String
                // If either field is empty the branch stops with a toast; otherwise a missing
                // source file gives the 打包失败 message before any directory is touched.
                if (n.isNullOrEmpty() || mb.isNullOrEmpty())
                    App.toast(App.getString2(R.string.值不可为空))
                else {
                    if (!src.exists())
                        DialogUtils2.showMessage(App.getString2(R.string.打包失败))
                    else {
                        // Example: n = "demo" and mb = "/sdcard/out" give /sdcard/out/demo.mkzs,
                        // and mb is created with its parents when absent.
                        val dst = File(mb + File.separator + n + ".mkzs")
                        val d = File(mb)
                        if (!d.exists())
                            d.mkdirs()
                        else {
                            if (!d.isDirectory) {
                            }
                        }
                        // The Boolean result of FileUtils.copy chooses between the message with
                        // the target path and the 写出文件失败 message.
                        if (com.blankj.utilcode.util.FileUtils.copy(
                                src,
                                dst
                            )
                        )
                            DialogUtils2.showMessage("${App.getString2(R.string.已打包到文件)} $dst")
                        else
                            DialogUtils2.showMessage(App.getString2(R.string.写出文件失败))
                    }

                }
            }

            3 -> (target as WebAttrCard).let {
                // The switch state is stored as the text "true" or "false" in the row at index p2.
                it.mAttr.listView.getItemAt(p2 as Int).value = (p1 as Boolean).toString()
            }

            4 -> (target as cn.obsavan.extend.studio.mk._list.HuanDeng.HuanDengCard).let {
                // Same as case 3, for the attribute list of a HuanDengCard.
                it.mAttr.listView.getItemAt(p2 as Int).value = (p1 as Boolean).toString()
            }

            5 -> (target as ImageManageView).let {
                val isChecked = p1 as Boolean
                val position = p2 as Int
                // The whole update is skipped while batchX is set, so neither the item nor the
                // counter changes then.
                if (!it.batchX) {
                    val list = it.list
                    list[position].isSelected = isChecked
                    // selectSize is a running count moved by one per toggle rather than recounted
                    // from the list.
                    it.selectSize = if (isChecked) it.selectSize + 1 else it.selectSize - 1
                    it.updateSelectAllText()
                    // Example: with 3 rows and 2 selected, checking the third makes selectSize 3,
                    // equal to list.size, so selectAll becomes checked, and unchecking any row
                    // clears it again; selectAll is only written when its state differs.
                    if (it.selectAll.isChecked != (it.selectSize == list.size)) {
                        it.selectAll.isChecked = it.selectSize == list.size
                    }
                }
            }
            6 -> (target as AdFilterPage).let {
                val url = p1 as String
                val fname = p2 as String
                // Both the URL and the name must be non-empty; fname is used only for this check.
                if (url.isEmpty() || fname.isEmpty()) {
                    App.toastRes(R.string.值不可为空)
                } else {
                    ActionTask(it, 20, url).apply {
                        // On API 29 and later the task with code 20 and the url runs at once; on
                        // older versions it is wrapped in PasswordCallback and passed to a
                        // WRITE_EXTERNAL_STORAGE permission request instead of being run here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            invoke()
                        } else {
                            PermissionRequest2(
                                PasswordCallback(1, this),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        }
                    }
                }
            }
            7-> (target as SiteSettingsPage).let { page ->
                val newValue = p1 as Boolean
                val index = p2 as Int
                val lv=page.lv
                // Rows are identified by their name compared with localized strings; a name
                // matching no branch changes nothing, though save still runs.
                val name = lv.getNameAt(index)
                when(name){
                    App.getString2(R.string.强制电脑模式) -> {
                        // Every assignment goes through sql?., so with no record loaded the toggle
                        // is ignored and nothing is saved.
                        page.sql?.pcMode = newValue
                    }
                    App.getString2(R.string.强制隐私模式) -> {
                        page.sql?.invisible = newValue;
                    }
                    App.getString2(R.string.强制无图模式) -> {
                        page.sql?.noPic = newValue
                    }
                    App.getString2(R.string.禁用全部脚本)-> {
                        page.sql?.disableJavascript = newValue
                        // Turning all scripts off also sets disableScriptExtend and writes "true"
                        // into row 6, while turning it back on leaves disableScriptExtend as it
                        // was.
                        if (newValue) {
                            page.sql?.disableScriptExtend = true;
                            lv.setValueAt(6, "true")

                        }
                    }
                    App.getString2(R.string.禁用广告过滤)-> page.sql?.disableAdblock = newValue
                    App.getString2(R.string.禁止注入脚本)-> page.sql?.disableScriptExtend = newValue
                    App.getString2(R.string.禁止唤醒外部应用)-> page.sql?.disableOpenThirdApp = newValue
                    App.getString2(R.string.禁用手势前进后退)-> page.sql?.disAppTouch = newValue
                }
                // Saved after each toggle, whichever branch ran.
                page.sql?.save()
            }

            8 -> (target as PrivateSpacePage).let {
                val popenScanSwitch = p1 as Boolean
                val popenScanSwitchPostion = p2 as Int


                val settingList = it.settingList;
                // A position with no item gives a null name, and then no branch runs.
                val code = settingList.getItemAt(popenScanSwitchPostion)?.name
                when (code) {
                    App.getString2(R.string.指纹或面容解锁) ->{
                        if (popenScanSwitch) {
                            val act = App.instance.activity
                            // Enabling needs a current activity and available BIOMETRIC_WEAK
                            // authentication; if either is missing the user gets a toast, the row
                            // is set back to "false", re is called for that position and the
                            // preference is not written.
                            if (act == null || BiometricManager.from(act)
                                    .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) != BiometricManager.BIOMETRIC_SUCCESS
                            ) {
                                App.toastRes(R.string.未设置系统锁屏或生物识别);

                                settingList.getItemAt(popenScanSwitchPostion)?.value="false"

                                settingList.re(popenScanSwitchPostion);
                            }else{
                                SetupPrefs.putSetupBoolean("私密空间_指纹", popenScanSwitch)
                            }
                        }else{
                            // Switching off always stores false, with no capability check.
                            SetupPrefs.putSetupBoolean("私密空间_指纹", popenScanSwitch)
                        }
                    }
                }
            }

            9-> (target as UiSetupPage).let { t->
                val switchOn = p1 as Boolean
                val position = p2 as Int
                // Each branch accepts either the localized resource text or the literal name, so a
                // row labelled in either form is matched.
                when(t.listView.getItemAt(position).name){
                    App.getString2(R.string.全屏模式),"全屏模式"->{
                        AppSettings.fullMode = switchOn
                    }
                    App.getString2(R.string.顶部跟随页面颜色变化),"顶部跟随页面颜色变化"->{
                        // For this row and the navbarAutoColor and downRefreshEnabled rows,
                        // setting and preference are written only when the value changes, while
                        // the 全屏模式 and 网页_无图模式 rows update AppSettings without any SetupPrefs key.
                        if( AppSettings.statebarTransparent!=switchOn){
                            AppSettings.statebarTransparent = switchOn
                            SetupPrefs.putSetupBoolean("statebarAutoColor", switchOn)
                        }
                    }
                    App.getString2(R.string.底部跟随页面颜色变化),"底部跟随页面颜色变化"->{
                        if( AppSettings.navbarAutoColor!=switchOn){
                            AppSettings.navbarAutoColor = switchOn
                            SetupPrefs.putSetupBoolean("navbarAutoColor", switchOn)
                        }
                    }
                    App.getString2(R.string.基础功能窗口化显示),"基础功能窗口化显示"->{
                        SetupPrefs.putSetupBoolean("功能界面窗口化", switchOn)
                    }
                    App.getString2(R.string.网页_下拉刷新),"网页-下拉刷新"->{
                        if( AppSettings.downRefreshEnabled!=switchOn){
                            AppSettings.downRefreshEnabled = switchOn
                            SetupPrefs.putSetupBoolean("enableDownRefresh", switchOn)
                        }
                    }
                    App.getString2(R.string.网页_无图模式),"网页-无图模式"->{
                        AppSettings.noPicMode = switchOn
                    }
                    App.getString2(R.string.自动隐藏和显示工具栏),"自动隐藏和显示工具栏"->{
                        SetupPrefs.putSetupBoolean("hdyinchangdaohanglan", switchOn);
                        AppSettings.navbarLandscape = switchOn

                        // Only switching this row off posts a WrappedCallbackFunction built from
                        // CallbackAdapter(18) to the activity; switching it on just stores the
                        // flags.
                        if (!switchOn) {

                            App.withActivity(WrappedCallbackFunction(CallbackAdapter(18), 2))
                        }
                    }
                    App.getString2(R.string.启动时打开上次未正常关闭网页),"启动时打开上次未正常关闭网页"->{
                        SetupPrefs.putSetupBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", switchOn)
                    }
                }
            }

            10 -> (target as (String) -> Unit).let {
                val url = p1 as String
                val id = p2 as String
                // Only the URL reaches the callback.
                it.invoke(url)
            }

            11 -> (target as BookmarkEditorActivity).let { activity ->
                val view = p1 as View
                val position = p2 as Int

                // Menu rows are dispatched by displayed name, and p1 is the tapped view whose
                // position places the move dialog.
                when (activity.menuView.list[position].name) {
                    App.getString2(R.string.全选), App.getString2(R.string.取消全选) -> {

                        // One branch serves both 全选 and 取消全选: the row's name decides whether every
                        // list item is selected or deselected.
                        val selectedAll =
                                activity.menuView.list[position].name == App.getString2(R.string.全选)

                        for (item in activity.listView.list) {
                            item.isSelected = selectedAll
                        }
                        activity.listView.re()
                        activity.selectionHelper.start(1, 5);
                    }

                    App.getString2(R.string.移动至) -> {
                        // The move dialog is launched at the tapped view's screen coordinates.
                        App.withActivity(
                            DialogLauncherCallback(
                                ViewHelper.getScreenX(view),
                                ViewHelper.getScreenY(view),
                                0,
                                androidx.compose.material3.q0(activity, 12)
                            )
                        )
                    }

                    App.getString2(R.string.删除) -> {
                        val ids = activity.getSelectedIds() as ArrayList<Int>
                        // Confirmation is asked only when something is selected, and the ids go to
                        // ActionHandler with code 10, so nothing is removed here.
                        if (ids.isNotEmpty()) {

                            App.withActivity(
                                ConfirmOrEditAction(
                                    null,
                                    App.getString2(R.string.删除确认),
                                    App.getString2(R.string.确定),
                                    null,
                                    ActionHandler(ids, activity, 10),
                                    0
                                )
                            )
                        }
                    }

                    // 完成 closes the editor activity.
                    App.getString2(R.string.完成) -> activity.finish()
                }
            }
            12 -> (target as HomeLayoutSetupView).let {
                val view = p1 as View
                val item = p2 as Int

                val bgKey = "背景";
                // A missing data or 背景 entry is replaced by a fresh EON, so the branches below
                // always have an object to work on, though that object is not attached to data.
                val data = it.data ?: EON()
                val background = data.getEON(bgKey) ?: EON()
                when (item) {
                    // 图片
                    1 -> {
                        // The image path under AppData.filesDir and the ListItemAction are handed
                        // on with code 4, and the pick intent is launched only if
                        // registerResultCallback returns non-null.
                        val imagePath = CompatFns.concat(AppData.filesDir, "ic_home_back");
                        val itemAction = ListItemAction(background, item, it, view);
                        val resultCallback = androidx.compose.ui.tooling.a_2(imagePath, itemAction, 4);
                        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        App.registerResultCallback { code, data -> resultCallback(code, data) }?.launch(intent)
                    }
                    // 纯色
                    2 -> {
                        // The stored 底色 colour seeds the picker, and a missing or unparsable value
                        // makes Color.parseColor throw and falls back to 0.
                        val dval:Int = try {
                            Color.parseColor(background.getStr("底色") ?: "")
                        }catch (e:Exception){
                            0
                        }

                        App.withActivity(
                            androidx.compose.foundation.lazy.grid.b_2(
                                dval,
                                SearchItemActionHandler(background, item, it, view, 7),
                                2
                            )
                        )
                    }
                    // 当背景为空
                    else -> {
                        // Any other option resets the background: the entry is emptied, 背景 is set
                        // to null in the data and highlightTag is called on the parent with item.
                        background.clear();

                        it.updateData(bgKey,null);

                        SetupListView.highlightTag(view.getParent() as ViewGroup, item);
                    }
                }
            }

            13 -> (target as androidx.compose.runtime.snapshots.f).let { set ->

                val key = p1 as String
                // key is a header name and valueList holds its values, and each header turns into
                // one or more set calls.
                val valueList = p2 as List<*>

                when {
                    // Content-Length and Content-Type are not passed on
                    "Content-Length" == key -> {
                    }

                    "Content-Type" == key -> {
                    }

                    // HTTP date values contain commas themselves, so each value is passed
                    // separately rather than joined.
                    setOf("Date", "Expires", "Last-Modified", "If-Modified-Since", "If-Unmodified-Since").contains(key) -> {
                        for (value in valueList) {
                            set.invoke(key, value as String)
                        }
                    }

                    else -> {
                        // Other headers are joined into one value, with "; " for Cookie and ","
                        // for the rest; for example Accept with ["a", "b"] becomes "a,b".
                        val separator = if ("Cookie" == key) "; " else ","
                        set.invoke(key, valueList.joinToString(separator))
                    }
                }


            }

            14 -> (target as ElementToolDialog).let {
                val dialog = p1 as Dialog
                val activity = p2 as Activity
                // Only the dialog is stored on the ElementToolDialog.
                it.dialog = dialog
            }

            15 -> (target as DataCardView).let {
                val checked = p1 as Boolean
                val index = p2 as Int
                // The checked state is stored as text at index in the card's list, and an index
                // out of range throws.
                it.listView.getList().get(index).value=checked.toString()
            }

            else -> (target as KrCardData).let {
                // Fallback for every other caseId: the string p1 replaces the value of the
                // dataList entry at index.
                val p = p1 as String
                val index = p2 as Int
                it.dataList[index].value=p
            }
        }
        // Unit is returned in all cases, so callers get no per-case result.
        return Unit
    }

}
