/*
 * Shows an in-app page addressed by an "m:" url. onCreateView reads the "url" argument and asks
 * PageFactory for a LocalVueFrame child. It then maps the url's type alias to a display name kept
 * in PAGE_NAME, loads the url's parsed params into the child and, unless the child already has a
 * statebar view, wraps it in a RelativeLayout under an FvStateBar. The child in mChild is reused
 * while it is non-null, and onDestroyView clears it. goBack, onReload and onResume pass through to
 * the child, and addBookmark bookmarks the current PAGE_NAME and PAGE_URL.
 */
package cn.obsavan.page.local

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.utils.BookmarkUtils
import cn.obsavan.apps.utils.PageFactory
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvStateBar
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBefore
import cn.obsavan.toolutils.utils.textBetween

class LocalPage : Page() {
    /**
     * Set in onCreateView and returned as-is by later calls while non-null; onDestroyView empties
     * it and sets it back to null.
     */
    private var mChild:LocalVueFrame? = null

    // Page type of a local "m:" url, ending at "?" or "/" when present
    private fun getType(surl:String):String?{
        // "?" is checked before "/", so "m:a/b?c" takes the text between "m:" and "?" rather than
        // stopping at "/". A url with neither, such as "m:about", takes everything after "m:".
        return if(surl.contains("?")){
            surl.textBetween("m:","?")
        }else{
            if(surl.contains("/")){
                surl.textBetween("m:","/")
            }else{
                surl.substringAfter("m:")
            }
        }
    }
    // Key and value after "?", or the part after "/"
    private fun getValue(surl:String):ArrayList<String>? {
        val vlist = arrayListOf<String>()
        val value = surl.substringAfter("?")
        // A "?" part with no "=" gives null and does not fall back to the "/" form. That form is
        // tried only when substringAfter("?") gives null.
        if(value != null){
            if(value.contains("=")){
                vlist.add(value.substringBefore("=") ?: "")
                vlist.add(value.substringAfter("=")?: "")
                return vlist
            }
        }else{
            if(surl.contains("/")){
                vlist.add(surl.substringAfter("/") ?: "")
                return vlist
            }
        }
        return null
    }

    override fun addBookmark() {
        BookmarkUtils.addBookmarkToRoot(App.getString2(R.string.添加书签), PAGE_NAME, PAGE_URL) { _: Any? -> }
    }

    /**
     * Without a child this returns false, which leaves the back action unhandled by this page.
     */
    override fun goBack():Boolean{
        mChild?.let {
            return it.goBack()
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        // Without a "url" argument this returns the error layout, leaving PAGE_URL and PAGE_NAME
        // untouched.
        val surl = requireArguments().getString("url") ?: return View.inflate(inflater.context, R.layout.f_error, null) as TextView
        PAGE_URL = surl
        // A null type becomes an empty name, which stays empty unless some alias below equals it.
        var mName = getType(surl) ?: ""

        // A surviving child is returned directly, which skips the name mapping, params loading and
        // state-bar wrap. Only PAGE_URL is updated on that path.
        mChild?.let {
            it.setIsDialog(false)
            return mChild
        }
        mChild = PageFactory.createPage(context, surl)
        // Map the type alias to the page's display name
        when (mName) {
            App.getString2(R.string.源码), "code", "源码" -> {
                mName = App.getString2(R.string.源码)
            }
            "images", App.getString2(R.string.页面图片), "页面图片管理" -> {
                mName = "页面图片管理"
            }
            App.getString2(R.string.加载日记), "logcat", "加载日记" -> {
                mName = App.getString2(R.string.加载日记)
            }
            App.getString2(R.string.简调试), "e3debug", "e3", "E3调试", "简" -> {
                mName = App.getString2(R.string.简调试)
            }
            App.getString2(R.string.E3函数大全), "e3help", "E3手册" -> {
                mName = App.getString2(R.string.简手册)
            }
            App.getString2(R.string.扩展市场), "extend-shop", "扩展市场" -> {
                mName = App.getString2(R.string.扩展市场)
            }
            App.getString2(R.string.书签), "bookmark", "书签", App.getString2(R.string.书签历史), "userdata" -> {
                mName = App.getString2(R.string.书签历史)
            }
            App.getString2(R.string.关于), App.getString2(R.string.关于软件), "about" -> {
                mName = App.getString2(R.string.关于软件)
            }
            App.getString2(R.string.数据备份), "set-backups", "数据备份" -> {
                mName = App.getString2(R.string.数据备份)
            }
            App.getString2(R.string.历史), "history" -> {
                mName = App.getString2(R.string.历史)
            }
            App.getString2(R.string.设置), "setup" -> {
                mName = App.getString2(R.string.设置)
            }
            App.getString2(R.string.扩展), "ex" -> {
                mName = App.getString2(R.string.扩展)
            }
            App.getString2(R.string.E2调试), "E2调试", "e2" -> {
                mName = App.getString2(R.string.E2调试)
            }
            App.getString2(R.string.网页脚本), "script", "脚本" -> {
                mName = App.getString2(R.string.网页脚本)
            }
            "编辑引擎", "eng-edit" -> {
                mName = App.getString2(R.string.编辑)
            }
            App.getString2(R.string.网站设置), "网站选项", "website" -> {
                mName = App.getString2(R.string.网站设置)
            }
            App.getString2(R.string.页面信息), "页面信息", "pageinfo" -> {
                mName = App.getString2(R.string.页面信息)
            }
            App.getString2(R.string.隐私设置), "set-privacy" -> {
                mName = App.getString2(R.string.隐私设置)
            }
            App.getString2(R.string.私密空间), "private-space" -> {
                mName = App.getString2(R.string.私密空间)
            }
            App.getString2(R.string.个性化设置), "set-ui" -> {
                mName = App.getString2(R.string.个性化设置)
            }
            App.getString2(R.string.网页设置), "set-web" -> {
                mName = App.getString2(R.string.网页设置)
            }
            App.getString2(R.string.广告过滤), "set-ad" -> {
                mName = App.getString2(R.string.广告过滤)
            }
            App.getString2(R.string.编辑规则文件), "set-ad-file" -> {
                mName = App.getString2(R.string.编辑规则)
            }
            App.getString2(R.string.下载设置), "set-download", "下载设置" -> {
                mName = App.getString2(R.string.下载设置)
            }
            "下载管理", "download", App.getString2(R.string.下载管理), "下载" -> {
                mName = App.getString2(R.string.下载管理)
            }
            App.getString2(R.string.扩展), "extend-list" -> {
                mName = App.getString2(R.string.扩展管理)
            }
            App.getString2(R.string.搜索设置), "set-search", "搜索设置" -> {
                mName = App.getString2(R.string.搜索设置)
            }
            App.getString2(R.string.扩展设置), "set-extend", "扩展设置" -> {
                mName = App.getString2(R.string.扩展设置)
            }
            App.getString2(R.string.批量操作), "set-extend-batch", "批量操作" -> {
                mName = App.getString2(R.string.批量扩展操作)
            }
        }
        // Set before it is known whether the child was created, so the error path below also keeps
        // this name.
        PAGE_NAME = mName

        mChild?.setIsDialog(false)

        mChild?.let {
            it.loadParams(PageFactory.parseParams(surl))
            // A child whose own layout already contains the statebar id is returned unwrapped, so
            // only one bar is shown.
            if(it.findViewById<View?>(R.id.statebar) != null){
                return it
            }
            // Wrap the child under a state bar
            val view = RelativeLayout(this.context)
            view.setBackgroundColor(App.getColor(R.color.back))
            val sb = FvStateBar(this.context)
            sb.id = R.id.statebar

            // Once added, the child's layout params are RelativeLayout.LayoutParams, because
            // addView converts them. That makes the casts below valid, and they place the child
            // below the bar and stretch it from start to end.
            view.addView(sb)
            view.addView(it)
            // A clickable container consumes touches, so taps on empty areas do not reach views
            // behind the page.
            view.isClickable = true
            (it.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW,R.id.statebar)
            (it.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_START,RelativeLayout.TRUE)
            (it.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END,RelativeLayout.TRUE)
            return view
        }
        // This is reached only when PageFactory gave no child. Progress is set to 100 and upUi is
        // called before the error view for the url is returned.
        PAGE_PROGRESS = 100
        upUi()
        return PageFactory.createErrorView(inflater.context, surl)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The child's views are removed before the reference is dropped, so the next onCreateView
        // builds a new child.
        mChild?.removeAllViews()
        mChild = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onReload() {
        // Does nothing when no child exists.
        mChild?.reload()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the child after the page itself resumes.
        mChild?.onResume()
    }

    companion object
}
