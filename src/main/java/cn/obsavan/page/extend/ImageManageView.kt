/*
 * Shows a list of image entries, each with a checkbox, in either a one-column list or a
 * three-column grid. setTmpSign turns a JSON list into ListItems (name and image address) and
 * appends them to the shared list. applyStyle then builds an adapter over that list. When a row is
 * first bound, the adapter loads the image once to work out its caption. It stores that caption on
 * the item, so later binds only load a thumbnail.
 */
package cn.obsavan.page.extend

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.action2.UrlRouter
import app.browser.DispatchClickListener
import app.browser.ViewClickListener
import app.files.CommonUtils
import app.files.FileUtils2
import cn.obsavan.page.local.LocalVueFrame
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.AppData
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.utils.LambdaDispatcher
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import functions.BiFunction
import listview.CheckableItem

@SuppressLint("NotifyDataSetChanged", "SetTextI18n")
class ImageManageView(context: Context) : LocalVueFrame(context, null) {
  @JvmField
  var style: Int = 0
  lateinit var recycler: RecyclerView
  lateinit var bottomBar: View
  @JvmField
  var batchX = false
  /**
   * Left-hand count in the select-all label built by updateSelectAllText.
   */
  @JvmField
  var selectSize = 0
  /**
   * Every adapter that applyStyle builds gets this same instance, so switching style keeps the
   * items and their isSelected flags.
   */
  @JvmField
  val list = ArrayList<ListItem>()
  var adapter: ImageAdapter? = null
  lateinit var selectAll: CheckBox

  init {
    View.inflate(context, R.layout.fv_tupianguanli, this)
    // recycler must be assigned before applyStyle(0), which sets its layout manager and adapter.
    recycler = findViewById(R.id.listView); bottomBar = findViewById(R.id.batchManagerDIV)
    applyStyle(0)
    findViewById<View>(R.id.btnMode).setOnClickListener(ViewClickListener(this, 6))
    findViewById<View>(R.id.btnDownload).setOnClickListener(DispatchClickListener(this, 13))
    selectAll = findViewById(R.id.checkSelectAll)
    selectAll.setOnCheckedChangeListener(SelectAllListener(this))
  }

  // style 0 shows a single-column list, any other style a three-column grid
  fun applyStyle(s: Int) {
    // Row height is 100 dp converted to pixels in list mode, or a third of AppData.statusBarHeight
    // in grid mode. A height of 0 leaves each row's layout height untouched.
    style = s; if (s==0) { adapter = ImageAdapter(R.layout.o_it_sel_danlie, list); recycler.layoutManager = IGridLayoutManager(context, 1); adapter?.itemHeight = CommonUtils.dpToPx(100) } else { adapter = ImageAdapter(R.layout.o_it_sel_duolie, list); recycler.layoutManager = IGridLayoutManager(context, 3); adapter?.itemHeight = AppData.statusBarHeight/3 }
    // Each call attaches a new adapter, so the check and click listeners are registered again on
    // it.
    recycler.adapter = adapter; adapter!!.onCheckedChange = BiFunction { checked, position -> LambdaDispatcher(this, 5).invoke(checked, position) }; adapter?.setOnItemClickListener(BookmarkAdapterListener(this, 4))
  }
  inner class ImageAdapter(layoutId: Int, list1: ArrayList<ListItem>) : CheckableItem(layoutId, list1) {
    var itemHeight = 0
    /**
     * Style 0 shows the image address as the title, and grid mode shows the name. The old listener
     * is removed before isChecked is set, so a recycled checkbox does not report a change for the
     * item it held before.
     */
    override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) { if (item==null||holder==null) return; if (style==0) setViewText(holder.getView(R.id.name), item.img) else setViewText(holder.getView(R.id.name), item.name); setViewText(holder.getView(R.id.msg), item.msg); if (itemHeight!=0) holder.itemView?.layoutParams?.height=itemHeight; if (holder.getView<View>(R.id.check)!=null) (holder.getView<View>(R.id.check) as CheckBox).also { it.setOnCheckedChangeListener(null); it.isChecked=item.isSelected; it.setOnCheckedChangeListener(ItemCheckListener(item, this@ImageAdapter, holder)) }
      val img = holder.getView(R.id.img) as ImageView
      // Records which item this view now shows. The Glide callback compares against it and drops
      // results that arrive after the view was recycled.
      img.setTag(R.id.img, item)
      // An empty msg means the image has not been measured yet. A 200×100 bitmap gives its decoded
      // byteCount formatted, followed by "\n\n200*100". msg is saved on the item even if the view
      // has moved on, so the next bind takes the thumbnail branch. A bitmap taller than itemHeight
      // is loaded again, scaled to an itemHeight square.
      if (item.msg.isEmpty()) Glide.with(context).asBitmap().diskCacheStrategy(DiskCacheStrategy.DATA).load(item.img).into(object : CustomTarget<Bitmap>() { override fun onLoadCleared(placeholder: Drawable?) {}; override fun onResourceReady(r: Bitmap, t: Transition<in Bitmap>?) { item.msg = FileUtils2.formatSize(r.byteCount.toLong()); item.msg = "${item.msg}\n\n${r.width}*${r.height}"; if (img.getTag(R.id.img) !== item) return; this@ImageAdapter.setViewText(holder.getView(R.id.msg), item.msg); if (r.height>itemHeight) Glide.with(context).load(item.img).diskCacheStrategy(DiskCacheStrategy.DATA).override(itemHeight, itemHeight).into(img) else img.setImageBitmap(r) } })
      else Glide.with(context).load(item.img).diskCacheStrategy(DiskCacheStrategy.DATA).override(itemHeight, itemHeight).into(img)
    }
  }
  /**
   * For example, 3 selected of 10 items reads "全选 （3 / 10）".
   */
  fun updateSelectAllText() { selectAll.text = "全选 （$selectSize / ${list.size}）" }
  /**
   * Parsed entries are appended to what the list already holds. If parsing throws, the error is
   * printed and nothing is added.
   */
  fun setTmpSign(sign: String) { try { val items: List<OItem> = GsonUtils.fromJson(UrlRouter.resolveTempText(sign), GsonUtils.getListType(OItem::class.java)); items.forEach { q -> list += ListItem().apply { name = q.a; img = q.v } }; adapter?.notifyDataSetChanged() } catch (e: Exception) { e.printStackTrace() } }
}
