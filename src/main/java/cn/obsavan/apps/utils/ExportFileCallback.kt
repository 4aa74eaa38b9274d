package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import com.blankj.utilcode.util.FileUtils
import java.io.File

/**
 * Confirm action of an export dialog (name, directory). Kind 2, the only one used
 * (ExtendUtils.shareExtensions), copies [file] to the entered directory under the entered name
 * and reports the saved path, or the failure.
 */
class ExportFileCallback(private val file: File, private val kind: Int) : (String, String) -> Unit {
    override fun invoke(name: String, dir: String) {
        when (kind) {
            2 -> {
                val target = File(dir, name)
                if (FileUtils.copy(file, target)) {
                    App.toast(App.getString(R.string.已打包到文件) + " " + target.absolutePath)
                } else {
                    App.toast(App.getString(R.string.打包失败))
                }
            }
        }
    }
}
