/*
 * Stores the String argument in the shared reference and then counts down the latch. Both kinds do
 * the same thing, and the call returns the Unit from countDown.
 */
package cn.wellalix.page.web

import cn.obsavan.page.web.script.WebYyScriptApi
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class WebLatchCallback(val resultRef: Ref.ObjectRef<*>, val latch: CountDownLatch, val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when(kind) {
            0 -> {
                 (resultRef as Ref.ObjectRef<String>).element = p1 as String
                 // Counting down after the write makes the stored value visible to the thread
                 // released from await.
                 return latch.countDown()
            }
            else -> {
                 (resultRef as Ref.ObjectRef<String>).element = p1 as String
                 return latch.countDown()
            }
        }
    }
}
