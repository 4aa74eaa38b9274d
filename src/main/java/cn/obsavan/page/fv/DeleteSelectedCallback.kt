/*
 * Runs when the delete dialog closes: on choice 0 it deletes each selected row from the database
 * and from the manager's list, then redraws and recounts.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.KuoZhanSql
import org.litepal.LitePal

internal class DeleteSelectedCallback(private val ls:List<ListItem>,private val manager: FvExtendBatchManager):(Int) -> Unit{
    override fun invoke(which: Int) {
        if(which==0){
            for(x in ls){
                LitePal.delete(KuoZhanSql::class.java,x.id.toLong())
                for(i in manager.listView.list){
                    if(i.id==x.id){
                        // The break right after remove ends this inner loop, so it never steps on
                        // from the changed list.
                        manager.listView.list.remove(i)
                        break
                    }
                }
            }
            manager.listView.re()
            manager.th.start(1,5)
        }
    }
}
