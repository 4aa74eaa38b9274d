package androidx.camera.camera2.pipe.core

import functions.Action

/**
 * No-argument callback; [kind] picks what it runs. Kind 1 runs the wrapped action once a private
 * space password exists (PrivateSpace.authenticate). Other kinds do nothing.
 */
class d(@JvmField val kind: Int, @JvmField val target: Any?) : Action<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            1 -> (target as Action<*>).invoke()
        }
        return Unit
    }
}
