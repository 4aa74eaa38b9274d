/*
 * Gathers static helpers for clearing app caches, deleting file trees, reading Gson JSON trees,
 * describing Kotlin type descriptors and rewriting names by stripping a prefix, and acts itself as
 * a Gson object constructor. The helpers share no state, and each can be called on its own in any
 * order. clearAppCaches hands every cache path to deleteRecursively. The instance side only keeps
 * the kind chosen at construction and uses it in construct.
 */
package app.cache

import java.util.Locale
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.JsonNull
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.stream.JsonReader
import com.google.gson.stream.MalformedJsonException
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.util.LinkedHashSet
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import app.settings.WebDavConfig

/**
 * The kind is fixed when the object is made, and it decides which empty collection each construct
 * call returns.
 */
class CacheUtils(@JvmField val kind: Int) : ObjectConstructor<Any> {
    companion object {
        @JvmStatic
        fun clearAppCaches(activity: AppCompatActivity) {
            // 清除系统缓存
            deleteRecursively(activity.cacheDir)
            // Only the internal cache dir is cleared unconditionally. The external cache, webview
            // folders, external subfolders and webview databases are removed only while external
            // storage is mounted.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // 清除外部缓存
                deleteRecursively(activity.externalCacheDir)
                // 清除 webview 缓存
                deleteRecursively(File(activity.filesDir.parent + "/app_webview"))
                deleteRecursively(File(activity.filesDir.parent + "/app_x5webview/Cache/"))
                // The directory lookup is repeated for each path because the result is not kept in
                // a local variable.
                if (activity.getExternalFilesDir("") != null) {
                    deleteRecursively(File(activity.getExternalFilesDir("")!!.path + "/VideoCache"))
                    deleteRecursively(File(activity.getExternalFilesDir("")!!.path + "/backup"))
                    deleteRecursively(File(activity.getExternalFilesDir("")!!.path + "/tbslog"))
                }
                // 清除数据库缓存
                activity.deleteDatabase("webview.db")
                activity.deleteDatabase("webviewCache.db")
                activity.deleteDatabase("x5webview.db")
                activity.deleteDatabase("x5webviewCache.db")
            }
        }

        @JvmStatic
        fun describeType(type: TypeConstructor): String {
            val sb = StringBuilder()
            sb.appendLine("type: " + type)
            sb.appendLine("hashCode: " + type.hashCode())
            sb.appendLine("javaClass: " + type.javaClass.canonicalName)

            var descriptor: DeclarationDescriptor? = type.declarationDescriptor
            // Walks outward through containingDeclaration until it reaches null, adding one fqName
            // and class line per level. A class nested in a package therefore yields the class,
            // then the package, then the module levels above it.
            while (descriptor != null) {
                sb.appendLine("fqName: " + DescriptorRenderer.FQ_NAMES_IN_TYPES.render(descriptor))
                sb.appendLine("javaClass: " + descriptor.javaClass.canonicalName)
                descriptor = descriptor.containingDeclaration
            }
            return sb.toString()
        }

        @JvmStatic
        fun toBean(any: Any?): Any? {
            // Converts any object to WebDavConfig by round-tripping it through JSON, so only
            // fields whose JSON names match survive.
            return try {
                val json: String = GsonUtils.toJson(any)
                GsonUtils.fromJson(json, WebDavConfig::class.java)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                null
            }
        }

        @JvmStatic
        fun deleteRecursively(file: File?): Boolean {
            // Deletes depth-first, children before the directory. It returns false at the first
            // child that fails, which leaves later siblings and the directory in place. A null
            // file also yields false.
            if (file != null && file.isDirectory) {
                val childList = file.list()
                // If list() returns null, the child loop is skipped and only the directory delete
                // is attempted.
                if (childList != null) for (child in childList) if (!deleteRecursively(
                        File(file, child)
                    )
                ) return false
                return file.delete()
            } else if (file != null) {
                return file.delete()
            }
            return false
        }

        @JvmStatic
        fun parseJsonElement(reader: JsonReader): JsonElement {
            var isEmpty = true
            try {
                reader.peek()
                // isEmpty turns false only once peek has found a token. An EOF after that point
                // means the JSON was truncated, so it is reported as a syntax error rather than as
                // null.
                isEmpty = false
                val element: JsonElement = TypeAdapters.JSON_ELEMENT.read(reader)
                return element
            } catch (e: EOFException) {
                // An empty document reads as JSON null
                return if (isEmpty) {
                    JsonNull.INSTANCE
                } else throw JsonSyntaxException(e)
            } catch (e: MalformedJsonException) {
                throw JsonSyntaxException(e)
            } catch (e: IOException) {
                throw JsonIOException(e)
            } catch (e: NumberFormatException) {
                throw JsonSyntaxException(e)
            }

        }

        /**
         * Strips [prefix] from [name] when it is followed by a character that is not a lower-case letter.
         * With a [replaceWith] prefix the stripped part is prepended with it; otherwise the rest is
         * decapitalized. Bit 4 of [flags] enables the stripping, bit 8 ignores [replaceWith].
         *
         * @return the new name, [name] itself when stripping is disabled, or null when nothing matches
         * or the result is not a valid identifier
         */
        @JvmStatic
        fun stripNamePrefix(
            name: Name, prefix: String, replaceWith: String?,
            flags: Int
        ): Name? {
            val newPrefix: String?
            val isPrecise: Boolean = (flags and 4) != 0
            if ((flags and 8) != 0) {
                newPrefix = null
            } else {
                newPrefix = replaceWith
            }
            // The checks here return null before the flags matter. That happens for special names,
            // names not starting with the prefix, and names equal to the prefix.
            if (name.isSpecial) return null
            val oldName: String = name.asString()
            if (!oldName.startsWith(prefix)) return null
            if (oldName.length == prefix.length) return null

            val suffix: Char = oldName[prefix.length]
            // A lower-case letter right after the prefix means the prefix is part of a longer
            // word, so with "get", "getter" is rejected while "getName" and "get_x" pass.
            if ('a' <= suffix && suffix <= 'z') return null

            if (newPrefix != null) {
                // With prefix "is" and replaceWith "has", "isOpen" becomes "hasOpen". The rest
                // keeps its case, and no validity check is made on this path.
                val replacement: String = newPrefix + oldName.removePrefix(prefix)
                return Name.identifier(replacement)
            }

            // Without the 4 flag, a matching name comes back unchanged rather than stripped.
            if (!isPrecise) {
                return name
            }

            var newName: String = oldName.removePrefix(prefix)

            if (newName.length != 0 && newName[0] in 'A'..'Z') {
                if (newName.length != 1 && newName[1] in 'A'..'Z') {
                    // Lower-cases the leading upper-case run, except its last character when more follow
                    var split = -1
                    for (i in 0..newName.length - 1 step 1) {
                        if (newName[i] !in 'A'..'Z') {
                            split = i
                            break
                        }
                    }

                    if (split == -1) {
                        newName = newName.lowercase(Locale.ROOT)
                    } else {
                        // With prefix "get", "getURLValue" leaves "URLValue". The first
                        // non-upper-case character is 'a' at index 4, so "URL" is lower-cased and
                        // "Value" is kept, giving "urlValue". "getURL" has no such character and
                        // becomes "url".
                        val prefixPart: String = newName.substring(0, split - 1).lowercase(Locale.ROOT)
                        val postfixPart: String = newName.substring(split - 1)
                        newName = prefixPart + postfixPart
                    }
                } else if (newName.length != 0) {
                    // With prefix "get", "getName" reaches here as "Name" and becomes "name".
                    val c: Char = newName[0]
                    if ('A' <= c && c <= 'Z') {
                        val replacementChar: Char = Character.toLowerCase(c)
                        val rest = newName.substring(1)
                        newName = replacementChar.toString() + rest
                    }
                }
            }
            // The result can be empty or otherwise not an identifier, and then null is returned.
            return if (Name.isValidIdentifier(newName)) {
                Name.identifier(newName)
            } else null
        }
    }

    override fun construct(): Any {
        return when (kind) {
            // Kind 2 yields a LinkedTreeMap, and any other value yields a LinkedHashSet. Each call
            // returns a new empty instance for Gson to fill.
            2 -> LinkedTreeMap<Any, Any>()
            else -> LinkedHashSet<Any?>()
        }
    }
}
