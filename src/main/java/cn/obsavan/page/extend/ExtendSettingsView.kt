package cn.obsavan.page.extend

import android.content.Context
import android.util.AttributeSet

/**
 * The extension settings page. Its opener sets the name and the settings list (an EdListView)
 * as its view.
 */
class ExtendSettingsView(context: Context, attrs: AttributeSet?) : HeadDialogView(context, attrs)
