package cn.obsavan.utils

import android.content.Context
import app.files.FileUtils2
import com.blankj.utilcode.util.ConvertUtils
import java.io.File

/** File helpers under the name these callers use; the work is done by FileUtils2. */
object FileUtils {

    @JvmStatic
    fun exists(path: String?): Boolean = FileUtils2.fileExists(path)

    @JvmStatic
    fun getFileByPath(path: String?): File? = if (path.isNullOrBlank()) null else File(path)

    @JvmStatic
    fun readText(path: String): String? = FileUtils2.readFileText(path)

    @JvmStatic
    fun writeText(path: String, text: String?): Boolean = FileUtils2.writeFile(path, text)

    @JvmStatic
    fun write(path: String, text: String?): Boolean = FileUtils2.writeFile(path, text)

    /** Reads the lines in turn until the callback answers true; see FileUtils2.findLine. */
    @JvmStatic
    fun readLines(file: File, callback: (String) -> Any?): String? = FileUtils2.findLine(file, callback)

    @JvmStatic
    fun createDir(path: String?): Boolean = FileUtils2.createDirectory(path)

    @JvmStatic
    fun ensureDir(path: String?): Boolean = FileUtils2.ensureDirectory(path)

    @JvmStatic
    fun delete(path: String?): Boolean = FileUtils2.deletePath(path)

    @JvmStatic
    fun delete(file: File?): Boolean = FileUtils2.deleteAll(file)

    @JvmStatic
    fun deletePath(path: String?): Boolean = FileUtils2.deletePath(path)

    @JvmStatic
    fun deleteFile(file: File?): Boolean = FileUtils2.deleteAll(file)

    @JvmStatic
    fun deleteDir(path: String?): Boolean = FileUtils2.deletePath(path)

    /** Deletes what is inside the folder and keeps the folder. */
    @JvmStatic
    fun clearDir(path: String?): Boolean = com.blankj.utilcode.util.FileUtils.deleteAllInDir(path)

    /** The two parts joined by exactly one "/". */
    @JvmStatic
    fun joinPath(dir: String, name: String): String = if (dir.endsWith("/")) dir + name else "$dir/$name"

    @JvmStatic
    fun formatSize(size: Long): String = FileUtils2.formatSize(size)

    @JvmStatic
    fun formatSize(size: Int): String = ConvertUtils.byte2FitMemorySize(size.toLong())

    @JvmStatic
    fun readAssetText(context: Context, name: String): String? = FileUtils2.readAsset(context, name)

    @JvmStatic
    fun readAssetsText(context: Context, name: String): String? = FileUtils2.readAsset(context, name)

    @JvmStatic
    fun openFile(context: Context, path: String) = FileUtils2.openFile(context, path)
}
