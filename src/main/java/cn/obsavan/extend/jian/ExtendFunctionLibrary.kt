/*
 * Provides the functions that Jian extension scripts call. Each one takes the extension's id first
 * and works inside that extension's own directory. p is the generic entry point: it finds a public
 * method by name and argument types through reflection and invokes it. Every file operation gets
 * its location from path, which picks a subdirectory from PATH, creates it when missing and
 * rejects names that resolve outside it. Configuration lives in two separate files, config.eon for
 * 写配置 and 读配置 and config.json for 写配置2 and 读配置2, so values written through one pair are not seen
 * by the other.
 */
package cn.obsavan.extend.jian

import cn.obsavan.apps.AppData
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.token.J2Node
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import app.renroto.ScriptUtils
import app.files.WildcardMatcher
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

class ExtendFunctionLibrary {

    /**
     * Each constant selects a subdirectory under the extension directory in path; DEF means the
     * extension directory itself.
     */
    enum class PATH {
        DEF,
        DATA,
        FILE,
        CACHE,
        RES
    }

    /**
     * Filled on the first call to netlib and returned from then on.
     */
    private var netlibField: ExtendFunction2NetLib? = null
    fun netlib(): ExtendFunction2NetLib {
        if (netlibField == null) {
            netlibField = ExtendFunction2NetLib
        }
        return netlibField!!
    }

    /**
     * The method searched for has the signature (Long, then one class per argument), so the
     * script's argument types must match a declared overload exactly. For example, (id, "k", 3)
     * finds 写配置(Long, String, Int) and not the String overload.
     */
    fun p(extendId: Long, name: String, pars: List<Any?>): Any? {
        val clzList = mutableListOf<Class<*>>()
        val p = mutableListOf<Any?>()

        clzList.add(Long::class.java)
        p.add(extendId)

        for(par in pars){
            when(par){
                is Boolean -> clzList.add(Boolean::class.java)
                is String -> clzList.add(String::class.java)
                is Int -> clzList.add(Int::class.java)
                is Long -> clzList.add(Long::class.java)
                is Double -> clzList.add(Double::class.java)
                is Float -> clzList.add(Float::class.java)
                is J2Node -> clzList.add(J2Node::class.java)
                is ARR -> clzList.add(ARR::class.java)
                is EON -> clzList.add(EON::class.java)
                else -> {
                    // A null argument gives no class to match on, so the whole call returns null.
                    clzList.add(par?.javaClass ?: return null)
                }
            }
            p.add(par)
        }

        var r:Any? = null
        try {
            if (clzList.isEmpty()) {
                // 无参方法
                r = this::class.java.getDeclaredMethod(name).invoke(this)
            } else {
                // 有参方法
                val pClz = clzList.toTypedArray()
                // getMethod finds only public methods. A name or signature with no match ends in
                // the NoSuchMethodException branch, which returns null.
                val f = this::class.java.getMethod(name, *pClz)
                r = f.invoke(this,*p.toTypedArray())
            }
        } catch (e: NoSuchMethodException) {
            // 找不到方法
            return null
        } catch (e: Exception) {
            // Any other failure, including an exception thrown inside the called function, is
            // printed and logged with the name and arguments, and then reported as null.
            e.toString()
            e.printStackTrace()
            ScriptUtils.logValues(name, pars)
            return null
        }
        // A method that returns nothing or null yields "", so callers get null only when the
        // lookup or the call failed.
        return r ?: ""
    }

    /**
     * 返回 含末尾/
     * 若 data 没有，则创建
     */
    fun path(extendId: Long, type:PATH, fileName:String=""):String{
        val databasePathA = AppData.extendsDirOf(extendId)
        // For example, DATA with "config.eon" gives the extension directory followed by
        // "data/config.eon".
        val dirType = "${when(type){
            PATH.DATA -> {
                "data/"
            }
            PATH.FILE -> {
                "data/file/"
            }
            PATH.CACHE -> {
                "data/cache/"
            }
            PATH.RES -> {
                "res/"
            }
            else -> ""
        }}"
        val dir = "$databasePathA$dirType"
        val fileDir = File(dir)
        // Missing directories are created together with their parents; a failed mkdirs is not
        // reported here and only shows up later, when the file is used.
        if(!fileDir.exists()){
            fileDir.mkdirs()
        }else if(!fileDir.isDirectory){
        }
        if (fileName.isNotEmpty()) {
            // Canonical paths resolve "..", so a name such as "../other/x" that lands outside the
            // selected directory throws IllegalArgumentException before any file is touched; a
            // name that resolves to the directory itself is allowed.
            val base = fileDir.canonicalFile
            val target = File("$dir$fileName").canonicalFile
            if (target != base && !target.path.startsWith(base.path + File.separator)) {
                throw IllegalArgumentException("文件名无效 $fileName")
            }
        }
        // The returned string is the plain concatenation, not the canonical path checked above.
        return "$dir$fileName"
    }

    fun writeConfig(extendId: Long,key:String,value:Any):Boolean{
        try{
            // This is read-modify-write: the whole file is read, one key is set, and the whole
            // file is written back.
            val _path = path(extendId,PATH.DATA,"config.eon")
            var data:String = ""
            try{
                val _pathFile = File(_path)
                var fis: FileInputStream? = null
                if (fis == null && _pathFile.exists()) {
                    fis = FileInputStream(_path)
                    val content = ByteArray(fis.available())
                    fis.use { it.read(content) }
                    var txt = String(content, charset("UTF-8"))
                    data = txt
                }
            }catch (e:Exception){

            }
            // If the file is absent or reading it threw, data stays "" and the EON starts empty
            // before the key is added.
            val eon = EON(data)
            eon.put(key,value)
            FileIOUtils.writeFileFromString(_path,eon.toString())
            return true
        }catch (e:Exception){
            e.printStackTrace()
        }

        // false means that path, parsing or writing threw.
        return false
    }

    /**
     * readConfig
     */
    @JianFun(notes = "与键对值配合使用，需先写配置后读配置。未写对应配置项会返回空字符串")
    fun 读配置(extendId: Long, key: String):Any{
        try{
            val _path = path(extendId,PATH.DATA,"config.eon")
            var data = ""
            try{
                val _pathFile = File(_path)
                var fis: FileInputStream? = null
                if (fis == null && _pathFile.exists()) {
                    fis = FileInputStream(_path)
                    val content = ByteArray(fis.available())
                    fis.use { it.read(content) }
                    var txt = String(content, charset("UTF-8"))
                    data = txt
                }
            }catch (e:Exception){

            }
            val eon = EON(data)
            // A missing key, a missing file or any error yields "", never null.
            return eon.get(key) ?: ""
        }catch (e:Exception){
            return ""
        }
    }

    /**
     * 区别写配置，使用JSON存储配置项。操作方式一致
     */
    @JianFun(notes = "区别写配置，使用JSON存储配置项。操作方式一致")
    fun 读配置2(extendId: Long, key: String):String{
        try{
            val _path = path(extendId,PATH.DATA,"config.json")
            val json = JSONObject(FileIOUtils.readFile2String(_path))
            // getString throws for a missing key, and the catch turns that into "".
            return json.getString(key)
        }catch (e:Exception){
            return ""
        }
    }

    /**
     * 区别写配置，使用JSON存储配置项。操作方式一致
     */
    @JianFun(notes = "区别写配置，使用JSON存储配置项。操作方式一致")
    fun 写配置2(extendId: Long, fileName: String, value: String): Boolean {
        try{
            val _path = path(extendId,PATH.DATA,"config.json")
            // An absent or unparsable file starts a new empty object, so the write goes ahead and
            // replaces that file.
            var data:JSONObject = try{
                JSONObject(FileIOUtils.readFile2String(_path) ?: "")
            }catch (e: Exception){
                JSONObject()
            }

            // fileName is used as the JSON key, and the value is always stored as a string.
            data.put(fileName,value)

            FileIOUtils.writeFileFromString(_path,data.toString())
            return true
        }catch (e:Exception){
            return false
        }
    }

    @JianFun(notes = "读取缓存文件内容；文件名：字符串：返回：字符串：返回读取到的缓存文件内容，若无则返回空字符串")
    fun 读缓存(extendId: Long, fileName: String): String {
        // An empty name is rejected first, because path with "" would point at the cache directory
        // itself.
        if(fileName == "") return ""
        return FileIOUtils.readFile2String(path(extendId,PATH.CACHE,fileName)) ?: ""
    }

    fun 读缓存2(extendId: Long, fileName: String): ByteArray {
        if(fileName == "") return "".toByteArray()
        return FileIOUtils.readFile2BytesByStream(FileUtils.getFileByPath(path(extendId,PATH.CACHE,fileName))) ?: "".toByteArray()
    }

    /**
     * writeConfig
     */
    fun 写配置(extendId: Long, key: String, value: ARR): Boolean { return 写配置(extendId,key,value.toString()) }
    /**
     * ARR and EON values are stored in their string form, so 读配置 later returns a String, not the
     * original object; the Int overload passes its value on unchanged.
     */
    fun 写配置(extendId: Long, key: String, value: EON): Boolean { return 写配置(extendId,key,value.toString()) }
    fun 写配置(extendId: Long, key: String, value: String): Boolean { return writeConfig(extendId,key,value) }

    @JianFun(notes = "写配置项，适用于少量文本配置；配置名:字符串；配置值:字符串/整数/数组/键对值/")
    fun 写配置(extendId: Long, key: String, value: Int): Boolean { return writeConfig(extendId,key,value) }

    @JianFun(notes = "写缓存；文件名:字符串:将写到扩展的 cache 目录下; 值:字符串/字节码；")
    fun 写缓存(extendId: Long, fileName: String, value: String):Boolean{
        if(fileName == "") return false
       return FileIOUtils.writeFileFromString(path(extendId,PATH.CACHE,fileName),value)
    }

    fun 写缓存(extendId: Long, fileName: String, value: ByteArray):Boolean{
        // Unlike the String overload, this one does not reject an empty name.
        return FileIOUtils.writeFileFromIS(FileUtils.getFileByPath(path(extendId,PATH.CACHE,fileName)), ByteArrayInputStream(value))
    }

    fun 读资源文件(extendId: Long, fileName: String): String {
        // Resources are read from the res/ directory; nothing in this class writes there.
        return FileIOUtils.readFile2String(path(extendId,PATH.RES,fileName)) ?: ""
    }
    fun 读资源文件2(extendId: Long, fileName: String): ByteArray {
        return FileIOUtils.readFile2BytesByStream(path(extendId,PATH.RES,fileName)) ?: "".toByteArray()
    }

    @JianFun(notes = "写出文本文件到 data/file 文件夹下;文件名：字符串：存放的名称；文件内容：字符串")
    fun 写文件(extendId: Long, fileName: String, value: String):Boolean{
        return FileIOUtils.writeFileFromString(path(extendId,PATH.FILE,fileName),value)
    }

    fun 写文件(extendId: Long, fileName: String, value:ByteArray):Boolean{
        val file = FileUtils.getFileByPath(path(extendId,PATH.FILE,fileName))
        // Creates the file if needed; returns false, without writing anything, when it cannot be created.
        if(!FileUtils.createOrExistsFile(file)){
            file.toString()
            return false
        }

        var fo: FileOutputStream? = null
        var outChannel: FileChannel? = null
        try {
            // append is false, so the file is truncated and position(size()) below is 0; the bytes
            // replace any earlier content.
            fo = FileOutputStream(file, false)
            outChannel = fo.channel ?: return false
            outChannel.position(outChannel.size())
            val data = value
            val bb: ByteBuffer = ByteBuffer.wrap(data)
            outChannel.write(bb)
            // force(true) pushes the content and metadata to storage before true is returned.
            outChannel.force(true)
            return true
        } catch (ex: IOException) {
            ex.printStackTrace()
        } finally {
            try {
                outChannel?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        return false
    }

    @JianFun(notes = "")
    fun 删除文件(extendId: Long, fileName: String): Boolean {
        return FileUtils.delete(File(path(extendId,PATH.FILE,fileName)))
    }

    /**
     * readFile
     */
    @JianFun(notes = "与写文件配合使用，读取 data/file 下的文件；返回：字符串：返回文件内容")
    fun 读文件(extendId: Long, fileName: String): String {
        return FileIOUtils.readFile2String(path(extendId,PATH.FILE,fileName)) ?: ""
    }

    fun 读文件2(extendId: Long, fileName: String): ByteArray {
        return FileIOUtils.readFile2BytesByStream(path(extendId,PATH.FILE,fileName)) ?: "".toByteArray()
    }

    /**
     * 读取指定的 file 目录下 的所有文件列表
     */
    @Throws(ParserException::class)
    fun 取文件列表(extendId: Long, fileName: String, eq:String): ARR {
        val arr = ARR()

        val fileDir = File(path(extendId,PATH.FILE,fileName))
        // ct is the length of the data/file/ root path; each listed absolute path is cut by that
        // many characters, so fileName "img" gives entries such as "img/a.png".
        val ct = path(extendId,PATH.FILE,"").length

        if (!fileDir.exists() || !fileDir.isDirectory) {
            // A missing target, or one that is not a directory, throws ParserException, whereas
            // 读文件夹 returns an empty list in that case.
            throw ParserException("找不到对应的文件夹 $fileName", 0)
        }

        // Only direct children are listed, and a null listing counts as empty.
        for(file in fileDir.listFiles() ?: arrayOf<File>()){
            if(eq != "") {
                // The wildcard is matched against file.path, not only against the file's name.
                if(WildcardMatcher.match(file.path, eq, true)){
                    arr.add(file.absolutePath.substring(ct))
                }
            }else{
                arr.add(file.absolutePath.substring(ct))
            }
        }

        return arr
    }

    /**
     * 读取指定的 file 目录下 的所有文件列表
     */
    @JianFun(notes = "读文件夹")
    @Throws(ParserException::class)
    fun 取文件列表(extendId: Long, fileName: String): ARR {
        return 取文件列表(extendId,fileName,"")
    }

    @JianFun(notes="读文件夹")
    fun 读文件夹(extendId: Long,fileName:String):ARR{
        val arr = ARR()
        val _path = path(extendId,PATH.FILE,fileName)
        // Subtracting fileName's length leaves the length of the data/file/ root, so entries come
        // out relative to that root, as in 取文件列表.
        val ct = _path.length - fileName.length
        val fileDir = File(_path)
        // A missing target, or one that is not a directory, gives an empty ARR.
        if(!fileDir.exists() || !fileDir.isDirectory){

        }else{
            fileDir.listFiles()?.forEach {
                arr.add(it.absolutePath.substring(ct))
            }
        }
        return arr
    }

    /**
     * 判断 file 目录下 是否存在指定文件
     */
    @JianFun(notes = "判断数据/中是否存在指定文件")
    fun 文件是否存在(extendId: Long, fileName: String): Boolean {
        // exists() is also true when a directory has that name.
        return File(path(extendId,PATH.FILE,fileName)).exists()
    }

}
