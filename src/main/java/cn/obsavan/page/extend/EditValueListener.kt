/*
 * Applies an edit from a WebDav settings list: the edited text and row position arrive as untyped
 * arguments, the row's displayed value is replaced, and the row's name picks the WebDavConfig
 * field that gets the text.
 */
package cn.obsavan.page.extend

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.settings.WebDavConfig

class EditValueListener(private val listView: EdListView,private val config: WebDavConfig, private val index: Int): Function2<Any?, Any?, Any> {
    override fun invoke(p1: Any?, p2: Any?): Any {
        // Both casts throw ClassCastException unless the caller passes a String and an Int.
        val value =  p1 as String
        val position = p2 as Int

        // Index 0 recognises the server row by R.string.服务器 and other indexes by R.string.服务器地址; a
        // row matching no label still gets its value changed but leaves the config alone.
        when(index){
            0 -> {
                listView.getItemAt(position).also { e ->
                    e.value = value
                    when (e.name) {
                        App.getString2(R.string.服务器) -> config.davUrl = value
                        App.getString2(R.string.用户名) -> config.account = value
                        App.getString2(R.string.密码) -> config.password = value
                        App.getString2(R.string.备份文件路径) -> config.prefix = value
                    }
                }
            }
            else -> {
                listView.getItemAt(position).also { e ->
                    e.value = value
                    when (e.name) {
                        App.getString2(R.string.服务器地址) -> config.davUrl = value
                        App.getString2(R.string.用户名) -> config.account = value
                        App.getString2(R.string.密码) -> config.password = value
                        App.getString2(R.string.备份文件路径) -> config.prefix = value
                    }
                }
            }
        }
        return Unit
    }

}
