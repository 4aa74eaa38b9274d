@file:JvmName("火狐类注入器Kt")

package cn.obsavan.gecko

import android.system.Os
import java.io.File

fun 去掉动态代码写权限(file: File, 可执行: Boolean) {
    // 0555 gives r-x to everyone; 0444 makes the file read-only for everyone.
    val mode = if (可执行) 0b101_101_101 else 0b100_100_100
    val ok = runCatching {
        Os.chmod(file.absolutePath, mode)
    }.isSuccess
    // If chmod throws, the java.io setters are used for all users instead, and their results are
    // not checked.
    if (!ok) {
        file.setReadable(true, false)
        if (可执行) file.setExecutable(true, false)
        file.setWritable(false, false)
    }
}
