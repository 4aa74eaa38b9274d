/*
 * Builds the home-page customization panel as a vertical stack of sections. Each section is a
 * LinearLayout container that a setup method clears and refills from an EON settings object.
 * Controls write their changes through listener objects that receive this view. updateData merges
 * a changed section into data and reports it through onUpDataListener. The setup methods can be
 * called again whenever their settings change.
 */
package cn.obsavan.page.home

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.browser.ViewClickListener
import app.files.CommonUtils
import app.home.setup.CheckedSaveListener
import app.home.setup.HeightCallback
import app.home.setup.IconPickerCallback
import app.home.setup.ShapeCallback
import app.home.setup.TextStyleCallback
import app.ui.setup.SetupListView
import functions.ValueCallback2
import cn.wellalix.page.web.ActionHandler
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ActionClickListener
import cn.obsavan.apps.utils.ClickHandler
import cn.obsavan.apps.utils.ListCardBuilder
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.EON
import cn.obsavan.toolutils.utils.DisplayUtils
import com.blankj.utilcode.util.ColorUtils

/**
 * 首页定制设置
 */
@SuppressLint("SetTextI18n")
class HomeLayoutSetupView(context: Context, attrs: AttributeSet?) : SetupListView(context, attrs) {

    /**
     * Holds the whole settings object; while it is null, updateData changes nothing in it.
     */
    @JvmField
    var data: EON? = null

    var onUpDataListener: ((EON, String) -> Unit)? = null
    /**
     * A null value removes the key and any other value replaces it. The listener then gets data,
     * or a new empty EON when data is null, together with the changed key.
     */
    fun updateData(name: String, value: EON?) {
        if (value == null) {
            data?.remove(name)
        } else {
            data?.put(name, value)
        }
        onUpDataListener?.invoke(data ?: EON(), name)
    }

    /**
     * Section containers, added to root by init in this order between dividers.
     */
    val set_back = LinearLayout(context, attrs)
    val set_logo = LinearLayout(context, attrs)
    val set_search = LinearLayout(context, attrs)
    val set_bookmark = LinearLayout(context, attrs)
    val set_scan = LinearLayout(context, attrs)

    companion object{
        const val MODE_IMAGE = 0
        // Shows a card menu of four icon sources at x, y. IconPickerCallback gets def and the
        // coordinates, and whatever it reports is cast to String for callback.
        @JvmStatic
        fun showIconPicker(x: Float, y: Float, def: String, callback: (String) -> Unit) {
            val l = IconPickerCallback(x,y,def, ValueCallback2<Any?, Any?> { callback(it as String) })

            val options = arrayOf("默认图标", "系统图标", "外部文件", "网络图标")
            // 转换为集合
            val optionsList: List<String> = options.toList()
            val menuPopup = ListCardBuilder(ArrayList(optionsList.map { ListItem(it) }), 0, x, y, l)

            App.withActivity { menuPopup.invoke(this) }
        }
    }

    init {
        addLabel(root, "首页定制").setPadding(0, CommonUtils.dpToPx(20), 0, CommonUtils.dpToPx(10))

        addDivider()
        set_back.orientation = LinearLayout.VERTICAL
        root.addView(set_back, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        addDivider()
        set_logo.orientation = LinearLayout.VERTICAL
        root.addView(set_logo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        addDivider()
        set_search.orientation = LinearLayout.VERTICAL
        // These last three containers get default layout params, while the back and logo
        // containers get full width and wrapped height.
        root.addView(set_search)

        addDivider()
        set_bookmark.orientation = LinearLayout.VERTICAL
        root.addView(set_bookmark)

        addDivider()
        set_scan.orientation = LinearLayout.VERTICAL
        root.addView(set_scan)

        addDivider()

        // 底部功能按钮
        addLabel(root, "恢复默认配置").apply {
            setPadding(0, CommonUtils.dpToPx(20), 0, CommonUtils.dpToPx(20))
            setOnClickListener(ViewClickListener(this@HomeLayoutSetupView, 9))
        }
    }

    /**
     * Rebuilds the scan section as a two-choice tag row highlighted by the stored 图标 value,
     * default 0. Only when that value is 0 does it add a 路径 row.
     */
    fun setupScanSettings(scan: EON) {
        val scanLayout = set_scan
        scanLayout.removeAllViews()

        addHeader(scanLayout, "扫码按钮")

        // 图标

        val types = arrayOf("图标", "无")
        val s = addTagRow(scanLayout, androidx.compose.foundation.lazy.layout.c_2(scan, this, 5), *types)
        highlightTag(s,scan.int_("图标",0))

        if(scan.int_("图标",0) != 0){
            return
        }
        val path = addClickItem(scanLayout, "路径", scan.str("路径", "默认"))
        val pathValue = path.findViewById<TextView>(R.id.value)
        path.setOnClickListener(ActionClickListener(this,6, pathValue!!,scan))
    }

    /**
     * Rebuilds the LOGO section for the mode stored under LOGO, default 0. Mode 0 shows the icon
     * path and size sliders, mode 1 shows font size and style switches, and any other mode is
     * rewritten to 2.
     */
    fun setupLogoSettings(logo: EON) {
        val logoLayout = set_logo
        logoLayout.removeAllViews()

        addHeader(logoLayout, "LOGO")
        val modeLabels = arrayOf("图片", "文字", "无")
        val s = addTagRow(logoLayout, ActionHandler(logo,this,5), *modeLabels)
        highlightTag(s, logo.int_("LOGO",0))

        val mode = logo.int_("LOGO",0)
        when(mode){
            MODE_IMAGE ->{
                // Storing 0 makes a missing LOGO key present before the controls edit logo.
                logo.put("LOGO",0)
                // 图标选择
                val iconPathItem = addClickItem(logoLayout,"图标", logo.str("路径", "img:logo"))
                val vtv = iconPathItem.findViewById<TextView>(R.id.value)
                iconPathItem.setOnClickListener(ClickHandler(this, 4,vtv!!, logo))
                // 尺寸调整
                val savedWidth = logo.int_("宽度",168)
                val savedHeight = logo.int_("高度",68)
                // Width runs from 10 to 310 dp in steps of 10 with default 168; height runs from
                // 10 to 200 dp with default 68.
                addSeekItem(logoLayout, "宽度", 10, 310, 10,savedWidth, "dp", ShapeCallback(logo,this,1))
                addSeekItem(logoLayout, "高度", 10, 200, 10,savedHeight, "dp", HeightCallback(logo,this,1))
            }
            // Font size runs from 10 to 100 dp in steps of 2 with default 10.
            1 ->{
                // 字体大小调整
                addSeekItem(logoLayout, "字体大小", 10, 100, 2,logo.int_("字体大小",10), "dp", TextStyleCallback(logo,this,2))
                // 样式选择
                val styleOptions = arrayOf("粗体", "斜体")
                // Each switch is keyed by its own label, so the stored booleans are 粗体 and 斜体,
                // both default false.
                styleOptions.forEach { option ->
                    val checked = logo.boolean_(option,false)
                    Switch(context).apply {
                        text = option
                        // isChecked is set before the change listener is attached, so restoring
                        // the stored state does not trigger CheckedSaveListener.
                        isChecked = checked
                        setPadding(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0)
                        textSize = 14f
                        setTextColor(ColorUtils.getColor(R.color.name))

                        logoLayout.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))
                        // 保存状态
                        setOnCheckedChangeListener(CheckedSaveListener(logo,option,this@HomeLayoutSetupView))
                    }
                }
            }
            else ->{
                // Only this branch calls updateData itself. For example, a stored 7 is saved as 2
                // and reported under the key LOGO.
                logo.put("LOGO",2)
                updateData("LOGO",logo)
            }
        }
    }


}
