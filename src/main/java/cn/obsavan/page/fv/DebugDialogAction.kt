/*
 * Runs the code typed in the outer root field through the debug view, and when the page dialog is
 * dismissed it stops the runner and dismisses the page dialog.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.ivue.PageDialog

import kotlin.jvm.internal.Lambda

internal class DebugDialogAction(private val view: FvE3DebugView, private val outer: FvE3Debug) :
    Lambda<Unit>(1), Function1<PageDialog, Unit> {
    override fun invoke(pageDialog: PageDialog) {
        view.runCode(outer.root.text.toString())
        pageDialog.dialog?.setOnDismissListener {
            view.runner.onKill()
            pageDialog.dismiss()
        }
    }
}
