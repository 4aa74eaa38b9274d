/*
 * Handles a tap on one row of the action popup opened for a selected extension entry. It closes
 * the popup, matches the tapped row's text against localized string resources and runs the
 * matching action on selectedItem. Actions either navigate through extend.loadUrl with a
 * scheme-prefixed id, open dialogs whose callbacks receive selectedItem and extend, or read and
 * write KuoZhanSql and ExtendGroupSql rows through LitePal. After an enable toggle, the row at the
 * constructor's position is redrawn in pageList, so that position must be selectedItem's row.
 */
package cn.obsavan.page.extend

import app.action.LambdaDispatcher
import android.os.Build
import android.view.View
import app.ui.DispatchLambda
import app.ui.SwitchCallable
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.HideExtensionTask
import cn.obsavan.apps.PasswordCallback
import cn.obsavan.apps.PrivateSpace
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.ListDialogShower
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import app.dialog.PopupManager
import kotlin.jvm.internal.Ref
import org.litepal.LitePal
import permission.PermissionRequest2
import com.blankj.utilcode.util.StringUtils

class ExtendItemClickListener2(
	val listView: EdListView,
	val loadingHelper: PopupManager,
	val posX: Float,
	val posY: Float,
	val selectedItem: ListItem,
	val extend: FvExtend,
	val pageList: ListView,
	val position: Int
) : com.chad.library.adapter.base.listener.OnItemClickListener {
	/**
	 * The position parameter indexes the popup's listView, while the property of the same name
	 * indexes pageList, which is why the refreshes below use this.position.
	 */
	override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
		val item = listView.getItemAt(position)
		// The popup closes before any branch runs, so it is gone even when a branch returns early
		// with a message.
		loadingHelper.dismissPopup()
		// Branches match on displayed text, and the first matching branch wins; a name matching
		// none does nothing.
		when (item.name) {
			App.getString(R.string.分组) -> { // 分组处理
				val itemList = arrayListOf<ListItem>()
				// Groups are read in ascending position order, and each becomes a ListItem
				// carrying the group id and name.
				val list = LitePal.order("position asc").find(ExtendGroupSql::class.java)
				list.forEach {
					itemList.add(ListItem(it.id.toInt(), it.name))
				}
				// With no groups, a message is shown instead of the dialog.
				if (itemList.size == 0) {
					DialogUtils2.showMessage("请先创建分组")
					return
				}
				// Inserted at index 0 so it always comes first; groups A and B give [取消分组, A, B].
				itemList.add(0, ListItem("取消分组"))
				App.withActivity(ListDialogShower(
					App.getString(R.string.分组),
					itemList,
					posX,
					posY,
					androidx.compose.material3.c_2(itemList,7, selectedItem ,extend),
					0,
				))
			}

			App.getString(R.string.设置) -> {
				if (selectedItem.t == "ADBLOCKZZIIOOADBLOCK") { // 广告管理
					extend.loadUrl("m:set-ad")
				}
			}
			App.getString(R.string.管理) -> {
				if (selectedItem.t == "WEBJAVASCRIPTSCRIPT") { // 脚本管理
					extend.loadUrl("dia:脚本")
				}
			}
			App.getString(R.string.运行) -> { // 运行
				extend.onOpenPageListener?.invoke()
				extend.loadUrl("qm:${selectedItem.id}")
			}
			App.getString(R.string.设为默认主题) -> { // 设置默认主题
				App.withActivity(ConfirmOrEditAction(null, item.name, App.getString(R.string.确定), App.getString(R.string.取消), androidx.camera.camera2.adapter.f(selectedItem,19), 0))
			}
			App.getString(R.string.编辑) -> {
				// A theme entry (t2 == 2) with id below 1 is refused here, and the same guard is
				// repeated for delete and clone.
				if (selectedItem.t2 == 2 && selectedItem.id < 1){
					DialogUtils2.showMessage("该主题为软件备用主题，无法被删除及修改(主要防止因使用不可用的主题后避免软件整体崩溃作备用)。如需编辑其内容，请克隆出新的主题进行修改。")
					return
				}
				// These two fixed t values mark entries that the message declares not editable;
				// delete checks them again.
				if (!selectedItem.t.isNullOrBlank() && (selectedItem.t == "93b8c5ebdce8cd94fc47f2b9b84c5620" || selectedItem.t =="93b8c5ebce8cd94fc47f2b9b84c5620")) {
					DialogUtils2.showMessage("系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。")
					return
				}
				extend.onOpenPageListener?.invoke()
				extend.loadUrl("qr:${selectedItem.id}")
			}
			App.getString(R.string.启用) -> {
				val s = LitePal.find(KuoZhanSql::class.java, selectedItem.id)
				// The stored flag is flipped from the database row rather than from the menu row,
				// then saved and applied. The new value is copied into selectedItem before the row
				// is redrawn.
				s.enable = s.enable.not()
				s.save()
				ExtendUtils.applyPluginState(s)
				selectedItem.t3 = s.enable
				extend.bindSqlToItem(selectedItem, s)
				pageList.re(this.position)
			}
			App.getString(R.string.删除) -> {
				if(selectedItem.t == "WEBJAVASCRIPTSCRIPT"){
					DialogUtils2.showMessage("该插件属于系统内置，不可删除。因该插件自身不内置脚本内容，如不需要可将其禁用或者不为其安装脚本内容即可，不影响正常使用。")
					return
				}
				if(selectedItem.t2 == 2 && selectedItem.id < 1){
					DialogUtils2.showMessage("该主题为软件备用主题，无法被删除及修改(主要防止因使用不可用的主题后避免软件整体崩溃作备用)。如需编辑其内容，请克隆出新的主题进行修改。")
					return
				}
				if(!selectedItem.t.isNullOrBlank() &&(
					selectedItem.t == "93b8c5ebdce8cd94fc47f2b9b84c5620" ||
						selectedItem.t == "93b8c5ebce8cd94fc47f2b9b84c5620"
				)){
					DialogUtils2.showMessage("系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。")
					return
				}
				App.withActivity(ConfirmOrEditAction(null,App.getString(R.string.删除确认), App.getString(R.string.确定), App.getString(R.string.取消), DispatchLambda(selectedItem,extend,21), 0))
			}
			App.getString(R.string.生成口令) -> {
				ExtendUtils.showExtensionToken(selectedItem.id.toLong())
			}
			App.getString(R.string.生成EON) -> {
				ExtendUtils.copyExtensionToken(selectedItem.id.toLong())
			}
			App.getString(R.string.克隆) -> {
				if(selectedItem.t2 == 2 && selectedItem.id < 1){
					// Only id -1 can be cloned among these entries; it gets a generated unique
					// name.
					if(selectedItem.id == -1){
						//内置单栏模式
						val name = Ref.ObjectRef<String>().apply { element = "单栏1" }
						var i = 1
						// The loop increments i until no KuoZhanSql row has the name; with 单栏1 and
						// 单栏2 taken, the suggestion is 单栏3.
						while (LitePal.where("name=?",name.element).count(KuoZhanSql::class.java) != 0){
							i++
							name.element = "单栏$i"
						}
						DialogUtils2.showSingleLineInput(
							App.getString(R.string.名称), "", name.element,
							androidx.camera.camera2.adapter.d(name,extend,16)
						)
						return
					}
					// Other entries with id below 1, such as 0, are not cloned at all.
					return
				}
				// The suggested title is the current name with (新) appended.
				DialogUtils2.showInputDialog(
					App.getString(R.string.标题),"", selectedItem.name + "(新)",
					1, ActionHandler(extend,selectedItem,4)
				)
			}
			App.getString(R.string.启用) -> {
				val e = LitePal.find(KuoZhanSql::class.java, selectedItem.id)
				e.enable = item.value.toBoolean().not()
				e.save()
				extend.bindSqlToItem(selectedItem,e)
				pageList.re(this.position)
				ExtendUtils.applyPluginState(e)
			}
			App.getString(R.string.分享) -> {
				App.withActivity(
					ConfirmOrEditAction(
						null,
						"需要同时分享 data (数据) 目录吗？",
						"需要", "不需要",
						FvActionHandler(selectedItem,2),
						0
					))
			}
			StringUtils.getString(R.string.添加到主页) -> {
				// The home entry uses qm: plus selectedItem.t, whereas the run action uses the id.
				ExtendUtils.saveHomeItem(selectedItem.name,"qm:${selectedItem.t}",selectedItem.img)
				App.toastRes(R.string.完成)
			}
			App.getString(R.string.移入私密空间),App.getString(R.string.加入隐藏) -> {
				// A password is ensured before the entry id is hidden.
				PrivateSpace.ensurePassword(HideExtensionTask(selectedItem.id.toLong(), SwitchCallable(extend, 19)))
			}
			App.getString(R.string.导出文件) -> {
				val list = LitePal.find(KuoZhanSql::class.java, selectedItem.id)
				// Returns quietly when no row exists for the id.
				list?:return

				val action = LambdaDispatcher(23, list.name, false, list)
				// On Android 10 and later the export runs directly; older versions first request
				// WRITE_EXTERNAL_STORAGE with the action wrapped in a callback.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					action.invoke()
				} else PermissionRequest2(PasswordCallback(1,action),"android.permission.WRITE_EXTERNAL_STORAGE")
			}
		}
	}
}
