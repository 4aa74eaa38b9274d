package app.action3

import app.action4.ValueSetCallback
import app.editor.SearchEngineView
import app.ui2.WebDebugView
import cn.nr19.jian.token.Node
import cn.obsavan.extend.studio.coder.ETextCodeEditView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.page.ivue.listview.ListView
import cn.wellalix.widget.listview.ListItem
import functions.ValueCallback2

// Single-argument callback; `kind` selects which action runs on `target`.
class CardActionCallback(
	val target: Any?,
	val kind: Int
) : ValueCallback2<Any?, Unit> {
	/**
	 * Each kind fixes the types of target and arg, and a mismatch throws ClassCastException. Any
	 * other kind does nothing.
	 */
	override fun invoke(arg: Any?) {
		when (kind) {
			12 -> {
				// The node chosen in the data dialog is loaded into the view.
				(target as JianNodeDataView).loadData(arg as Node)
			}
			16 -> {
				val listView = target as ListView
				val path = arg as String
				// Like a network address, a picked file goes just before the last item, and an
				// empty path adds nothing.
				if (path.length > 0) {
					listView.list.add(listView.list.size - 1, ListItem(path))
					listView.re()
				}
			}
			17 -> {
				// The engine list is redrawn after an engine was removed.
				(target as SearchEngineView.EngineListView).adapter.notifyDataSetChanged()
			}
			19 -> {
				// The rule typed in the editor is added to the debug view's rules.
				(target as WebDebugView).appendData(arg as String)
			}
			23 -> {
				(target as ValueSetCallback).invoke(arg as String)
			}
			5 -> {
				// The chosen call or variable goes in at the code editor's caret.
				val edit = (target as ETextCodeEditView).editText
				edit.text.insert(edit.selectionStart, arg as String)
			}
		}
	}
}
