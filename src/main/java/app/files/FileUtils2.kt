package app.files

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ZipUtils
import java.io.File
import java.util.Locale

/**
 * File and asset helpers. Paths are plain file-system paths; the text helpers read and write UTF-8.
 */
object FileUtils2 {

    @JvmStatic
    fun fileExists(path: String?): Boolean = path != null && File(path).exists()

    /** Writes the text over the file, making its folders first. False when it can't be written. */
    @JvmStatic
    fun writeFile(path: String, content: String?): Boolean = FileIOUtils.writeFileFromString(path, content ?: "")

    @JvmStatic
    fun writeString(file: File, content: String?): Boolean = FileIOUtils.writeFileFromString(file, content ?: "")

    /** The file's text, or null when it doesn't exist or can't be read. */
    @JvmStatic
    fun readFileText(path: String): String? = FileIOUtils.readFile2String(path)

    /** Deletes a file, or a folder with everything in it. */
    @JvmStatic
    fun deletePath(path: String?): Boolean = FileUtils.delete(path)

    @JvmStatic
    fun deleteAll(file: File?): Boolean = FileUtils.delete(file)

    /** Makes the folder (and its parents) unless it is there already. */
    @JvmStatic
    fun ensureDirectory(path: String?): Boolean = FileUtils.createOrExistsDir(path)

    /** Every file under the folder, sub-folders included; folders themselves are left out. */
    @JvmStatic
    fun listAllFiles(dir: String?): List<File> = FileUtils.listFilesInDirWithFilter(dir, { it.isFile }, true)

    /**
     * Hands each line of the file to the callback in turn, stopping at the first line for which it
     * answers true; that line is returned, or null when none stopped the reading.
     */
    @JvmStatic
    fun findLine(file: File, callback: Function1<String, Any?>): String? {
        if (!file.exists()) return null
        file.bufferedReader().use { reader ->
            while (true) {
                val line = reader.readLine() ?: return null
                if (callback.invoke(line) == true) return line
            }
        }
    }

    /**
     * Unpacks the zip into the folder; with a keyword, only the entries whose names contain it.
     * Gives the unpacked files, empty when nothing could be unpacked.
     */
    @JvmStatic
    fun unzip(zip: File, dir: File, keyword: String?): List<File> =
        ZipUtils.unzipFileByKeyword(zip, dir, keyword) ?: emptyList()

    /** A size in bytes as text in 1024-based units, e.g. "1.500KB". */
    @JvmStatic
    fun formatSize(size: Long): String = ConvertUtils.byte2FitMemorySize(size)

    /** The text of an asset file, or null when there is none. */
    @JvmStatic
    fun readAsset(context: Context, name: String): String? = try {
        context.assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        null
    }

    /**
     * A text asset of the "text" folder in the device's language: "text/<language>/<name>" when
     * that exists, else "text/<name>". Empty when neither exists.
     */
    @JvmStatic
    fun readLocalizedText(context: Context, name: String): String {
        val language = Locale.getDefault().language
        return readAsset(context, "text/$language/$name") ?: readAsset(context, "text/$name") ?: ""
    }

    /** Opens the file in an app that views its type, through the app's file provider. */
    @JvmStatic
    fun openFile(context: Context, path: String) {
        try {
            val file = File(path)
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
            val extension = MimeTypeMap.getFileExtensionFromUrl(file.name).lowercase()
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, type)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
