package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import app.settings.WebDavConfig
import app.ui2.WebDebugView
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.BackupPage
import cn.obsavan.toolutils.listview.ListView
import cn.wellalix.page.web.ActionHandler
import kotlin.jvm.internal.Ref.IntRef

/**
 * Click listener whose three slots are read differently per kind; each branch casts them to its
 * own types.
 */
class ActionClickListener(val first: Any?, val kind: Int, val second: Any?, val third: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            3 -> {
                // 保存书签映射规则：卡片记下当前规则后重写整个规则文件
                val card = first as BackupPage.BookmarkCard
                val item = second as WebDavConfig
                val page = third as BackupPage
                card.setRule(item)
                page.saveBookmarkRules()
            }
            8 -> {
                // 减一，最小为 0，与长按连减一致
                val counter = first as IntRef
                val label = second as TextView
                val callback = third as ActionHandler
                counter.element--
                if (counter.element < 0) {
                    counter.element = 0
                }
                label.text = counter.element.toString()
                callback.invoke(counter.element, label)
            }
            10 -> {
                // 图片筛选按钮
                val root = first as View
                val owner = second as WebDebugView
                val list = third as ListView
                (root.findViewById<View>(R.id.editRetrieval) as TextView).text = ""
                owner.tintButtons()
                (view as TextView).setTextColor(App.getColor(R.color.select))
                owner.fillResList(list, owner.imageLabel)
            }
        }
    }
}
