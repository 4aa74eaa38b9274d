/*
 * Static helpers for the extension system. They pack installed extensions into zip archives for
 * sharing, turn an extension folder into a text token and back, parse and rebuild userscript
 * metadata headers, and install extensions from links, local files, tokens, JSON and QItem
 * objects. Most install paths unpack or write their input into a fresh folder under
 * AppData.tmpDir. installFromDir then reads that folder's main.eon and builds a KuoZhanSql row.
 * saveExtension matches the row against an installed row with the same sign. installExtension
 * saves the row and moves the files into AppData.extendsDirOf(id). Failure paths delete the
 * temporary folder and rethrow, so callers see the exception.
 */
package cn.obsavan.apps.utils

import app.browser.MultiAction
import app.view.builder.ViewFileBuilder
import app.action2.ResultDispatcher
import download.DownloadHelper
import app.action4.EditorNodeUtils
import app.files.CommonUtils
import app.files.FileUtils2
import app.ui.MultiLambda
import app.ui.ActionInvoker
import app.ui.CallbackDispatcher
import app.ui.CompatInvoker
import app.settings.AppSettings
import app.settings.ScriptSettings
import cn.wellalix.page.web.InstallResultAdapter
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.Breadcrumbs
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.qm2.QItem
import cn.obsavan.factory.VersionFactory
import cn.obsavan.mtools.net.download.DownloadInfo
import cn.obsavan.mtools.net.download.MDownloader
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.toolutils.utils.*
import cn.obsavan.mbrowser.R
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NodeStr
import cn.nr19.jian.token.StrNode
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ZipUtils
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.util.regex.Pattern
import java.util.zip.ZipOutputStream
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.litepal.LitePal

object ExtendUtils {

    /**
     * installFromDir compares a package's "内核" value with this number. A package declaring 9 is
     * refused with an upgrade prompt; 8, anything lower, or a missing value is accepted.
     */
    const val kernelVersion = 8 /*内核版本号*/

    /**
     * For each row id this writes one JSON entry and one .mkz archive into a private temp folder,
     * then adds data.json and zips the whole folder into one file. setAct chooses between handing
     * that file to the system share sheet and opening an export dialog that asks for a file name
     * and folder.
     */
    @JvmStatic
    fun shareExtensions(list:ArrayList<Long>,setAct:Boolean){
        // Database lookups and zipping block, so a call made on the main thread re-runs itself on
        // the secondary thread and returns at once; the caller gets no result either way.
        if (CommonUtils.isMainThread()){
            App.runOnSecondaryThread {
                shareExtensions(list, setAct)
            }
            return
        }

        // An empty list returns before any temp folder is created.
        if(list.size==0){
            return
        }

        // The md5 of a fixed prefix plus System.nanoTime() gives each call its own folder. The
        // trailing "/" is required because every path below is built by string concatenation.
        val tmpDir=AppData.tmpDir+CommonUtils.md5("sdfsdf"+System.nanoTime())+"/"

        File(tmpDir).let {
            if(!it.exists())
                it.mkdirs()
            else if(it.isDirectory){

            }

        }

        val array=JSONArray()

        // Holds the first found extension's name, which becomes the base of the shared archive's
        // file name.
        var name=""

        try {
            for (i in list){
                // A missing id (an extension uninstalled since the list was built) stops the whole
                // share with a message instead of skipping that entry.
                LitePal.find(KuoZhanSql::class.java,i)?.let {
                    if (name=="")name = it.name

                    val json=JSONObject()
                    json.put("name",it.name)
                    json.put("info","")
                    json.put("icon",it.img)
                    json.put("sign",it.sign)
                    json.put("version",it.version)
                    // Maps the numeric type to its display string resource: 1, 2, 4, 5 and 100
                    // have their own strings, and any other code gets R.string.未知.
                    json.put("type",
                            when(it.type){
                                1-> App.getString2(R.string.工具)
                                2-> App.getString2(R.string.主题)
                                4-> App.getString2(R.string.插件)
                                5-> App.getString2(R.string.搜索引擎)
                                100-> App.getString2(R.string.火狐扩展)
                                else-> App.getString2(R.string.未知)
                            })
                    // The "url" field names the archive stored next to data.json, so a reader of
                    // data.json can locate it. For example, name "Foo" gives "Foo.mkz".
                    json.put("url",it.name+".mkz")

                    // includeData is false, so each extension's "data" and "cache" folders stay
                    // out of the shared copy.
                    val zipFile=packExtension(it,it.name+".mkz",tmpDir,false)
                    if (!zipFile.exists()) {
                        throw Exception("打包扩展 " + it.name + " 失败")
                    }
                    array.put(json)
                }?:run {
                    DialogUtils2.showMessage("分享失败，扩展或已被卸载")
                    return
                }
            }
        }catch (e:Exception){
            // Any packing error, including the explicit one above, shows the exception text and
            // removes the temp folder before returning.
            DialogUtils2.showMessage(e.toString())
            FileUtils.delete(tmpDir)
            return
        }

        FileIOUtils.writeFileFromString(tmpDir.plus("data.json"), array.toString())

        // Builds the archive name from the first name and the count. For example, "Foo" with three
        // ids gives "Foo等3个扩展"; no file extension is added.
        name+="等"+list.size+"个扩展"

        val zFileName=AppData.tmpDir+name

        // Zips the temp folder (all .mkz archives plus data.json) into AppData.tmpDir; the folder
        // itself is removed afterwards.
        ZipUtils.zipFile(tmpDir,zFileName)

        Thread.sleep(100)

        FileUtils.delete(tmpDir)

        val zF= File(zFileName)

        // If zipping produced no file, the method ends silently with no share and no dialog.
        if(zF.exists()){

            if(setAct){
                CommonUtils.shareFile(App.instance.activity, zF, "")
            }else{
                App.withActivity(InputDialog(
                    App.getString2(R.string.导出文件),
                    App.getString2(R.string.文件名),
                    name, 1, 1,
                    App.getString2(R.string.导出目录),
                    AppData.appDownloadDir,
                    App.getString2(R.string.确定),
                    App.getString2(R.string.取消),
                    null,
                    FiveArgInvoker(MultiAction(LambdaDispatcher(zF, 2), 3))))
            }

        }
    }

    /**
     * Moves each direct child of sourceDir into targetDir, replacing same-named entries, and then
     * deletes sourceDir. It returns false at the first failure, so children moved before that
     * point stay in targetDir and the rest stay in sourceDir.
     */
    fun moveDirContents(sourceDir: File, targetDir: File): Boolean {
        // 检查源目录是否存在且是目录
        if (!sourceDir.exists() || !sourceDir.isDirectory) {
            return false
        }

        // 确保目标目录存在（如果不存在则创建）
        if (!FileUtils.createOrExistsDir(targetDir)) {
            return false
        }
        // listFiles can still return null on an I/O error. In that case the result is simply
        // whether sourceDir could be deleted.
        val files = sourceDir.listFiles() ?: return FileUtils.delete(sourceDir)

        for (file in files) {
            val targetFile = File(targetDir, file.name)

            if (targetFile.exists()) {
                // 目标文件已存在，先删除它
                if (!FileUtils.delete(targetFile)) {
                    return false
                }
            }
            // renameTo only works within one file system. When it fails, for example across
            // storage volumes, FileUtils.move is tried before the method gives up.
            if (!file.renameTo(targetFile)) {
                if (!FileUtils.move(file, targetFile)) {
                    return false
                }

            }
        }
        // Reached only after every child was moved, so sourceDir should be empty; deleting it ends
        // the move.
        if (sourceDir.exists() && !FileUtils.delete(sourceDir)) {
            return false
        }
        return true
    }



    /**
     * Serialises the extension folder into token text with scanDirToNode and offers the text for
     * copying. Any exception leaves the token null, which covers the ParserException for files
     * other than .eon or .mk and a failed file read.
     */
    fun copyExtensionToken(id:Long){

        val dir=AppData.extendsDirOf(id)

        var launch:String? =null

        try {
            launch= scanDirToNode(dir).toString()
        }catch (_: Exception){
        }

        if(launch ==null){
            DialogUtils2.showMessage(App.getString2(R.string.含有资源文件无法合并成口令))
            return
        }

        App.withActivity(ConfirmOrEditAction(null, launch,
            App.getString2(R.string.复制), App.getString2(R.string.取消),
            cn.obsavan.page.extend.ActionHandler(App.getContext(), launch, 0), 0))
    }

    /**
     * Builds the same token as copyExtensionToken and then rewrites it with ItemScanner into a
     * marked form. installByType type 0 recognises that form by its "==Φ" and "Φ==" markers and
     * maps it back character by character.
     */
    fun showExtensionToken(id:Long){
        val dir=AppData.extendsDirOf(id)

        var launch:String? =null

        try {
            launch= scanDirToNode(dir).toString()
        }catch (_:Exception){}

        if(launch==null){
            DialogUtils2.showMessage(App.getString2(R.string.含有资源文件无法合并成口令))
            return
        }

        // The scanner wraps the token text; its buffer collects the rewritten output.
        val aux= ItemScanner(launch)

        aux.pos=0

        val buff= aux.buffer

        // Walks the token one position at a time. Before each scanNext call, currentItem,
        // searchFrom and length are reset. On a match, currentItem.a is appended and pos skips the
        // length of currentItem.v; otherwise one character is copied unchanged and pos advances by
        // 1.
        while(aux.pos<launch.length){
            aux.currentItem=null

            aux.searchFrom=0
            aux.length=1

            if(aux.scanNext()){
                buff.append(aux.currentItem!!.a)
                aux.pos+=aux.currentItem!!.v.length
            }else{
                buff.append(launch,aux.pos,aux.pos+1)
                aux.pos+=1
            }
        }

        // These markers are what installByType's type 0 branch searches for with textBetween, so
        // they must stay in step with that branch.
        launch= "==Φ"+buff.toString()+"Φ=="

        App.withActivity(ConfirmOrEditAction(null, launch,
            App.getString2(R.string.复制), App.getString2(R.string.取消),
            cn.obsavan.page.extend.ActionHandler(App.getContext(), launch, 0), 0))
    }

    /**
     * 文件口令转文件
     */
    fun writeEonTree(arr: ARR, dir:String){
        // Rebuilds a folder tree from a token ARR, reversing scanDirToNode. An EONJNode whose
        // value is an ARRNode becomes a subfolder and is handled recursively. An EON entry becomes
        // a file named by its "a" value, holding the text of its "v" entry.
        val dirStr:String
        if(!dir.endsWith("/")){
            dirStr=dir+"/"
        }else{
            dirStr=dir
        }
        val dirF= File(dir)
        if(!dirF.exists()) {
            dirF.mkdirs()
        }
        else if(dirF.isDirectory){

        }

        for (i in arr){
            // Only subfolder nodes whose value is an ARRNode recurse; any other EONJNode is
            // ignored.
            if (i is EONJNode && i.value is ARRNode){
                // A name that canonicalises outside dirF, such as "../x", is skipped without an
                // error, so a token can never write beyond the target folder.
                if(!isInsideDir(dirF, File(dirStr+i.name))) continue
                writeEonTree(ARR(i.value as ARRNode),dirStr+i.name)
            }else if(i is EON){
                val name=i["a"]
                if(name!=null){
                    if(!isInsideDir(dirF, File(dirStr + name))) continue
                    // An entry without a "v" EON writes nothing, and no empty file is created for
                    // it.
                    i.getEON("v")?.let {
                        FileIOUtils.writeFileFromString(dirStr + name, it.toString())
                    }
                }
            }
        }
    }

    /**
     * Both paths are canonicalised first, so ".." segments and symbolic links are resolved before
     * the prefix test.
     */
    private fun isInsideDir(dir: File, child: File): Boolean {
        val base = dir.canonicalFile.path
        val target = child.canonicalFile.path
        // The separator is added so that "/a/bc" does not count as inside "/a/b". The folder
        // itself also does not count, because "/a/b" lacks the trailing separator.
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return target.startsWith(prefix)
    }

    /**
     * 目录转文件列表
     */
    @Throws(ParserException::class)
    fun scanDirToNode(dir:String):ARRNode{
        // Turns a folder into a token tree by recursion in listFiles order. Each .eon or .mk file
        // becomes an EONNode with its name under "a" and its text under "v". Each subfolder
        // becomes an EONJNode named after it. A missing folder yields an empty ARRNode.
        var arr=ARRNode()
        val dirF= File(dir)
        val list=dirF.listFiles()
        if(list!=null){
            for (i in list){
                if (i.isFile){
                    // A single file of any other kind aborts the whole scan, including any scan a
                    // parent level has already begun.
                    if(i.name.endsWith(".eon") || i.name.endsWith(".mk")){
                        val datas=EONNode()
                        datas.put("a", StrNode(i.name))

                        // readFile2String returns null when a file cannot be read. The !! then
                        // throws, and callers that catch Exception treat this like the
                        // ParserException.
                        datas.put("v", NodeStr(FileIOUtils.readFile2String(i, null)!!))

                        arr.datas.add(datas)
                    }else{
                        throw ParserException("包含其它资源文件，无法进行压缩", 0)
                    }
                }else{
                    // Subfolders are scanned whatever their contents, so an empty subfolder
                    // becomes an EONJNode with an empty ARRNode.
                    val datas=EONJNode()
                    datas.name = i.name
                    datas.value = scanDirToNode(i.absolutePath)
                    arr.datas.add(datas)
                }
            }
        }
        return arr
    }

    @JvmStatic
    fun packExtension(kuoZhan: KuoZhanSql, savePath: String?, saveDir: String?, includeData: Boolean):File {

        // Output lands in saveDir, or in AppData.tmpDir when saveDir is null. Paths are
        // concatenated, so saveDir must end with "/".
        val tmpDir= AppData.tmpDir
        val targetDir =saveDir?:tmpDir

        var saveName:String
        // With no savePath, the file is named after the sign, or after the md5 of "qm" plus the
        // current time when the sign is empty; no extension is added. Otherwise savePath is used
        // as given, so "/t/" with "Foo.mkz" gives "/t/Foo.mkz".
        if(savePath==null) {
            if (kuoZhan.sign != null && kuoZhan.sign.isNotEmpty()) {
                saveName = kuoZhan.sign
            } else {
                saveName = CommonUtils.md5("qm" + System.currentTimeMillis())
            }
            saveName = targetDir + saveName
        }
        else {
            saveName = targetDir + savePath
        }

        // Only a caller-supplied folder is created here; tmpDir is expected to exist already.
        saveDir?.let {
            val sF=File(it)
            if(!sF.exists()) {
                sF.mkdirs()
            }
            else if(sF.isDirectory){

            }
        }

        val dirPath= AppData.extendsDirOf(kuoZhan.id)

        val packList=ArrayList<String>()

        val dirF=File(dirPath)
        if(dirF.isDirectory){
            val dirs=dirF.listFiles()
            dirs?.let {
                for (i in it){
                    // Every top-level file is packed. A top-level folder is packed unless it is
                    // "cache", or it is "data" while includeData is false. Deeper levels are not
                    // filtered, so a nested "cache" folder is included.
                    if (!i.isDirectory
                        || (i.name!="cache" && (includeData || i.name!="data"))){
                        packList.add(i.absolutePath)
                    }
                }
            }
        }
        // The returned File may not exist if zipping failed; shareExtensions checks this before
        // using it.
        ZipUtils.zipFiles(packList, saveName)

        return File(saveName)
    }

    @JvmStatic
    fun saveHomeItem(name:String,url:String,img:String){

        // The row is built from the raw arguments, and defaults are applied to its fields before
        // save.
        val item= HomeItemSql(name, url, img)

        // The name default must come first: the text icon below takes the first character of the
        // name, and an empty name would make substring(0, 1) throw.
        if(name.isEmpty())
            item.name = "未命名"

        // With no image, the icon becomes "t:", then the first character of the name, then a
        // random colour value.
        if(img.isEmpty()){
            item.img = "t:" + item.name.substring(0, 1) +CommonUtils.randomColor()
        }

        item.save()

    }

    @JvmStatic
    fun deleteHomeItem(url:String){
        // Removes every home item with this url, duplicates included.
        LitePal.deleteAll(HomeItemSql::class.java,"url=?", url)
    }

    @JvmStatic
    fun checkAdFilterPlugin(n:(view:Boolean)->Unit){

        // When noAdMode is false, the callback is not called here; it is handed to AdBlockToggle
        // behind the install prompt. Otherwise ad blocking is switched on and the callback gets
        // true right away.
        if(!AppSettings.noAdMode){
            App.withActivity(ConfirmOrEditAction(null,
                App.getString2(R.string.未安装广告过滤插件提示),
                App.getString2(R.string.安装),
                App.getString2(R.string.取消),
                AdBlockToggle(n, 0), 0))
            return
        }

        AppSettings.adBlockEnabled = true

        n(true)
    }

    @JvmStatic
    fun checkAdFilterEnabled(n:(view:Boolean)->Unit){

        // Three cases: already enabled calls back true at once, noAdMode false goes through the
        // install prompt, and any other case asks whether to enable ad blocking.
        if(AppSettings.adBlockEnabled){
            n(true)
            return
        }

        if(!AppSettings.noAdMode){
            checkAdFilterPlugin(n)
            return
        }

        // The dialog result is cast to Boolean and forwarded, so the callback only runs once the
        // user answers.
        App.withActivity(ConfirmOrEditAction(null,
            App.getString2(R.string.未启用广告过滤插件提示),
            App.getString2(R.string.启用),
            App.getString2(R.string.取消),
            ResultDispatcher({ ok -> n(ok as Boolean) }, 1), 0))

    }

    /*
    * 解析脚本
    * */
    @JvmStatic
    fun parseUserScript(text: String, n:(scriptData: String,webScript:WebScriptSql)->Unit){

        // Reads "// @key value" and " * @key value" header lines anywhere in the text into a new
        // WebScriptSql. The script body and the row are then passed to the callback; the body is
        // the text after the closing marker, or the whole text when there is no marker.
        val baseUrl=ArrayList<String>() /*作用地址*/
        val requires=ArrayList<String>() /*require*/
        val resource=HashMap<String, String>() /*resource*/
        val grant=ArrayList<String>()
        val connect=ArrayList<String>()
        val antifeature=ArrayList<String>()

        val webScriptSql= WebScriptSql()

        val matcher=Pattern.compile("(^|\\s)((//)|(\\*))[ ]*@([a-z-A-Z]+)[ |:]+(.+)", Pattern.CASE_INSENSITIVE).matcher(text)
        while (matcher.find()){
            if(matcher.groupCount()==6){
                val key=matcher.group(5) ?: continue
                val value=matcher.group(6) ?: continue

                if (key.equals("name",true)){
                    webScriptSql.name =value
                }else if(key.equals("enable",true)){
                    webScriptSql.enable =if(toIntValue(value) == 1)1 else 0
                }else if(key.equals("author",true)){
                    webScriptSql.author =value
                }else if(key.equals("description",true)){
                    webScriptSql.description =value
                }else if(key.equals("version",true)){
                    webScriptSql.version =value
                }else if(key.equals("run-at",true)){
                    // run-at values are appended, not replaced, so two run-at lines concatenate.
                    // buildUserScript later tests this field with contains.
                    webScriptSql.runat += value
                }else if(key.equals("version",true)){
                    webScriptSql.version =value
                }else if(key.equals("updateURL",true)){
                    // Values made only of whitespace are ignored; kept values are trimmed.
                    if(value.length!=0 && value.replace("\\s".toRegex(),"").replace(" ".toRegex(),"").length!=0){
                        webScriptSql.updataUrl =value.trim()
                    }
                }else if(key.equals("match",true) || key == "include"){
                    if(value.length!=0 && value.replace("\\s".toRegex(),"").replace(" ".toRegex(),"").length!=0){
                        // Exact duplicate entries are dropped and first-seen order is kept.
                        if(baseUrl.all { it != value })
                            baseUrl.add(value)
                    }
                }else if(key.equals("require",true)){
                    if(value.length!=0 && value.replace("\\s".toRegex(),"").replace(" ".toRegex(),"").length!=0){
                        if (requires.all { it != value })
                            requires.add(value)
                    }
                }else if(key=="enable"){
                    webScriptSql.enable =toIntValue(value)
                }else if(key.equals("resource",true)){
                    // Both the resource name and the url must be non-empty. A repeated name
                    // overwrites the earlier url, because resource is a HashMap.
                    val keys=value.textBefore(" ")
                    if(keys !=null){
                        val urls=value.textAfterLast(" ")
                        if(urls!=null && !keys.isNullOrEmpty() && !urls.isNullOrEmpty())
                            resource[keys] = urls
                    }
                }else if(key.equals("grant",true)){
                    if(value.length!=0 && value.replace("\\s".toRegex(),"").replace(" ".toRegex(),"").length!=0){
                        grant.add(value.trim())
                    }

                }else if(key.equals("connect",true)){
                    if(value.length!=0 && value.replace("\\s".toRegex(),"").replace(" ".toRegex(),"").length!=0){
                        connect.add(value.trim())
                    }
                }else if(key.equals("antifeature",true)){
                    if(value.length!=0 && value.replace("\\s".toRegex(),"").replace(" ".toRegex(),"").length!=0){
                        antifeature.add(value.trim())
                    }
                }else{
                    // Unknown keys are only logged; they do not stop parsing.
                    App.log("未知 $key")
                }
            }
        }

        // List fields are stored as newline-terminated lines, so two matches "a" and "b" give
        // "a\nb\n". toWebScriptItem and buildMetaLines split on "\n" to read them back.
        for(i in baseUrl){
            val u=i.replace("\n","").trim()
            if(u.isNotEmpty())
                webScriptSql.match+="$u\n"
        }

        for(i in requires){
            val r=i.replace("\n","").trim()
            if(r.isNotEmpty())
                webScriptSql.require+="$r\n"
        }

        for(i in grant){
            val g=i.replace("\n","").trim()
            if(g.isNotEmpty())
                webScriptSql.yyapi+="$g\n"
        }

        for(i in connect){
            val c=i.replace("\n","").trim()
            if(c.isNotEmpty())
                webScriptSql.connect+="$c\n"
        }

        for(i in antifeature){
            val af=i.replace("\n","").trim()
            if(af.isNotEmpty())
                webScriptSql.antifeature+="$af\n"
        }

        // The field is cleared first, then filled with one "name=url" line per entry. HashMap
        // order decides the line order.
        webScriptSql.resource =""
        for((k ,v ) in resource){
            webScriptSql.resource += "$k=$v\n"
        }

        val strEnds= listOf("==/UserScript==")

        for(i in strEnds){

            // Needs "//" followed by at least one space before the marker, compared without case.
            // The body starts right after the first occurrence of the matched text, so anything
            // after the marker on the same line becomes part of the body.
            val result =Regex("// + *$i",RegexOption.IGNORE_CASE).find(text, 0)
            val script = if(result!=null && result.value.isNotEmpty()){
                text.substring(text.indexOf(result.value) + result.value.length)
            }else{
                null
            }
            if(script!=null){
                n(script,webScriptSql)
                return
            }
        }

        // Reached when no end marker is found; the header lines then stay inside the script body.
        n(text,webScriptSql)


    }

    fun buildUserScript(sql: WebScriptSql): String {
        // Rebuilds a userscript from the stored row: the header lines in a fixed order, then the
        // script file's text. Each tag is written as "// @key  value", a form that
        // parseUserScript's pattern reads back.
        val sb = StringBuilder()

        sb.append("// ==UserScript==\n")
        sb.append("// @name  ").append(sql.name).append("\n")
        sb.append("// @version  ").append(sql.version).append("\n")
        sb.append("// @author  ").append(sql.author).append("\n")
        sb.append("// @description  ").append(sql.description).append("\n")
        sb.append("// @updateURL  ").append(sql.updataUrl).append("\n")
        sb.append("// @enable  ").append(sql.enable).append("\n")

        sb.append(buildMetaLines(sql.match, "match"))

        // Normalises the free-form run-at text; the order of the checks decides ties. For example,
        // "document-startdocument-end", produced by two run-at lines, becomes document-start. Text
        // matching none of the words becomes document-idle.
        when {
            sql.runat.contains("内容") || sql.runat.contains("body") ->
                sb.append("// @run-at  document-body\n")
            sql.runat.contains("开始") || sql.runat.contains("start") ->
                sb.append("// @run-at  document-start\n")
            sql.runat.contains("完毕") || sql.runat.contains("end") ->
                sb.append("// @run-at  document-end\n")
            else ->
                sb.append("// @run-at  document-idle\n")
        }

        sb.append(buildMetaLines(sql.yyapi, "grant"))
        sb.append(buildMetaLines(sql.connect, "connect"))
        sb.append(buildMetaLines(sql.antifeature, "antifeature"))
        sb.append(buildMetaLines(sql.require, "require"))
        sb.append(buildMetaLines(sql.resource, "resource"))
        sb.append("// @name  ").append(sql.name).append("\n")
        sb.append("// ==/UserScript==\n")

        // If the script file cannot be read, only the header is returned.
        FileIOUtils.readFile2String(sql.filePath)?.let { sb.append(it) }

        return sb.toString()
    }

    fun buildMetaLines(multiLineField: String, metaName: String): String {
        // One "// @name  value" line per non-blank entry. "a\n\nb\n" gives two lines, and an empty
        // field gives "".
        val sb = StringBuilder()
        for (item in multiLineField.split("\n")) {
            val trimmed = item.trim()
            if (trimmed.isNotEmpty()) {
                sb.append("// ").append("@$metaName  ").append(trimmed).append("\n")
            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun toWebScriptItem(webScriptSql: WebScriptSql):WebScriptItem{
        // Copies a stored row into a runtime WebScriptItem, splitting the newline lists back into
        // collections.
        val item = WebScriptItem()
        item.ID = webScriptSql.id
        // A row without a sign takes the item's unid and is saved, so this conversion can write to
        // the database.
        if(webScriptSql.sign.isEmpty()){
            webScriptSql.sign=item.unid
            webScriptSql.save()
        }
        item.runat=webScriptSql.runat

        for (i in webScriptSql.resource.split("\n")){
            val rs=i.trim().split("=")
            if(rs.size==2)
                item.resource[rs[0]] = rs[1]
        }

        for (i in webScriptSql.yyapi.split("\n")){
            val yii=i.trim()
            if(yii.isNotEmpty())
                item.yyApis += yii
        }
        for (i in webScriptSql.connect.split("\n")){
            val ii=i.trim()
            if(ii.isNotEmpty())
                item.connect += ii
        }

        for (i in webScriptSql.antifeature.split("\n")){
            val ii=i.trim()
            if(ii.isNotEmpty())
                item.antifeature += ii
        }
        if(webScriptSql.require!=null){
            for (i in webScriptSql.require.split("\n")){
                val ii=i.trim()
                if(ii.isNotEmpty())
                    item.require += ii
            }
        }

        if(webScriptSql.match!=null){
            for (i in webScriptSql.match.split("\n")){
                val ii=i.trim()
                if(ii.isNotEmpty())
                    item.match += ii
            }
        }
        if(webScriptSql.antifeature!=null){
            for (i in webScriptSql.antifeature.split("\n")){
                val ii=i.trim()
                if(ii.isNotEmpty())
                    item.antifeature += ii
            }
        }

        item.filePath = webScriptSql.filePath

        return item
    }

    /**
     * Applies a type 4 (plugin) row's enable state; all other types are ignored. Two fixed signs
     * change settings directly. Any other plugin has its running instance removed from the
     * notifier's map, gets onKill, and is then started again through runPluginScript.
     */
    fun applyPluginState(sql: KuoZhanSql){
        if(sql.type==4){
            if(sql.sign=="ADBLOCKZZIIOOADBLOCK"){
                // When enabled, checkAdFilterPlugin may show the install prompt instead of leaving
                // ad blocking on; it passes an empty callback because no reply is needed here.
                AppSettings.adBlockEnabled = sql.enable
                if(sql.enable){
                    checkAdFilterPlugin { }
                    return
                }
                AppSettings.adBlockEnabled = false
                return
            }
            if(sql.sign=="WEBJAVASCRIPTSCRIPT"){
                // Clears three stored script keys, sets "上次页签" to -1, then stores the enable flag
                // through ScriptSettings.
                ScriptSettings.scriptStore().remove("启用")
                ScriptSettings.scriptStore().remove("检测更新")
                ScriptSettings.scriptStore().remove("install")
                ScriptSettings.scriptStore().putInt(-1, "上次页签")
                ScriptSettings.setEnabled(sql.enable)
                return
            }
            val pls=App.getSettings().notifier
            pls.plugins.remove(sql.id)?.onKill()
            pls.runPluginScript(sql)
        }
    }

    @JvmStatic
    fun showInstallSuccess(sql: KuoZhanSql){
        // Type 1 rows ask whether to open the new extension now; all other types only show a
        // toast.
        if(sql.type==1){
            App.withActivity(ConfirmOrEditAction(null,
                App.getString2(R.string.安装成功打开提示),
                App.getString2(R.string.确定),
                App.getString2(R.string.取消),
                OpenExtensionCallback(sql, 0), 0))
            return
        }
        App.toast("安装成功")
    }

    /**
     * Starts an update check for each enabled script that has an update URL and was last checked
     * more than 30 000 ms ago.
     */
    fun checkUpdataScript(){
        for(sql in LitePal.findAll(WebScriptSql::class.java)){
            if(sql.updataUrl.isNotEmpty() && sql.enable==1
                && System.currentTimeMillis()-sql.uptime>30000L){
                // uptime is saved before the check is launched, so a second call within 30 seconds
                // skips this script even while its check is still running.
                sql.uptime=System.currentTimeMillis()
                sql.save()
                // GlobalScope ties the check to no screen lifecycle. The name is fully qualified
                // so that it calls the package-level function of the same name rather than this
                // member.
                GlobalScope.launch {
                    cn.obsavan.apps.utils.checkUpdataScript(sql)
                }
            }
        }
    }

    /**
     * Only links starting with "http" are handled; anything else returns silently. The name
     * offered in the dialog is the last path segment of the link, taken before any "?".
     */
    fun installAdRule(url: String){
        if(url.startsWith("http")){
            val path=(if(url.contains("?")) url.textBefore("?") else url)!!
            val fileName=path.textAfterLast("/")
            if(fileName!=null && fileName.length!=0){
                // Installed rules are matched by the full link, query included. A match offers an
                // update instead of a second install.
                val sql=LitePal.where("upurl=?", url).findFirst(AdSql::class.java)
                if(sql!=null){
                    App.withActivity(ConfirmOrEditAction(null,
                        App.getString2(R.string.已安装该规则是否更新),
                        App.getString2(R.string.确定),
                        App.getString2(R.string.取消),
                        AdRuleUpdateCallback(sql, 0), 0))
                    return
                }
                val title=App.getString2(R.string.安装第三方广告过滤规则)
                val nameLabel=App.getString2(R.string.名称)
                val urlLabel=App.getString2(R.string.地址)
                val namePath=(if(url.contains("?")) url.textBefore("?") else url)!!
                val name=namePath.textAfterLast("/") ?: "未命名"
                App.withActivity(InputDialog(title, nameLabel, name, 1, 1,
                    urlLabel, url,
                    App.getString2(R.string.确定),
                    App.getString2(R.string.取消),
                    null,
                    FiveArgInvoker(MultiAction(androidx.compose.material3.x0(6), 3))))
                return
            }
            // Reached when no file name can be taken from the link path.
            DialogUtils2.showMessage(App.getString2(R.string.获取名称失败))
        }
    }

    /**
     * Resolves a candidate row against an installed row with the same sign, then passes the row
     * and a home-item flag to the callback. When isSql is true, an install dialog makes that
     * choice. Otherwise the call is direct, and the candidate takes over the installed row's id,
     * so a later save updates that row instead of inserting a new one.
     */
    fun saveExtension(result:KuoZhanSql, isSql:Boolean, n:(item:KuoZhanSql?, isBool:Boolean)->Any?){

        // An empty sign is derived from the md5 of name, author and type joined. The same three
        // values always give the same sign, so reinstalling matches the earlier install.
        if(result.sign.isEmpty()){
            result.sign=CommonUtils.md5(result.name + result.author + result.type)
        }

        val kSql=LitePal.where("sign=?",result.sign)
            .findFirst(KuoZhanSql::class.java)

        if (kSql!=null && !kSql.sign.isNullOrBlank()){
            val sign= kSql.sign
            // Two fixed sign values are refused: the callback gets (null, false), and a notice is
            // shown only when isSql is true.
            if("93b8c5ebdce8cd94fc47f2b9b84c5620" == sign
                || "93b8c5ebce8cd94fc47f2b9b84c5620" == sign){
                if (isSql) App.withActivity(CompatInvoker(29))
                n(null, false)
                return
            }
        }

        var hasItem=false

        if (kSql!=null) {
            // hasItem is true when the home screen holds an item with url "qm:" plus the installed
            // id. A reinstall can then keep the shortcut.
            val homeCount=LitePal.select("id").where("url=?", "qm:" + kSql.id)
                    .count(HomeItemSql::class.java)
            if (homeCount!=0) {
                hasItem=true
            }

        }

        if(isSql){
            App.withActivity(ExtendInstallDialog(result,kSql,hasItem) { sql, addHome -> n(sql, addHome) })
        }else{
            kSql?.let {
                result.assignBaseObjId(it.id)
            }
            n(result,hasItem)
        }
    }

    /**
     * Builds an extension folder from a QItem and installs it. The folder holds main.eon with type
     * "轻站", the metadata and a "轻站" section, plus one view file per entry in mous. The row is then
     * installed with installExtension and returned through the callback.
     */
    fun installQItemFiles(item: QItem, result: KuoZhanSql, isHomeItem: Boolean, n: (value: KuoZhanSql?) -> Any?){
        val dir=AppData.tmpDir+CommonUtils.md5("qm"+System.currentTimeMillis()+"/")+"/"

        File(dir).let {
            if(!it.exists())
                it.mkdirs()
            else if(it.isDirectory){

            }
        }

        val eon=EON()
        eon["类型"]="轻站"
        eon["名称"]=item.name
        // A named item without an icon gets a text icon from its first character. An unnamed item
        // keeps its icon or "".
        if(item.name.length>0){
            val icon=item.icon
            if(icon==null || icon.length==0){
                eon["图标"]="t:" + item.name.substring(0, 1) + CommonUtils.randomColor()
            }else{
                eon["图标"]=item.icon ?: ""
            }
        }else{
            eon["图标"]=item.icon ?: ""
        }
        eon["简介"]=item.info ?: ""
        eon["版本"]=item.version
        eon["标识"]=item.sign

        val site=EON()
        if(item.inq.length>0){
            // Entry pages are stored as relative paths: inq "home" gives "view/home.mk". An empty
            // inq or ine leaves that key out.
            site["主页"]="view/" + item.inq + ".mk"
        }
        if(item.ine.length>0){
            site["搜索页"]="view/" + item.ine + ".mk"
        }
        site["地址补全"]=item.baseUrl
        eon["轻站"]=site

        FileIOUtils.writeFileFromString(dir.plus("main.eon"), eon.toString())

        File(dir.plus("view/")).let {
            if(!it.exists())
                it.mkdirs()
            else if(it.isDirectory){

            }
        }

        for(mou in item.mous){
            ViewFileBuilder.writeViewFile(dir, mou)
        }

        result.sign=item.sign
        result.name=item.name
        result.version=item.version
        // The row's image is read back from the EON, so the generated text icon matches what
        // main.eon holds.
        result.img=eon.getStr("图标") ?: ""
        result.type=1
        // isErrorItem is false because this is the first attempt; installExtension sets it to true
        // only for its own single retry.
        installExtension(result,dir,isHomeItem,false)
        n(result)
    }

    fun installQItem(item: QItem, isSql: Boolean, n: (value: KuoZhanSql?) -> Any?){
        // A blank sign is replaced by the md5 of the name, a space and the view count. For
        // example, name "A" with 3 views gives md5("A 3"), so reinstalling the same item matches
        // its earlier row.
        if(item.sign==null || item.sign?.length==0
            || item.sign!!.replace("\\s".toRegex(),"").replace(" ".toRegex(),"").length==0){
            item.sign = CommonUtils.md5(item.name + " " + item.mous.size)
        }


        val result= KuoZhanSql().apply {
            type=1
            azTime=System.currentTimeMillis()
            name=item.name
            sign=item.sign
            version=item.version
        }

        // saveExtension continues through an ActionHandler built from the item, the row and the
        // callback.
        saveExtension(result,isSql, ActionHandler(item, 0, result,n))
    }
    /**
     * 安装扩展，通过文件路径（内部调用）
     * @param isSql 表示是否智能检测是否安装过了
     */
    @Throws(Exception::class)
    fun installFromDir(dir: String, n: (value: KuoZhanSql?) -> Any?, isSql: Boolean){
        // Installs an unpacked package folder. main.eon must exist; otherwise the folder is
        // deleted and an exception is thrown.
        if(!File(dir.plus("main.eon")).exists()){
            FileUtils2.deletePath(dir)
            throw Exception(App.getString2(R.string.并非扩展文件))
        }
        val eon= EON(FileIOUtils.readFile2String(dir.plus("main.eon"))!!)

        val edition= eon.getInt("内核")
        var list=""
        // A package built for a newer kernel number is refused with a notice. The method then
        // returns without calling the callback.
        if(edition != null && edition > kernelVersion){
            val extensionName= eon.getStr("名称")
            list= AppUtils.getAppName()
            val str="欲安装扩展[$extensionName]在较新的$list"+"中打包，请先将本软件升级到最新版本。"
            App.withActivity(ConfirmOrEditAction(null, str, App.getString2(R.string.确定), null, CompatInvoker(28), 0))
            return
        }

        val eonType = eon.getStr("类型")

        // Script packages are installed as web scripts rather than extension rows. On failure the
        // folder is deleted before the exception is rethrown.
        if(eonType == "网页脚本" || eonType =="脚本"){
            try {
                installWebScript(eon, dir, isSql)
            }catch (e:Exception){
                FileUtils2.deletePath(dir)
                throw e
            }
            return
        }

        var isSign=false

        val sign= eon.getStr("标识")
        // With no "标识" value, a key is computed from the row and written back to main.eon below,
        // so the installed files carry the same sign as the database row.
        if(sign==null || sign.isEmpty()){
            isSign=true
        }

        var result= KuoZhanSql()
        result.name = eon.getStr("名称") ?: ""
        result.author= eon.getStr("作者") ?: ""
        result.img= eon.getStr("图标") ?: ""
        if(sign==null || sign.isEmpty()){
            result.sign= EditorNodeUtils.computeExtensionKey(result)
            eon["标识"] = result.sign

        }else result.sign=sign
        if (result.img.isEmpty()){
            result.createColorIcon()
        }
        result.version = eon.getInt("版本") ?: 0
        // list is still "" here, because the branch that fills it returns, so a missing "更新地址"
        // gives an empty update URL.
        result.upUrl= eon.getStr("更新地址") ?: list

        result.azTime= System.currentTimeMillis()

        if (result.name.isEmpty()) {
            result.name=App.getString2(R.string.未命名)
        }


        // "轻站" and "工具" both map to type 1, "插件" to 4, "主题" to 2 and "搜索引擎" to 5. Any other value
        // keeps KuoZhanSql's default type.
        when(eon.getStr("类型")){
            "轻站"-> {
                result.type = 1
            }
            "插件"-> {
                result.type = 4
            }
            "主题"-> {
                result.type = 2
            }
            "搜索引擎"->{
                result.type = 5
            }
            "工具"->{
                result.type=1
            }
        }

        if(isSign){
            FileIOUtils.writeFileFromString(dir.plus("main.eon"), eon.toString())
        }

        saveExtension(result,isSql,androidx.compose.ui.tooling.d(dir, n, 1))
    }

    fun installWebScript(eon: EON, dir: String, isSql: Boolean) {
        val webScriptSql=WebScriptSql()

        webScriptSql.name=eon.getStr("名称") ?: ""
        webScriptSql.author=eon.getStr("作者") ?: ""
        webScriptSql.description=eon.getStr("描述") ?: ""
        // The version is kept as text and defaults to "1" when missing.
        webScriptSql.version=eon["版本"]?.toString() ?: "1"

        val eon2=eon.getEON("脚本")
        if(eon2==null){
            val wEon=eon.getEON("网页脚本")
            if(wEon!=null){

                webScriptSql.runat=wEon.getStr("注入时机") ?: ""

                webScriptSql.match=wEon.getStr("作用地址") ?: ""

                var script=""

                val scripts=wEon.getStr("注入脚本")
                if(scripts!=null){
                    for (i in scripts.split("\n")){
                        val ii=i.trim()

                        if(ii.isNotEmpty()){
                            if(ii.startsWith("http://") || ii.startsWith("https://")){
                                webScriptSql.require+="$ii\n"
                            }else{
                                val filePath = EditorNodeUtils.resolveFilePath(ii, dir)

                                // Pieces are joined with a blank line between them; no separator
                                // goes before the first piece.
                                script+=(if(script.isNotEmpty()) "\n\n" else "")+ FileIOUtils.readFile2String(filePath)
                            }
                        }
                    }
                }

                // A package with only remote requires and no local script text installs nothing.
                if(script.isNotEmpty()){

                    // Existing scripts are matched by name, not by sign.
                    val uSql =LitePal.where("name=?",webScriptSql.name).findFirst(WebScriptSql::class.java)

                    if(isSql){
                        App.withActivity(ExtendDialogAction(webScriptSql, uSql, script, 1))
                    }else{
                        // Taking over the existing sign and id makes save update that row; without
                        // a match, save inserts a new row.
                        uSql?.let {
                            webScriptSql.sign = uSql.sign
                            webScriptSql.id = uSql.id
                            webScriptSql.assignBaseObjId(uSql.id)
                        }
                        App.toast("安装成功")
                        FileIOUtils.writeFileFromString(webScriptSql.filePath,script)
                        webScriptSql.save()

                    }

                }
            }

        }

    }

    /**
     * 安装扩展，通过文件路径
     * @param b 表示是否智能检测是否安装过了
     */
    fun installFromMkz(pack:File,b:Boolean, n: (value: KuoZhanSql?) -> Any?){
        // Unzips one .mkz archive into a fresh temp folder and installs it through installFromDir,
        // where b is passed as isSql. An empty unzip result is a failure, and any exception
        // deletes the folder before it is rethrown.
        val tmpDir=AppData.tmpDir+CommonUtils.md5("qm" + System.currentTimeMillis() + "/")+"/"
        try {
            FileUtils2.ensureDirectory(tmpDir)

            if(FileUtils2.unzip(pack, File(tmpDir),null).isEmpty()){
                throw Exception(App.getString2(R.string.解压文件失败))
            }

            installFromDir(tmpDir,n,b)

        }catch (e:Exception){
            FileUtils2.deletePath(tmpDir)
            throw e
        }
    }

    /**
     * Installs an archive as a renamed copy. "名称" is set to newName and "标识" becomes the md5 of
     * the old sign, newName and the current time. saveExtension then finds no installed row with
     * that sign, and isSql is false, so no install dialog appears.
     */
    @Throws(Exception::class)
    fun installFromMkz(pack:File,newName: String, callback: (value: KuoZhanSql?) -> Any?){
        val tmpDir=AppData.tmpDir + CommonUtils.md5("qm" + System.currentTimeMillis() + "/") + "/"

        try {
            File(tmpDir).let {
                if(!it.exists())
                    it.mkdirs()
                else if(it.isDirectory){

                }
            }

            val list=ZipUtils.unzipFile(pack, File(tmpDir))
            if(list.isEmpty()){
                throw Exception(App.getString2(R.string.解压文件失败))
            }

            val maind: File = File(tmpDir+"main.eon")

            // A package without main.eon is left unchanged here; installFromDir then rejects it.
            if(maind.exists()){
                val mainStr= FileIOUtils.readFile2String(maind, null)!!
                val eon=EON(mainStr)
                eon["名称"] = newName
                eon["标识"] =CommonUtils.md5(eon.str("标识","") + newName + System.currentTimeMillis())

                FileIOUtils.writeFileFromString(maind,eon.toString())
            }

            installFromDir(tmpDir,callback,false)

        }catch (e:Exception){
            FileUtils2.deletePath(tmpDir)
            throw e
        }

    }

    /**
     * 安装 mkzs 扩展包（内含多个 mkz）
     */
    fun installFromMkzs(mkzsFile: File, callback: (value: String?) -> Any?){
        // Installs every .mkz inside a multi-package archive and reports the overall result to the
        // callback. Because of the file work, a call on the main thread re-runs itself on the
        // secondary thread.
        if(CommonUtils.isMainThread()){
            App.runOnSecondaryThread {
                installFromMkzs(mkzsFile,callback)
            }
            return
        }

        LitePal.where()

        var tmpDir: String

        // Picks a random temp folder name, trying again until it does not exist, so parallel batch
        // installs never share a folder.
        do {
            tmpDir=AppData.tmpDir + CommonUtils.md5(System.nanoTime().toString() + CommonUtils.randomInt(5, 20)) + "/"
        }while (File(tmpDir).exists())



        File(tmpDir).let {
            if(!it.exists())
                it.mkdirs()
            else if(it.isDirectory){

            }
        }

        val files= ZipUtils.unzipFile(mkzsFile,File(tmpDir))

        var okItem:Int=0
        var errItem:Int=0

        // okItem grows only when the install callback runs, and errItem grows when an install
        // throws. Entries that are not .mkz count as successes. The temp folder is deleted once
        // the two counts reach the number of unzipped files.
        for(i in files){
            if(i.name.endsWith(".mkz")) {
                try {
                    installFromMkz(i, true) {
                        okItem++
                        if(okItem+errItem==files.size){
                            Thread.sleep(100)
                            FileUtils2.deletePath(tmpDir)
                        }
                    }

                } catch (e: Exception) {
                    errItem++
                    if(okItem+errItem==files.size){
                        Thread.sleep(100)
                        FileUtils2.deletePath(tmpDir)
                    }
                }

            } else {
                okItem++
                if(okItem+errItem==files.size){
                    Thread.sleep(100)
                    FileUtils2.deletePath(tmpDir)
                }
            }
        }

        // Sends null when nothing failed and "-1001" when everything that ran failed; a mixed
        // result sends a text message instead.
        if(errItem>0){
            if(okItem==0)
                callback("-1001")
            else
                callback("部分安装失败，或已不被兼容")
        } else {
            callback(null)
        }

    }

    @JvmStatic
    fun installSearchEngine(json: String, n: (value: KuoZhanSql?) -> Any?){
        val obj=JSONObject(json)
        if(obj.isNull("name")){
            throw Exception("引擎无效")
        }
        val sql=KuoZhanSql()
        sql.type=5
        // The new engine's position equals the number of installed type 5 rows, which places it
        // after the existing ones.
        sql.position=LitePal.where("type=5").count(KuoZhanSql::class.java)
        val eon=EON()
        if(!obj.isNull("name") && !obj.isNull("value")){
            sql.name=obj.getString("name")
            val engines=ARR()
            val array=obj.getJSONArray("value")
            for(i in 0 until array.length()){
                val item=array.getJSONObject(i)
                val engine=EON()
                engine["名称"]=item.getString("name")
                engine["地址"]=item.getString("url")
                engine["类型"]="网页"
                engines.add(engine)
            }
            eon["搜索引擎"]=engines
        }else{
            if(obj.isNull("engs")){
                throw Exception("无法识别")
            }
            sql.name=obj.getString("name")
            sql.version=obj.getInt("version")
            val array=obj.getJSONArray("engs")
            val engines=ARR()
            for(i in 0 until array.length()){
                val item=array.getJSONObject(i)
                if(!item.isNull("data") && !item.isNull("name")
                    && item.optString("type", "")=="u"){
                    val engine=EON()
                    engine["名称"]=item.get("name")
                    engine["地址"]=item.getString("data")
                    engine["类型"]="网页"
                    engines.add(engine)
                }
            }
            // The "engs" form throws when no entry qualifies, and no row is saved.
            if(engines.size==0){
                throw Exception("仅支持旧版的网页或网页聚合引擎安装")
            }
            eon["搜索引擎"]=engines
        }
        eon["类型"]="搜索引擎"
        eon["名称"]=sql.name
        if(sql.img.isEmpty()){
            sql.createColorIcon()
        }
        // The sign is computed only after the icon is set, because the key is derived from the
        // row.
        sql.sign=EditorNodeUtils.computeExtensionKey(sql)
        saveExtension(sql,true,androidx.compose.ui.tooling.a_2(eon, n, 3))
    }

    /**
     * Parses token text into an ARR, writes it out as a folder tree under a fresh temp folder, and
     * installs that folder. Any parse error is replaced by one generic message.
     */
    fun installEonText(text:String, n: (value: KuoZhanSql?) -> Any?, isSql:Boolean){
        val arr:ARR
        try {
            arr=ARR(text)
        }catch (e:Exception){
            throw Exception("无效的扩展数据")
        }

        val dir = AppData.tmpDir + CommonUtils.md5("qm" + System.currentTimeMillis() + "/") + "/"

        File(dir).let {
            if(!it.exists())
                it.mkdirs()
            else if(it.isDirectory){

            }
        }
        writeEonTree(arr,dir)
        installFromDir(dir,n,isSql)
    }

    /**
     * Stores the row and moves the package folder into the extension's own folder. Plugins are
     * restarted, and the home item is synced to match isHomeItem. A non-zero id means the install
     * replaces an existing one. The Breadcrumbs calls record each stage with the sign and mode for
     * diagnostics.
     */
    fun installExtension(result: KuoZhanSql,dir:String,isHomeItem:Boolean,isErrorItem:Boolean){

        val installMode=if(result.id!=0L) "replace" else "new"

        Breadcrumbs.addBreadcrumb(
            "ext.install",
            "sign=" + result.sign + " name=" + result.name +
                " ver=" + result.version + " type=" + result.type +
                " mode=" + installMode + " erci=" + isErrorItem
        )

        val source = File(dir)
        // The source folder must still exist; otherwise the method throws before touching the
        // database.
        if (!source.exists() || !source.isDirectory) {
            Breadcrumbs.addBreadcrumb(
                "ext.move.fail",
                "sign=" + result.sign + " mode=" + installMode + " reason=src_missing src=" + dir
            )
            throw Exception("安装扩展失败 安装包临时文件已丢失，请重新安装 | sign=" + result.sign + " mode=" + installMode + " src=" + dir)
        }

        // A new row is saved first because the target folder is named after its id.
        if(result.id==0L){
            result.save()
            // If save leaves the id at 0, the row with the same sign is looked up and the method
            // is retried once with isErrorItem true. A second failure throws, so the recursion
            // stops there.
            if(result.id==0L){

                Breadcrumbs.addBreadcrumb(
                    "ext.install.dbfail",
                    "sign=" + result.sign + " name=" + result.name + " erci=" + isErrorItem
                )

                if(isErrorItem)
                    throw Exception("安装扩展失败 无法导入数据库" + result.name)

                val saved=LitePal.where("sign=?", result.sign).findFirst(KuoZhanSql::class.java)
                    ?: throw Exception("安装扩展失败 无法导入数据库")

                installExtension(saved,dir,isHomeItem,true)
                return
            }
        }

        val endDir = AppData.extendsDirOf(result.id)

        File(endDir).let {
            if(!it.exists())
                it.mkdirs()
            else if(it.isDirectory){

            }
        }

        // A replace deletes every entry in the target folder except "data", so user data survives
        // a reinstall while old files are cleared.
        if(installMode=="replace"){
            File(endDir).let {
                if(it.exists() && it.isDirectory){
                    it.listFiles()?.let { children ->
                        for (i in children){
                            if (!i.isDirectory || i.name !="data")
                            {
                                FileUtils.delete(i)
                            }
                        }
                    }
                }
            }
        }

        // Free space on both sides is only logged; -1 means it could not be read.
        val srcUsable = runCatching { source.usableSpace }.getOrDefault(-1L)
        val dstUsable = runCatching { File(endDir).usableSpace }.getOrDefault(-1L)
        Breadcrumbs.addBreadcrumb(
            "ext.move",
            "src=" + dir + " dst=" + endDir +
                " srcExists=" + source.exists() + " dstExists=" + File(endDir).exists() +
                " freeSrc=" + srcUsable + " freeDst=" + dstUsable
        )

        // OutOfMemoryError is not an Exception, so it is turned into one here for callers that
        // catch Exception.
        val moved = try {
            moveDirContents(source, File(endDir))
        } catch (e: OutOfMemoryError) {
            Breadcrumbs.addBreadcrumb(
                "ext.move.oom",
                "sign=" + result.sign + " mode=" + installMode + " src=" + dir + " dst=" + endDir
            )
            throw Exception("安装扩展失败 内存不足，请关闭部分页面后重试 | sign=" + result.sign + " mode=" + installMode, e)
        }

        if(!moved){
            Breadcrumbs.addBreadcrumb(
                "ext.move.fail",
                "sign=" + result.sign + " mode=" + installMode + " src=" + dir + " dst=" + endDir +
                    " freeDst=" + dstUsable
            )
            // A failed new install removes its row so no orphan stays behind. A failed replace
            // keeps the row and its data folder.
            if(installMode!="replace") {
                result.delete()
            }

            val newNode=if(installMode=="replace") "，已安装文件可能不完整，数据目录仍保留，请重新安装" else ""

            throw Exception("安装扩展失败 无法移动文件$newNode | sign=" + result.sign + " mode=" + installMode + " src=" + dir + " dst=" + endDir + " freeDst=" + dstUsable)
        }

        VersionFactory()
        // Rewrites every installed file that parses as an EONNode with a "源" key. Files that fail
        // to parse are only logged and stay unchanged.
        for(i in FileUtils2.listAllFiles(endDir)){
            try {
                val dirStr= FileIOUtils.readFile2String(i, null)

                val eon= EONNode(dirStr!!)

                if(eon.get("源") != null){
                    val edition=eon.getStr("类型")
                    if(edition=="列表"){
                        val propertiesEon=eon.getEONObj("属性")
                        // For list pages with a "筛选" property, the text before "+" on each line is
                        // a filter name.
                        if(propertiesEon?.getStr("筛选")!=null) {
                            val screens=ArrayList<String>()
                            val screenStr=eon.getEONObj("属性")?.getStr("筛选")
                            screenStr?.split("\n")?.forEach {
                                val scr=it.textBefore("+")?:""
                                if(scr.trim().isNotEmpty()){
                                    screens.add(scr)
                                }
                            }

                            val node=eon.get("源")
                            if(screens.size>0 && node is E3Node){
                                node.value = node.value.trim()
                                if(node.value.startsWith("读源码(") && node.value.endsWith(")")){
                                    val tmp=node.value.substring(4,node.value.length-1)
                                    val netItem= NetItem(tmp)

                                    screens.forEach {
                                        netItem.url=netItem.url?.replace(it,"#"+it+"#")
                                        netItem.post =netItem.post?.replace(it,"#"+it+"#")
                                    }

                                    node.value=netItem.toString(true)
                                }
                            }
                        }
                    }

                    // "源" is moved to index 0 of the "数据" array, which is created when missing,
                    // and then cleared from the top level, so a file is only rewritten once.
                    eon.getArrayObj("数据").apply {

                        this?.let {

                            it.datas.add(
                                0,
                                EONJNode("源", eon.get("源")!!)
                            )

                            eon.put("数据", it)

                        }?:run {
                            eon.put("数据", ARRNode().apply {
                                datas.add(
                                    EONJNode("源", eon.get("源")!!)
                                )
                            })
                        }

                    }
                    eon.put("源", null)

                    FileIOUtils.writeFileFromString(i,eon.toString())
                }
            }catch (e:Exception){
                App.log("解析失败" + e)
            }
        }


        // With isHomeItem true, the "qm:" plus id item is created or updated with the current name
        // and icon; with false, it is deleted.
        val homeItem=LitePal.where("url=?","qm:"+result.id).findFirst(HomeItemSql::class.java)

        if(isHomeItem) {
            if(homeItem == null)
                saveHomeItem(result.name,"qm:"+result.id,result.img)
            else{
                homeItem.name = result.name
                homeItem.img = result.img
                homeItem.save()
            }
        } else {
            homeItem?.delete()
        }

        // A type 4 plugin has its old running instance killed and the new files started at once.
        when(result.type){
            /*插件*/
            4->{
                result.apply {
                    App.getSettings().notifier.plugins.remove(id)?.onKill()

                    App.getSettings().notifier.runPluginScript(this)
                }
            }
        }

    }

    /**
     * 安装扩展，通过地址
     */
    @JvmStatic
    fun installSafely(downloadLink: String,callback: ((result:Boolean)->Unit)?){
        // The callback gets true once the install callback receives a non-null row. Exceptions
        // thrown during the call are shown as a toast and reported as false.
        try {
            installStr(downloadLink) { callback?.invoke(it != null) }
        } catch (e: Exception) {
            e.printStackTrace()
            DialogUtils2.showResultToast(e.toString(), false)
            callback?.invoke(false)
        }
    }


    /**
     * 安装扩展数据，通过地址
     * @param text 表示发送过来的数据。
     * @param n 安装后的回调
     */
    @JvmStatic
    fun installStr(text:String, n: (value: KuoZhanSql?) -> Any?){
        // Chooses the install path from the trimmed text. Links go to a download, a .mqz task or a
        // small-text fetch. "file:" paths go to the archive installers or QItem JSON. Anything
        // else is treated as token text.
        val value=text.trim()
        if(value.startsWith("http://") || value.startsWith("https://")){

            // Links ending in .mkz (any case) or containing "/v1/files/" are downloaded into
            // tmpDir as the md5 of the link plus ".mkz", so the same link always gives the same
            // file name.
            if(value.endsWith(".mkz", true) || value.contains("/v1/files/")){
                App.withActivity(CallbackDispatcher(arrayOf<String>(), 7))

                val fileName=CommonUtils.md5(value) + ".mkz"
                NetRequestUtils.startDownload(AppData.tmpDir,fileName,value,true,MultiLambda(fileName, functions.ValueCallback2<Any?, Any?> { n(it as KuoZhanSql?) }, 7))
            }else if(value.endsWith(".mqz")){
                App.runOnSecondaryThread(MqzInstallTask(value, n, 0))
            }else{
                App.withActivity(CallbackDispatcher(arrayOf<String>(), 7))

                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch{
                    try {
                        val mLink= DownloadInfo().apply {
                            url = value
                        }

                        // Other links are probed for their length. Only a known length below 100 *
                        // 1024 = 102 400 bytes is read as text: 50 000 bytes is installed, while 0
                        // or 200 000 installs nothing.
                        MDownloader.updateContentLength(mLink)
                        if(mLink.fileLength /*文件大小*/!=0L && mLink.fileLength<100*1024){
                            val data=DownloadHelper.readText(mLink)

                            // The install runs on the main thread because it can open dialogs.
                            // return@launch skips the ActionInvoker(19) call below, so that call
                            // is made once on every path.
                            launch(Dispatchers.Main){
                                App.withActivity(ActionInvoker(19))
                                installByType(0,data,true,n)
                            }

                            return@launch
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                        launch(Dispatchers.Main){
                            DialogUtils2.showMessage(e.toString())
                        }
                    }
                    App.withActivity(ActionInvoker(19))

                }
            }
            return
        }

        if(value.startsWith("file:")){
            if(value.endsWith(".mkz")){
                // The path is everything after the five-character "file:" prefix.
                val file=File(value.substring(5))
                // A ".mkzs.mkz" file is first tried as a single package. Only if that throws is it
                // installed as a batch, with the first error passed along.
                if(value.endsWith(".mkzs.mkz")){
                    var error:Exception?=null
                    try {
                        installFromMkz(file,true,n)
                    }catch (e:Exception){
                        error=e
                    }
                    if(error!=null){
                        installFromMkzs(file, androidx.camera.camera2.adapter.d(n, error, 7))
                    }
                    return
                }
                installFromMkz(File(value.substring(5)),true,n)
                return
            }
            if(value.endsWith(".mkzs")){
                installFromMkzs(File(value.substring(5)), InstallResultAdapter(n, 3))
                return
            }
            // A plain local file must hold QItem JSON; any read or parse error becomes one generic
            // failure message.
            try {
                val content=FileIOUtils.readFile2String(value.substring(5))
                val item= Gson().fromJson(content, QItem::class.java) as QItem
                installQItem(item,true,n)
                return
            }catch (e:Exception){
                e.printStackTrace()
                throw Exception("安装失败，内容无效")
            }
        }

        installByType(0,value,true,n)
    }

    /**
     * 安装扩展
     * @param type 表示数据类型  0口令文本（含 m3tz 口令）  1QItem文本  2文件口令文本
     * @param text 表示数据
     * @param b 表示是否智能检测是否安装过了
     * @param n 安装后的回调
     */
    @JvmStatic
    fun installByType(type: Int, text: String, b:Boolean, n: (value: KuoZhanSql?) -> Any?){
        // Dispatches on type: 0 is token text, possibly marked, 1 is QItem JSON and 2 is
        // file-token text. Any other value does nothing.
        when(type){
            0->{
                var decoded:String?=null
                if(text.length!=0 && text.replace("\\s".toRegex(),"").replace(" ".toRegex(),"").length!=0){
                    // Only text between "==Φ" and "Φ==" is decoded; the rest of the input is
                    // dropped.
                    val qm3tz=text.textBetween("==Φ","Φ==")
                    if(qm3tz!=null){
                        val qm3tzStr= FileUtils2.readAsset(App.getContext(),"text/m3tz")!!
                        val dictMap=HashMap<String,String?>()
                        // Dictionary lines in the asset are split at a space, and only entries
                        // with a one-character key are used.
                        qm3tzStr.split("[\n\r]".toRegex()).forEach {
                            val s1=it.textBefore(" ")
                            val s2=it.textAfter(" ")
                            if(!s1.isNullOrEmpty() && !s2.isNullOrEmpty()){
                                if(s1!!.length == 1)dictMap[s1]=s2
                            }
                        }

                        val qm3txtBu=StringBuilder()

                        var i=0
                        while (i<qm3tz.length){
                            // Each UTF-16 unit is looked up on its own, and characters missing
                            // from the dictionary are copied unchanged. A character outside the
                            // Basic Multilingual Plane would be looked up as two separate halves.
                            val key=qm3tz.substring(i,i+1)
                            dictMap[key]?.let {
                                qm3txtBu.append(it)
                            }?:run {
                                qm3txtBu.append(key)
                            }
                            i++
                        }

                        decoded=qm3txtBu.toString()
                    }
                }
                if(decoded!=null){
                    // Decoded text is installed as a file token (type 2).
                    installByType(2,decoded,b,n)
                    return
                }

                // Unmarked token text is handed to ExtendActionListener with an empty first
                // argument.
                val action= ExtendActionListener(text,n,b)

                try {
                    // Text marked with "щ" held sections (фΦ / υф) read by ViewFileBuilder.parseValueNodeKey, which isn't in
                    // the tree; such text goes the plain way, as it did when that reading failed.
                    action("",text)
                } catch (e: Exception) {
                    action("",text)
                }
            }
            1->{
                try {
                    // If the text is not a valid QItem, it is retried as file-token text rather
                    // than failing at once.
                    val qieList=Gson().fromJson(text, QItem::class.java) as QItem

                    installQItem(qieList,b,n)
                } catch (e: Exception) {
                    installByType(2,text,b,n)
                }
            }
            2->{//eon-文件口令
                try {
                    // Errors are printed and rethrown so the caller can show them.
                    installEonText(text,n,b)
                } catch (e: Exception) {
                    e.printStackTrace()

                    throw e
                }
            }
        }
    }
}
