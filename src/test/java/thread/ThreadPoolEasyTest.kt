/*
 * Runs ThreadPoolEasy in two setups. The first submits 20 tasks, one of which throws, followed by
 * a latch task, and checks run order and the start, error and done callbacks. The second blocks
 * three tasks on a shared latch to show that they run at the same time.
 */
package thread

import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ThreadPoolEasyTest {

    @Test
    fun singlePoolRunsTasksInOrderAndReportsFailuresWithoutStopping() {
        // Builder(0, 2) gives a pool that, going by this test, runs tasks one at a time in the
        // order they were submitted.
        val pool = ThreadPoolEasy.Builder(0, 2).build()
        // The list is synchronized because pool threads add to it.
        val events = Collections.synchronizedList(ArrayList<String>())
        // The callback is set before any task is submitted, so every task's events are recorded.
        pool.getConfigs().callback = object : ThreadLogCallback {
            override fun onStart(data: String) {
                events.add("start")
            }

            override fun onError(data: String, t: Throwable?) {
                events.add("error:" + t?.message)
            }

            override fun onCompleted(data: String) {
                events.add("done")
            }
        }
        val order = Collections.synchronizedList(ArrayList<Int>())
        val latch = CountDownLatch(1)
        for (i in 0 until 20) {
            pool.execute {
                order.add(i)
                // Only task 5 throws, and the tasks after it must still run.
                if (i == 5) throw IllegalStateException("boom")
            }
        }
        // Tasks run in order, so once this 21st task opens the latch, all 20 before it have run.
        pool.execute { latch.countDown() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        // the last task reports "done" just after it counts the latch down
        repeat(100) { if (events.count { it == "done" } < 20) Thread.sleep(10) }
        assertEquals((0 until 20).toList(), order)
        // There are 21 starts: 20 numbered tasks plus the latch task.
        assertEquals(21, events.count { it == "start" })
        assertEquals(listOf("error:boom"), events.filter { it.startsWith("error") })
        // There are 20 "done" events: the 20 tasks that did not throw, counting the latch task,
        // while task 5 reports only its error.
        assertEquals(20, events.count { it == "done" })
    }

    @Test
    fun fixedPoolRunsTasksSideBySide() {
        // Builder(3, 1) gives three threads, enough for all three tasks to wait at once.
        val pool = ThreadPoolEasy.Builder(3, 1).build()
        val started = CountDownLatch(3)
        val release = CountDownLatch(1)
        repeat(3) {
            pool.execute {
                started.countDown()
                release.await(5, TimeUnit.SECONDS)
            }
        }
        // All three wait together, which only a pool of three threads allows.
        assertTrue(started.await(5, TimeUnit.SECONDS))
        // Opening the latch lets the three tasks end instead of holding their threads for 5 s.
        release.countDown()
    }
}
