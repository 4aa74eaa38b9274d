/*
 * Shows one ad-filter rule file as an editable list of lines and keeps an in-memory AdFile in step
 * with it. setData picks the file: ID 0 is the custom file, and a positive ID is an AdSql row
 * whose name sits under the ad directory. setData then starts ininFile's background read and
 * fetches the matching AdFile from AdManager. Each add, edit, delete or clear changes the list,
 * rewrites the whole file through saveFile, and applies the same rules to adFile. filePath is
 * shared state, and every save goes wherever it points at that moment.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.ad.AdFile
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdRuleParser
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.ToolUtils
import cn.obsavan.utils.FileTools
import java.io.File
import kotlin.concurrent.withLock
import org.litepal.LitePal

class FvSetADFile(context: Context,attrs:AttributeSet?=null,defStyle:Int=0):BasePageView(context,null) {

    var sql:AdSql?=null

    /**
     * The rule set kept in step with the list. It stays null until setData finds a file, and until
     * then the safe calls skip every rule update.
     */
    var adFile:AdFile?=null
    /**
     * Set while a background read from ininFile is running. It is cleared only on the UI thread,
     * inside post.
     */
    var loading=false

    val listView=ListView(context,null).apply {
        setup(R.layout.fv_set_ad_file_item)

        // Tapping a row opens a menu at the touch x and the row's y. Entry 0 edits the row and
        // entry 1 deletes it.
        nAdapter?.setOnItemClickListener { _, view, i ->
            val item=getItem(i)?:return@setOnItemClickListener

            DiaUtils.showMenu(listView.downX,view.y,{
                when(it) {
                    0 ->{
                        //编辑
                        DiaUtils.showEditInput(App.getString2(R.string.编辑), "", item.name) { ret ->
                            if (ret.isEmpty() || ret == item.name) return@showEditInput
                            // The name is read before item.name is changed below, so the rules
                            // removed from adFile are those of the old line. Empty or unchanged
                            // text was already rejected.
                            val reg=getItemName(i)?:""
                            AdRuleParser.parse(reg){
                                adFile?.removeRule(it)
                            }
                            item.name = ret
                            re(i)

                            adFile?.addRule(ret)
                            // The whole file is rewritten from the list, so the edited line keeps
                            // its place in the file.
                            saveFile()
                        }
                    }
                    1 ->{
                        // Only a result of 0 from the confirm dialog deletes the row.
                        DiaUtils.showConfirm(App.getString2(R.string.删除确认)){
                            if(it==0){
                                //删除此项
                                val reg=getItemName(i)?:""
                                AdRuleParser.parse(reg){
                                    adFile?.removeRule(it)
                                }
                                removeItem(i)

                                saveFile()
                            }
                        }
                    }
                }
            },App.getString2(R.string.编辑),App.getString2(R.string.删除))
        }
    }
    /**
     * Holds -1 until setData runs. A value of 0 selects the custom rule file, and a positive value
     * is an AdSql row id.
     */
    var ID=-1
    /**
     * The target of every saveFile. It stays empty until ininFile records a path.
     */
    var filePath=""
    init {
        setName(App.getString2(R.string.广告过滤))
        setView(listView)

        initButtons(true)

        // btn1 becomes the page's menu button, with three entries: add a rule, export, and delete
        // all.
        val btn=btn1 as ImageView
        btn.visibility=View.VISIBLE
        btn.setOnClickListener {
            DiaUtils.showMenu(it.x,it.y,{
                when(it){
                    0->{
                        //添加规则
                        DiaUtils.showInput(App.getString2(R.string.添加规则)) {
                            // Blank input is ignored. The new line is written to the list and the
                            // file before its rules go into adFile.
                            if (it.isNotEmpty()) {
                                val item=ListItem(it)
                                listView.addItem(item)
                                saveFile()

                                adFile?.addRule(it)
                            }
                        }
                    }
                    1 -> {
                        //导出
                        if(listView.list.size==0) return@showMenu
                        // The default export name is taken from filePath, cut at "?" and after the
                        // last "/". When ID is positive and its AdSql row exists, the row's name
                        // replaces it.
                        var path:String?=filePath
                        if(path.contains("?")){
                            path=ToolUtils.getLeft(path,"?")
                        }
                        var filename=ToolUtils.getRight(path!!,"/")
                        val dir=AppData.exportDir
                        if(ID>0){
                            val sql=LitePal.find(AdSql::class.java,ID.toLong())
                            if(sql!=null){
                                filename=sql.name
                            }
                        }
                        DiaUtils.showDoubleInput(App.getString2(R.string.导出文件),
                            App.getString2(R.string.文件名),
                            App.getString2(R.string.导出目录),
                            filename,dir,
                            App.getString2(R.string.确定),
                            App.getString2(R.string.取消)) { name, path2 ->
                            if(name.isEmpty() || path2.isEmpty()) {
                                App.toastRes(R.string.值不可为空)
                                return@showDoubleInput
                            }

                            // File work runs off the UI thread. The directory is created if
                            // missing, and "/" and ".txt" are appended when absent, so name
                            // "rules" in "/sdcard/out" is written to "/sdcard/out/rules.txt".
                            App.runOnNormalThread {
                                val file = File(path2)
                                if (!file.exists()) file.mkdirs()
                                else if (!file.isDirectory) {
                                }
                                var dir = path2
                                if (!dir.endsWith("/")) dir = "$dir/"
                                var fileName = name
                                if (!fileName.endsWith(".txt")) fileName = "$fileName.txt"

                                val bool =
                                    com.blankj.utilcode.util.FileIOUtils.writeFileFromString(
                                        dir + fileName,
                                        listStr
                                    )
                                DiaUtils.showMessage(if (bool) {
                                    App.getString2(R.string.写出文件完毕) + "  $dir $fileName"
                                } else {
                                    App.getString2(R.string.写出文件失败)
                                })
                            }
                        }
                    }
                    2 ->{
                        DiaUtils.showConfirm(App.getString2(R.string.清空数据确认)){
                            if(it==0){
                                // Emptying the list and saving truncates the file. All four rule
                                // collections of adFile are then cleared while holding its lock,
                                // so the clear happens as one step with respect to other holders
                                // of that lock.
                                listView.clearList()
                                saveFile()
                                adFile?.let { file ->
                                    file.lock.withLock {
                                        com.blankj.utilcode.util.j_2.i(file.path)
                                        file.rules.clear()
                                        file.regs.clear()
                                        file.hideRules.clear()
                                        file.whiteRules.clear()
                                    }
                                }
                            }
                        }

                    }
                }
            },App.getString2(R.string.添加规则),App.getString2(R.string.导出文件),App.getString2(R.string.删除所有))
        }
    }



    /**
     * Expects exactly one item whose v is the rule id. Other sizes are ignored, and a null list
     * throws at the !!.
     */
    override fun setData(list: List<OItem>?) {
        if(list!!.size==1){
            ID=list[0].v.toInt()

            val txtName=if(ID==0){
                ininFile(AdManager.customFilePath)

                App.getString2(R.string.自定义标记规则)
            }else{
                // If the id has no row, the method returns before setName and before adFile is
                // reassigned, leaving ID already changed.
                val sql=LitePal.find(AdSql::class.java,ID.toLong())?:return
                ininFile(AppData.adDir+sql.name)
                sql.name
            }

            setName(txtName)
            adFile=AdManager.getAdFile(ID)
        }
    }

    override fun onReload() {
    }

    /**
     * Joins each row's name followed by "\n", so rows "a" and "b" give "a\nb\n". This is the same
     * text saveFile writes.
     */
    val listStr: String
        get(){
            val ret=StringBuilder()
            for (item in listView.list){
                ret.append(item.name)
                ret.append("\n")
            }

            return ret.toString()
        }


    fun ininFile(path:String){
        // The path is recorded even when a load is already running, so later saves go to the
        // newest path. The newest path is loaded once the running load finishes.
        filePath=path
        if(loading) return
        loading=true
        App.runOnNormalThread{
            val list= ArrayList<ListItem>()

            FileTools.readLines(File(path)) {
                // Whitespace-only lines are dropped, so blank lines disappear from the file on the
                // next save.
                if (it.trim().isNotEmpty()) {
                    list.add(ListItem(it))
                }
                false
            }

            // The result is applied on the UI thread. If filePath changed during the read, this
            // list is discarded and the newest path is read instead.
            listView.post {
                loading=false
                if(filePath!=path){
                    ininFile(filePath)
                    return@post
                }
                // The list is replaced as a whole, not merged, so rows that are not in the file
                // are lost.
                listView.list.clear()
                listView.list.addAll(list)
                listView.re()
            }
        }
    }

    /**
     * Writes synchronously on the caller's thread, usually the UI thread from the dialog
     * callbacks.
     */
    fun saveFile(){
        val str=StringBuilder()
        for (item in listView.list){
            str.append(item.name)
            str.append("\n")
        }
        FileTools.write(filePath,str.toString())
    }

}
