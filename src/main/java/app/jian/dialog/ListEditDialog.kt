package app.jian.dialog

import android.content.Context
import android.util.AttributeSet
import cn.obsavan.toolutils.listview.ListView
import jian.JianContext

/**
 * EON 键值编辑列表：每行一个 DataItem，"obj" 下存其值节点；行内按钮的点击由 TaggedCallbackAdapter 处理
 */
class ListEditDialog(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    /**
     * 编辑环境，选值弹窗用它取当前类节点
     */
    lateinit var host: JianContext
}
