/*
 * Hosts a VisualEditor that edits layout script with a JianLei parser and returns the edited
 * layout when the activity closes. The intent supplies the inputs: qid and qfilePath build the
 * editor's file data, codeTmpSign names cached layout text, and path is reapplied on every start.
 * The parser's pause, resume and kill calls follow the activity lifecycle.
 */
package cn.obsavan.ativitity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.camera2.adapter.f
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.mbrowser.R
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.JianLei
import com.blankj.utilcode.util.ColorUtils
import display.WindowUtil
import app.editor.FileHost
import app.action2.UrlRouter
import app.studio.VisualEditor

class QrEvLayoutActivity : AppCompatActivity() {
    lateinit var root: VisualEditor
    val parser = JianLei()
    private var layoutLoaded = false
    override fun finish() {
        // The editor's current layoutData is cached, and its key is returned under resultTmpSign
        // with result code 12. Every exit through finish therefore delivers the edit, including
        // the back button.
        intent.putExtra("resultTmpSign", UrlRouter.cacheText(root.layoutData))
        setResult(12, intent)
        super.finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_ev_layout)
        App.setCurrentActivity(this)
        WindowUtil.setLightStatusBar(this, ColorUtils.isLightColor(App.getColor(R.color.back)))
        // A missing qid becomes 0, and a missing qfilePath becomes an empty string.
        val data = FileHost.FileData(intent.getLongExtra("qid", DEFAULT_VALUE.toLong()),intent.getStringExtra("qfilePath") ?: "")
        root = VisualEditor(this, data)
        addContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
        try {
            parser.setParserListener(ParserListener())
            // This lookup searches only the editor view, so the back button must be part of the
            // VisualEditor's own views.
            root.findViewById<View>(R.id.btnBack).setOnClickListener {
                finish()
            }
        } catch (e: ParserException) {
            // A ParserException during setup shows a confirm dialog containing the error text.
            App.withActivity(ConfirmOrEditAction(null, "加载编辑器失败 $e", App.getString2(R.string.确定), App.getString2(R.string.取消), f(this, 29), 0))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        parser.onKill()
    }

    override fun onPause() {
        super.onPause()
        parser.onPause()
    }

    override fun onResume() {
        super.onResume()
        parser.onResume()
        App.setCurrentActivity(this)
    }
    override fun onStart() {
        super.onStart()
        // The layout is loaded once, on the first onStart, so edits survive later restarts.
        // Without "codeTmpSign" it falls back to a default vertical panel.
        if (!layoutLoaded) {
            root.loadLayout(intent.getStringExtra("codeTmpSign")?.let { UrlRouter.resolveTempText(it) } ?: ">线性面板.宽度(-1).方向(\"垂直\").高度(-1)", parser, null)
            layoutLoaded = true
        }
        // Runs on every start, even when the layout is not reloaded.
        root.setPath(intent.getStringExtra("path") ?: "")
    }
    companion object {
        const val DEFAULT_VALUE = 0
    }
}
