package app.cache2

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test

class KeySetTest {

    /** Of two threads adding the same new element, only one is told that it added it. */
    @Test
    fun sameNewElementFromTwoThreadsIsNewOnlyOnce() {
        val set = KeySet()
        val firstAtPut = CountDownLatch(1)
        val secondDone = CountDownLatch(1)
        var firstLooks = 0
        val element = object {
            override fun hashCode(): Int {
                // The first thread's second look at the element waits until the second thread has added it.
                if (Thread.currentThread().name == "first" && ++firstLooks == 2) {
                    firstAtPut.countDown()
                    secondDone.await(2, TimeUnit.SECONDS)
                }
                return 7
            }
        }
        var firstAdded = false
        val firstThread = Thread({
            firstAdded = set.add(element)
            firstAtPut.countDown()
        }, "first")
        firstThread.start()
        firstAtPut.await(2, TimeUnit.SECONDS)
        val secondAdded = set.add(element)
        secondDone.countDown()
        firstThread.join()

        assertEquals(1, listOf(firstAdded, secondAdded).count { it })
        assertEquals(1, set.size)
    }
}
