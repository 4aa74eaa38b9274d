/*
 * Implements a two-argument function whose behavior is fixed by the mode integer given at
 * construction. On each call the four captured values are cast back to the concrete types that
 * mode expects. Modes 0 and 2 treat the arguments as a Composer and change flags, then run a
 * composable: a themed sheet or four dropdown items for a script line. Mode 1 reads a picked image
 * from an Intent, copies it into the app images directory, and updates a HomeItemSql and two
 * views. Any other mode fills a container with an attribute list; every branch returns Unit.
 */
package cn.obsavan.apps.utils

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.core.view.children
import cn.wellalix.page.web.SheetContent
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView
import cn.obsavan.mbrowser.R
import cn.obsavan.apps.utils.ComposableLambdaHolder
import cn.obsavan.page.compose.ScriptLine
import cn.obsavan.toolutils.listview.ListView
import com.blankj.utilcode.util.StringUtils
import cn.nr19.jian_view.JianView
import com.blankj.utilcode.util.ColorUtils
import app.editor.KrListener
import kotlin.jvm.internal.Ref
import app.ui.ListActionHandler
import app.action2.UrlRouter
import app.settings.AppSettings
import app.studio.ItemClickListener
import java.io.File

/**
 * Captures are only cast when invoked, so captures that don't match the chosen mode fail at call
 * time with a ClassCastException rather than at construction.
 */
class DispatchLambda(
    private val firstCapture: Any?,
    private val secondCapture: Any?,
    private val thirdCapture: Any?,
    private val fourthCapture: Any?,
    private val mode: Int
) : Function2<Any?, Any?, Any> {

    /**
     * Stores onClick first, e second, onEvent third and expanded fourth, with mode 2, which is
     * exactly the order that the mode 2 branch casts them in.
     */
    constructor(
        e: ScriptLine,
        onEvent: (ScriptLine) -> Unit,
        onClick: () -> Unit,
        expanded: MutableState<Boolean>
    ) : this(onClick, e, onEvent, expanded, 2)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any {
        // Only 0, 1 and 2 are matched explicitly; every other mode value, negative ones included,
        // falls through to the attribute-list branch.
        return when (mode) {
            0 -> {
                val contextMenuIntoFold = firstCapture as () -> Unit
                val onBrowserStateChanged = secondCapture as Ref.BooleanRef
                val onCloseBrowser = thirdCapture as ComponentDialog
                val browserListener = fourthCapture as (Any?, Any?, Any?) -> Any?
                runComposable(p1 as Composer, p2 as Int) {
                    UpdateSheetTheme(
                        contextMenuIntoFold,
                        onBrowserStateChanged,
                        onCloseBrowser,
                        browserListener
                    )
                }
                Unit
            }

            1 -> {
                val editTextView = firstCapture as HomeItemSql
                val imageView = secondCapture as TextView
                val avatarView = thirdCapture as ImageView
                val hiddenIcon = fourthCapture as AppCompatActivity
                // In this mode p1 is ignored, and p2 must be the result Intent whose data URI
                // points to the picked image.
                val uri: Intent = p2 as Intent
                // A null result leaves the item and both views untouched.
                val img: File? =
                    UrlRouter.copyUriToDir(uri.data, AppData.imagesDir)
                if (img != null) {
                    // The stored value drops the directory prefix by its exact length; for
                    // example, with imagesDir "D/" and file "D/a.png" it becomes "img:a.png".
                    if (img.path.startsWith(AppData.imagesDir)) {
                        editTextView.img = "img:" + img.path.substring(AppData.imagesDir.length)
                    } else {
                        // Files outside the images directory are stored as an absolute file URI
                        // instead.
                        editTextView.img = "file://" + img.absolutePath
                    }
                    // An empty img shows the TextView placeholder and hides the ImageView;
                    // otherwise the image is loaded and the visibilities are swapped.
                    if (StringUtils.isEmpty(editTextView.img)) {
                        imageView.visibility = View.VISIBLE
                        avatarView.visibility = View.GONE
                    } else {
                        // The activity is passed as the context for loading the image into
                        // avatarView.
                        Widget.setImageView(hiddenIcon, avatarView, editTextView.img, true)
                        imageView.visibility = View.GONE
                        avatarView.visibility = View.VISIBLE
                    }
                }
                Unit
            }

            2 -> {
                val onClick = firstCapture as () -> Unit
                val e = secondCapture as ScriptLine
                val onEvent = thirdCapture as (ScriptLine) -> Unit
                val expanded = fourthCapture as MutableState<Boolean>
                // The captures are cast in the order set by the secondary constructor.
                runComposable(p1 as Composer, p2 as Int) {
                    ScriptLineMenuItems(onClick, e, onEvent, expanded)
                }
                Unit
            }

            else -> {
                val root = firstCapture as EvrAttrSetupView
                val textView = secondCapture as JianView
                val ev = thirdCapture as KrListener
                val bright = fourthCapture as EvrAttrSetupView.Listener
                // p1 is the container that is made visible and clickable, and p2 is the layout the
                // list is added into.
                val container = p1 as View
                val source = p2 as LinearLayout
                invoke3(root, textView, ev, bright, container, source)
                Unit
            }
        }
    }

    // The two arguments are the composer and change flags of a lowered composable lambda.
    @Suppress("UNCHECKED_CAST")
    private fun runComposable(composer: Composer, changed: Int, content: @Composable () -> Unit) {
        (content as (Composer, Int) -> Unit).invoke(composer, changed)
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun UpdateSheetTheme(
        contextMenuIntoFold: () -> Unit,
        onBrowserStateChanged: Ref.BooleanRef,
        onCloseBrowser: ComponentDialog,
        browserListener: (Any?, Any?, Any?) -> Any?,
    ) {
        // 1 forces dark, 2 forces light, anything else follows the system
        val dark: Boolean = when (AppSettings.nightMode) {
            1 -> true
            2 -> false
            else -> isSystemInDarkTheme()
        }
        // The light and dark schemes differ only in their base; both use DialogUtils.primaryColor
        // as primary with white text on it.
        MaterialTheme(
            colorScheme = if (dark) darkColorScheme(
                primary = DialogUtils.primaryColor,
                onPrimary = Color.White
            ) else lightColorScheme(
                primary = DialogUtils.primaryColor,
                onPrimary = Color.White
            ),
            content = SheetContent(
                contextMenuIntoFold,
                onBrowserStateChanged,
                onCloseBrowser,
                browserListener,
                1
            ) as @Composable () -> Unit
        )
    }

    @Composable
    private fun ScriptLineMenuItems(
        onClick: () -> Unit,
        e: ScriptLine,
        onEvent: (ScriptLine) -> Unit,
        expanded: MutableState<Boolean>,
    ) {
        // Each item's onClick is wrapped in remember, so the same handler is reused across
        // recompositions until its keys change.
        DropdownMenuItem(
            text = cn.obsavan.page.compose.ComposableLambdaHolderH.lambda9 as @Composable () -> Unit,
            onClick = remember(e) { { app.task.DeferredAction(e, expanded, 15)() } }
        )
        DropdownMenuItem(
            text = cn.obsavan.page.compose.ComposableLambdaHolderH.lambda10 as @Composable () -> Unit,
            onClick = remember(e) { { app.action.LambdaDispatcher(e, expanded, 21)() } }
        )
        // Keyed on both onEvent and e, because this handler captures both.
        DropdownMenuItem(
            text = cn.obsavan.page.compose.ComposableLambdaHolderH.lambda11 as @Composable () -> Unit,
            onClick = remember(onEvent, e) {
                { androidx.compose.foundation.lazy.d(onEvent, 5, e, expanded)() }
            }
        )
        DropdownMenuItem(
            text = cn.obsavan.page.compose.ComposableLambdaHolderH.lambda12 as @Composable () -> Unit,
            onClick = remember(e, onClick) {
                androidx.compose.foundation.relocation.a_2(expanded, 5, e, onClick)
            }
        )
    }

    private fun invoke3(
        it: EvrAttrSetupView,
        jv: JianView,
        krListener: KrListener,
        listener: EvrAttrSetupView.Listener,
        root: View,
        content: LinearLayout,
    ) {
        // The list is created with no attribute set and bound to the attribute item layout before
        // its adapter is configured.
        val listView: ListView = ListView(it.context, null)
        listView.bindList(R.layout.qr_ev_layout_attr_evitem)
        // nAdapter is read again and null-checked before each setting; if it is null, colors and
        // listeners are skipped, but the list is still added and filled.
        val nAdapter = listView.nAdapter
        if (nAdapter != null) {
            nAdapter.normalColor = ColorUtils.getColor(R.color.select)
        }
        val nAdapter2 = listView.nAdapter
        if (nAdapter2 != null) {
            nAdapter2.selectedColor = ColorUtils.getColor(R.color.name)
        }
        val nAdapter3 = listView.nAdapter
        if (nAdapter3 != null) {
            // Item clicks receive the setup view, the JianView, both listeners and the list
            // itself.
            nAdapter3.setOnItemClickListener(ItemClickListener(it, jv, krListener, listener, listView))
        }
        val nAdapter4 = listView.nAdapter
        if (nAdapter4 != null) {
            nAdapter4.setOnItemLongClickListener(ListActionHandler(
                listView,
                it,
                13
            ))
        }
        // The list must be in the content layout before the container is shown, so it appears with
        // it.
        content.addView(listView)
        root.visibility = View.VISIBLE
        // The click handler gets the same JianView, setup view and list that the items are built
        // from.
        root.setOnClickListener(ClickHandler(jv, 9, it, listView))
        // Only direct children of jv that are themselves JianView become list items, in child
        // order; other children are skipped, and the cast throws if jv is not a ViewGroup.
        val iter2 = (jv as android.view.ViewGroup).children.iterator()
        while (iter2.hasNext()) {
            val element = iter2.next()
            if (element is JianView) {
                listView.addItem(EvrAttrSetupView.buildViewInfo(element))
            }
        }
    }
}
