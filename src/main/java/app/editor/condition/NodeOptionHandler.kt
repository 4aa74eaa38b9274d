/*
 * Handles a choice index from an option list in one of two modes, fixed by which constructor was
 * used. Mode 0 sets an InNode's path from the list or to a fixed label and shows it in a TextView,
 * or opens a text input. Mode 1 maps the picked name to a file picker, gallery, network address
 * input, text-icon editor or BASE64 input, and each of these reports back through the stored
 * callback. The primary constructor keeps its arguments in generic slots whose meaning depends on
 * mode.
 */
package app.editor.condition

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.action2.ActivityResultHandler
import app.action2.ResultDispatcher
import app.files.CommonUtils
import app.ui.MultiActionLambda
import cn.wellalix.page.web.ItemTextListener
import cn.wellalix.page.web.WrappedCallbackFunction
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogLauncherCallback
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendItemClickListener
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.SetInPathFromFile
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.Node
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.editor.FileHost
import com.blankj.utilcode.util.ColorUtils
import functions.ValueCallback2
import kotlin.jvm.internal.Ref

/**
 * node, list, view and host are untyped slots. In mode 1, node holds the choices list, list holds
 * the FileHost, view holds the path and host holds the callback.
 */
class NodeOptionHandler(
    private val mode: Int,
    private var x: Float,
    private var y: Float,
    private var node: Any?,
    private var list: Any?,
    private var view: Any?,
    private var host: Any?,
) : ValueCallback2<Any?, Unit> {
    /**
     * Selects mode 0; the slots receive their arguments in the order their names suggest.
     */
    constructor(
        node: Node?,
        list: MutableList<String>,
        view: TextView,
        host: JianNodeDataView?,
        x: Float,
        y: Float,
    ) : this(0, x, y, node, list, view, host)

    /**
     * Selects mode 1; the argument order here differs from the names of the slots it fills.
     */
    constructor(
        list: ArrayList<String>,
        fileHost: FileHost,
        x: Float,
        y: Float,
        path: String,
        callback: ValueCallback2<Any?, Any?>,
    ) : this(1, x, y, list, fileHost, path, callback)

    override fun invoke(any: Any?) {
        when (mode) {
            0 -> {
                val node = this.node as Node
                val list = this.list as List<String>
                val view = this.view as TextView
                val host = this.host as JianNodeDataView
                when (any as Int) {
                    // Indexes 0 and 1 take the path from the list, so the list needs at least two
                    // entries for index 1; the node must be an InNode or the cast throws.
                    0, 1 -> {
                        (node as InNode).path = list.get(any)
                        view.text = node.path
                    }

                    // Indexes 2 and 3 set the same fixed label as both the shown text and the node
                    // path.
                    2 -> {
                        view.text = "线性面板"
                        (node as InNode).path = "线性面板"
                    }

                    3 -> {
                        view.text = "插件"
                        (node as InNode).path = "插件"
                    }

                    4 -> {
                        // Index 4 asks for text at the stored screen position and lets
                        // SetInPathFromFile update the view and node; jianCtx must be non-null.
                        // Any other index does nothing.
                        host.jianCtx!!.showTextInput(x, y, "jian", false, SetInPathFromFile(view, node))
                    }
                }
            }

            else -> {
                val choices = this.node as ArrayList<String>
                val fileHost = this.list as FileHost
                val path = this.view as String
                val callback = this.host as ValueCallback2<Any?, Any?>
                // The picked name is compared with the app's string resources, so the choices list
                // must hold exactly those strings.
                val name = choices[any as Int]
                if (name == App.getString2(R.string.选择文件)) {
                    // The picked path is made relative by ActionHandler mode 5 before it reaches
                    // the callback.
                    fileHost.pickPath(
                        x, y, { ActionHandler(callback, fileHost, 5)(it) }
                    )
                } else if (name == App.getString2(R.string.应用图库)) {
                    App.withActivity { DialogLauncherCallback(
                            x,
                            y,
                            1,
                            ActivityResultHandler(callback, 4)
                        )(this) }
                } else if (name == App.getString2(R.string.网络文件)) {
                    // The network file input is prefilled with the current path, and its result
                    // goes to the callback through ResultDispatcher mode 4.
                    DialogUtils2.showSingleLineInput(
                        App.getString2(R.string.网络文件),
                        App.getString2(R.string.地址),
                        path, ResultDispatcher(callback, 4)
                    )
                } else if (name == App.getString2(R.string.文字图标)) {
                    // Shadows the read-only path slot so the value can be rewritten below.
                    var path = path

                    // Without a six digit color after '#', the first character gets a random color
                    val colorSuffix = path.substringAfterLast("#") ?: ""
                    // When the text after the last '#' is not six characters long, everything
                    // after the first character is replaced by a random color, so a longer label
                    // is cut to one character; an empty path is left unchanged.
                    if (colorSuffix.length != 6 && path.length > 0) {
                        val firstChar = path.substring(0, 1)
                        val randomColor = CommonUtils.randomColor()
                        path = "$firstChar$randomColor"
                    }

                    val confirmCallback = WrappedCallbackFunction(callback, 4)
                    val prefix = "t:"
                    // A leading "t:" is dropped before the path is split into a label and a color
                    // part.
                    if (path.startsWith(prefix)) {
                        path = path.substring(2)
                    }

                    val label = path.substringBefore("#") ?: ""
                    val colorPart = path.substringAfter("#") ?: ""

                    // colorText stays empty when there is no color part, so parseColor below
                    // throws, the exception is caught, and the color stays 0.
                    var colorText = ""
                    if (colorPart.length > 0) {
                        colorText = "#$colorPart"
                    }

                    // Kept in an IntRef because the same holder is handed to
                    // ExtendItemClickListener, which can change the color later.
                    val colorRef: Ref.IntRef = Ref.IntRef()

                    try {
                        colorRef.element = Color.parseColor(colorText)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val app = App
                    val dialogView: View = View.inflate(
                        app.getContext(),
                        R.layout.widget_textimg_editer,
                        null
                    )
                    val listView = dialogView.findViewById<View>(R.id.listView) as EdListView
                    val preview = dialogView.findViewById<View>(R.id.ttImg) as TextView
                    val background = dialogView.findViewById<View>(R.id.textimgBack) as CardView
                    if (label.length > 0) {
                        preview.text = label
                    }

                    // A value of 0 means no color was parsed, and a parsed fully transparent black
                    // is treated the same way. Otherwise the card takes the color and the text
                    // switches between two colors depending on the color's lightness.
                    if (colorRef.element != 0) {
                        background.setCardBackgroundColor(colorRef.element)
                        val isLight = ColorUtils.isLightColor(colorRef.element)
                        if (isLight) {
                            preview.setTextColor(app.getColor(R.color.hei))
                        } else {
                            preview.setTextColor(app.getColor(R.color.bai))
                        }
                    }

                    // Two editable rows, with type codes 12 and 0, start from the label and the
                    // color text.
                    listView.add(EdListItem(12, app.getString2(R.string.文本), label))
                    listView.add(
                        EdListItem(
                            0,
                            app.getString2(R.string.颜色),
                            colorText
                        )
                    )

                    val itemAdapter = listView.nAdapter
                    // nAdapter is read as nullable; when it is null, neither the click listener
                    // nor the text callback is attached.
                    itemAdapter?.setOnItemClickListener(ExtendItemClickListener(colorRef, listView, background, preview, 0))

                    val textAdapter = listView.nAdapter
                    textAdapter?.textCallback = ItemTextListener(listView, preview, 3)

                    // The dialog action is built from the view, the list and the wrapped confirm
                    // callback; MultiActionLambda then shows the view on the current activity.
                    val dialogAction = androidx.compose.foundation.text.input.internal.selection.d(
                        dialogView, 1, confirmCallback, listView
                    )
                    app.withActivity { MultiActionLambda(dialogView, dialogAction, 14)(this) }
                } else if (name == "BASE64") {
                    DialogUtils2.showSingleLineInput(
                        "BASE64",
                        "BASE64", path,
                        androidx.compose.runtime.snapshots.c_2(callback, 1)
                    )
                } else {
                    // Any name not matched above sends an empty string to the callback.
                    callback.invoke("")
                }
            }
        }
    }
}
