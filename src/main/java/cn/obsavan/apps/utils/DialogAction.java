/*
 * Implements three unrelated two-argument callbacks, selected by mode, and each one reads the four
 * constructor objects as different types. Mode 0 wires two text views of a dialog to click
 * listeners. Mode 1 builds a temporary extension folder from an EON object and the module files
 * under a directory, then installs it. Any other mode renders Compose popup content inside a
 * MaterialTheme. Every branch returns Unit.INSTANCE.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.unit.Dp;

import app.browser.CallbackDispatcher;
import app.files.CommonUtils;
import app.text.ErrorLogger;
import app.view.builder.ViewFileBuilder;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.extend.studio.qm2.QmouItem;
import cn.obsavan.factory.NoopSqlAction;
import cn.obsavan.page.compose.ExtensionPopupContent;
import cn.obsavan.page.compose.ExtensionPopupState;
import cn.nr19.jian.object.EON;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.mozilla.geckoview.GeckoSession;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;

public final class DialogAction implements Function2 {
    public final int mode;
    public final Object popup;
    public final Object message;
    public final Object input;
    public final Object rb;

    public DialogAction(Object popup, Object message, Object input, Object rb, int mode) {
        this.mode = mode;
        this.popup = popup;
        this.message = message;
        this.input = input;
        this.rb = rb;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each branch casts popup, message, input and rb to its own types, so passing a mode with
        // objects that don't fit it throws ClassCastException.
        switch (this.mode) {
            case 0:
                final TextView button = (TextView)this.popup;
                final TextView textView = (TextView)this.message;
                final CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList)this.input;
                final CallbackDispatcher callbackDispatcher = (CallbackDispatcher)this.rb;
                final Dialog dialog = (Dialog)obj;
                // The first view confirms through DialogActionClickListener in mode 1, using the
                // list and the dispatcher. The second view only dismisses the dialog that arrives
                // as the first argument.
                button.setOnClickListener((View.OnClickListener)new DialogActionClickListener(dialog, 1, copyOnWriteArrayList, callbackDispatcher));
                textView.setOnClickListener((View.OnClickListener)new DismissClickListener3(dialog, 0));
                return Unit.INSTANCE;
            case 1:
                final EON ui_EON = (EON)this.popup;
                final String str = (String)this.message;
                final KuoZhanSql extObj = (KuoZhanSql)this.input;
                final NoopSqlAction noopSqlAction = (NoopSqlAction)this.rb;
                obj = (KuoZhanSql)obj;
                final boolean b = (boolean)obj2;
                // When the first argument is null, nothing is written or installed, but Unit is
                // still returned.
                if (obj != null) {
                    // The folder name is the md5 of System.nanoTime() joined with
                    // CommonUtils.randomColor(), placed under AppData.tmpDir. The trailing slash
                    // lets the later concat calls append file names directly.
                    final String joinPath = ErrorLogger.concat(AppData.tmpDir, CommonUtils.md5(System.nanoTime() + CommonUtils.randomColor()), "/");
                    final File file = new File(joinPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    else {
                        file.isDirectory();
                    }
                    // The EON object is serialized with toString into main.eon inside the new
                    // folder.
                    FileIOUtils.writeFileFromString(joinPath.concat("main.eon"), ui_EON.toString());
                    // Module files are read from the mou subfolder of str. Because plain concat is
                    // used, str must already end with a separator. listFiles returns null when
                    // that folder is missing or unreadable, and the loop is then skipped.
                    final File[] listFiles = new File(str.concat("mou")).listFiles();
                    if (listFiles != null) {
                        for (int length = listFiles.length, i = 0; i < length; ++i) {
                            final File mouFile = listFiles[i];
                            // Each file is parsed as JSON into a QmouItem and written into the
                            // folder. If one file fails, the stack trace is printed and the loop
                            // goes on to the next file.
                            try {
                                final String json = FileIOUtils.readFile2String(mouFile, null);
                                final Object fromJson = GsonUtils.fromJson(json, QmouItem.class);
                                ViewFileBuilder.writeViewFile(joinPath, (QmouItem)fromJson);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // Installation runs only after main.eon and the parsable module files are
                    // written, and the boolean second argument is passed through. The record that
                    // gets installed and then handed to NoopSqlAction is the constructor's input,
                    // not the first argument.
                    ExtendUtils.INSTANCE.installExtension(extObj, joinPath, b, false);
                    noopSqlAction.invoke((Object)extObj);
                }
                return Unit.INSTANCE;
            default:
                final ExtensionPopupState popupController = (ExtensionPopupState)this.popup;
                final String s = (String)this.message;
                final GeckoSession geckoSession = (GeckoSession)this.input;
                final String beg = (String)this.rb;
                final Composer composer = (Composer)obj;
                final int intValue = (int)obj2;
                // shouldExecute gets false only when the two low bits of the changed flags equal
                // 2. For example, 2 lets the composer skip this group through skipToGroupEnd,
                // while 0 or 3 reports the parameters as changed.
                if (composer.shouldExecute((intValue & 0x3) != 0x2, intValue & 0x1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1261800872, intValue, -1, "cn.obsavan.page.compose.弹窗会话.显示.<anonymous>.<anonymous> (火狐扩展弹窗.kt:206)");
                    }
                    // The content height is 64 percent of the screen height in dp from
                    // LocalConfiguration, so an 800 dp screen gives 512 dp. That height goes into
                    // ExtensionPopupContent together with the state, message, session and rb
                    // string, wrapped as a remembered composable lambda.
                    MaterialThemeKt.MaterialTheme(null, null, null, (Function2)ComposableLambdaKt.rememberComposableLambda(1144293932, true, new ExtensionPopupContent(popupController, s, geckoSession, composer.consume(AndroidCompositionLocals_androidKt.getLocalConfiguration()).screenHeightDp * 0.64f, beg), composer, 54), composer, 3072, 7);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                        return Unit.INSTANCE;
                    }
                    return Unit.INSTANCE;
                }
                else {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
        }
    }
}
