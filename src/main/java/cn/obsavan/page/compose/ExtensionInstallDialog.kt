package cn.obsavan.page.compose

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import cn.obsavan.gecko.火狐扩展权限说明
import cn.obsavan.mbrowser.R

/**
 * 火狐扩展安装各阶段的弹窗；界面切换都投递到主线程，由当前的 [安装会话] 承载。
 */
object 火狐扩展安装弹窗 {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var 会话: 安装会话? = null

    fun 开始下载() {
        mainHandler.post {
            val s = 会话
            // A live session is left unchanged in every state; only without one does a new
            // download progress dialog open.
            if (s != null && s.还在) {
                when (s.态) {
                    is 界面态.确认,
                    is 界面态.下载中,
                    is 界面态.安装中,
                    界面态.读取中,
                    is 界面态.结果 -> {}
                }
            } else {
                显示进度(界面态.下载中)
            }
        }
    }

    fun 开始读取() {
        显示进度(界面态.读取中)
    }

    fun 请求确认(
        名称: String,
        作者: String,
        描述: String,
        权限: Array<String>,
        内容策略: Array<String>,
        侧栏: Array<String>,
        继续吗: (Boolean) -> Unit,
    ) {
        if (installFlag) {
            继续吗(false)
            return
        }
        val e = 界面态.确认(名称, 作者, 描述, 火狐扩展权限说明(权限, 内容策略, 侧栏), null)
        mainHandler.post { confirmRequestAt(继续吗, e) }
    }

    fun 更新图标(图标: Bitmap?) {
        mainHandler.post { updateIconAt(图标) }
    }

    fun 进入安装中(名称: String? = null) {
        mainHandler.post {
            val s = 会话
            if (s == null || !s.还在) return@post
            s.确保安装中(名称)
        }
    }

    fun 结束成功(名称: String? = null, 成功后: (() -> Unit)? = null) {
        mainHandler.post { succeedAt(名称, 成功后) }
    }

    fun 结束失败(原因: String?) {
        mainHandler.post { failAt(原因) }
    }

    fun 关闭() {
        mainHandler.post { closeAt() }
    }

    private fun 显示进度(初始: 界面态) {
        // Cleared here so that confirmation requests after a fresh progress dialog are shown
        // rather than refused.
        installFlag = false
        App.withActivity { showProgressAt(初始, this) }
    }

    fun showProgressAt(
        初始: 界面态,
        refBs: AppCompatActivity,
    ) {
        // The previous session is closed first so that only one dialog stays open.
        会话?.关闭(true)
        会话 = 安装会话().also { 它 ->
            它.显示(refBs, 初始)
        }
    }

    fun confirmRequestAt(
        继续: (Boolean) -> Unit,
        e: 界面态.确认,
    ) {
        // installFlag can change between the post and this run, so it is checked again here.
        if (installFlag) {
            继续(false)
            return
        }
        App.withActivity { confirmAt(e, 继续, this) }
    }

    private fun updateIconAt(图标: Bitmap?) {
        会话?.更新图标(图标)
    }

    private fun succeedAt(名称: String?, 成功后: (() -> Unit)?) {
        val sess = 会话
        // Without a live session the callback runs at once; otherwise it is stored on the session.
        if (sess == null || !sess.还在) {
            成功后?.invoke()
            return
        }
        // The title falls back to the name held in the current state, then to the generic
        // extension string.
        val title = 名称 ?: when (val t = sess.态) {
            is 界面态.确认 -> t.名称
            is 界面态.安装中 -> t.名称
            else -> App.getString2(R.string.扩展)
        }
        sess.进入结果(
            true,
            App.getFormattedString(R.string.扩展已添加, title),
            App.getString2(R.string.扩展已添加说明),
        )
        sess.成功后 = 成功后
    }

    fun failAt(原因: String?) {
        val sess = 会话
        if (sess == null || !sess.还在) {
            return
        }
        // 用户取消时直接关闭，不显示失败结果
        if ((原因 != null && (原因.contains("取消") || 原因.contains("cancel", true))) ||
            原因 == App.getString2(R.string.扩展安装_已取消)
        ) {
            sess.关闭()
            return
        }
        sess.进入结果(
            false,
            App.getString2(R.string.无法添加此扩展),
            if (原因.isNullOrBlank()) App.getString2(R.string.安装失败) else 原因,
        )
    }

    private fun closeAt() {
        会话?.关闭()
    }

    fun confirmAt(
        e: 界面态.确认,
        继续: (Boolean) -> Unit,
        refBs: AppCompatActivity,
    ) {
        val sess = 会话
        // A live session switches to confirmation in place instead of opening a second dialog.
        if (sess != null && sess.还在) {
            sess.进入确认(e, 继续)
        } else {
            会话 = 安装会话().also { 它 ->
                它.显示(refBs, e, 继续)
            }
        }
    }
}
