/*
 * Runs one UI routine chosen by kind, on a payload cast to the type that kind expects, so a
 * payload of the wrong type throws ClassCastException. Kind 4 builds and wires the DLNA cast
 * dialog. Kind 8 tears down a video player's page parser, and kind 9 calls the setup view's
 * listener. Kind 11 loads an extension file into an editor form and picks the editor type. Handled
 * kinds return Unit; any other kind returns null.
 */
package dispatch

import android.view.View
import androidx.appcompat.widget.AppCompatSeekBar
import app.action4.EditorNodeUtils
import app.dispatch.Dispatcher
import app.editor.ExtendEditView
import app.ui.ClickActionListener
import app.ui.ClickDispatcher
import app.browser.ActionClickListener
import app.browser.DispatchClickListener
import app.browser.ViewClickListener
import cast.CastController
import cast.CastListener
import cast.DeviceRegistry
import cast.DlnaCastFragment
import cast.SeekListener
import cast.SeekListenerAlt
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView
import cn.obsavan.mbrowser.R
import com.blankj.utilcode.util.StringUtils
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode
import cn.nr19.u.view.list.list_ed.EdListItem
import functions.Action
import org.litepal.LitePal
import studio.lantafen.DataCardView
import com.blankj.utilcode.util.FileIOUtils

class SwitchAction(val payload: Any, val kind: Int): Action<Any?>{
    override fun invoke(): Any? {
        when(kind) {
            // The inflated view must be stored in root before the findViewById calls below, which
            // all search it; each click listener gets the fragment and a numeric code.
            4-> {val receiver = this.payload as DlnaCastFragment
                var titledText = receiver

                val an = View.inflate(titledText.ctx, R.layout.widget_dlna, null)
                titledText.root = an
                val rootView = titledText.root

                titledText.urlInput = rootView.findViewById(R.id.url) // EditText
                titledText.progressBar = rootView.findViewById<AppCompatSeekBar>(R.id.progress) // AppCompatSeekBar
                titledText.volumeBar = rootView.findViewById<AppCompatSeekBar>(R.id.volume) // AppCompatSeekBar
                titledText.progressBar.setOnSeekBarChangeListener(SeekListener())
                titledText.volumeBar.setOnSeekBarChangeListener(SeekListenerAlt())
                titledText.deviceName = rootView.findViewById(R.id.device) // TextView
                rootView.findViewById<View>(R.id.pause).setOnClickListener(ClickActionListener(titledText,11))
                rootView.findViewById<View>(R.id.send).setOnClickListener(ActionClickListener(titledText,11))
                rootView.findViewById<View>(R.id.btnSearch).setOnClickListener(ClickDispatcher(titledText,10))
                rootView.findViewById<View>(R.id.device).setOnClickListener(ViewClickListener(titledText,11))
                rootView.findViewById<View>(R.id.refreshdevice).setOnClickListener(DispatchClickListener(titledText,22))
                // pusher is created before its listener is set, and the !! two lines down relies
                // on that order.
                titledText.pusher = CastController()
                DeviceRegistry.get(titledText.ctx).callback = Dispatcher(titledText,19)
                titledText.pusher!!.listener = CastListener()
                titledText.refreshDevices()
                // Casts at once only when a title is set and the url is non-empty; otherwise the
                // dialog just shows after refreshDevices.
                if (titledText.title != null && !StringUtils.isEmpty(titledText.url)) {
                    titledText.castUrl(titledText.title, titledText.url)
                }
                titledText.setTitle("DLNA投屏")
                titledText.setView(titledText.root)


                return Unit}
            8-> { val receiver = this.payload as VideoPlayerView
                var titledText = receiver

                val r = titledText.parserVue
                // With no parser present nothing happens, resume included. Otherwise the parser is
                // stopped and killed before its reference and its views are dropped.
                if (r != null) {
                    titledText.parserVue?.stop()
                    titledText.parserVue?.kill()
                    titledText.parserVue = null
                    titledText.frameWebParser.removeAllViews()
                    titledText.resume()
                }


                return Unit}
            9-> { val receiver = this.payload as EvrAttrSetupView
                var titledText = receiver

                titledText.listener.up()


                return Unit}
            11-> { val receiver = this.payload as ExtendEditView
                var editView = receiver

                val group = editView.TYPENAME_QM

                var canConvert = false

                try {
                    // A file that can't be read gives null, so content!! throws. The catch below
                    // absorbs it, canConvert stays false, and the type comes from the database
                    // record instead.
                    val content = FileIOUtils.readFile2String(editView.fileData.path)  // 读取内容
                    val node = EONNode(content!!)
                    val biao = node.getStr("标识")
                    // A missing or empty "标识" gets a fresh random key; it is put into the parsed
                    // node only, and nothing here writes it back to the file.
                    if (biao == null || biao.isEmpty()) {
                        val key = EditorNodeUtils.newRandomKey()
                        node.put("标识", StrNode(key)) // 标识
                    }

                    EditorNodeUtils.applyNodeToItems(editView.vConf.listView.getList(), node)


                    var c: EdListItem? = null
                    // Finds the first form item signed "类型". If its value equals TYPENAME_QM it is
                    // shown as the 工具 string instead; any other value stays.
                    for (item in editView.vConf.listView.getList()) {
                        if (item.sign == "类型") {
                            c = item
                            break
                        }
                    }
                    if (c != null) {
                        val value = c.value
                        c.value = if (value == group) App.getString2(R.string.工具) else value
                    }
                    editView.vConf.listView.re()

                    val g = node.get("类型")
                    // A non-empty string "类型" in the file sets the editor type on the UI thread
                    // and marks canConvert, which skips the extend.type fallback below.
                    if (g is StrNode) {
                        if (g.value.length > 0) {
                            val st: CharSequence? = g.value
                            canConvert = true
                            App.runOnUi { editView.setType(st.toString()) }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // LitePal.find gives null when no row has this sqlId, and a null skips both the
                // card update and the fallback.
                val extend = LitePal.find(KuoZhanSql::class.java, editView.sqlId)
                val dataView = editView.mRoot.getChildAt(0)
                // Only when the first child of mRoot is a DataCardView are its name and icon
                // fields refreshed from the database record.
                if (dataView is DataCardView && extend != null) {
                    val h = dataView

                    h.listView.setValueByName(App.getString2(R.string.名称), extend.name) // 卡片需要更新
                    h.listView.setValueByName(App.getString2(R.string.图标), extend.img)
                }
                if (!canConvert && extend != null) {
                    var st = ""
                    // Maps the stored type to an editor type name: 1 to TYPENAME_QM, 2 to theme, 4
                    // to plugin and 5 to search engine. Any other value, such as 3, and any empty
                    // name leave the type unset.
                    when (extend.type) {
                        1 -> {
                            st = group
                            if (st.length > 0) {
                                val finalSt = st
                                App.runOnUi { editView.setType(finalSt) }
                            }
                        }
                        2 -> {
                            st = editView.TYPENAME_THEME
                            if (st.length > 0) {
                                val finalSt1 = st
                                App.runOnUi { editView.setType(finalSt1) }
                            }
                        }
                        4 -> {
                            st = editView.TYPENAME_PLUGIN
                            if (st.length > 0) {
                                val finalSt2 = st
                                App.runOnUi { editView.setType(finalSt2) }
                            }
                        }
                        5 -> {
                            st = editView.TYPENAME_SEARCHENGINE
                            if (st.length > 0) {
                                val finalSt3 = st
                                App.runOnUi { editView.setType(finalSt3) }
                            }
                        }
                        else -> {}
                    }
                }

                return Unit}
            // Kinds 12, 13 and the old default branch built kotlinx-serialization descriptors
            // (library internals that only the serialization code, which stays out, constructs);
            // they are mended out, and any other kind now returns null.
            else -> return null
        }
    }
}
