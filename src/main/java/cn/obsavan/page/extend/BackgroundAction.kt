/*
 * Runs one of several background jobs against an untyped target, selected by `kind`. Each job
 * casts `target` to the type it expects, so the caller must pair every kind with a matching object
 * or the cast throws `ClassCastException`. The jobs cover creating and uploading a backup, saving
 * bookmark order, reloading a favourites folder, installing an extension from a file, refreshing a
 * list adapter, loading grouped history, building a settings list, listing stored websites,
 * dropping a list's first element, and loading a private-space page. Several jobs hand follow-up
 * work to the activity or UI thread once their data is ready.
 */
package cn.obsavan.page.extend

import android.content.ContentValues
import cn.wellalix.page.web.WrappedCallbackFunction
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.factory.BackupManager
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.nr19.u.view.list.list_ed.EdListItem
import app.files.CommonUtils
import app.files.WebDavBookmarkSync
import java.io.File
import java.util.Objects
import kotlin.concurrent.withLock
import org.litepal.LitePal
import app.settings.AppSettings
import app.settings.SetupPrefs
import app.ui.ActionInvoker
import app.ui.CallbackDispatcher
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils

/**
 * Acts as a no-argument function so it can be queued as a task; `kind` picks the branch and any
 * value outside 0..8 falls through to the private-space loader.
 */
class BackgroundAction(private val target:Any,val kind:Int) : () -> Any {
    override fun invoke(): Any {
        when(kind){
            0->{  // create a backup file, upload it, then delete the local copy
                val v = target as WebDavBookmarkSync
                val e = arrayOf<String>()
                // The activity is notified before the backup is created, so it is told first even
                // when creation then fails.
                App.withActivity(CallbackDispatcher(e, 7))
                val backupPath = BackupManager.createBackup()

                if(backupPath == null){
                    // A null path means creation failed, so nothing is uploaded and the message is
                    // shown instead.
                    App.withActivity(ActionInvoker(19))
                    DialogUtils2.showMessage(StringUtils.getString(R.string.创建备份失败))
                } else {
                    v.uploadFile(File(backupPath), androidx.compose.foundation.lazy.i_2(11))
                    // The local copy is removed as soon as `uploadFile` returns.
                    FileUtils.delete(backupPath)
                }
            }
            1->{  // persist the current bookmark order
                val v = target as FvBookmark
                // Positions start at 1 and follow the current list order, so three rows get 1, 2
                // and 3. Each row is updated by its own id.
                var position = 1
                for (i in  v.listView.list){
                    val cValues = ContentValues()
                    cValues.put("position", position)
                    LitePal.update(Bookmark::class.java, cValues, i.id.toLong())
                    position++
                }
            }
            2->{
                val v = target as FavoritePage
                // The callback is posted to the activity before the folder reload, and
                // `loadFolder` runs on this background thread.
                App.withActivity(WrappedCallbackFunction(ThemeIconCallback(v, 0), 2))
                v.listBookmark.run {
                    loadFolder(curFolderId)
                }
            }
            3->{
                val v = target as String
                // `target` is the path of the file to install.
                火狐扩展管理.从文件安装并提示(File(v))
            }
            4->{
                val v = target as TouchRecyclerView
                v.listAdapter?.notifyDataSetChanged()
            }
            5->{  // load the latest history entries, grouped under date headers
                val histoView = target as HistoryListView
                // The query and all appends to `list` run under the view's lock, so concurrent
                // loads cannot interleave rows or headers.
                histoView.lock.withLock {
                    // At most 500 of the newest rows are read, so the list gets at most 500
                    // entries plus their date headers.
                    val list = LitePal.select("id","url","type","time","name")
                        .order("time desc").limit(500)
                    if(histoView.searchKey.isNotEmpty()){
                        // The key is wrapped in `%` and matched against both name and url, so a
                        // key of "abc" keeps rows containing it anywhere.
                        list.where("name like ? or url like ?","%${histoView.searchKey}%","%${histoView.searchKey}%")
                    }
                    val sql = list.find(HistorySql::class.java)
                    for (i in sql){
                        // A row with a null name throws here, which ends the loop; `withLock`
                        // still releases the lock.
                        val item = FListItem(Objects.requireNonNull(i.name))

                        item.msg = i.url
                        item.id = i.id
                        item.url = i.url
                        item.t2 = i.type
                        item.styleType = 0
                        // Only types 9, 5, 8 and 15 get their own icon; every other type gets the
                        // default one.
                        item.imgId = when(item.t2) {
                            9-> R.mipmap.yueduqi
                            5-> R.mipmap.qm
                            8-> R.mipmap.shiping
                            15-> R.mipmap.wenjianjia
                            else-> R.mipmap.browser
                        }

                        val tt = CommonUtils.formatTime(i.time,"MM月dd日")

                        // Rows come newest first, so same-day rows are consecutive and a header is
                        // added only when the date changes. For example, dates 03-05, 03-05, 03-04
                        // give a header, two rows, a header and one row. `query` holds the last
                        // header's text, and a date equal to `dateTitle` gets no new header.
                        if(!tt.equals(histoView.query) && !tt.equals(histoView.dateTitle)){
                            histoView.query = tt

                            val timeItem = FListItem()
                            timeItem.styleType = 1
                            timeItem.name = tt
                            histoView.timeItemSize++
                            histoView.list.add(timeItem)
                        }

                        // Long names are cut to 50 characters plus "...", so a 60-character name
                        // becomes 53 characters.
                        if(item.name.length > 50){
                            item.name = item.name.substring(0,50)+"..."
                        }
                        histoView.list.add(item)
                    }
                    // This is posted while the lock is still held, after every row and header has
                    // been appended.
                    App.runOnUi(androidx.camera.camera2.adapter.b_2(histoView,16))
                }
            }
            6->{  // fill the settings list
                val readerSettingsView = target as ReaderSettingsView
                val listView = readerSettingsView.listView
                // Rows are added in display order. Boolean settings are shown as the text "true"
                // or "false" via `toString`.
                listView.add(
                    EdListItem(6,
                        App.getString2(R.string.主题),ReaderSettingsView.getExtendName(AppSettings.theme))
                )

                listView.add(EdListItem(8, App.getString2(R.string.显示)))
                listView.add(
                    EdListItem(
                        6,
                        App.getString2(R.string.夜间模式),
                        readerSettingsView.nightModeS[AppSettings.nightMode]
                    )
                )
                listView.add(
                    EdListItem(
                        14,
                        App.getString2(R.string.全屏模式),
                        AppSettings.fullMode.toString()
                    )
                )
                listView.add(
                    EdListItem(
                        14,
                        App.getString2(R.string.自动状态栏背景色),
                        AppSettings.statebarTransparent.toString()
                    )
                )
                listView.add(
                    EdListItem(
                        14,
                        App.getString2(R.string.自动导航栏背景色),
                        AppSettings.navbarAutoColor.toString()
                    )
                )

                listView.add(
                    EdListItem(
                        14,
                        App.getString2(R.string.功能窗口化),
                        SetupPrefs.getSetupBoolean("功能界面窗口化", true).toString()
                    )
                )

                listView.add(EdListItem(8, App.getString2(R.string.操作效果)))
                listView.add(
                    EdListItem(6,
                        App.getString2(R.string.翻页动画),readerSettingsView.pageAnimList[AppSettings.pageAnim])
                )

                listView.add(
                    EdListItem(6,
                        App.getString2(R.string.翻页触发模式),
                        readerSettingsView.touchEnableModeNameList[AppSettings.pageTouchMode])
                )

                listView.add(
                    EdListItem(
                        14,
                        App.getString2(R.string.滑动隐藏导航栏),
                        AppSettings.navbarLandscape.toString()
                    )
                )

                listView.add(EdListItem(8, App.getString2(R.string.主页)))
                listView.add(EdListItem(6, App.getString2(R.string.定制主页)))
                listView.add(
                    EdListItem(
                        10,
                        App.getString2(R.string.主页地址),
                        AppSettings.homeUrl,
                    )
                )

                var data = SetupPrefs.getSetupString("主页上滑功能", "")
                listView.add(
                    EdListItem(
                        10,
                        "上滑操作",
                         data.ifEmpty { "无操作" },
                    )
                )


                data = AppSettings.homeSwipeFunction
                listView.add(
                    EdListItem(
                        10,
                        "下滑操作",
                        data.ifEmpty { "无操作" },
                    )
                )

                listView.add(EdListItem(8, App.getString2(R.string.其它)))
                listView.add(
                    EdListItem(
                        14,
                        App.getString2(R.string.启动时打开上次未正常关闭网页),
                        SetupPrefs.getSetupBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", false).toString()
                    )
                )
                listView.add(EdListItem(19,""))

                // The activity is given the settings view only after every row has been added.
                App.withActivity(FvActionInvoker(readerSettingsView,7))
            }
            7->{  // list all stored websites
                val listView = target as ListView
                val sql = LitePal.findAll(WebsiteSql::class.java)
                for (i in sql){
                    // Each website becomes a row whose id is the row id converted to Int and whose
                    // text is its host.
                    val d = ListItem(i.id.toInt(),i.host)
                    listView.addItem(d)
                }
            }
            8->{
                val list =  target as MutableList<*>
                // Removes the first element; an empty list throws `IndexOutOfBoundsException`.
                list.removeAt(0)
            }
            else->{
                val pvt = target as PrivateSpacePage
                // Bookmarks, extensions and settings are loaded in that order, all on this thread.
                pvt.loadBookmarks()
                pvt.loadExtends()
                pvt.loadSettings()
            }
        }
        // Every branch returns `Unit`, so callers get no result.
        return Unit
    }
}
