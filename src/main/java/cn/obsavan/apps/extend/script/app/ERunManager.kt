/*
 * Keeps a registry of running extension tasks keyed by small integer ids, and provides entry
 * points to run a script, build widgets from type names and show a debug log dialog. A task
 * (ETaskData) is built from a database id: it loads the extension's record and config file and
 * holds a reference count. createPage raises that count and onPageKill lowers it. When the count
 * reaches zero, the task's float buttons are detached and it leaves the tasks map. Float buttons
 * and dialogs owned by a task are attached to the current web page and are re-added or removed as
 * pages resume and pause.
 */
package cn.obsavan.apps.extend.script.app

import adapter.OnItemClickListener
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.appclass.E3Fun
import cn.obsavan.apps.extend.e3.app.appclass.MFun
import cn.obsavan.apps.extend.e3.plugin.FloatBtn
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.ev.EvButton
import cn.obsavan.apps.extend.ev.EvCardView
import cn.obsavan.apps.extend.ev.EvCheckbox
import cn.obsavan.apps.extend.ev.EvCodeEditView
import cn.obsavan.apps.extend.ev.EvEdit2View
import cn.obsavan.apps.extend.ev.EvEditView
import cn.obsavan.apps.extend.ev.EvImageView
import cn.obsavan.apps.extend.ev.EvLinearLayout
import cn.obsavan.apps.extend.ev.EvListView
import cn.obsavan.apps.extend.ev.EvScrollView
import cn.obsavan.apps.extend.ev.EvSwitchView
import cn.obsavan.apps.extend.ev.EvTextView
import cn.obsavan.apps.extend.ev.ev.EV
import cn.obsavan.apps.extend.ev.system.EFrameLayout
import cn.obsavan.apps.extend.ev.system.ERadioButton
import cn.obsavan.apps.extend.ev.system.ERadioGroup
import cn.obsavan.apps.extend.ev.system.ERelativeLayout
import cn.obsavan.apps.extend.mk._theme.menu.QvMenu
import cn.obsavan.apps.extend.utils.ExtendSigner
import app.action2.UrlRouter
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import listview.CheckableItem
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.obsavan.page.ivue.listview.ListView
import com.blankj.utilcode.util.FileIOUtils
import com.google.android.material.card.MaterialCardView
import java.text.SimpleDateFormat
import java.util.Date
import org.litepal.LitePal
import cn.obsavan.toolutils.utils.DisplayUtils

object ERunManager {
  var mFun = MFun()
  var e3Fun = E3Fun()
  /**
   * Maps task id to task and is shared through this singleton object; createTask fills it and
   * onPageKill empties it.
   */
  val tasks = HashMap<Int, ETaskData>()

  // Task ids are handed out from 1 to 10000
  fun createTask(dbId:Long): ETaskData {
    var data = ETaskData(dbId)
    // The scan picks the lowest free id, so ids freed by onPageKill are reused. For example, with
    // 1 and 3 in use, the next task gets 2. Once all 10000 are taken, an E3Exception is thrown.
    for(i in 1 .. 10000)
    {
      if(i !in tasks)
      {
        data.taskId = i

        tasks[i] = data

        return data
      }
    }

    throw E3Exception(-1,"无法申请进程")
  }


  /**
   * Builds an E3Context anchored at the given screen point with the callback, then returns
   * whatever ScriptRunner.run yields for the script.
   */
  fun runScript(x:Float,y:Float,script:String,callback:ScriptRunner.Callback): Any {
    val context = E3Context(x,y,callback)

    val runner = ScriptRunner(context,false)
    return  runner.run(script)
  }

  fun runScript(runView:View,script:String,callback:ScriptRunner.Callback): Any {
    // Uses the view's on-screen coordinates as the anchor point for the script's context.
    return runScript(DisplayUtils.getScreenX(runView).toFloat(),DisplayUtils.getScreenY(runView).toFloat(),script,callback)
  }

  fun createEvView(context: Context,type:String): E3V? {

    // Several labels, including Android class names, map to the same widget class. Any unlisted
    // type yields null, which callers must handle.
    return when(type) {
      "按钮","Button","MaterialButton"->EvButton(context)
      "开关"->EvSwitchView(context)
      "列表框"->EvListView(context)
      "图片框","ImageView"->EvImageView(context)
      "多选框","MaterialCheckBox","CheckBox"->EvCheckbox(context)
      "编辑框","EditText"->EvEditView(context)
      "代码编辑框"->EvCodeEditView(context)
      "编辑框2"->EvEdit2View(context)
      "CardView","卡片面板"->EvCardView(context)
      "滚动面板"->EvScrollView(context)
      "线性面板","LinearLayout"->EvLinearLayout(context)
      "标签","TextView","文本框"->EvTextView(context)
      "RelativeLayout"-> ERelativeLayout(context)
      "RadioButton"-> ERadioButton(context)
      "RadioGroup"-> ERadioGroup(context)
      "FrameLayout"-> EFrameLayout(context)
      else-> null
    }
  }

  class ETaskData {
    /**
     * Counts createPage calls minus onPageKill calls for this task.
     */
    var refCount = 0
    var taskId = -1
    var sign:String
    var dbId:Long
    var name:String
    var dirPath:String
    var extras = HashMap<String,Any>()
    var floatBtns= ArrayList<FloatBtn>()
    var dialogs = ArrayList<DialogHolder>()
    var log= ""
    var searchPage = ""
    var autoCompleteAddress = false


    constructor(dbId:Long) {
      name = ""
      this.sign = ""
      this.dirPath = ""
      this.dbId = dbId

      // The config path below appends main.eon directly to this string, so the directory string
      // has to carry its own trailing separator.
      dirPath = AppData.getIdPath(dbId)

      // Ids of zero or below skip the database lookup and keep an empty sign and name; getTask
      // uses -1 for such a standalone task.
      if(dbId > 0) {
        val db = LitePal.find(KuoZhanSql::class.java,dbId)

        // Any failure, such as a missing row, an unreadable config or a failed save, is rethrown
        // as the same E3Exception, so callers cannot tell the causes apart.
        try {
          if (db == null) {
            throw Exception("oy")
          }

          this.sign = db.sign
          this.name = db.name

          val eon = EONObj(FileIOUtils.readFile2String("${dirPath}main.eon"))
          var zhijie = eon["轻站"]
          // Both settings are read only when this section is an object; missing keys fall back to
          // an empty string and false.
          if (zhijie is EONObj) {
            searchPage = zhijie.getStr("搜索页")
              ?: ""

            autoCompleteAddress = zhijie.getBoolear("地址补全") ?: false
          }

          // Builds an element whose name, sign and version children come from the database row;
          // its string form is kept in extras under QMINFO.
          val info =r7.e_2.Q("").appendElement("qm")
          info.appendElement("name").appendText(db.name)
          info.appendElement("sign").appendText(db.sign)
          info.appendElement("version").appendText(db.version.toString())


          extras["QMINFO"] = info.toString()

          // Each construction stamps the row with the current time and saves it.
          db.syTime = System.currentTimeMillis()
          db.save()

        }catch (e:Exception) {
          e.printStackTrace()
          throw E3Exception(-1,"扩展已被卸载或地址错误。")
        }
      }
    }

    fun onPageResume(float: Boolean)
    {
      if(float) {
        floatBtns.forEach { btn ->
          App.withWebPage { val page = this
            // Only buttons without a parent are added, so a resume after a resume does not attach
            // a button twice.
            if (btn.parent == null) {
              page.getContentFragment()?.addFloatView(btn)
            }
          }
        }
      }
    }

    fun onPagePause(float: Boolean=false)
    {
      if(float) {
        // Buttons are detached but stay in the list, so onPageResume can reattach them.
        floatBtns.forEach { btn ->
          App.withWebPage { this.getContentFragment()?.removeFloatView(btn) }
        }
      }
    }

    fun onPageKill()
    {
      // Cleanup runs only when the count lands exactly on zero. For example, two createPage calls
      // need two onPageKill calls before the buttons and the task entry go.
      refCount--

      if(refCount == 0) {
        App.withWebPage { val page = this
          while (floatBtns.size>0)
          {
            page.getContentFragment()?.removeFloatView(floatBtns[0])

            floatBtns.removeAt(0)
          }
        }

        // Removing the entry frees this id for reuse by createTask.
        ERunManager.tasks.remove(taskId)
      }
    }

    fun createPage(filePath:String,callback: ScriptRunner.Callback): E3Context {
      // The file path is resolved against this extension's directory, and the context is bound to
      // this task's id.
      val context = E3Context(taskId, ExtendSigner.resolvePath(filePath, AppData.getIdPath(dbId)),callback)

      refCount++

      return context
    }

    fun createFloat(): FloatBtn {

      // The !! throws if no activity is available. The button is tagged with dbId under EID and
      // always appended to floatBtns, whether or not a page took it.
      val btn = FloatBtn(App.instance.activity!!)
      btn.setTag(R.id.EID, dbId)
      App.withWebPage { val page = this
        page.getContentFragment()?.addFloatView(btn) }

      floatBtns.add(btn)

      return btn
    }

    fun createDialog(x:Float,y:Float,name:String,vv:View,offX: Float, offY:Float){
      var childView = vv
      // A card with a single child hands that child to the dialog
      if(childView is MaterialCardView) {
        val vf = childView as FrameLayout
        if(vf.childCount==1) {
          childView = vf.getChildAt(0)
        }
      }

      // The bottom-dialog label uses showBottomDialog, whose holder offers close(); any other name
      // shows a dialog at x,y. In both cases vv is what gets shown, and childView is only wired to
      // the dialog reference and close listener.
      if(name=="底部对话框")
      {
        Widget.showBottomDialog(vv,false, offX.toInt(),offY.toInt()) {

          if(childView is EV) {
            childView.ev.dialog = it.dialog
          }

          if(childView is QvMenu) {
            childView.setCloseListener {
              it.close()
            }
          }

          // Recording the dialog lets dismissDialogs close it later.
          dialogs.add(DialogHolder(it.dialog!!))

        }
      }else{
        Widget.showDialog(vv,x,y, offX.toInt(),offY.toInt()) {
          if(childView is EV) {
            childView.ev.dialog = it
          }

          if(childView is QvMenu) {
            childView.setCloseListener {
              it.dismiss()
            }
          }

          dialogs.add(DialogHolder(it))
        }
      }

    }

    fun dismissDialogs(dialog: Dialog? = null) {
      // Dismisses every recorded dialog and empties the list, whatever argument is passed.
      dialogs.forEach {
        it.dialog?.dismiss()
      }

      dialogs.clear()
    }

    class DialogHolder {
      var dialog: Dialog? = null

      constructor()

      constructor(d:Dialog) {
        dialog =d
      }
    }

  }




  fun getTask(dbId: Int):ETaskData? {
    // For -1 with no registered -1 entry, a fresh ETaskData is returned that is never stored, so
    // each call gives a new one. Other values are looked up as task-id keys.
    if(dbId == -1 && -1 !in tasks){
      return ETaskData(-1)
    }

    return tasks[dbId]
  }

  fun getLog(dbId: Int):String {
    val et = tasks[dbId]
    // Returns an empty string when no task has this key.
    return if(et == null || et.log == null) "" else et.log
  }

  fun showLog(x:Float,y:Float, ls:ArrayList<ErrorLog>) {
    // An empty list only shows a toast and no dialog opens.
    if(ls.isEmpty()) {
      App.toast("没有调试数据")
      return
    }

    App.withActivity { val activity = this

      val view = View.inflate(activity, R.layout.e3_dia_log, null)!!

      val lv = view.findViewById<ListView>(R.id.listView)

      lv.bindAdapter(LogAdapter(R.layout.e3_dia_log_item,lv.list))

      ls.forEach {
        lv.addItem(ListItem().apply {
          name = it.name
          // Shows only the time of day, formatted in the device's default time zone.
          t = SimpleDateFormat("HH:mm:ss").format(Date(it.time))
          t2 = it.level
          msg = it.msg
          url = it.url

          // Entries that carry a message get " ..." appended to hint that tapping shows more.
          if(msg.isNotEmpty()) {
            name += " ..."
          }
        })
      }



      Widget.showDialog(view,x,y,0,0) { dialog ->
        view.findViewById<View>(R.id.btnClear).setOnClickListener {
          // Clear empties the caller's own list, not a copy, before closing the dialog.
          ls.clear()
          dialog.dismiss()
        }
        view.findViewById<View>(R.id.btnBack).setOnClickListener { dialog.dismiss() }

        lv.nAdapter?.setOnItemClickListener(OnItemClickListener { _, _, position ->
          val item = lv.getItem(position)?: return@OnItemClickListener

          // Entries with a url offer a choice, and option index 1 opens the code view with that
          // url and closes the log. Entries with only a message show it. Entries with neither do
          // nothing.
          if(item.url.isNotEmpty())
          {
            DiaUtils.showChoice(item.msg, App.getString(R.string.确定),App.getString(R.string.源码)){ c->
              if(c == 1) {
                UrlRouter.openLink("m:code?tmp=${item.url}", "", false, false, false, false, 0)
                dialog.dismiss()
              }
            }
          }else if(item.msg.isNotEmpty())
            {
              DiaUtils.showMessage(item.msg)
            }
        })
      }

    }
  }

  class LogAdapter(layoutResId:Int,list:MutableList<ListItem>):CheckableItem(layoutResId,list){
    override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
      holder ?: return
      item ?: return

      holder.setText(R.id.name,item.name)
      holder.setText(R.id.time,item.t)

      var color = App.getColor(R.color.name)
      // Levels -1 and -5 show in red, 0 in the select color, and all other levels keep the default
      // name color.
      when(item.t2) {
        -1,-5->{
          color = App.getColor(R.color.red)
        }
        0->{
          color = App.getColor(R.color.select)
        }
      }

      holder.setTextColor(R.id.name, color)
      holder.setTextColor(R.id.time, color)
    }
  }



}
