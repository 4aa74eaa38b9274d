package io.ktor.client

import app.editor.condition.ExIfView
import app.ui2.AdRegConfirmLambda
import app.ui2.WebDebugView
import cn.obsavan.extend.studio.mk.card.KrCardData

/**
 * One-argument callback bound to [target]; [selector] picks what it does with the value it
 * receives.
 */
@Suppress("UNCHECKED_CAST")
class a_2(@JvmField val target: Any?, @JvmField val selector: Int) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (selector) {
            // The collapsed "{...}" tag opens the block, as the expand button does.
            9 -> (target as ExIfView).toggleOpen()
            // The script host's result goes on to the waiting action.
            13 -> return (target as (Any?) -> Any?).invoke(p1)
            // Delete confirmation of an ad rule row.
            15 -> return AdRegConfirmLambda(target as WebDebugView.ResItemData, 1).invoke(p1)
            // The variable list is redrawn on the UI thread.
            18 -> (target as KrCardData).listAdapter.notifyDataSetChanged()
        }
        return Unit
    }
}
