package cn.obsavan.gecko

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DialogUtils
import java.io.File

/**
 * 火狐扩展入口门面类。
 *
 * 通过反射调用 [火狐扩展管理] 单例上的方法。
 *
 * ## 使用模式
 * ```
 * 火狐扩展入口.从文件安装并提示(file)
 * 火狐扩展入口.列出 { addons -> /* 扩展列表 */ }
 * ```
 */
@Suppress("ClassName")
object 火狐扩展入口 {

    /**
     * 获取 火狐扩展管理 单例实例及其类。
     *
     * @return 存放 Class<火狐扩展管理> 和 火狐扩展管理 实例的对
     */
    @Suppress("UNCHECKED_CAST")
    private fun 管理(): Pair<Class<*>, Any> {
        // The manager is reached only by reflection, so this facade holds no compile-time calls to
        // its methods.
        val clazz: Class<*> = 火狐扩展管理::class.java
        // A Kotlin object keeps its singleton in the static INSTANCE field, so the receiver is
        // null.
        val inst: Any = clazz.getField("INSTANCE").get(null)!!
        return clazz to inst
    }

    /**
     * 检查火狐内核是否已安装且可用。
     *
     * 委托给 火狐类注入器 确认可用。
     *
     * @return 如果可以安全调用管理器的方法则返回 true
     */
    fun 可用(): Boolean {
        // 快速检查 - 是否存在已安装的内核？
        if (!内核配置.火狐已安装) return false
        // If getting the context throws, the kernel counts as unavailable.
        val ctx = runCatching { App.getContext() }.getOrNull() ?: return false
        // 确认 Gecko 类是否真正可用
        return runCatching { 火狐类注入器.确保可用(ctx) }.getOrDefault(false)
    }

    /**
     * 从指定文件安装扩展并提示。
     *
     * 如果内核不可用，则提示 "请先安装火狐内核"。
     * 反射异常被捕获并提示安装失败。
     *
     * @param file      扩展 XPI 文件
     * @param 成功后    可选回调，在安装完成后运行
     */
    fun 从文件安装并提示(file: File, 成功后: (() -> Unit)? = null) {
        if (!可用()) {
            // Checked before any reflection, so a missing kernel gets this hint, not a reflection
            // error.
            DialogUtils.showAlert(App.getString(R.string.请先安装火狐内核))
            return
        }
        runCatching {
            val (c, o) = 管理()
            c.getMethod(
                "从文件安装并提示",
                File::class.java,
                Function0::class.java,
            ).invoke(o, file, object : Function0<Unit> {
                // A null callback becomes a no-op, so the reflected method always gets a non-null
                // Function0.
                override fun invoke() { 成功后?.invoke() }
            })
        }.onFailure { e ->
            DialogUtils.showAlert(
                App.getString(R.string.安装失败) + " " + (e.message ?: ""),
            )
        }
    }

    /**
     * 列出所有已安装的火狐扩展。
     *
     * 内核不可用或反射出错时回调空列表。
     *
     * @param 完成 接收 List<已装火狐扩展> 的回调
     */
    fun 列出(完成: (List<已装火狐扩展>) -> Unit) {
        if (!可用()) {
            完成.invoke(emptyList()); return
        }
        try {
            val (c, o) = 管理()
            c.getMethod("列出", Function1::class.java).invoke(o, object : Function1<Any?, Unit> {
                @Suppress("UNCHECKED_CAST")
                override fun invoke(p1: Any?) {
                    // A result that is not a List becomes an empty list. Element types are not
                    // checked.
                    完成.invoke((p1 as? List<已装火狐扩展>) ?: emptyList())
                }
            })
        } catch (_: Throwable) {
            完成.invoke(emptyList())
        }
    }

    /**
     * 设置批量静默安装模式。
     *
     * @param 开  true = 开启静默模式
     */
    fun 设批量静默(开: Boolean) {
        if (!可用()) return
        runCatching {
            val (c, o) = 管理()
            // The primitive boolean class is needed. java.lang.Boolean would not match the
            // method's parameter type.
            c.getMethod("设批量静默", Boolean::class.javaPrimitiveType).invoke(o, 开)
        }
    }

    /**
     * 从 XPI 文件静默安装。
     *
     * @param file     扩展 XPI 文件
     * @param showHint 是否显示提示
     * @param 完成     接收成功与否及消息的回调
     */
    fun 静默从文件安装(
        file: File,
        showHint: Boolean,
        完成: (Boolean, String?) -> Unit,
    ) {
        if (!可用()) {
            完成.invoke(false, "请先安装火狐内核"); return
        }
        runCatching {
            val (c, o) = 管理()
            c.getMethod(
                "静默从文件安装",
                File::class.java,
                Boolean::class.javaPrimitiveType,
                Function2::class.java,
            ).invoke(o, file, showHint, object : Function2<Any?, Any?, Unit> {
                override fun invoke(ok: Any?, 原因: Any?) {
                    完成(ok as Boolean, 原因 as String?)
                }
            })
        }.onFailure { e ->
            完成.invoke(false, e.message)
        }
    }
}
