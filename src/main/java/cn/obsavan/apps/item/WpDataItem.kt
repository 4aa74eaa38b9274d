package cn.obsavan.apps.item

import cn.obsavan.apps.App
import com.blankj.utilcode.util.GsonUtils
import app.settings.SetupPrefs
import java.io.Serializable

class WpDataItem : Serializable {
    var data: MutableList<MutableList<OItem>> = ArrayList()
    var cur = 0
    var curp = 0

    fun save(){
        // GsonUtils.toJson(this) runs inside the task, so whatever state the item has when the task runs is
        // what gets stored.
        App.runOnNormalThread {
            SetupPrefs.putSetupString("curLoadData", GsonUtils.toJson(this))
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
                val item = GsonUtils.fromJson(json, WpDataItem::class.java)
                if (item == null || item.data.size == 0) return null
                return item
            } catch (exception: Exception) {
                exception.printStackTrace();
            }

            return null
        }


    }
}
