/*
 * Keeps a bounded log, appended under the object's lock, of the latest 48 timestamped lines,
 * evicting the oldest when full; CrashHandler.buildReport reads it under the same lock.
 */
package cn.obsavan.apps

/**
 * 面包屑：在关键分支调 [addBreadcrumb] 记录时间线，
 * [CrashHandler] 生成崩溃报告时一并写入。
 */
@Suppress("ConstPropertyName")
object Breadcrumbs {

    private const val MAX = 48

    val entries = ArrayDeque<String>(MAX)

    /** App 启动时调用：加载本对象，使记录队列在第一次崩溃前已建好。 */
    fun init() {}

    /** 追加一条面包屑（synchronized，多线程写入时顺序稳定）。 */
    @Synchronized
    fun addBreadcrumb(domain: String, msg: String) {
        val normalized = (if (msg.isNotBlank()) "$domain $msg" else domain).take(320)
        // 连续去重：与上一条内容相同时不重复写入。
        val prev = entries.lastOrNull()?.substringAfter(' ', "")
        if (prev == normalized) return
        val ts = System.currentTimeMillis()
        val line = "$ts ${normalized}"
        if (entries.size >= MAX) entries.removeFirst()
        entries.addLast(line)
    }
}
