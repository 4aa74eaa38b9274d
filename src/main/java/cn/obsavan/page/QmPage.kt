/*
 * Hosts a page that runs an extension file and shows what it builds. `create` packs the extension
 * id, file path, optional page data and optional KEY into the fragment arguments, and `openExtend`
 * looks up the stored extension and picks its home or search page first. `onCreateView` takes the
 * page data out of the memory cache once, keeps a text sign of it for later restores, builds
 * `pageLei` and picks a view by the file suffix. `onStart` starts the load of an `.mk` view once,
 * and the lifecycle calls pass on to `mroot` and `pageLei`.
 */
package cn.obsavan.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.PrivateSpace
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.LogView
import cn.obsavan.extend.item.EVPageDataItem
import cn.obsavan.extend.item.ExtendInfo
import cn.obsavan.extend.studio.mk.MKLayoutView
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvStateBar
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.`object`.JianObject
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.view.JianLinearLayout
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import app.files.CommonUtils
import org.litepal.LitePal
import app.action2.UrlRouter
import app.renroto.JianEval
import app.renroto.ScriptLogger

class QmPage: Page() {
    var mroot: View? = null
    var pageLei: JianRunLei? = null

    /**
     * Script errors and parse messages open a dialog on the current activity with a close button,
     * while events are only logged and toasted with their id.
     */
    class PageErrorCallback: ScriptLogger {
        override fun onError(ex: String) {
            App.withActivity(ConfirmOrEditAction("语法错误", ex, "关闭", null, { }, 0))
        }

        override fun onEvent(state: Int, id: String, method: String, args: String) {
            App.log(id, method, args)
            App.toast("print:"+id)
        }

        override fun onMessage(ex: String) {
            App.withActivity(ConfirmOrEditAction("解析错误", ex, "关闭", null, { }, 0))
        }
    }

    companion object {

        /**
         * Throws when data lacks extent info and the record is missing, or is hidden while the
         * private space is locked, so callers must catch; `openExtend` does.
         */
        fun create(
            id: Long,
            filePath: String,
            data: EVPageDataItem?,
            key: String?
        ): QmPage {
            val fragment = QmPage()

            fragment.upProgress(10)
            val args = Bundle()
            args.putLong("id", id)
            args.putString("filePath", filePath)
            if(data != null){
                if(data.extent == null){
                    // Extent info is looked up only when the caller did not supply it.
                    val e = LitePal.find(KuoZhanSql::class.java, id) ?: throw Exception("地址错误或扩展已卸载")
                    if(!PrivateSpace.unlocked && e.hidden) throw Exception("找不到对应的轻站")
                    val i = ExtendInfo()
                    i.setQmInfo(e)
                    data.extent = i
                }
                // the page data is handed over through the memory cache under a one-off key
                val k = CommonUtils.md5("ddd"+System.nanoTime())
                CacheMemoryStaticUtils.put(k,data)
                args.putString("superdata_memory",k)
            }
            if(key != null){
                args.putString("KEY",key)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * Never throws: any failure shows a message with the id and error and hands null to l, so
         * l runs exactly once either way.
         */
        fun openExtend(id: Long,key: String?, l: (Page?) -> Unit){
            val page: Page? = try {
                val e = LitePal.find(KuoZhanSql::class.java, id) ?: throw Exception("地址错误或扩展已卸载")
                if(!PrivateSpace.unlocked && e.hidden) throw Exception("找不到对应的轻站")
                val i = ExtendInfo()
                i.setQmInfo(e)
                val root = AppData.extendsDirOf(id)
                // A null key opens the home page, otherwise the search page; both are joined
                // straight onto the extension directory, so the stored page path must fit that
                // directory string as it is.
                val indexPagePath = if(key == null) {
                    if (i.homePage.isEmpty()) throw Exception("未定义轻站首页（或本扩展并非轻站扩展）")
                    root +i.homePage
                }
                else{
                    if(i.searchPage.isEmpty()) throw Exception("未定义搜索页面")
                    root +i.searchPage
                }
                val data = EVPageDataItem()
                data.extent = i
                // The last-use time is saved before the page is built, even though building could
                // still fail later.
                e.syTime = System.currentTimeMillis()
                e.save()
                create(id,indexPagePath,data,key)
            }catch (e: Exception){
                DialogUtils2.showMessage(App.getString2(R.string.运行扩展失败)+" "+id+" ： "+e)
                e.printStackTrace()
                null
            }
            l.invoke(page)
        }
    }

    override fun addBookmark(){
        if(mroot is MKLayoutView){
            (mroot as MKLayoutView).addBookmark()
        }else App.toastRes(R.string.该页面不支持)
    }

    /**
     * Always false.
     */
    override fun canGoBack(): Boolean {
        return false
    }

    /**
     * Only a `JianView` root can take back; other roots return false.
     */
    override fun goBack(): Boolean {
        if(mroot is JianView){
            return (mroot as JianView).onBack()
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isLoad = false
        upProgress(30)
        // Saved state wins over arguments; it carries id, filePath, superDataSign and KEY but
        // never superdata_memory, so a restore always takes the sign path below.
        val args = savedInstanceState ?: requireArguments()
        // Without a file path an error text view is returned and `pageLei` stays null.
        val filePath = args.getString("filePath") ?: return (View.inflate(inflater.context,R.layout.f_error, null) as TextView).apply { text = "打开文件失败" }
        val id = args.getLong("id")
        var superdata: EVPageDataItem? = null
        // The cache entry is used once: it is removed from both args and the cache, so a rebuilt
        // view falls back to the sign.
        args.getString("superdata_memory")?.let {
            superdata = CacheMemoryStaticUtils.get(it)
            args.remove("superdata_memory")
            CacheMemoryStaticUtils.remove(it)

            // keep a sign of the data so the page can be restored later
            App.runOnSecondaryThread {
                // The sign reaches the arguments only after the background caching and the UI hop
                // finish; a state save before then stores no sign and the restored page gets no
                // data.
                val s = UrlRouter.cacheText("${superdata}")
                App.runOnUi {
                    args.putString("superDataSign",s)
                }
            }
        } ?: run {
            // Restore path: the sign is resolved back to text and parsed; any failure is swallowed
            // and superdata stays null.
            val sign = args.getString("superDataSign","")
            if (sign != null && sign.isNotEmpty()) {
                try {
                    val t = UrlRouter.resolveTempText(sign)
                    if(t.isNotEmpty()) superdata = EVPageDataItem(t)
                } catch (e: Exception) {
                }
            }
        }
        pageLei = JianRunLei(id,filePath, superdata)
        // The extension name is the default title; a non-empty "标题" or else "title" string in the
        // data replaces it.
        PAGE_NAME = pageLei!!.extend().name
        superdata?.let {
            val name = it.get("标题") ?: it.get("title")
            if(name is String && name.isNotEmpty()){
                this.PAGE_NAME = name
                upUi()
            }
        }
        val e = pageLei!!.extend()
        val extentId = e.id
        val root = AppData.extendsDirOf(id)
        // For example extentId 5, root "/d/5/" and filePath "/d/5/a.mk" give "qm:5/a.mk"; a path
        // outside root is kept whole.
        this.PAGE_URL = "qm:" + extentId + "/" + if(filePath.startsWith(root)) filePath.substring(root.length) else filePath
        // KEY is always defined for the script, empty when none was given.
        pageLei!!.createVar("KEY",args.getString("KEY").orEmpty())
        return try {
            when {
                // The view is chosen by a case-insensitive suffix of PAGE_URL; an unknown suffix
                // gives an error view showing the part before the first "/".
                PAGE_URL.endsWith(".jian", true)||PAGE_URL.endsWith(".e3", true) -> {
                    // This view is not stored in `mroot`, so bookmark, back and the lifecycle
                    // forwarding to `mroot` skip it.
                    LogView(inflater.context, pageLei!!)
                }
                PAGE_URL.endsWith(".e3v", true) -> {
                    RelativeLayout(inflater.context).apply {
                        isClickable = true
                        addView(FvStateBar(this.context).apply{ this.id = R.id.statebar; setBackgroundColor(App.getColor(R.color.back)) })
                        startE3V(pageLei!!, this)
                    }
                }
                PAGE_URL.endsWith(".mk", true) -> {
                    upProgress(30)
                    MKLayoutView(inflater.context, pageLei!!).apply { mroot = this }
                }
                else -> {
                    (View.inflate(inflater.context,R.layout.f_error, null) as TextView).apply {
                        text = "找不到对应的扩展文件 ${substringBefore(PAGE_URL, "/")}"
                    }
                }
            }
        } finally {
            initViewFinished()
            upProgress(100)
        }
    }

    /**
     * Reads `lei.filePath` as UTF-8 and runs it; the script is expected to leave a view in "界面",
     * which is put under the state bar and cast to `JianView`.
     */
    private fun startE3V(lei: JianRunLei,root: RelativeLayout){
        val ts = System.currentTimeMillis()
        lei.createVar("界面", JianLinearLayout(root.context))
        val content = FileIOUtils.readFile2String(FileUtils.getFileByPath(lei.filePath), "utf-8")
        JianEval.runCode(content,lei, PageErrorCallback())

        val view = lei.getVar("界面")
        if(view is View){
            mroot = view
            view.id = R.id.content
            root.addView(view)
            (view.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW,R.id.statebar)
            (view as JianView).刷新视图(true)
        }
        val ts2 = System.currentTimeMillis()
    }

    /**
     * The root is killed before `pageLei`; resetting isLoad lets `onStart` load again after the
     * view is rebuilt.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if(mroot is JianObject ){
            (mroot as JianObject).onKill()
        }
        pageLei?.onKill()
        mroot = null
        pageLei = null
        isLoad = false
        isPause = true
    }

    override fun onPause() {
        super.onPause()
        if(mroot is JianObject){
            (mroot as JianObject).onPause()
        }
        pageLei?.onPause()
    }

    override fun onResume() {
        super.onResume()

        if(mroot is JianObject){
            (mroot as JianObject).onResume()
        }
        pageLei?.onResume()
    }

    /**
     * Copies only non-empty values from the arguments, so a sign not yet written is not saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("id",requireArguments().getLong("id"))
        outState.putString("filePath",requireArguments().getString("filePath"))
        val a = requireArguments().getString("superDataSign")
        if(!a.isNullOrEmpty()){
            outState.putString("superDataSign",requireArguments().getString("superDataSign"))
        }
        val b = requireArguments().getString("KEY")
        if(!b.isNullOrEmpty()){
            outState.putString("KEY",requireArguments().getString("KEY"))
        }
        outState.putLong("ddd",4564564545L)
        outState.putString("这是自己重新改的 QMPAGE","嗯嗯嗯嗯嗯嗯嗯嗯")
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        // The isLoad guard makes the load run once per created view.
        if(!isLoad){
            isLoad = true
            if(mroot is MKLayoutView){
                upProgress(50)
                // Progress comes from the loader; at 100 the view is refreshed on the UI thread
                // after checking `mroot` again, since `onDestroyView` may have cleared it
                // meanwhile.
                App.globalScope {
                    (mroot as MKLayoutView).onLoad { progress ->
                        upProgress(progress)
                        if(progress == 100){
                            App.runOnUi {
                                if(mroot is MKLayoutView){
                                    (mroot as MKLayoutView).刷新视图(true)
                                }
                            }
                        }
                    }
                }
            }else{
                upProgress(100)
            }
        }
        super.onStart()
    }
}
