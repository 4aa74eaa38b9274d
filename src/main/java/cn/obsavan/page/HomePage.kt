/*
 * Builds the home screen: a logo, a search card, a scan button, an optional background image and a
 * five-column grid of shortcut items. The shortcut items are stored as HomeItemSql rows through
 * LitePal. upData reads the rows on a secondary thread, drops items whose bookmark or extension is
 * hidden, and swaps the result into nList under lock on the UI thread. Style comes from an EON
 * file at confPath; onReload parses it and hands each section to upBack, upSearchFrame, upLogo,
 * upItem or upScanBtn, and those re-post themselves to the UI thread when needed. Edit mode
 * appends a placeholder item with position -1 that works as the add button, and it enables
 * dragging, deleting and the style drawer. TouchLayout wraps the page and turns vertical swipes
 * outside edit mode into fades and a configured script.
 */
package cn.obsavan.page

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.BookmarkUtils
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendDialogAction
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.Widget
import cn.obsavan.ativitity.ScanActivity
import cn.obsavan.extend.JianRunLei
import cn.obsavan.mbrowser.R
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.nr19.jian.`object`.EON
import com.blankj.utilcode.util.FileIOUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.card.MaterialCardView
import app.home.setup.HomeItemAdapter
import app.action2.UrlRouter
import org.litepal.LitePal
import app.renroto.JianEval
import app.renroto.ScriptLogger
import app.settings.AppSettings
import app.settings.SetupPrefs
import app.files.CommonUtils
import app.files.ViewHelper
import java.io.File
import java.util.Collections
import java.util.Objects
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.abs
import com.blankj.utilcode.util.ColorUtils

@SuppressLint("NonConstantResourceId")
class HomePage: Page() {
    /**
     * Made long-clickable in onCreateView so that a long press on the empty home area can reach
     * the long-click handler.
     */
    @BindView(R.id.homeRelative)
    lateinit var homeRelative: View

    @BindView(R.id.logoImg)
    lateinit var logoImg: ImageView

    @BindView(R.id.logoText)
    lateinit var logoText: TextView

    @BindView(R.id.listView)
    lateinit var listView: RecyclerView

    /**
     * Besides showing the background, onReload checks this view as proof that ButterKnife has
     * already bound the layout.
     */
    @BindView(R.id.imageBack)
    lateinit var imageBack: ImageView

    @BindView(R.id.frameSearchdiv)
    lateinit var frameSearchdiv: MaterialCardView

    @BindView(R.id.btnScan)
    lateinit var btnScan: ImageView

    @BindView(R.id.drawer)
    lateinit var drawer: DrawerLayout

    @BindView(R.id.btnComplete)
    lateinit var btnComplete: View

    @BindView(R.id.btnStyleSetup)
    lateinit var btnStyleSetup: View

    /**
     * Drawer panel holding the style EON that the user edits; its data is what the complete button
     * writes to confPath.
     */
    @BindView(R.id.layoutSetView)
    lateinit var layoutSetView: HomeLayoutSetupView

    /**
     * Read by onReload and written when edit mode is finished with the complete button; the name
     * is appended to AppData.filesDir with no separator added here.
     */
    val confPath: String
    lateinit var mRoot: ViewGroup
    lateinit var nAdapter: HomeItemAdapter
    /**
     * Backing list shared with nAdapter, so every change needs a matching notify call. While in
     * edit mode its last element is the position -1 placeholder.
     */
    var nList: ArrayList<HomeItemSql> = ArrayList()

    /**
     * Read lock taken from a fresh ReentrantReadWriteLock; it is acquired around each change to
     * nList and around the saving of positions after a drag.
     */
    val lock: ReentrantReadWriteLock.ReadLock = ReentrantReadWriteLock().readLock()

    var defaultAlpha = 1.0f

    init {
        confPath = AppData.filesDir + "homeconf.eon"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; its size comes from the addView call into mRoot below.
        val v = inflater.inflate(R.layout.page_home, null)

        // Must run before anything touches the @BindView fields, which are lateinit and would
        // throw if unbound.
        ButterKnife.bind(this, v)

        PAGE_NAME = App.getString2(R.string.主页)
        PAGE_URL = "m:home"

        // Locked closed so that an edge swipe cannot open the drawer; the style button and the
        // "/r" start argument open it in code instead.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        listView.layoutManager = IGridLayoutManager(ctx, 5)
        listView.overScrollMode = View.OVER_SCROLL_NEVER

        homeRelative.isLongClickable = true

        // Enables drag reordering of grid items. Drags are started by long press and are limited
        // by getMovementFlags to edit mode.
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun isLongPressDragEnabled(): Boolean {
                //返回true代表你可以随意拖动
                return true
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                val position = viewHolder.adapterPosition
                // Drag is allowed in all four directions because the layout is a grid, but only in
                // edit mode and never for the add placeholder.
                return if (nAdapter.deletable && nList[position].position != -1
                ) {
                    makeMovementFlags(
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN
                                or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
                } else {
                    makeMovementFlags(0, 0)
                }
            }

            override fun onMove(recyclerView: RecyclerView, p1: RecyclerView.ViewHolder, p2: RecyclerView.ViewHolder): Boolean {
                val pos1 = p1.adapterPosition
                val pos2 = p2.adapterPosition
                // Refuses a drop onto the placeholder, which keeps it as the last element;
                // setEditMode(false) relies on that when it removes the last entry.
                if (nList[pos2].position == -1) {
                    return false
                }
                // Adjacent targets are a single swap. Farther targets bubble the dragged item one
                // step at a time, so the items in between shift instead of trading places.
                // Example: pos1=1, pos2=4 swaps (1,2), (2,3), (3,4); item 1 lands at 4 and the old
                // items 2 to 4 move to 1 to 3.
                if(Math.abs(pos1 - pos2)==1) {
                    Collections.swap(nList,pos1,pos2)
                }else if(pos1>pos2) {
                    var p = pos1
                    while (p>pos2) {
                        Collections.swap(nList,p,p-1)
                        p--
                    }
                }else if(pos1<pos2) {
                    var p = pos1
                    while (p<pos2) {
                        Collections.swap(nList,p,p+1)
                        p++
                    }
                }
                nAdapter.notifyItemMoved(p1.adapterPosition,p2.adapterPosition)
                return true
            }

            // Runs when a drag ends. It rebinds every row and then writes each real item's list
            // index into its position field, so the next load ordered by position reproduces the
            // new order.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)

                nAdapter.notifyDataSetChanged()

                lock.lock()
                try {
                    for((i,it) in nList.withIndex()) {
                        // The placeholder is skipped because it is not a stored row and must keep
                        // position -1.
                        if(it.position != -1) {
                            it.position = i
                            it.save()
                        }
                    }
                }finally {
                    lock.unlock()
                }

            }

            // Swiping is off, which leaves onSwiped as a no-op.
            override fun isItemViewSwipeEnabled()=false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {}

            override fun onSelectedChanged(
                viewHolder: RecyclerView.ViewHolder?,
                actionState: Int
            ) {
            }
        }).attachToRecyclerView(listView)

        drawer.isEnabled = false

        // The complete and style buttons only belong to edit mode; setEditMode shows and hides
        // them.
        btnComplete.visibility = View.GONE
        btnStyleSetup.visibility = View.GONE

        // The wrapper becomes the fragment's root, so its dispatchTouchEvent sees every touch on
        // the page before the children do.
        mRoot = TouchLayout(Objects.requireNonNull(inflater.context))

        mRoot.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        nAdapter = HomeItemAdapter(
            R.layout.fv_home_tag, Objects.requireNonNull(
                nList
            )
        )
        // These starting values match upItem's defaults: a 39dp icon, a 19.5dp radius (half of 39,
        // meaning fully rounded) and text size 11.
        nAdapter.defaultTextColor = App.getColor(R.color.name)
        nAdapter.cardInset = CommonUtils.dpToPx(39)
        nAdapter.cardRadius = CommonUtils.dpToPx(19.5f)
        nAdapter.textSize = 11

        nAdapter.deletable = false

        nAdapter.setOnItemClickListener { adapter, view, pos -> onItemClick(adapter, view, pos) }

        nAdapter.setOnItemLongClickListener { adapter, view, pos -> onItemLongClick(adapter, view, pos) }

        // Child clicks go to onDeleteClick, which acts only on the btnDelete view.
        nAdapter.setOnItemChildClickListener { adapter, view, pos -> onDeleteClick(adapter, view, pos) }


        listView.adapter = nAdapter

        return mRoot
    }


    /**
     * The placeholder (position -1) opens an add menu anchored at the tapped view's screen
     * coordinates. Other items either open their target or, in edit mode, open an edit dialog.
     */
    fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, pos: Int) {
        val item = nList[pos]
        when (item.position) {
            -1 -> {
                if (!nAdapter.deletable) setEditMode(true)

                //添加按钮
                val x = ViewHelper.getScreenX(v)!!
                val y = ViewHelper.getScreenY(v)!!
                val items = ArrayList<ListItem>()
                // The list index picked in the menu is the value i checked below: 0 for a new
                // blank item, 1 for preset app functions, 2 for an information message.
                for (name in arrayOf("创建网页", "软件功能", "其它内容")) {
                    items.add(ListItem(name))
                }
                App.withActivity(
                    ListCardBuilder(
                        items,
                        0,
                        x,
                        y,
                        { i ->
                            when (i) {
                                0 -> {
                                    // A fresh HomeItemSql from add() is edited in
                                    // ExtendDialogAction; upData reloads the grid from the
                                    // database once the dialog reports back.
                                    App.withActivity(
                                        ExtendDialogAction(
                                            App.getString2(R.string.添加项目),
                                            HomeItemSql()
                                                .add(),
                                            { upData() }
                                        )
                                    )
                                }
                                1 -> {
                                    // Preset shortcuts; the second value of each ListItem becomes
                                    // the item url, mostly internal "m:" routes.
                                    val list = ArrayList<ListItem>().also {
                                        it.add(ListItem("书签", "m:bookmark"))
                                        it.add(ListItem("历史", "m:history"))
                                        it.add(ListItem("扩展", "m:extend-list"))
                                        it.add(ListItem("坏猫", "http://shop.example"))
                                    }
                                    App.withActivity(
                                        ListCardBuilder(
                                            list,
                                            0,
                                            ViewHelper.getScreenX(v)!!,
                                            ViewHelper.getScreenY(v)!!,
                                            { position ->
                                                val it = list[position as Int]
                                                val hi = HomeItemSql()
                                                    .add()
                                                // substring(0, 2) needs at least two characters,
                                                // which every preset name here has.
                                                hi.name = it.name.substring(0, 2)
                                                hi.url = it.msg
                                                // Appends "t:", the first character of the name and
                                                // a random color string to the image value that
                                                // add() left on the item.
                                                hi.img = hi.img + "t:" + hi.name.substring(
                                                    0,
                                                    1
                                                ) + CommonUtils.randomColor()

                                                App.withActivity(
                                                    ExtendDialogAction(
                                                        App.getString2(R.string.添加项目),
                                                        hi,
                                                        { upData() }
                                                    )
                                                )
                                            }
                                        )
                                    )
                                }
                                2 -> {
                                    DialogUtils2.showMessage(App.getString2(R.string.提示_主页_添加其它))
                                }
                            }
                        }
                    )
                )
            }
            else -> {
                if(!nAdapter.deletable) {
                    //点击跳转
                    if(item.type==5) {
                        val it = LitePal.find(HomeItemSql::class.java,item.id)?:return
                        val type = it.type
                        val url = it.url
                        BookmarkUtils.openUrl(url, it.value, type, false, false)
                    }else if(item.type==3) {
                        // Type 3 keeps a bookmark id in value; a missing row or a non-numeric
                        // value silently ends the click.
                        val bookmarkId = LitePal.find(HomeItemSql::class.java,item.id)?.value?.toIntOrNull()?:return
                        BookmarkUtils.openBookmark(bookmarkId, false, false)
                    }else {
                        UrlRouter.openInApp(item.url)
                    }
                }else {
                    // In edit mode a tap edits the item. The callback replaces the list slot with
                    // the returned item and refreshes that one row.
                    App.withActivity(
                        ExtendDialogAction(
                            App.getString2(R.string.编辑),
                            item,
                            { newItem ->
                                nList[pos] = newItem as HomeItemSql
                                App.withActivity { nAdapter.notifyItemChanged(pos) }
                            }
                        )
                    )
                }
            }
        }
    }

    /**
     * Deletes the row from the database first and then removes it from nList. The remaining items
     * keep their stored positions; gaps do no harm because loading orders by position, and the
     * next drag renumbers them.
     */
    fun onDeleteClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
        when (view.id) {
            R.id.btnDelete -> {
                lock.lock()
                try {
                    nList[pos].delete()
                    // A nested acquire of the same read lock, which is reentrant, so the thread
                    // does not block on itself.
                    lock.lock()
                    try {
                        nList.removeAt(pos)
                    } finally {
                        lock.unlock()
                    }
                    nAdapter.notifyDataSetChanged()
                } finally {
                    lock.unlock()
                }
            }
        }
    }

    /**
     * Returns true to consume the long press only when it switches edit mode on; in edit mode it
     * returns false and leaves the event unconsumed.
     */
    private fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int): Boolean {
        if (!nAdapter.deletable) {
            setEditMode(true)
            return true
        }
        return false
    }

    @OnLongClick
    fun onLongClick(v: View) {
        if (!nAdapter.deletable) setEditMode(true)
    }
    @OnClick
    fun onClick(view: View) {
        when (view.id) {
            // Tapping the logo toggles edit mode.
            R.id.logoImg -> if (!nAdapter.deletable) setEditMode(true) else setEditMode(false)
            R.id.btnStyleSetup -> {
                // Keeps the swipe lock in place; openDrawer still opens the drawer from code.
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                drawer.openDrawer(Gravity.RIGHT)
            }
            R.id.btnComplete -> {
                // Leaves edit mode, then saves the drawer's EON off the UI thread; if the view
                // holds no data, an empty EON is written.
                setEditMode(false)
                App.runOnSecondaryThread {
                    FileIOUtils.writeFileFromString(confPath, (layoutSetView.data ?: EON()).toString())
                }
            }
            R.id.btnInputback ->
                App.withWebPage { onPageChanged(null) }
            R.id.btnScan -> {
                // Wraps the scanner launch so it can run right away or after the permission
                // dialog; the scanner starts with request code 11.
                val func = {
                    App.withActivity {
                        startActivityForResult(Intent(ctx, ScanActivity::class.java), 11)
                    }
                }
                //判断权限
                if (ContextCompat.checkSelfPermission(App.getContext(), android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                    func()
                }else {
                    App.withActivity(
                        ConfirmOrEditAction(
                            App.getString2(R.string.扫码需要相机权限),
                            App.getString2(R.string.扫码相机权限说明),
                            App.getString2(R.string.允许申请),
                            App.getString2(R.string.暂不),
                            { i: Any? -> if (i == 0) func() },
                            0
                        )
                    )
                }
            }
        }
    }

    /**
     * Back handling in order: close the drawer, then leave edit mode, otherwise return false so
     * the caller handles back. Before the views are bound it returns false.
     */
    override fun goBack(): Boolean {
        if (!::drawer.isInitialized) {
            return false
        }
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT)
            return true
        }

        if (nAdapter.deletable) {
            setEditMode(false)
            // onReload re-reads the saved file and resets layoutSetView.data, so style edits that
            // were never saved with the complete button are dropped.
            onReload()
            return true
        }

        return false
    }

    override fun onResume() {
        super.onResume()

        // Items are reloaded on each resume, which picks up items added or hidden elsewhere.
        upData()

    }

    override fun onStart() {
        super.onStart()

        // Re-applies the style when the grid is empty, for example on the first start before
        // upData has filled nList.
        if (nList.size == 0) onReload()
        if (!isLoad) {
            isLoad = true

            // requireArguments throws if the fragment has no arguments. A url ending in "/r"
            // starts the page in edit mode with the style drawer open.
            val url = requireArguments().getString("url")
            if ((url ?: "").endsWith("/r")) {
                setEditMode(true)
                drawer.openDrawer(Gravity.RIGHT)
            }
        }
    }

    /**
     * Applies the saved style. A missing or unreadable file leaves setData as an empty EON, so
     * each section falls back to its defaults.
     */
    override fun onReload() {
        if (!::imageBack.isInitialized) return

        lock.lock()
        try {
            var setData = EON()
            val file = File(confPath)
            var exists = false
            try {
                // File.exists can throw (for example a SecurityException); any exception is
                // treated as "no file".
                exists = file.exists()
            } catch (e: Exception) {
            }

            if (exists) {
                try {
                    // readFile2String yields null when reading fails; requireNonNull turns that
                    // into an exception that is caught here, and the empty EON is kept.
                    setData = EON(Objects.requireNonNull(FileIOUtils.readFile2String(confPath)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Each updater checks the thread and re-posts itself to the UI thread if needed, so
            // calling them while holding the lock is fine.
            upBack(setData.getEON("背景") ?: EON())
            upSearchFrame(setData.getEON("搜索框") ?: EON())
            upLogo(setData.getEON("LOGO") ?: EON())
            upItem(setData.getEON("项目") ?: EON())
            upScanBtn(setData.getEON("扫码按钮") ?: EON())

            App.runOnSecondaryThread {
                layoutSetView.data = setData
                // Dispatches the parsed data to layoutSetView on the UI thread through
                // DispatchLambda with code 29.
                App.runOnUi(app.task.DispatchLambda(layoutSetView, setData, 29))
                // Live preview: when the drawer changes a section, only that section's updater
                // runs. Any other key re-applies all five sections from the EON passed in.
                layoutSetView.onUpDataListener = { eon, key ->
                    val section = eon.getEON(key) ?: EON()
                    when (key) {
                        "背景" -> upBack(section)
                        "项目" -> upItem(section)
                        "LOGO" -> upLogo(section)
                        "搜索框" -> upSearchFrame(section)
                        "扫码按钮" -> upScanBtn(section)
                        else -> {
                            upLogo(eon.getEON("LOGO") ?: EON())
                            upBack(eon.getEON("背景") ?: EON())
                            upSearchFrame(eon.getEON("搜索框") ?: EON())
                            upItem(eon.getEON("项目") ?: EON())
                            upScanBtn(eon.getEON("扫码按钮") ?: EON())
                        }
                    }
                }
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Rebinds every row on the UI thread so that a new defaultTextColor shows up.
     */
    fun reList() {
        App.runOnUi { nAdapter.notifyItemRangeChanged(0, nList.size) }
    }

    /**
     * Precondition: call with false only while in edit mode, because that branch removes whatever
     * sits last in nList, and with an empty list removeAt(-1) throws.
     */
    fun setEditMode(isEditMode: Boolean) {
        // Assigned before the thread check, so a call from a background thread sets it once here
        // and once more in the re-posted call.
        PAGE_TOUCHBACK = !isEditMode
        if (!CommonUtils.isMainThread()) {
            App.runOnUi { setEditMode(isEditMode) }
            return
        }

        if (isEditMode) {
            val it = HomeItemSql()
            // The placeholder is marked by position -1 and is never saved; drag flags, onMove,
            // clearView and onItemClick all test for -1.
            it.position = -1
            it.img = "img:tianjia_fangkuai"

            this.lock.lock()
            try {
                nList.add(it)
            } finally {
                this.lock.unlock()
            }

            this.btnComplete.visibility = View.VISIBLE
            this.btnStyleSetup.visibility = View.VISIBLE
        } else {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT)
            }
            this.btnComplete.visibility = View.GONE
            this.btnStyleSetup.visibility = View.GONE

            this.lock.lock()
            try {
                nList.removeAt(nList.size - 1)
            } finally {
                this.lock.unlock()
            }
        }

        // An empty grid is hidden; in edit mode the placeholder keeps it visible.
        this.listView.visibility = if (this.nList.size == 0) View.GONE else View.VISIBLE

        // The deletable flag also tells the drag callback and TouchLayout that edit mode is
        // active.
        nAdapter.deletable = isEditMode
        nAdapter.notifyDataSetChanged()
    }

    /**
     * Background mode "背景": 0 means none, 1 means image, 2 means solid color from "底色"; any other
     * value hides the image and uses the default color.
     */
    fun upBack(obj: EON) {
        if (!CommonUtils.isMainThread()) {
            App.runOnUi { upBack(obj) }
            return
        }
        var color = App.getColor(R.color.back)

        when (obj.int_("背景", 0)) {
            0 -> imageBack.visibility = View.GONE
            1 -> {
                val img = obj.str("图片", "")
                imageBack.visibility = View.VISIBLE
                Widget.setImageView(ctx, imageBack, img, true)

                // Loads the image a second time as a Bitmap to sample colors. The header color
                // comes from pixel (width/2, 20), the bottom color from (width/2, height-3), and
                // the text color from the lightness of the centre pixel. A 1080x1920 image samples
                // x=540 at y=20, 1917 and 960. The image must be at least 21 pixels tall.
                Glide.with(this).asBitmap().load(img).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        val x = resource.width / 2

                        PAGE_COLOR_HEADER = resource.getPixel(x, 20)
                        PAGE_COLOR_BOTTOM = resource.getPixel(x, resource.height - 3)

                        if (ColorUtils.isLightColor(resource.getPixel(x, resource.height / 2))) {
                            nAdapter.defaultTextColor = App.getColor(R.color.navBtnColorDay)
                        } else {
                            nAdapter.defaultTextColor = App.getColor(R.color.navBtnColorNight)
                        }

                        reList()
                        upUi()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
                // Image mode returns here, so the root background color, header color and bottom
                // color are set only by the Glide callback.
                return
            }

            2 -> {
                imageBack.visibility = View.GONE
                val text = obj.str("底色", "")
                // A blank "底色" keeps the theme's back color.
                if (text.trim().isNotEmpty()) {
                    color = CommonUtils.parseColor(text)
                }
            }
            else -> imageBack.visibility = View.GONE
        }
        // For non-image modes the root, header and bottom share one color, and the item text goes
        // back to the theme name color.
        mRoot.setBackgroundColor(color)
        PAGE_COLOR_HEADER = color
        PAGE_COLOR_BOTTOM = color
        nAdapter.defaultTextColor = App.getColor(R.color.name)

        reList()

        upUi()
    }

    // 重新读取主页项目列表
    fun upData() {
        // Database work stays off the UI thread; loadHomeItems posts the result back to it.
        App.runOnSecondaryThread { loadHomeItems(this) }
    }

    fun upItem(obj: EON) {
        if (!CommonUtils.isMainThread()) {
            App.runOnUi { upItem(obj) }
            return
        }

        // "图标大小" is in dp, default 39.
        nAdapter.cardInset = CommonUtils.dpToPx(obj.int_("图标大小", 39))

        // The radius is a percentage that reads "圆角" first and falls back to "图标圆角" (default 100).
        var radiusVal = obj.getInt("圆角")
        if(radiusVal==null) {
            radiusVal = obj.int_("图标圆角", 100)
        }

        // Percent of half the icon size. Example: 39dp at density 3 is 117px; 117/2 is 58 in
        // integer division; 100 percent gives 58f and 50 percent gives 29f.
        nAdapter.cardRadius = 1f * radiusVal / 100 * (nAdapter.cardInset /2)

        nAdapter.textSize = obj.int_("名称大小", 11)

        val text = obj.getStr("名称颜色")
        // A missing or empty "名称颜色" stores 0 as the text color.
        if (text.isNullOrEmpty()) {
            nAdapter.textColor = 0
        } else {
            nAdapter.textColor = CommonUtils.parseColor(text)
        }

        nAdapter.notifyDataSetChanged()
    }

    /**
     * "LOGO" mode: 0 shows an image, 1 shows text, 2 hides both; other values leave the views as
     * they were.
     */
    fun upLogo(obj: EON) {
        if (!CommonUtils.isMainThread()) {
            App.runOnUi { upLogo(obj) }
            return
        }

        when (obj.int_("LOGO", 0)) {
            0 -> {
                logoImg.visibility = View.VISIBLE
                logoText.visibility = View.GONE

                // The image path reads "路径" first, then "图片", then the built-in logo. The size
                // defaults to 168x68 dp.
                Widget.setImageView(
                    ctx, logoImg, obj.getStr("路径")
                        ?: obj.str("图片", "img:logo"), true
                )

                logoImg.layoutParams.width = CommonUtils.dpToPx(obj.int_("宽度", 168))
                logoImg.layoutParams.height = CommonUtils.dpToPx(obj.int_("高度", 68))
            }
            1 -> {
                logoImg.visibility = View.GONE
                logoText.visibility = View.VISIBLE

                logoText.text = obj.str("文字", "")
                logoText.textSize = obj.int_("字体大小", 20).toFloat()

                val isBlod = obj.boolean_("粗体", false)
                val isItalic = obj.boolean_("斜体", false)
                // Combines the bold and italic flags into one of the four default typeface styles.
                logoText.typeface = if(isBlod && isItalic) {
                    Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
                }else if(isBlod) {
                    Typeface.defaultFromStyle(Typeface.BOLD)
                }else if(isItalic) {
                    Typeface.defaultFromStyle(Typeface.ITALIC)
                }else {
                    Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            }
            2 -> {
                logoImg.visibility = View.GONE
                logoText.visibility = View.GONE
            }
        }
    }

    /**
     * The scan button is hidden only when "图标" is exactly 1; a missing value or any other number
     * shows it.
     */
    fun upScanBtn(obj: EON) {
        if (!CommonUtils.isMainThread()) {
            App.runOnUi { upScanBtn(obj) }
            return
        }

        val imgVal = obj.getInt("图标")
        if (imgVal == null || imgVal != 1) {
            btnScan.visibility = View.VISIBLE

            // The icon source reads "路径" first, then "图片", then the default scan image.
            Widget.setImageView(
                ctx,
                btnScan,
                obj.getStr("路径")
                    ?: obj.getStr("图片")
                    ?: "img:saoma",
                true
            )

        } else {
            btnScan.visibility = View.GONE
        }
    }
    fun upSearchFrame(obj: EON) {
        if (!CommonUtils.isMainThread()) {
            App.runOnUi { upSearchFrame(obj) }
            return
        }

        ////background

        val bgVal = obj.getStr("底色")
        if (bgVal.isNullOrEmpty()) {
            frameSearchdiv.setCardBackgroundColor(App.getColor(R.color.touming))
        } else {
            frameSearchdiv.setCardBackgroundColor(CommonUtils.parseColor(bgVal))
        }

        ////borderColor

        val borderVal = obj.getStr("边框颜色")
        if (borderVal.isNullOrEmpty()) {
            frameSearchdiv.strokeColor = (App.getColor(R.color.text))
        } else {
            frameSearchdiv.strokeColor = (CommonUtils.parseColor(borderVal))
        }

        ///height
        val cardHeight = CommonUtils.dpToPx(obj.int_("高度", obj.int_("高度", 45)))
        frameSearchdiv.layoutParams.height = cardHeight

        // "圆角" is a percentage of half the height. Example: 45dp at density 3 is 135px, half is 67
        // in integer division, and the default 50 gives a radius of 33.5px.
        frameSearchdiv.radius =
            (cardHeight / 2) * (obj.int_("圆角", 50) / 100f)

        // "透明度" is a transparency percentage: 0 means opaque and 30 gives alpha 0.7.
        frameSearchdiv.alpha = (100 - obj.int_("透明度", 0)) / 100f

        frameSearchdiv.strokeWidth = CommonUtils.dpToPx(obj.int_("边框粗细",1))

    }

    /**
     * Watches vertical swipes on the home page outside edit mode. During the swipe it fades the
     * list, the logo or the search card; on release it runs the configured script once the swipe
     * reaches five steps.
     */
    inner class TouchLayout(context: Context?) : FrameLayout(context!!, null) {
        // 触摸状态：0=未设定，-1=禁用，1=上滑，2=下滑
        var gestureMode = 0

        // 连续滑动格数
        var swipeSteps = 0

        // Down坐标
        var downX = 0f
        /**
         * Reset on down and moved to the decision point once a direction is chosen, so steps are
         * counted from there.
         */
        var downY = 0f

        // 三十分导航条距离
        val stepPx = AppData.navigationBarHeight / 30

        override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
            // Watches only outside edit mode, and after a gesture is disabled (-1) it ignores
            // events until the next down. Every branch still calls super, so children receive all
            // events and the wrapper only observes.
            if (event != null && !nAdapter.deletable
                && (event.action == MotionEvent.ACTION_DOWN || gestureMode != -1)
            ) {
                when (event.action) {
                    // 按下时检测
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.rawX
                        downY = event.rawY

                        gestureMode = 0
                        swipeSteps = 0
                        return super.dispatchTouchEvent(event)
                    }

                    // 滑动时
                    MotionEvent.ACTION_MOVE -> {
                        // A positive offset means the finger has moved up since downY.
                        var offset = downY - event.rawY
                        // 判断是否激活了某个功能
                        if (gestureMode == 0) {
                            // 首次触发，标记状态
                            if (abs(offset) > 15f) {
                                // 判断上滑或下滑
                                if (offset > 0) {
                                    gestureMode =
                                        if (SetupPrefs.getSetupString(
                                                "主页上滑功能",
                                                ""
                                            ) != ""
                                        ) 1 else -1
                                } else {
                                    gestureMode =
                                        if (AppSettings.homeSwipeFunction != "") 2 else -1
                                }
                                downY = event.rawY
                            } else if (abs(event.rawX - downX) > 15f) {
                                gestureMode = -1
                            }
                        } else {
                            // Up mode counts only upward travel; down mode counts only downward
                            // travel, as a positive distance.
                            offset = when {
                                gestureMode == 1 -> {
                                    // 上滑
                                    if (offset < 0) 0f else offset
                                }
                                offset > 0 -> {
                                    // 下滑时向上的距离不计
                                    0f
                                }
                                else -> {
                                    abs(offset)
                                }
                            }

                            // 滑回时格数清零
                            val steps = (offset / stepPx).toInt()
                            // swipeSteps only holds a count that has not shrunk. Example with
                            // stepPx 4: an offset of 22 gives 5 steps; moving back to 12 gives 3,
                            // which is below 5, so the count drops to 0.
                            swipeSteps = if (steps >= swipeSteps) steps else 0
                            // Effects are capped at 5 steps. At sw=2 the list alpha is 1-2/3
                            // (about 0.33) and the faded view is at 0.6.
                            val sw = if (steps > 5) 5 else steps

                            // 列表透明度更改
                            ViewHelper.setAlphaRecursive(listView, 1f - sw / 3f)

                            if (gestureMode == 1) {
                                ViewHelper.setAlphaRecursive(frameSearchdiv, 1f - sw / 5f)
                            } else {
                                // 改变LOGO
                                ViewHelper.setAlphaRecursive(logoImg, 1f - sw / 5f)

                                // 搜索框下移
                                val layoutparams = frameSearchdiv.layoutParams as RelativeLayout.LayoutParams
                                // Down mode pulls the search card by lowering its bottom margin by
                                // a fifth of the travel: 200px of travel takes 40px off the 10dp
                                // margin.
                                val i = offset.toInt()
                                layoutparams.bottomMargin =
                                    CommonUtils.dpToPx(10) - i / 5
                                frameSearchdiv.layoutParams = layoutparams
                            }
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        // 判断滑动格数
                        if (swipeSteps == 0) {
                            return super.dispatchTouchEvent(event)
                        }
                        // Five or more steps run the script for the chosen direction: the up-swipe
                        // script comes from SetupPrefs and the down-swipe script from AppSettings.
                        if (swipeSteps >= 5) {
                            val scriptCode: String =
                                if (gestureMode == 2) {
                                    AppSettings.homeSwipeFunction
                                } else {
                                    SetupPrefs.getSetupString("主页上滑功能", "")
                                }
                            JianEval.runCode(scriptCode, JianRunLei(0L, "", null), ScriptCallback())
                            // Either way onReload runs shortly after release and re-applies the
                            // saved style to the views the swipe changed.
                            postDelayed({ onReload() }, 500)
                        } else {
                            // 延迟10毫秒重置
                            postDelayed({ onReload() }, 10)
                        }
                    }
                }

                return super.dispatchTouchEvent(event)
            }

            return super.dispatchTouchEvent(event)
        }

       /**
        * Script failures show a dialog with the message and the text from
        * AppSettings.homeSwipeFunction.
        */
       private inner class ScriptCallback : ScriptLogger {
            override fun onMessage(msg: String) {
                DialogUtils2.showMessage(
                    "执行设定失败 $msg \n ${AppSettings.homeSwipeFunction}"
                )
            }

            /**
             * Script events are forwarded to App.log.
             */
            override fun onEvent(i: Int, eventType: String, data: String, params: String) {
               App.log(eventType, data, params)
            }

            override fun onError(msg: String) {
                DialogUtils2.showMessage(
                    "执行设定失败 $msg \n ${AppSettings.homeSwipeFunction}"
                )
            }
        }
    }


    companion object {
        /**
         * Runs on a secondary thread (from upData). It returns early when the view has not been
         * created, and it reads all rows in ascending position order before posting the shown ones
         * to the UI thread.
         */
        fun loadHomeItems(homePage: HomePage) {
            if (!homePage::nAdapter.isInitialized) return

            val items = LitePal.order("position asc")
                .find(HomeItemSql::class.java) as Iterable<HomeItemSql>
            val result = ArrayList<HomeItemSql>()

            for (item in items) {
                if (getHomeItemDisplayState(item)) result.add(item)
            }

            App.runOnUi { applyLoadedHomeItems(homePage, result) }
        }

        /**
         * Replaces nList's contents in one locked step. If edit mode is active it appends a new
         * placeholder, so a reload during editing keeps the add button last.
         */
        fun applyLoadedHomeItems(homePage: HomePage, items: MutableList<HomeItemSql>) {
            if (!homePage::nAdapter.isInitialized) return

            try {
                homePage.lock.lock()
                homePage.nList.clear()
                homePage.nList.addAll(items)
                if (homePage.nAdapter.deletable) {
                    val it = HomeItemSql()
                    it.position = -1
                    it.img = "img:tianjia_fangkuai"
                    homePage.nList.add(it)
                }
            } finally {
                homePage.lock.unlock()
            }

            // 8 and 0 are View.GONE and View.VISIBLE; the grid is hidden only when it is empty
            // outside edit mode.
            homePage.listView.visibility =
                if (!homePage.nAdapter.deletable && homePage.nList.isEmpty()) 8 else 0
            homePage.nAdapter.notifyDataSetChanged()
        }

        // 隐藏的书签或扩展对应的项目不显示
        private fun getHomeItemDisplayState(item: HomeItemSql): Boolean {
            // Type 3 stores a bookmark id in value. The item is hidden only if that bookmark
            // exists and is hidden; a non-numeric value or a missing bookmark keeps it shown.
            if (item.type == 3) {
                return item.value.toLongOrNull()
                    ?.let { LitePal.find(Bookmark::class.java, it) }
                    ?.let { !it.hidden }
                    ?: true
            }

            if (item.type == 5) {
                val extendId = item.value.toLongOrNull()
                // Type 5 with a positive numeric id decides by the extension row. Any other value
                // falls through to the url check below.
                if (extendId != null && extendId > 0) {
                    return LitePal.find(KuoZhanSql::class.java, extendId)?.let { !it.hidden } ?: true
                }
            }

            val url = item.url
            // Only "qm:" urls are tied to an extension; any other url is shown.
            if (!url.startsWith("qm:")) return true

            // The key is the text after "qm:" up to the first "/" or "?"; for example "qm:123/a?b"
            // gives "123".
            val key = url.substring(3).substringBefore("/").substringBefore("?")
            // A key of exactly 32 characters is looked up by the sign column. Any other key must
            // be a numeric id, and a non-numeric key keeps the item shown.
            val extend = if (key.length == 32) {
                LitePal.where("sign=?", key)
                    .findFirst(KuoZhanSql::class.java)
            } else {
                key.toLongOrNull()?.let { LitePal.find(KuoZhanSql::class.java, it) } ?: return true
            }

            return extend?.let { !it.hidden } ?: true
        }
    }
}
