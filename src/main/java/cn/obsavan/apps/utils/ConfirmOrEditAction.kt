/*
 * A callback whose constructor slots mean different things for each kind. Kind 0 reads them as
 * dialog title, message, positive and negative button texts and a choice listener, and takes
 * invoke's argument as the activity that shows an AlertDialog. Any other kind reads them as a home
 * item, its views and an activity, and takes invoke's argument as the chosen edit action. That
 * action opens a colour dialog, a text input, the image picker or a network-file input. Actions 0
 * and 1 both parse a home item img that starts with t: into a label part and a colour part around
 * #.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import app.files.CommonUtils.randomColor
import functions.ValueCallback2
import kotlin.jvm.internal.Ref
import com.blankj.utilcode.util.ColorUtils

class ConfirmOrEditAction(
    dataSource: Any?,
    textView: Any?,
    cardView: Any?,
    imageView: Any?,
    callback: Any?,
    val kind: Int
) : ValueCallback2<Any, Unit> {
  /**
   * The slots are untyped and cast per kind in invoke, so a value of the wrong type for the kind
   * fails there with ClassCastException.
   */
  val dataSource: Any? = dataSource
  val textView: Any? = textView
  val cardView: Any? = cardView
  val imageView: Any? = imageView
  val callback: Any? = callback
  override fun invoke(t: Any) {
    when (kind) {
      0 -> {
        val title = dataSource as String?
        val message = textView as String?
        val positiveText = cardView as String?
        val negativeText = imageView as String?
        val dialogListener = callback as (Any?) -> Any?
        val activity = t as AppCompatActivity
        val builder = AlertDialog.Builder(activity)
        // A null title leaves the dialog without a title line.
        if (title != null) {
          builder.setTitle(title)
        }
        builder.setMessage(message)
        // The listener gets 0 for the positive button and 1 for the negative.
        builder.setPositiveButton(positiveText, DialogClickListener(dialogListener, 0))
        // The negative button is added only when its text is non-null.
        if (negativeText != null) {
          builder.setNegativeButton(negativeText, DialogClickListener(dialogListener, 1))
        }
        builder.show()
      }

      else -> {
        // Edit menu of a home item: 0 text icon, 1 background color, 2 local image, 3 network image
        val homeItem = dataSource as HomeItemSql
        val url = textView as TextView
        val img = cardView as CardView
        val txt = imageView as ImageView
        val activity = callback as AppCompatActivity
        val type = t as Int
        when (type) {
          1 -> {
            // These Ref.ObjectRef boxes are handed to the listener, which can read and replace the
            // values after invoke returns.
            val bgUrl = Ref.ObjectRef<String?>()
            bgUrl.element = ""
            var sub = ""
            // Only an img with the t: prefix is parsed; the text after the prefix is split around
            // #, and any other img leaves both parts empty.
            if (homeItem.img.startsWith("t:")) {
              sub = homeItem.img.substring(2)
              bgUrl.element = StringUtils.substringBefore(sub, "#") ?: ""
              sub = StringUtils.substringAfter(sub, "#") ?: ""
            }

            var bgColor = 0
            if (sub.isNotEmpty()) {
              // A non-empty colour part gets # prepended because Color.parseColor needs the
              // #RRGGBB or #AARRGGBB form. For example, ff0000 becomes #ff0000. With no colour
              // part, bgColor stays 0.
              sub = "#" + sub
            }

            if (sub.isNotEmpty()) {
              bgColor = Color.parseColor(sub)
            }

            val listener =
                ExtendListContent(
                    img,
                    bgUrl,
                    homeItem,
                    url,
                    txt,
                    1,
                )
            App.withActivity(androidx.compose.foundation.lazy.grid.b_2(bgColor, listener, 2))
          }

          0 -> {
            val label = Ref.ObjectRef<String?>()
            label.element = ""
            var color = 0
            val colorText = Ref.ObjectRef<String?>()
            colorText.element = ""
            if (homeItem.img.startsWith("t:")) {
              colorText.element = homeItem.img.substring(2)
              label.element = StringUtils.substringBefore(colorText.element, "#") ?: ""
              colorText.element = StringUtils.substringAfter(colorText.element!!, "#") ?: ""
            }

            if (label.element!!.isEmpty()) {
              label.element = StringUtils.prefixOfLength(1, label.element!!) ?: "T"
            }

            if (colorText.element!!.isEmpty()) {
              colorText.element = randomColor()
            } else {
              colorText.element = androidx.compose.runtime.d.a(colorText.element, "#")
            }

            if (colorText.element!!.isNotEmpty()) {
              // The int colour computed here goes to TextIconCallback together with the label and
              // colour-text boxes, so the input callback works on the same values.
              color = ColorUtils.string2Int(colorText.element!!)
            }

            val listener = TextIconCallback(label, url, img, txt, homeItem, colorText, color)
            DialogUtils2.showSingleLineInput(
                App.getString2(R.string.显示文本),
                "",
                label.element!!,
                listener,
            )
          }

          2 -> {
            val setupListener = DispatchLambda(homeItem, url, txt, activity, 1)
            // ACTION_PICK on MediaStore external images asks the user to choose an image; the
            // result code and data go to DispatchLambda kind 1 with the item, its views and the
            // activity.
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            val launcher: ActivityResultLauncher<Intent>? =
                App.registerResultCallback { code, data -> setupListener.invoke(code, data) }
            // registerResultCallback may return null, and in that case no picker is launched.
            launcher?.launch(intent)
          }

          3 -> {
            // Action 3 asks for the network file in a single-line input, and WidgetBindFunction
            // kind 0 receives the result with the item, its views and the activity.
            val listener = WidgetBindFunction(homeItem, url, txt, activity, 0)
            DialogUtils2.showSingleLineInput(
                App.getString2(R.string.网络文件),
                "",
                homeItem.img,
                listener,
            )
          }
        }
      }
    }
  }
}
