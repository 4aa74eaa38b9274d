package thread

/**
 * Told about each task a [ThreadPoolEasy] runs: when it starts, when it ends normally and when it
 * fails. data is the name of the thread that runs the task.
 */
interface ThreadLogCallback {
    fun onStart(data: String)

    fun onError(data: String, t: Throwable?)

    fun onCompleted(data: String)
}
