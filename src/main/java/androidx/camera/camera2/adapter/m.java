/*
 * Wraps an integer opcode and one argument into a Runnable, so that one class can stand for many
 * different deferred actions. run() switches on the opcode, casts the stored argument to the type
 * that branch expects and passes it to a static or instance method. Both fields are final and are
 * set once in a constructor, so an instance can be posted to a Handler or thread and run later
 * with the same inputs. Opcodes 0 to 26 each have their own case, and every other value goes to
 * the default branch.
 */
package androidx.camera.camera2.adapter;

import app.text.IconUpdateTask;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.camera2.pipe.compat.Camera2DeviceCache;
import androidx.camera.camera2.pipe.config.ThreadConfigModule;
import androidx.camera.camera2.pipe.internal.CameraBackendsImpl;
import androidx.camera.core.SafeCloseImageReaderProxy;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.imagecapture.TakePictureManagerImpl;
import androidx.camera.core.impl.CameraPresenceProvider;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.SurfaceProcessorNode;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.media3.common.audio.AudioBecomingNoisyManager;
import androidx.media3.common.video.SurfaceHolderFrameWriter;

import app.action.DispatchTask;
import app.action.RunnableDispatcher;
import app.reader.web.ReaderView;

import cn.obsavan.apps.App;
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.QvLiuLanKuang;
import cn.obsavan.gecko.火狐扩展动作$1;
import cn.obsavan.gecko.火狐扩展管理;
import cn.obsavan.page.web.gecko.火狐桥接;
import cn.obsavan.page.web.webview.MWebKt;
import cn.obsavan.page.web.webview.MWebKt$ininSetting$1;

import com.github.ahmadaghazadeh.editor.processor.TextProcessor;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.a1_2;
import com.google.android.exoplayer2.h0;
import com.google.android.exoplayer2.util.Log;

import editor.EditorView;

import functions.BiFunction;
import functions.ValueCallback2;

import helpers.ListHelper;

import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoSession;

import tasks.CountdownTask;

// Runs the action selected by the opcode on the stored argument.
public final class m implements Runnable {
    /**
     * Opcode fixed at construction that picks the branch in run(); any value outside 0 to 26 goes
     * to the default branch.
     */
    public final int a;
    /**
     * Argument for the chosen branch; its runtime type must match that branch's cast or run()
     * throws ClassCastException.
     */
    public final Object b;

    /**
     * Sets the opcode to 16 and stores only the a1_2 argument; the h0 argument is not kept.
     */
    public m(h0 exoPlayerImplInternal, a1_2 handlerMonitor) {
        this.a = 16;
        this.b = handlerMonitor;
    }

    /**
     * General constructor; the argument comes first and the opcode second, the reverse of the
     * field order.
     */
    public m(Object dispatch, int opcode) {
        this.a = opcode;
        this.b = dispatch;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                ZslControlImpl.a((SafeCloseImageReaderProxy)b);
                return;
            case 1:
                Camera2DeviceCache.a((Camera2DeviceCache)b);
                return;
            case 2:
                CameraBackendsImpl.a((CameraBackendsImpl)b);
                return;
            case 3:
                SurfaceRequest.d((SurfaceRequest)b);
                return;
            case 4:
                CameraPresenceProvider.f((CameraPresenceProvider)b);
                return;
            case 5:
                ContentLoadingProgressBar.d((ContentLoadingProgressBar)b);
                return;
            case 6:
                AudioBecomingNoisyManager.a((AudioBecomingNoisyManager)b);
                return;
            case 7:
                ((SurfaceHolderFrameWriter.Listener)b).onEnded();
                return;
            case 8:
                SurfaceHolderFrameWriter.n((SurfaceHolderFrameWriter)b);
                return;
            case 9:
                ValueCallback2 value = (ValueCallback2)b;
                // The activity is read when run() executes, not at construction, and the callback
                // gets it as returned, with no null check here.
                AppCompatActivity appCompatActivity = App.Companion.getInstance().getActivity();
                value.invoke(appCompatActivity);
                return;
            case 10:
                final QvLiuLanKuang web = (QvLiuLanKuang)b;
                // Starts a new thread for RunnableDispatcher opcode 15 and, separately, posts an
                // IconUpdateTask to the main looper 1000 ms later; only the delay separates the
                // two.
                new Thread(new RunnableDispatcher(web, 15)).start();
                new Handler(Looper.getMainLooper()).postDelayed(new IconUpdateTask(web, 6), 1000L);
                return;
            case 11:
                火狐扩展动作$1.killPageOfSession((GeckoSession)b);
                return;
            case 12:
                火狐扩展管理.notifyUninstallSuccess((BiFunction)b);
                return;
            case 13:
                火狐扩展管理.runOnMain((DispatchTask)b);
                return;
            case 14:
                火狐桥接.retryEnsureBuiltIn((GeckoRuntime)b);
                return;
            case 15:
                MWebKt$ininSetting$1.startSelectTextDelay((MWebKt)b);
                return;
            case 16:
                a1_2 vc = (a1_2)b;

                try {
                    synchronized (vc) {}
                    try {
                        // Calls vc.a.d with vc.d and vc.e; the finally calls vc.b(true) whether or
                        // not d throws.
                        vc.a.d(vc.d, vc.e);
                    } finally {
                        vc.b(true);
                    }
                } catch (ExoPlaybackException e) {
                    // Only ExoPlaybackException is caught here, logged and passed to
                    // ListHelper.handleError; any other exception leaves run().
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    ListHelper.handleError(e);
                }

                return;
            case 17:
                ((com.google.android.exoplayer2.source.hls.j_2)b).i();
                return;
            case 18:
                com.google.android.exoplayer2.source.rtsp.f.b((com.google.android.exoplayer2.source.rtsp.f)b);
                return;
            case 19:
                EditorView editorView = (EditorView)b;
                // Invalidates only the visible rectangle: x from the left padding to the width, y
                // from scrollY plus top padding down by the height, e.g. scrollY 200, padding 10
                // and height 800 give rows 210 to 1010.
                editorView.invalidate(editorView.getPaddingLeft(), (editorView.getScrollY() + editorView.getPaddingTop()), editorView.getWidth(), (editorView.getScrollY() + editorView.getPaddingTop()) + editorView.getHeight());
                return;
            case 20:
                ThreadConfigModule.b((HandlerThread)b);
                return;
            case 21:
                CountdownTask releasable = (CountdownTask)b;

                // Each run lowers remaining by one under the lock unless closed; exactly 0 calls
                // complete(), and below 0 stores an IllegalStateException in failure instead of
                // throwing, e.g. 1 becomes 0 and completes, and a second run gives -1 and records
                // the failure.
                synchronized (releasable.lock) {
                    if (!releasable.closed) {
                        long remaining = releasable.remaining -= 1L;
                        if (remaining <= 0L) {
                            if (remaining < 0L) {
                                IllegalStateException exception = new IllegalStateException();
                                // Takes the same lock again; Java monitors are reentrant, so this
                                // does not block.
                                synchronized (releasable.lock) {
                                    releasable.failure = exception;
                                }
                            } else {
                                releasable.complete();
                            }
                        }
                    }
                }
                return;
            case 22:
                ((TakePictureManagerImpl)b).issueNextRequest();
                return;
            case 23:
                TextProcessor textProcessor = (TextProcessor) b;
                int processorState = TextProcessor.c0;
                // Same visible-rectangle invalidation as case 19, applied to the TextProcessor.
                textProcessor.invalidate(textProcessor.getPaddingLeft(), (textProcessor.getScrollY() + textProcessor.getPaddingTop()), textProcessor.getWidth(), (textProcessor.getScrollY() + textProcessor.getPaddingTop()) + textProcessor.getHeight());
                return;
            case 24:
                ReaderView.update((ReaderView)b);
                return;
            case 25:
                DefaultSurfaceProcessor.k((CallbackToFutureAdapter.Completer)b);
                return;
            case 26:
                DefaultSurfaceProcessor.c((DefaultSurfaceProcessor)b);
                return;
            default:
                // Every opcode other than 0 to 26 lands here, so the argument must then be a
                // SurfaceProcessorNode.
                SurfaceProcessorNode.c((SurfaceProcessorNode)b);
                return;
        }
    }
}
