/*
 * A page that lists images in one column or three and lets the user check entries and save the
 * checked ones. setTmpSign fills the shared list from JSON, and applyStyle builds a new adapter
 * over that same list for the chosen column count. convert binds each row: for entries whose msg
 * is still empty, it loads the bitmap once and writes its byte size and dimensions into msg. The
 * adapter's check callback keeps selectSize and the select-all box in step. downloadSelected walks
 * the list and hands each selected entry to DownloadUtils.saveToAlbum through
 * App.runOnNormalThread.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.AppData
import cn.obsavan.apps.item.OItem
import app.action2.UrlRouter
import cn.obsavan.extend.studio.mk._theme.nav.AddButtonClickListener
import cn.obsavan.mbrowser.R
import listview.CheckableItem
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.obsavan.utils.download.DownloadUtils
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.load.engine.j_2
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import cn.obsavan.toolutils.utils.DisplayUtils
import app.files.FileUtils2

@SuppressLint("NotifyDataSetChanged", "SetTextI18n")
class FvImages(context: Context): LocalVueFrame(context, null) {

    init {
        // Init blocks and property initializers run in declaration order, so the layout is
        // inflated before the second init block looks up its views.
        inflate(context,R.layout.fv_tupianguanli,this)
    }
    lateinit var recycler: RecyclerView
    var adapter:ImageAdapter?=null
    lateinit var bottomBar:View
    lateinit var selectAll:CheckBox
    /**
     * STYLE_SINGLE gives a single column; any other value selects the three-column layout.
     */
    var style = STYLE_SINGLE

    private var batchMode = false
    /**
     * This is the count of checked entries, and comparing it with list.size decides whether the
     * select-all box should be checked.
     */
    var selectSize = 0
    val list = ArrayList<ListItem>()
    init {

        recycler = findViewById(R.id.listView)
        bottomBar = findViewById(R.id.batchManagerDIV)

        // list and recycler are already set at this point, which applyStyle needs; selectAll is
        // assigned later and is only read once a check changes.
        applyStyle(style)

        findViewById<ImageView>(R.id.btnMode).setOnClickListener(ModeToggleListener(this,0))

        findViewById<View>(R.id.btnDownload).setOnClickListener(AddButtonClickListener(this, 3))

        selectAll = findViewById(R.id.checkSelectAll)
        selectAll.setOnCheckedChangeListener(SelectAllListener(this))

    }

    fun setBatchX(batchX: Boolean) {
        batchMode = batchX
    }

    /**
     * A fresh adapter is built on each call but shares the same list, so selection flags and
     * loaded msg text carry over when the style is switched.
     */
    fun applyStyle(style: Int) {
        this.style = style

        if(style == STYLE_SINGLE){
            adapter = ImageAdapter(R.layout.o_it_sel_danlie, list)
            recycler.layoutManager = IGridLayoutManager(1)
            // Rows are 100 dp tall in single-column mode, while the three-column mode uses a third
            // of AppData.statusBarHeight.
            adapter?.itemHeight = DisplayUtils.dpToPx(100)
        }else{
            adapter = ImageAdapter(R.layout.o_it_sel_duolie, list)
            recycler.layoutManager = IGridLayoutManager(3)
            adapter?.itemHeight = AppData.statusBarHeight / 3
        }
        adapter!!.o(recycler)
        // p is the new checked state and i is the entry index. For example, with 3 entries and 2
        // checked, checking the third makes selectSize 3, which equals list.size, so select-all
        // becomes checked. isChecked is only written when it differs from the target value.
        adapter!!.onCheckChange = { p,i ->
            if(!batchMode) {
                list[i].isSelected = p
                if (p) selectSize++ else selectSize--
                updateSelectAllText()
                if(selectAll.isChecked != (selectSize == list.size)) selectAll.isChecked = selectSize == list.size
            }
        }

        adapter?.i = androidx.compose.ui.graphics.colorspace.q_2(this, 4)
    }

    fun updateSelectAllText(){
        // With 2 of 5 entries checked, the count reads "（2 / 5）".
        selectAll.text = "全选 （${selectSize} / ${list.size}）"
    }

    inner class ImageAdapter(layoutId: Int, data: ArrayList<ListItem>):
        CheckableItem(
            layoutId,
            data
        ){

        /**
         * A value of 0 leaves each row at its inflated height; otherwise it sets the row height
         * and is also passed as the size for image loads.
         */
        var itemHeight = 0

        override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
            if(item == null) return

            // Single-column rows show the image address in the name field, and multi-column rows
            // show the entry name.
            if(style == STYLE_SINGLE){
                setText(holder!!.getView(R.id.name), item.img)
            }else {
                setText(holder!!.getView(R.id.name), item.name)
            }

            setText(holder.getView(R.id.msg), item.msg)

            if(itemHeight != 0){
                holder.itemView.layoutParams?.height = itemHeight
            }

            if(holder.getView(R.id.check) != null){
                val checkBox = holder.getView(R.id.check) as CheckBox
                checkBox.isChecked = item.isSelected
                checkBox.setOnCheckedChangeListener(ItemCheckedListener(item, this, holder))
            }

            val imageView = holder.getView(R.id.img) as ImageView
            // The msg view is tagged with its entry so the asynchronous result can tell whether
            // the holder has since been rebound to another entry.
            holder.getView(R.id.msg)?.tag = item
            // An empty msg means the size is not yet known. After it is filled once, later binds
            // of the same entry take the else branch.
            if(item.msg.isEmpty()) {
                // load as bitmap first to read its size and dimensions
                val  requestOptions = a0.a_2.t(s).h().F(j_2.c)
                requestOptions.Q = item.img
                requestOptions.T = true
                requestOptions.C(object : CustomTarget<Bitmap>(){
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val bitmap = resource
                        // msg becomes the formatted byte count, a blank line, then width*height,
                        // such as 1080*1920. It is stored on the entry even if the row was
                        // recycled.
                        item.msg = FileUtils2.formatSize(bitmap.byteCount.toLong())
                        item.msg = item.msg + "\n\n" + bitmap.width + "*" + bitmap.height
                        val iv = holder.getView(R.id.msg)
                        // The identity check drops results for a holder that now shows a different
                        // entry, so the wrong row is not updated.
                        if(iv?.tag !== item) return
                        setText(iv, item.msg)

                        // A bitmap no taller than itemHeight is shown as loaded. A taller one is
                        // requested again by address, with itemHeight passed for both dimensions.
                        if(bitmap.height <= itemHeight){
                            imageView.setImageBitmap(bitmap)
                        }else {
                            a0.a_2.t(s).j(item.img).F(j_2.c)
                                .I(itemHeight,itemHeight)
                                .B(imageView)
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                })
            }else {
                a0.a_2.t(s).j(item.img).F(j_2.c)
                    .I(itemHeight,itemHeight)
                    .B(imageView)
            }
        }

    }

    /**
     * Entries from the JSON array are appended, and the list is not cleared: field a becomes the
     * name and v becomes the image address. A parse failure, or a null result that trips the !!,
     * is printed, and any entries already added stay in the list.
     */
    fun setTmpSign(tmpSign:String){
        try {
            val data = GsonUtils.fromJson<List<OItem>>(UrlRouter.resolveTempText(tmpSign),GsonUtils.getListType(OItem::class.java))!!
            for(da in data){
                val it = ListItem()
                it.name = da.a
                it.img = da.v
                list.add(it)
            }
            adapter?.notifyDataSetChanged()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    companion object {
        const val STYLE_SINGLE = 0

        @JvmStatic
        fun downloadSelected(vt: FvImages) {
            for(item in vt.list){
                if(item.isSelected){
                    App.runOnNormalThread {
                        DownloadUtils.saveToAlbum(item.img,item.name)
                    }
                }
            }
        }
    }
}
