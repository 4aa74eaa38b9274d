/*
 * A no-argument function object that keeps its arguments and, when invoked, returns what
 * WebUtils.handleScriptMenu returns for them; result is a shared reference.
 */
package cn.obsavan.page.web

import android.view.View
import cn.nr19.jian.`object`.EON
import kotlin.jvm.internal.Ref
import app.dialog.PopupManager

class NPlugininvoker(private val resolver: PopupManager, private val view: View, private val key: String, val result: Ref.ObjectRef<EON>, val script: EON): () -> Any? {
    override fun invoke(): Any? {
        return WebUtils.handleScriptMenu(resolver, view, key, result, script)
    }

}
