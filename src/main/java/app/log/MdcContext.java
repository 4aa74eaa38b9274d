/*
 * Carries the SLF4J MDC into Kotlin coroutines as a context element. A snapshot of the calling
 * thread's MDC is taken when the element is built. Whenever the coroutine runs on a thread,
 * updateThreadContext installs that snapshot and returns the thread's previous map, which the
 * coroutine runtime later passes back to restoreThreadContext to put the thread's map back.
 */
package app.log;

import java.util.Map;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ThreadContextElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.MDC;

public final class MdcContext extends AbstractCoroutineContextElement implements ThreadContextElement {
    @NotNull
    public static final MdcContext.Key KEY = new MdcContext.Key();
    @Nullable
    public final Map<String, String> context;

    public MdcContext() {
        super(MdcContext.KEY);
        // Snapshot taken once here; later MDC changes on the creating thread are not seen by the
        // coroutine.
        this.context = MDC.getCopyOfContextMap();
    }


    @Override
    public void restoreThreadContext(@NotNull CoroutineContext context, Object oldState) {
        Map map = (Map) oldState;
        // A null old state means the thread had no MDC map, so clearing reproduces that state.
        if (map == null) {
            MDC.clear();
        } else {
            MDC.setContextMap(map);
        }

    }

    @Override
    @Nullable
    public Object updateThreadContext(@NotNull CoroutineContext context) {
        // The thread's map is copied before it is overwritten so restoreThreadContext can
        // reinstate it.
        Map oldState = MDC.getCopyOfContextMap();
        Map contextMap = this.context;
        if (contextMap == null) {
            MDC.clear();
        } else {
            MDC.setContextMap(contextMap);
        }

        return oldState;
    }

    /**
     * Single shared key instance used to find this element in a CoroutineContext.
     */
    public static final class Key implements CoroutineContext.Key<MdcContext> {
    }
}
