package thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A thread pool that reports each task to the callback in its configs. A task that throws is
 * reported through onError and does not end the pool's thread.
 */
class ThreadPoolEasy private constructor(private val pool: ExecutorService) {

    /** Settings shared by every task of the pool; a new callback applies to tasks not yet started. */
    class Configs {
        @JvmField
        var callback: ThreadLogCallback? = null
    }

    private val configs = Configs()

    fun getConfigs(): Configs = configs

    fun execute(runnable: Runnable) {
        pool.execute {
            val name = Thread.currentThread().name
            val callback = configs.callback
            callback?.onStart(name)
            try {
                runnable.run()
                callback?.onCompleted(name)
            } catch (t: Throwable) {
                if (callback != null) callback.onError(name, t) else t.printStackTrace()
            }
        }
    }

    /**
     * size is the number of threads (for the fixed and scheduled kinds); type is the kind of pool:
     * [TYPE_CACHEABLE] grows as needed, [TYPE_FIXED] keeps size threads, [TYPE_SINGLE] runs the
     * tasks one at a time in the order given, [TYPE_SCHEDULED] keeps size threads for timed work.
     */
    class Builder(private val size: Int, private val type: Int) {
        fun build(): ThreadPoolEasy {
            val pool = when (type) {
                TYPE_CACHEABLE -> Executors.newCachedThreadPool()
                TYPE_FIXED -> Executors.newFixedThreadPool(size)
                TYPE_SCHEDULED -> Executors.newScheduledThreadPool(size)
                else -> Executors.newSingleThreadExecutor()
            }
            return ThreadPoolEasy(pool)
        }
    }

    companion object {
        const val TYPE_CACHEABLE = 0
        const val TYPE_FIXED = 1
        const val TYPE_SINGLE = 2
        const val TYPE_SCHEDULED = 3
    }
}
