/*
 * Shows plugin errors in one dialog per PluginTask and appends each new message to
 * task.errorMessage. If that task's dialog is already showing, its text is updated in place;
 * otherwise a new dialog is shown. The weak map drops a dialog once its task is unreachable.
 */
package cn.obsavan.extend.task

import android.app.AlertDialog
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import java.util.WeakHashMap

private val shownErrorDialogs = WeakHashMap<PluginTask, AlertDialog>()

class ShowPluginErrorAction(val task: PluginTask,val msg: String) : Function0<Unit> {
    override fun invoke(){
        if(task.errorDialog == null){
            task.errorMessage = msg
            task.errorDialog = AlertDialog.Builder(App.instance.activity)
        }else{
            // A message already contained as a substring is dropped.
            if(task.errorMessage.contains(msg)) return
            else{
                task.errorMessage = task.errorMessage + "\n" + msg
            }
        }
        task.errorDialog?.setMessage(task.errorMessage)
        task.errorDialog?.setPositiveButton(App.getString(R.string.确定)){ it,_ ->
            task.errorMessage = ""
            it?.dismiss()
        }
        val shown = shownErrorDialogs[task]
        if(shown != null && shown.isShowing){
            shown.setMessage(task.errorMessage)
            return
        }
        shownErrorDialogs[task] = task.errorDialog?.show()
    }
}
