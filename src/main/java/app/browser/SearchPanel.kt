package app.browser

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.page.search.SearchTipsPage
import app.ui.MultiActionLambda
import cn.obsavan.apps.App

/**
 * 搜索页（搜索框靠下）：与 SearchTipsPage 同一页面，输入栏在底部，回车与发送按钮经 submitKeyword 提交
 */
class SearchPanel : SearchTipsPage() {

    /**
     * Submits the typed text. The send button's label decides whether it is opened or searched
     * (MultiActionLambda kind 10), then the content page is shown again.
     */
    fun submitKeyword() {
        val keyword = tdKeyword.text.toString()
        App.withWebPage { MultiActionLambda(this@SearchPanel, keyword, 10)(this) }
    }

    override fun getView(ctx: Context): View {
        val root = super.getView(ctx) as ViewGroup
        // 输入栏移到底部
        val box = tdKeyword.parent as View
        root.removeView(box)
        root.addView(box)

        tdKeyword.setOnKeyListener(EnterKeyListener(this, 0))
        btnSend.setOnClickListener(ViewClickListener(this, 0))
        // The search icon flips the tips pager between the URL tips and the engines.
        imgIcon.setOnClickListener(DispatchClickListener(this, 0))
        btnCopyTips.setOnClickListener(PairClickListener(ctx, this, 0))
        return root
    }
}
