/*
 * Acts as a (Dialog, Activity) callback that, when invoked, finds the icon, cancel and complete
 * buttons inside rootView and attaches a click listener to each. The icon listener receives the
 * item, the title, card and icon views and the AppCompatActivity. The cancel listener receives the
 * dialog's activity, the constant 2, nameView and the dialog. The complete listener receives the
 * item, the name and summary views, the shared changedFlag box and the save callback.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.mbrowser.R

import kotlin.jvm.internal.Ref

class DialogButtonBinder2(
    @JvmField val rootView: View,
    @JvmField val homeItem: HomeItemSql,
    @JvmField val titleView: TextView,
    @JvmField val cardView: CardView,
    @JvmField val iconView: ImageView,
    @JvmField val activity: AppCompatActivity,
    @JvmField val nameView: TextView,
    @JvmField val summaryView: TextView,
    @JvmField val changedFlag: Ref.BooleanRef,
    @JvmField val onSavedCallback: Function1<*, *>
) : (Dialog, Activity) -> Unit {

    /**
     * Each call replaces any listeners already set on the three buttons. If rootView lacks one of
     * the ids, findViewById yields null and the setOnClickListener call throws.
     */
    override fun invoke(dialog: Dialog, dialogActivity: Activity) {
        // 图标选择
        rootView.findViewById<View>(R.id.btnIcon).setOnClickListener(
            HomeItemClickListener(
                homeItem,
                titleView,
                cardView,
                iconView,
                activity,
            )
        )
        // 取消按钮
        rootView.findViewById<View>(R.id.btnCancel).setOnClickListener(
            DialogActionClickListener(
                dialogActivity,
                2,
                nameView,
                dialog,
            )
        )
        // 完成按钮
        rootView.findViewById<View>(R.id.btnComplete).setOnClickListener(
            HomeItemSaveClickListener(
                dialogActivity,
                nameView,
                dialog,
                homeItem,
                summaryView,
                changedFlag,
                onSavedCallback as (Any?) -> Any?,
            )
        )
    }
}
