package clicks

import android.view.View
import app.ui.MultiLambda
import cn.obsavan.apps.App
import cn.obsavan.page.extend.NetRuleView
import kotlin.jvm.internal.Ref

/**
 * kind picks the click action. Kind 3, the only one used (the rule button of the "e2" page that
 * PageFactory builds), opens the rule editor for the NetRuleView; the editor type follows the
 * current rule text ("$..a" gives 0, "\d+" gives 1, anything else 2) and MultiLambda kind 17
 * writes the edited rule back into ttRule.
 */
class SimpleClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            3 -> {
                val view = target as NetRuleView
                val type = Ref.IntRef()
                type.element = when (view.ttRule.text.toString()) {
                    "\$..a" -> 0
                    "\\d+" -> 1
                    else -> 2
                }
                App.withActivity(MultiLambda(type, view, 17))
            }
        }
    }
}
