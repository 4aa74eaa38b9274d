/*
 * A debug panel over a web page that collects ad-hiding rules. addAdRule appends each non-blank
 * rule to the rules text, then applies to the page's web view whatever AdRuleRegistry parses from
 * it. The type button opens a TEXT/HTML/JSON menu at the button's position.
 */
package cn.wellalix.widget.elemDebug

import android.view.View
import android.widget.FrameLayout
import butterknife.OnClick
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.luyou.ad.AdRuleRegistry
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ViewUtils.getX
import cn.obsavan.apps.utils.ViewUtils.getY
import cn.obsavan.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import listener.PageListener

class ElemDebugView protected constructor() : FrameLayout(null) {
    /**
     * Accumulated rule text. It is lateinit, so it must be assigned before addAdRule runs, because
     * that method's += reads it first.
     */
    lateinit var rules: String

    val nListener: PageListener
        get() = throw NullPointerException()

    fun setData(curr: String){
        throw NullPointerException()
    }

    fun setPatent(text: String){
    }

    fun setSelectButtonState(select : Boolean){
        App.runOnUi {
            if (!select) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun addAdRule(add: String){
        // Empty or whitespace-only input is ignored, so no blank entry reaches rules or the
        // registry.
        if(add.isEmpty()){return}
        val stripped = add.replace(Regex("\\s"), "")
        val length = stripped.replace(" ", "").length
        if(length == 0){return}
        // Each rule is followed by a semicolon and a blank line. Adding A and then B leaves rules
        // as A; then a blank line, then B; then a blank line.
        rules+=(add+";\n\n")
        // For each AdReg the parser hands back, the rule is applied to the current web view. The
        // raw rule text, not the parsed AdReg, is what goes to AdManager.addRule.
        AdRuleRegistry.parse(add) { adReg: AdReg ->
            WebUtils.applyAdReg(nListener.getWebView(), adReg)
            AdManager.addRule(add)
        }
    }

    @OnClick
    fun onClick(view : View){
        when(view.id) {
            R.id.btnExit-> {
                throw NullPointerException()
            }
            R.id.buttonAd -> {
                throw NullPointerException()
            }
            R.id.buttonFullScreen ->{
                throw NullPointerException()
            }
            R.id.buttonPatent -> {
                throw NullPointerException()
            }
            R.id.buttonSelete -> {
                throw NullPointerException()
            }
            R.id.buttonType -> {
                // Menu choices arrive as indexes 0, 1 and 2, in the order TEXT, HTML, JSON.
                DiaUtils.showMenu(getX(view), getY(view), { i: Int ->
                    when (i) {
                        0 -> throw NullPointerException()
                        1 -> throw NullPointerException()
                        2 -> throw NullPointerException()
                    }
                }, "TEXT", "HTML", "JSON")
            }
        }
    }
}
