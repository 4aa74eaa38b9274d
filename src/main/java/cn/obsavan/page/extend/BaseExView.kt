package cn.obsavan.page.extend

import androidx.appcompat.app.AppCompatActivity
import app.ui.ActionInvoker

/**
 * Runs on the activity once NetRuleView's request has answered. Kind 1: closes the loading dialog
 * that getNetData opened and shows the response text as the page's code.
 */
class BaseExView(val view: NetRuleView, val value: Any?, val kind: Int) : (AppCompatActivity) -> Unit {
    override fun invoke(activity: AppCompatActivity) {
        when (kind) {
            1 -> {
                ActionInvoker(19).invoke(activity)
                view.setCode(value as String)
            }
        }
    }
}
