/*
 * Implements one callback type shared by several list screens; branch picks the behaviour, and the
 * stored owner, holder, view and extra are cast to what that branch needs. Branch 0 applies a
 * color picked for a list row. Branch 1 handles the menu for an ad filter entry. Any other branch
 * handles a two-choice menu on an extension edit row. Every branch reads p1 as an Int, so a branch
 * paired with the wrong arguments fails at a cast when invoked.
 */
package cn.obsavan.apps.utils

import ad.rule.cache.AdRuleCache
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import studio.lantafen.DataCardView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.AdFilterView
import cn.obsavan.page.extend.RefreshAction
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.editor.ExtendEditView
import kotlin.jvm.internal.Ref
import app.settings.AppSettings
import app.settings.SetupPrefs
import app.files.ViewHelper
import java.io.Serializable
import com.blankj.utilcode.util.ColorUtils

class ListActionLambda private constructor(
    private val branch: Int,
    private val owner: Any?,
    private val position: Int,
    private val holder: Any?,
    private val view: View,
    private val extra: Any?,
) : (Any?) -> Unit {
    /**
     * Fixes branch 0 and the exact types that branch casts to.
     */
    constructor(owner: EdListView, position: Int, holder: Ref.IntRef, view: CardView, extra: TextView) : this(0, owner, position, holder, view, extra)
    /**
     * Takes the branch explicitly. Note that extra comes before position here, unlike in the
     * primary constructor.
     */
    constructor(owner: Any?, holder: Any?, view: View, extra: Serializable, position: Int, branch: Int) : this(branch, owner, position, holder, view, extra)

    override fun invoke(p1: Any?) {
        when (branch) {
            // p1 is the chosen color. The row's value becomes its ARGB string and the row is
            // redrawn. The color is kept in holder for the next pick. The card is repainted, with
            // R.color.hei text on a light color and R.color.bai text otherwise.
            0 -> {
                val listView = this.owner as EdListView
                    val lastColor = this.holder as Ref.IntRef
                    val card = this.view as CardView
                    val v = this.extra as TextView
                val i = p1 as Int
                    listView.getItemAt(position).value = ColorUtils.int2ArgbString(i)
                    listView.re(position)
                    lastColor.element = i
                    card.setCardBackgroundColor(i)
                    if (ColorUtils.isLightColor(i)) {
                        v.setTextColor(App.getColor(R.color.hei))
                    } else {
                        v.setTextColor(App.getColor(R.color.bai))
                    }
            }
            // owner is the AdSql row, or null for a built-in entry. Index 0 toggles the entry: a
            // row flips stop and is saved, while a null entry with sign 0 flips the user ad
            // setting and stores it under enuserad. The list is refreshed in either case. Other
            // indexes are matched by their label text, not by position, against the edit, update
            // and delete strings.
            1 -> {
                val sql = this.owner as AdSql?
                    val st = this.holder as EdListItem
                    val filterView = this.view as AdFilterView
                    val items = this.extra as ArrayList<String>
                val i = p1 as Int
                if (i == 0) {
                        if (sql != null) {
                            sql.stop = !sql.stop
                            sql.save()
                        } else if (st.sign.toInt() == 0) {
                            AppSettings.userAdEnabled = !AppSettings.userAdEnabled
                            SetupPrefs.putSetupBoolean("enuserad", AppSettings.userAdEnabled)
                        }
                        filterView.refreshList()
                    } else {
                        val item = items[i]
                        if (item == App.getString2(R.string.编辑)) {
                            filterView.openPage(":set-ad-file/" + st.sign)
                        } else if (item == App.getString2(R.string.更新)) {
                            // Only stored rows can be updated. The row first shows the in-progress
                            // text and is redrawn, and RefreshAction for filterView is handed to
                            // AdRuleCache.updateRules.
                            if (sql == null) {
                                App.toastRes(R.string.默认项目不可编辑)
                            } else {
                                st.name = sql.name
                                st.value = App.getString2(R.string.更新中2)
                                filterView.listView.re(position)
                                AdRuleCache.updateRules(sql, RefreshAction(filterView, 1))
                            }
                        } else if (item == App.getString2(R.string.删除)) {
                            if (sql == null) {
                                App.toastRes(R.string.该项目不可删除)
                            } else {
                                val message = App.getString2(R.string.删除确认)
                                // Nothing is deleted here. `TaskLambda` runs only after the
                                // user confirms the dialog.
                                val onConfirm = TaskLambda(st, filterView, position, 8)
                                val yesText = App.getString2(R.string.确定)
                                val noText = App.getString2(R.string.取消)
                                App.withActivity(ConfirmOrEditAction(null, message, yesText, noText, onConfirm, 0))
                            }
                        }
                    }
            }
            else -> {
                // For p1 0, editView is asked for a path at the list's last touch x and the screen
                // y of view, and the chosen path is passed on. For p1 1, the row's value is
                // cleared and the row redrawn. Other values do nothing.
                val editView = this.owner as ExtendEditView
                    val dataCard = this.holder as DataCardView
                    val it = this.extra as EdListItem
                val i = p1 as Int
                when (i) {
                            0 -> {
                                    editView.pickPath(
                                        dataCard.listView.downX,
                                        ViewHelper.getScreenY(this.view).toFloat(),
                                        { path -> androidx.compose.foundation.lazy.j_2(it, dataCard, position, 11).invoke(path) }
                                    )
                            }
                    1 -> {
                                    it.value = ""
                                    dataCard.listView.re(position)
                            }
                }
            }
        }
    }
}
