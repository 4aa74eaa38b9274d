/*
 * Keeps one deferred action per fragment and runs it once the fragment is added: when the activity
 * is created unless the fragment is a TFpContent, otherwise at the next resume.
 */
package app.fragment2

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cn.obsavan.theme.fragment.TFpContent

open class BaseFragment : Fragment() {

    lateinit var ctx: AppCompatActivity
    var pendingAction: (() -> Any?)? = null

    // 执行待处理操作后将其清除
    fun runPending() {
        pendingAction?.invoke()
        // Cleared after invoking so a later resume cannot run the same action twice.
        pendingAction = null
    }

    open fun canRunPending(): Boolean = this !is TFpContent

    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 当Activity创建完成且Fragment已添加时执行
        if (canRunPending() && isAdded) {
            runPending()
        }
    }
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not an AppCompatActivity throws ClassCastException here.
        ctx = context as AppCompatActivity
    }

    final override fun onResume() {
        super.onResume()
        // 在Fragment可见时尝试执行
        if (pendingAction != null && isAdded) {
            runPending()
        }
    }
}
