/*
 * Callback that dispatches on paramsPutGroup to one of many small UI and data actions, each
 * casting target and the invoke argument to the types its branch needs. Branches route page
 * events, append pending ad-filter rules to their file, wire a file chooser, update tab counters
 * and menus, check a WebDav connection, open rule page dialogs and set a Compose boolean state.
 * Most branches return Unit; 12, 13 and 18 return their call's result and 19 returns a string.
 * Unmatched numbers fall to the MutableState branch.
 */
package androidx.camera.camera2.impl

import app.action.LambdaDispatcher
import ad.rule.cache.AdRuleStore
import android.app.Activity
import android.webkit.ValueCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import app.browser.MultiAction
import cn.wellalix.page.web.MVueChromeClient
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.data.PageEvent
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.FiveArgInvoker
import cn.obsavan.apps.utils.InputDialog
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk._theme.menu.ThemeMenuView
import cn.obsavan.extend.studio.mk._theme.nav.NavButtonView
import cn.obsavan.extend.studio.mk._theme.nav.AnimEndListener
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.AdFilterPage
import cn.obsavan.page.extend.BackupPage
import cn.obsavan.page.extend.ExtendShopView
import cn.obsavan.page.extend.FvActionHandler
import cn.obsavan.page.extend.FvActionInvoker
import cn.obsavan.page.extend.ImageManageView
import cn.obsavan.page.extend.NetRuleView
import cn.obsavan.page.extend.PageInfoView
import cn.obsavan.page.extend.ScriptEditPage
import cn.obsavan.page.idia.FanyiDialog
import android.content.Intent
import android.net.Uri
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node
import app.fragment.ButtonDialogFragment
import app.files.FileUtils2
import app.files.WebDavBookmarkSync
import functions.ValueCallback2
import kotlin.jvm.internal.Ref
import org.litepal.LitePal
import app.action2.UrlRouter
import app.settings.WebDavConfig
import app.fragment2.BaseTabFragment

/*
 * Single-argument callback that runs the body selected by [paramsPutGroup] on [target].
 */
class x(val target: Any?, val paramsPutGroup: Int) : ValueCallback2<Any?, Any?> {
	/**
	 * Ignores the page and stores the config as target with group 22, so invoke runs the WebDav
	 * check branch.
	 */
	constructor(page: BackupPage, config: WebDavConfig) : this(config, 22)

	override fun invoke(arg: Any?): Any? {
		return when (paramsPutGroup) {
			9 -> {
				val page: PageEvent = target as PageEvent
				val page1: BaseTabFragment = arg as BaseTabFragment
				val tag = page1.currentPage

				if (tag != null) {
					// Acts only when the event names the page currently shown; with no current
					// page nothing happens.
					if (tag.PAGE_SIGN == page.page) {
						if (page.funt.startsWith("page:")) {
							// Strips the five-character "page:" prefix, so "page:home" sends
							// "home"; any other value is opened by the router.
							tag.sendSign(page.funt.substring(5))
						} else {
							UrlRouter.openInApp(page.funt)
						}
					}
				}
				Unit
			}
			10 -> {
				val adpage: AdRuleStore = target as AdRuleStore
				arg as AppCompatActivity
				val lock = adpage.writeLock
				// The write lock is held for the whole read, append and save; the early return for
				// a missing AdSql row still unlocks in finally.
				try {
					lock.lock()
					val z: String
					val path: String
					// Type 0 means the custom rule file; any other type is an AdSql row id whose
					// size is refreshed from count() and whose name names the file.
					if (adpage.type == 0) {
						path = AppData.adblockDir + "custom.txt"
					} else {
						val page1 = LitePal.find(
							AdSql::class.java,
							adpage.type.toLong()
						) ?: return Unit
						page1.size = adpage.count()
						page1.save()
						path = AppData.adblockDir + page1.name
					}
					// A missing file reads as empty, so the pending label becomes the whole file
					// content, e.g. existing "a\n" plus label "b" gives "a\nb".
					z = FileUtils2.readFileText(path) ?: ""
					FileUtils2.writeFile(path, z + adpage.label)
					adpage.saveJson()
					// Clearing label after the write keeps the same rules from being appended
					// twice.
					adpage.label = ""
				} finally {
					lock.unlock()
				}
				Unit
			}
			11 -> {
				val filePathCallback = target as ValueCallback<Array<Uri>>
				val activity = arg as AppCompatActivity
				if (activity is MainActivity) {
					// The result callback is installed before the chooser is launched.
					activity.activityResultCallback = { _, resultCode, data ->
						var uris: Array<Uri>? = null
						if (resultCode == Activity.RESULT_OK && data != null) {
							val clipData = data.clipData
							// Several picks come from clipData; when dataString is also set it
							// replaces that array with one Uri. A cancelled or failed pick passes
							// null.
							if (clipData != null) uris = Array(clipData.itemCount) { clipData.getItemAt(it).uri }
							if (data.dataString != null) uris = arrayOf(Uri.parse(data.dataString))
						}
						filePathCallback.onReceiveValue(uris)
					}
					val intent = Intent("android.intent.action.GET_CONTENT")
					intent.addCategory("android.intent.category.OPENABLE")
					intent.type = "*/*"
					activity.startActivityForResult(Intent.createChooser(intent, "File Browser"), 3)
				}
				Unit
			}
			12 -> {
				WebKt.runInActivity(
					target as WebKt,
					arg as AppCompatActivity
				)
			}
			13 -> {
				WebPage.checkScriptInstall(
					target as WebPage,
					arg as String
				)
			}
			14 -> {
				(target as BaseTabFragment).openPage((arg as Page), true, false)
				Unit
			}
			15 -> {
				(target as ImageManageView).setTmpSign(arg as String)
				Unit
			}
			16 -> {
				val activity = arg as AppCompatActivity
				(target as ButtonDialogFragment).show(activity.supportFragmentManager, "")
				Unit
			}
			17 -> {
				val activity = arg as AppCompatActivity
				(target as FanyiDialog).showAllowingStateLoss(activity.supportFragmentManager, "fanyi")
				Unit
			}
			18 -> {
				(target as JianRunLei).onKill()
			}
			19 -> {
				val v = target as JianLeiApi
				val key = arg as String
				val r: Any? = when (key) {
					"url" -> {
						// url and name fall back to their alternative variable names when the
						// first lookup returns null.
						v.getVar("url") ?: v.getVar("地址")
					}
					"name" -> {
						v.getVar("name") ?: v.getVar("标题")
					}
					else -> {
						v.getVar(key)
					}
				}
				// Branches are tested in order, so a value matching an earlier node type returns
				// its value rather than toString; null and unknown types give an empty string.
				when (r) {
					is String -> r
					is Number -> r.toString()
					is E3Node -> r.value
					is JsNode -> r.value
					is E2Node -> r.value
					is Node -> r.toString()
					else -> ""
				}
			}
			20 -> {
				// Only arg 0 clears the list, refreshes it and drops the selection; other values
				// do nothing.
				if (arg as Int == 0) {
					(target as ThemeMenuView).listView.nList.clear()
					target.listView.re()
					target.clearSelection()
				}
				Unit
			}
			21 -> {
				val nav = target as NavButtonView
				val page1 = arg as BaseTabFragment
				if (nav.ttName.text.toString() != page1.tabCount.toString()) {
					// The counter starts empty, which counts as 0.
					// Going from "3" to 5 shows 5 scaled to 2x and shrinks it to 1x over 200 ms; a
					// lower count only changes the text.
					val parseInt = nav.ttName.text.toString().toIntOrNull() ?: 0
					nav.ttName.text = page1.tabCount.toString()
					// Briefly enlarge the counter when the page count grows
					if (parseInt < page1.tabCount) {
						nav.ttName.scaleX = 2.0f
						nav.ttName.scaleY = 2.0f
						nav.ttName.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200L)
							.setListener(AnimEndListener()).start()
					}
				}
				Unit
			}
			22 -> {
				val config = target as WebDavConfig
				// Only arg 0 starts a connection check; its callback runs a LambdaDispatcher with
				// group 22 on the config and sync object.
				if (arg as Int == 0) {
					val sync = WebDavBookmarkSync(config)
					sync.verifyConnection { LambdaDispatcher(config, sync, 22).invoke() }
				}
				Unit
			}
			23 -> {
				val view = target as NetRuleView
				view.netItem = arg as NetItem
				view.getNetData()
				Unit
			}
			24 -> {
				val bVar: ExtendShopView = target as ExtendShopView
				arg as AppCompatActivity
				bVar.refreshLayout.isRefreshing = false
				Unit
			}
			25 -> {
				((target as PageInfoView)).lv.addItem(
					ListItem("Cookie", arg as String)
				)
				Unit
			}
			26 -> {
				val text = arg as String
				// Empty text is ignored, so parseScript only receives non-empty input.
				if (text.isNotEmpty()) {
					(target as ScriptEditPage).parseScript(text)
				}
				Unit
			}
			27 -> {
				val p = target as AdFilterPage
				// 0 asks for a new rule, 1 exports the rule list, 2 asks before clearing data;
				// other values do nothing.
				when (arg as Int) {
					0 -> {
						val title = App.Companion.getString2(R.string.添加规则)
						DialogUtils2.showInputDialog(title, title, "", 1, FvActionHandler(p, 5))
					}
					1 -> {
						// An empty list has nothing to export, so no dialog opens.
						if (p.listView.list.size == 0) {
							return Unit
						}
						// The suggested name is the last path segment with any query removed, e.g.
						// "/rules/list.txt?v=2" gives "list.txt"; a found AdSql row for a positive
						// id supplies its name instead.
						val url2 = if (p.filePath.contains("?")) p.filePath.substringBefore(
							"?"
						) else p.filePath
						var name = url2.substringAfterLast("/")
						val path = AppData.appDownloadDir
						if (p.id > 0) {
							val adSql =
								LitePal.find(AdSql::class.java, p.id.toLong())
							if (adSql != null) {
								name = adSql.name
							}
						}
						App.Companion.withActivity(
							InputDialog(
								App.Companion.getString2(
									R.string.导出文件
								),
								App.Companion.getString2(
									R.string.文件名
								),
								name,
								1,
								1,
								App.Companion.getString2(
									R.string.导出目录
								),
								path,
								App.Companion.getString2(
									R.string.确定
								),
								App.Companion.getString2(
									R.string.取消
								),
								null,
								FiveArgInvoker(
									MultiAction(
										cn.obsavan.apps.utils.LambdaDispatcher(
											p, 6
										), 3
									)
								)
							)
						)
					}
					2 -> {
						val text =
							App.Companion.getString2(
								R.string.清空数据确认
							)
						val invoker = FvActionInvoker(p, 6)
						// The confirm action of this dialog is FvActionInvoker with group 6 on
						// this page.
						App.Companion.withActivity(
							ConfirmOrEditAction(
								null,
								text,
								App.Companion.getString2(R.string.确定),
								App.Companion.getString2(R.string.取消),
								invoker,
								0
							)
						)
					}
				}
				Unit
			}
			else -> {
				(target as MutableState<Boolean>).value = arg as Boolean
				Unit
			}
		}
	}
}
