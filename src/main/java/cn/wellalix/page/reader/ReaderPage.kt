/*
 * Shows a page as a ReaderView whose listener copies page index, progress and title into the page
 * fields and refreshes the UI each time. In onCreateView, the finally block runs startLoad after
 * the view is built or after creation fails. startLoad reads the "page", "code" and "url"
 * arguments, resolves the code into HTML and parses it with Jsoup. It then picks the title and
 * content by trying CSS selectors in priority order through getStr, which flattens the match into
 * simplified escaped HTML with getChildres. The lifecycle overrides pass pause, resume and kill on
 * to the reader's web view.
 */
package cn.wellalix.page.reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.WebUtils
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.isNullOrEmpty
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Entities
import org.jsoup.nodes.TextNode
import org.jsoup.safety.Safelist
import app.reader.web.ReaderView
import app.action2.UrlRouter
import cn.wellalix.page.web.WrappedCallbackFunction
import java.util.Locale

class ReaderPage: Page() {

    var mReader: ReaderView? = null

    /**
     * Does nothing until onCreateView has set mReader.
     */
    fun fanyi() {
        val r = mReader
        if (r != null)
            WebUtils.fanyi(r.mWeb)
    }

    /**
     * Flattens el into simplified HTML by mapping each child node in order and concatenating the
     * results; for example, <div>Hi<p>a</p><span>b</span></div> gives
     * <p>Hi</p><p>a</p><div>b</div>.
     */
    fun getChildres(el:Element):String {
        var str = ""
        // children() counts only elements, so an element holding just text returns its escaped
        // text with no wrapping tag.
        if(el.children().size == 0)
            return Entities.escape(el.text().trim())
        for(n in el.childNodes()){
            if(n is TextNode) {
                // Whitespace-only text between tags is skipped, so it never produces empty
                // paragraphs.
                if(n.text().isNotBlank())
                    str += "<p>${Entities.escape(n.text().trim())}</p>"
                continue
            }
            // Comments and other non-element nodes are dropped.
            val e = n as? Element ?: continue
            when(e.tagName().lowercase(Locale.getDefault())){
                "p"-> str += "<p>${Entities.escape(e.text().trim())}</p>"
                "h1","h2","h3","h4","h5"-> str += "<h3>${Entities.escape(e.text().trim())}</h3>"
                "a","img"-> str += cleanLinkOrImage(e)
                "figcaption" -> str += "<figcaption>${Entities.escape(e.text().trim())}</figcaption>"
                else-> {
                    // Any other tag is kept only if it carries text or contains an img, so empty
                    // wrappers vanish; the recursion depth follows the DOM nesting.
                    if(e.text().trim().isNotEmpty() || e.select("img").size > 0)
                        str += "<div>${getChildres(e)}</div>"
                }
            }
        }
        return str
    }

    /**
     * Links and images pass through the basicWithImages safelist, and relative URLs are kept as
     * written instead of being made absolute.
     */
    private fun cleanLinkOrImage(e: Element): String =
        Jsoup.clean(e.outerHtml(), e.baseUri(), Safelist.basicWithImages().preserveRelativeLinks(true))

    /**
     * The first selector whose match flattens to non-blank markup wins, and empty selectors are
     * skipped; if none match, the whole element is flattened, so a missing title becomes the
     * entire body text.
     */
    fun getStr(el:Element, vararg str:String):String {
        for(s in str) {
            if(!s.isNullOrEmpty()) {
                val e = el.selectFirst(s)
                if(e != null){
                    val str = getChildres(e)
                    if(str.trim().isNotEmpty())
                        return str
                }
            }
        }
        return getChildres(el)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        try{
            // A missing "page" argument becomes an empty string, which getPageSign then reports.
            val page:String = arguments?.getString("page")?:""
            mReader = ReaderView(inflater.context,object :ReaderView.ReaderListener {
                override fun getPageSign(): String {
                    return page
                }
                override fun onPageIndex(i:Int) {
                    PAGE_COLOR_HEADER = i
                    upUi()
                }
                override fun onProgress(i:Int) {
                    PAGE_PROGRESS = i
                    upUi()
                }

                override fun onTitle(title:String) {
                    PAGE_NAME = title
                    upUi()
                }
            })
            return mReader!!
        }catch (e:Exception){
            e.printStackTrace()
            // On failure mReader stays null, so the mReader?. calls in startLoad are skipped.
            return View.inflate(inflater.context, R.layout.f_error, null) as TextView
        }finally {
            // Runs on both the success and the failure path.
            startLoad()
        }
    }

    override fun sendSign(sign:String) {
        super.sendSign(sign)
    }

    /**
     * The listener is cleared before the web view is killed, so late callbacks no longer update
     * the page fields.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val r = mReader
        if (r != null) {
            r.listener = null
            r.mWeb.onKill()
        }
        mReader = null
    }

    override fun onPause() {
        super.onPause()
        val r = mReader
        if (r != null) {
            r.mWeb.onPause()
        }
    }

    /**
     * Re-runs startLoad, which parses the same arguments again.
     */
    override fun onReload() {
        super.onReload()
        startLoad()
    }

    override fun onResume() {
        super.onResume()
        val r = mReader
        if (r != null) {
            r.mWeb.onResume()
        }
    }

    /**
     * Does nothing unless "page" is present and non-empty.
     */
    fun startLoad() {
        val page = arguments?.getString("page")
        App.withActivity { val fragment = this
            if (!page.isNullOrEmpty()) {
                // A non-empty page means arguments exist, so requireArguments does not throw here;
                // a missing "code" resolves from an empty string.
                val html = UrlRouter.resolveTempText(requireArguments().getString("code")?:"")
                // page url from the arguments, else from the page with this sign
                val url = arguments?.getString("url")
                    ?: App.instance.webPage?.currentFragment?.findPage(page!!)?.getPageContent("url")
                    ?: "http://www.reader.example"
                mReader?.let { reader ->
                    App.withActivity { WrappedCallbackFunction(androidx.camera.camera2.impl.v_2(url, "", "", reader, 3), 2).invoke(this) }
                }
                // The URL is passed as the base URI so relative links resolve against it; without
                // a body, a fixed failure title and message are shown and the lambda returns
                // early.
                val dom = Jsoup.parse(html, url).body() ?: run {
                    mReader?.setTitledContent("加载失败","<br><br>加载失败")
                    return@withActivity Unit
                }
                // Selectors run from exact id and class down to [class~=title], which Jsoup treats
                // as a regex found anywhere in the attribute value.
                val title = getStr(dom,
                    "#title",
                    ".title",
                    "h1[class~=title]",
                    "[class~=articleTitle]",
                    "[class~=article-title]",
                    "[id~=title]",
                    "[class~=title]")

                // Content selectors likewise go from specific containers to any class matching
                // "content".
                val content = getStr(dom,
                    "#content",
                    "div.content",
                    "article",
                    ".main-read-container",
                    "div.wrap",
                    "[id~=article]",
                    "[class~=articleWrap]",
                    "[class~=article]",
                    "[class~=content]")

                mReader?.setTitledContent(title, content)
            }
        }
    }

    companion object
}
