package cn.obsavan.apps.item

import cn.obsavan.apps.App
import com.blankj.utilcode.util.m
import app.settings.SetupPrefs
import java.io.Serializable

class WpDataItem : Serializable {
    var data: MutableList<MutableList<OItem>> = ArrayList()
    var cur = 0
    var curp = 0

    fun save(){
        // m.e(this) runs inside the task, so whatever state the item has when the task runs is
        // what gets stored.
        App.runTask {
            SetupPrefs.putSetupString("curLoadData", m.e(this))
        }
    }


    companion object {
        /**
         * Returns null when reading fails, no item comes back, or the item has no rows. Callers
         * only ever get an item with at least one row.
         */
        fun loadCurrentData() : WpDataItem? {
            try {
                val json = SetupPrefs.getSetupString("curLoadData","")
                val item = m.b().b(WpDataItem::class.java, json)
                if (item == null || item.data.size == 0) return null
                return item
            } catch (exception: Exception) {
                exception.printStackTrace();
            }

            return null
        }


    }
}
