/*
 * Turns a VideoPlayerView into a script-driven player module. onInit copies sniff settings and the
 * "接口" parser array from mkv.node into playConfigs. onLoad prepares the FORX nodes under "数据",
 * then builds playlist groups from the "源项" array of the loaded EON. onE3PaserVideoUrl runs the
 * stored parser array for one episode and hands the result to VideoUrlParseCallback, while
 * startParser2 evaluates a script array and delivers its EON on the UI thread unless ev.iskill is
 * set. recordObj holds source, pos and progress, which onPlayItemChange, onProgressChange and
 * ininPlayRecord read and write.
 */
package cn.obsavan.extend.studio.mk._function._bofangqi

import android.annotation.SuppressLint
import android.content.Context
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.item.OItems
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.FORX
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.StrNode
import app.jian.JianNodeEvaluator
import app.renroto.JianEval
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import app.util.NodeDraft

@SuppressLint("ViewConstructor")
class QvBoFangQi(context: Context, override val mkv: VarResolver) : VideoPlayerView(context), MKV {

    /**
     * Backing store returned by configs: onInit writes the sniff fields and the parser node here,
     * and onE3PaserVideoUrl reads the node back.
     */
    var playConfigs = NodeDraft()

    override var ev: JianViewObjectData = JianViewObjectData()

    var time = System.currentTimeMillis()


    override val configs: NodeDraft
        get() = playConfigs

    override suspend fun onInit(reload: Boolean) {

        // The title view is set on Main; when the 标题 variable resolves to null the title variable
        // is used instead.
        withContext(Dispatchers.Main) {
            hideHeadView()
            ttName.text = mkv.runner.gVar2Str("标题") ?: mkv.runner.gVar2Str("title")
        }

        withContext(Dispatchers.IO) {
            mkv.node.getEONObj("嗅探")?.let {
                // The sniff fields are copied only when 启用嗅探 is true; enabled off makes
                // VideoPlayerView sniff the address instead of playing it as it is.
                if (it.boolean_("启用嗅探", false)) {

                    // configs returns playConfigs itself, so these writes land in playConfigs:
                    // hint holds the match rule, description the headers and title the injected
                    // script.
                    val jsRole = configs
                    jsRole.enabled = false
                    jsRole.hint = it.getStr("匹配规则") ?: ""
                    jsRole.description = it.getStr("协议头") ?: ""
                    jsRole.title = it.getStr("注入脚本") ?: ""

                }
            }

            val arrayObj = mkv.node.getArrayObj("接口")
            if (arrayObj != null) {
                var p = false
                // p is reassigned at every 地址 entry, so only the last one decides: a StrNode needs
                // more than 10 trimmed characters, an E3Node or JsNode more than 3, and any other
                // node type clears p.
                for (node in arrayObj.datas) {
                    if (node is EONJNode) {
                        if (node.name == "地址") {
                            node.value.let {
                                if (it is StrNode && it.value.trim().length > 10) {
                                    p = true
                                } else if (it is E3Node && it.value.trim().length > 3) {
                                    p = true
                                } else if (it is JsNode && it.value.trim().length > 3) {
                                    p = true
                                } else {
                                    p = false
                                }
                            }
                        }
                    }
                }
                if (p) {
                    // onE3PaserVideoUrl reads this node, so per-episode parsing depends on onInit
                    // having found a qualifying address here.
                    configs.node = arrayObj

                }
            }
            arrayObj
        }

    }

    override fun onBack(): Boolean {

        // Back is consumed only when the player is fullscreen and toggleFullScreen reports true;
        // otherwise false leaves the back press to the caller.
        if (dkPlayer?.isFullScreen == true) {
            // 全屏状态 取消全屏
            if (dkPlayer?.toggleFullScreen() == true) {
                return true
            }
        }

        return false
    }

    override fun onProgressChange(progress: Int) {
        // Saved progress is what recordProgress returns later.
        recordObj.put("progress",progress)
    }

    override fun onPlayItemChange(source: Int,pos: Int) {

        // A change of source or pos, or no stored source, resets progress to 0 and stores both
        // indexes; with source 1 and pos 3 stored, a call with (1,4) resets progress, while (1,3)
        // keeps it.
        val nS = recordObj.getInt("source")
        if(nS == null || source != nS) {
            recordObj.put("progress",0)
            recordObj.put("source", source)
            recordObj.put("pos", pos)
        }else {
            val nPos = recordObj.getInt("pos")
            if(nPos == null || nPos != pos) {
                recordObj.put("progress",0)
                recordObj.put("source", source)
                recordObj.put("pos", pos)
            }
        }
    }

    override fun onE3PaserVideoUrl(sign: String, _url: String) {
        // The episode address is exposed to the parser script as the 地址 variable; the callback
        // keeps sign and the original address so the result can be tied back to this request.
        val api = JianLei2(mkv.runner)
        api.createVar("地址",_url)
        GlobalScope.launch {
            startParser(api, configs.node!!,VideoUrlParseCallback(this@QvBoFangQi,sign,_url));
        }
    }

    override fun onStartParserVideoUrl(url: String): Boolean {
        return false
    }

    override val typeName: String
        get() = "播放器模块"

    override fun onLoad(onProgress: ((Int) -> Unit)?) {

        time = System.currentTimeMillis()

        onProgress?.invoke(50)

        // Inside 数据, every 源项 FORX whose left side evaluates to an empty string gets ".all()" as
        // its left side, and so does every 表项 FORX nested in its right side.
        val x = mkv.node.getArrayObj("数据")

        // 检查子节点中 是否有合格的表达式
        x?.let {
            for(n in it.datas) {
                if(n is EONJNode) {
                    if(n.name == "源项") {
                        n.value.let { node ->
                            if(node is FORX) {
                                val key = JianEval.toStr(node.left ?: "")
                                if(key.isEmpty()) {
                                    node.left = E2Node(".all()")
                                }
                                for(r in node.right.datas) {
                                    if (r is EONJNode) {
                                        if(r.name == "表项" &&  r.value is FORX) {
                                            val key = JianEval.toStr((r.value as FORX).left ?: "")
                                            if(key.isEmpty()) {
                                                (r.value as FORX).left = E2Node(".all()")
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    }
                }
            }
        }



        load(object : MKV.LoadCallback{
            override fun onLoaded(eon: EON, r: Headers?, netItem: NetItem?) {

                // When 源项 is missing only the failure tip is shown, but the video info and the
                // final progress of 100 below are still applied.
                val p0 = eon.getArr("源项")
                if(p0 == null){
                    showParserTips(PageState.fail,App.getString2(R.string.读取播放列表失败))
                }else {

                    val priorityOItems = ArrayList<OItems>()

                    // Only EON elements become groups. An entry is kept only when both its title
                    // and its address (地址, else Url) are non-empty. A group survives if it has a
                    // name or at least one entry, and an unnamed group at index 2 is called "2P";
                    // the index counts skipped elements too.
                    for((k,o) in p0.withIndex()) {
                        when(o) {
                            is EON -> {
                                val oi = OItems()
                                oi.name = o.getStr("标题") ?: ""
                                o.getArr("表项")?.let {
                                    for(oi2 in it) {
                                        when(oi2) {
                                            is EON -> {
                                                val title = oi2.getStr("标题",true) ?: ""
                                                val url = oi2.getStr("地址") ?: oi2.getStr("Url") ?: ""
                                                if(title.isNotEmpty() && url.isNotEmpty())
                                                    oi.items.add(OItem(title,url))
                                            }
                                        }
                                    }
                                }
                                if(oi.name.isNotEmpty() || oi.items.size != 0) {
                                    if(oi.name.isEmpty())
                                        oi.name = k.toString() + "P"
                                    priorityOItems.add(oi)
                                }
                            }
                        }
                    }

                    // The playlist is handed to the player through App.withActivity.
                    App.withActivity {
                        setPlayData(priorityOItems)
                    }
                }

                setVideoInfo(eon.getStr("简介") ?: "")
                onProgress?.invoke(100)

            }
        })
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        // Resume, pause and kill are forwarded to the player after the superclass handles each
        // event.
        super.onResume()
        resume()
    }

    override fun onPause() {
        super.onPause()
        pause()
    }

    override fun onKill() {
        super.onKill()
        kill()
    }

    override fun startParser2(api: JianLeiApi, node: ARRNode, callback: MKV.LoadCallback) {
        // An empty array is not evaluated: the callback receives an EON built from the api's
        // current variables.
        if (node.datas.size == 0) {
            App.runOnUi {
                if (!ev.iskill) callback.onLoaded(EON(api.vars()), null, null)
            }
            return
        }
        try {
            // The evaluation runs on the calling thread. Only the delivery moves to the UI thread,
            // and it is skipped and logged once ev.iskill is set.
            val jian = JianNodeEvaluator(api, this, node, eonPaserStopListener())
            val eon = jian.execute()
            App.runOnUi {
                if(!ev.iskill)
                    callback.onLoaded(eon,null,jian.netItem)
                else {
                    App.log("页面已经结束")
                }
            }
        } catch (e: Exception) {
            // On failure the user sees a toast and the parser listener gets the exception message,
            // or "error qbq" when there is none.
            App.toastRes(R.string.发生错误2)
            e.printStackTrace()
            api.parserListener?.onError(e.message ?: "error qbq")
        }
    }


    override suspend fun onInitView(obj: EON?, biApiTask: Boolean) {
        super.onInitView(obj, biApiTask)
    }

    /**
     * ininRecord replaces this object when given a non-null record; a null argument keeps the
     * current one.
     */
    var recordObj = EON()

     override fun ininRecord(obj: EON?) {
        obj ?: return
        recordObj = obj

    }

    override fun getRecord(): EON = recordObj

    override val recordProgress: Int
        get() = recordObj.getInt("progress") ?: 0

    override fun ininPlayRecord() {

        // A missing source or pos starts playback at 0.
        startPlay(recordObj.getInt("source") ?: 0,recordObj.getInt("pos") ?: 0)

    }


    override val sourceAbsUrl: String
        get() = mkv.runner.extend().baseURL
}
