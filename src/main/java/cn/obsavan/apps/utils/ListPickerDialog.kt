/*
 * Serves as a one-argument callback whose meaning is set by kind. Kind 0 takes an activity and
 * shows a titled popup list of actions. Kind 1 takes a menu index and acts on the current view
 * inside a JianTagGroup. Any other kind, which the second constructor sets to 2, takes an index
 * and edits a NodeBuilder through text input, a list card or a file picker, passing results to a
 * TaskLambda. The two Float fields are only forwarded to popup and picker calls, and the untyped
 * fields are cast back per kind.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.jian.token.ENode
import cn.nr19.jian_view.utils.JianViewUtils
import app.files.CommonUtils.dpToPx
import app.action4.InsertTypeCallback
import app.action4.ValueSetCallback
import functions.ValueCallback2
import app.editor.FileHost
import java.io.Serializable
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import editor.NodeBuilder
import app.editor.condition.ActionHandler
import app.editor.condition.JianTagGroup
import app.editor.condition.NodeTagHandler
import cn.wellalix.widget.listview.ListItem

class ListPickerDialog : ValueCallback2<Any, Unit> {
  val data: Any?
  val extra: Any?
  val offsetX: Float
  val offsetY: Float
  val callback: Any?
  val kind: Int

  constructor(
      items: Any?,
      base: Serializable?,
      paddingX: Float,
      paddingY: Float,
      onSelect: Any?,
      kind: Int
  ) {
    data = items
    extra = base
    offsetX = paddingX
    offsetY = paddingY
    callback = onSelect
    this.kind = kind
  }

  constructor(
      style: Float,
      gravity: Float,
      type: TaskLambda,
      host: NodeBuilder,
      base: FileHost
  ) {
    this.kind = 2
    data = host
    extra = type
    offsetX = style
    offsetY = gravity
    callback = base
  }

  override fun invoke(t: Any) {
    when (kind) {
      0 -> {
        val heading = data as String?
        val actions = extra as ArrayList<ListItem>
        val block = callback as ValueCallback2<Any?, Any?>
        val activity = t as AppCompatActivity

        val content = View.inflate(activity, R.layout.diautils_check_mini, null)
        val title = content.findViewById<TextView>(R.id.title)
        title.text = heading

        val btnAdd = content.findViewById<View>(R.id.btnAdd)
        btnAdd.visibility = View.GONE

        val listView = content.findViewById<ListView>(R.id.listView)
        listView.setupGrid(R.layout.diautils_check_mini_item, 1, false)
        listView.set(actions)

        val width = dpToPx(220)
        // Popup height is 50 dp per action plus 100 dp, so three actions give 250 dp, at a fixed
        // width of 220 dp.
        val h = actions.size * 50 + 100
        val heightPx = dpToPx(h)
        val popupOptions = UiSetupCallback(listView, content, actions, block, 0)
        Widget.showAnchoredPopup(content, offsetX, offsetY, width, heightPx, popupOptions)
      }

      1 -> {
        val tag = data as JianTagGroup
        val current = extra as Ref.ObjectRef<View>
        val requestCode = callback as View
        val requestData = t as Int
        // hint is the position of the current view within the tag group, and every action below
        // works relative to it.
        val hint = tag.indexOfView(current.element)
        val maxHeight = offsetX
        val maxShow = offsetY

        // Actions 0 to 2 open the node popup at the stored offsets, each with a different handler;
        // 3 deletes the current tag; other values do nothing.
        when (requestData) {
          0 -> {
            val value = Ref.IntRef()
            // Targets the current view's slot, so the new tag lands right before it; clamped at 0.
            value.element = hint
            if (value.element <= 0) {
              value.element = 0
            }

            val requestFocus = ActionHandler(tag, value, 2)
            tag.showNodePopup(maxHeight, maxShow, null) { requestFocus(it) }
          }

          1 -> {
            val requestFocus = androidx.compose.runtime.snapshots.e(tag, hint, 5)
            tag.showNodePopup(maxHeight, maxShow, null, requestFocus)
          }

          2 -> {
            val requestFocus = androidx.camera.camera2.adapter.d(tag, requestCode, 28)
            tag.showNodePopup(maxHeight, maxShow, null) { requestFocus(it) }
          }

          3 -> {
            // Removing the last tag leaves a "[+]" entry with its own click handler, so the group
            // never ends up with no child to click.
            tag.removeViewAt(hint)
            if (tag.childCount == 0) {
              val view =
                  tag.createEditText(
                      "[+]",
                      JianViewUtils.keyColor,
                      "",
                      0,
                      true
                  )
              tag.bindClick(view, NodeTagHandler(1, Ref.ObjectRef<View?>().apply { element = view }, tag))
            }
          }
        }
      }

      else -> {
        val tag = data as NodeBuilder
        val current = extra as TaskLambda
        val callback = callback as FileHost
        // The locals data and callback shadow the fields of the same name from here on.
        val data = t as Int
        when (data) {
          0 -> {
            var source: String = ""
            // The input is prefilled with the node's source only when it is already a c_jian node;
            // the entered text always comes back as a new c_jian node.
            if (tag.nodeType == ENode.c_jian) {
              source = tag.source
            }
            DialogUtils2.showSingleLineInput(
                App.getString2(R.string.编辑), "", source, ValueCallback2<Any?, Any?> { current.invoke(NodeBuilder(ENode.c_jian, it as String)) })
          }

          1 -> {
            val view = InsertTypeCallback(offsetX, offsetY, callback, current)
            val mTitles = arrayOf(
              App.getString2(R.string.打开),
              App.getString2(R.string.对话框),)
            val list = ArrayList<String>()
            for (title in mTitles) {
              list.add(title)
            }

            // The list card opens at the stored offsets with InsertTypeCallback as its receiver.
            val setupListener = ListCardBuilder(list, 0, offsetX, offsetY, view)
            App.withActivity(setupListener)
          }

          2 -> {
            val source =
                ValueSetCallback(
                    current,
                    0,
                )
            App.withActivity(FileOrAppPicker(offsetX, offsetY, source))
          }

          3 -> {
            // Action 3 hands current a NodeBuilder built with no arguments; indexes above 3 do
            // nothing.
            current.invoke(NodeBuilder())
          }
        }
      }
    }
  }
}
