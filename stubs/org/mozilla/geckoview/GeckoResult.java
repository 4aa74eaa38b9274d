// Stand-in for GeckoView (org.mozilla.geckoview, a browser engine no registry here serves): a plain replacement
// with only the members the app calls. GeckoResult: a small promise; listeners run when it is completed
// (at once if it already is), on the completing thread.
package org.mozilla.geckoview;

import java.util.ArrayList;
import java.util.List;

/**
 * Results chain through then: each then returns a new result completed from the one its listener
 * returns, and map, accept and exceptionally are all built on then.
 */
public class GeckoResult<T> {

    public interface Consumer<T> {
        void accept(T t);
    }

    public interface OnValueListener<T, U> {
        GeckoResult<U> onValue(T value) throws Throwable;
    }

    public interface OnExceptionListener<V> {
        GeckoResult<V> onException(Throwable exception) throws Throwable;
    }

    public interface OnValueMapper<T, U> {
        U onValue(T value) throws Throwable;
    }

    private boolean complete;
    private T value;
    private Throwable exception;
    private final List<Runnable> waiting = new ArrayList<>();

    public GeckoResult() {
    }

    public static <U> GeckoResult<U> fromValue(U value) {
        GeckoResult<U> r = new GeckoResult<>();
        r.complete(value);
        return r;
    }

    public static <T> GeckoResult<T> fromException(Throwable error) {
        GeckoResult<T> r = new GeckoResult<>();
        r.completeExceptionally(error);
        return r;
    }

    public static GeckoResult<AllowOrDeny> allow() {
        return fromValue(AllowOrDeny.ALLOW);
    }

    public static GeckoResult<AllowOrDeny> deny() {
        return fromValue(AllowOrDeny.DENY);
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public void complete(T v) {
        finish(v, null);
    }

    public void completeExceptionally(Throwable e) {
        finish(null, e);
    }

    private void finish(T v, Throwable e) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) throw new IllegalStateException("result is already complete");
            complete = true;
            value = v;
            exception = e;
            run = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : run) r.run();
    }

    private void whenDone(Runnable r) {
        synchronized (this) {
            if (!complete) {
                waiting.add(r);
                return;
            }
        }
        r.run();
    }

    public GeckoResult<Void> accept(Consumer<T> valueConsumer) {
        return accept(valueConsumer, null);
    }

    public GeckoResult<Void> accept(Consumer<T> valueConsumer, Consumer<Throwable> exceptionConsumer) {
        return then(v -> {
            if (valueConsumer != null) valueConsumer.accept(v);
            return null;
        }, e -> {
            if (exceptionConsumer != null) exceptionConsumer.accept(e);
            return null;
        });
    }

    public <U> GeckoResult<U> then(OnValueListener<T, U> valueListener) {
        return then(valueListener, null);
    }

    /**
     * Both listeners may be null here, and on a value the next result simply completes with null,
     * while GeckoView rejects that call with IllegalArgumentException. No Looper is needed on the
     * calling thread either, which GeckoView requires.
     */
    public <U> GeckoResult<U> then(OnValueListener<T, U> valueListener, OnExceptionListener<U> exceptionListener) {
        GeckoResult<U> next = new GeckoResult<>();
        whenDone(() -> {
            try {
                GeckoResult<U> r;
                if (exception == null) {
                    r = valueListener != null ? valueListener.onValue(value) : null;
                } else if (exceptionListener != null) {
                    r = exceptionListener.onException(exception);
                } else {
                    next.completeExceptionally(exception);
                    return;
                }
                if (r == null) next.complete(null);
                else r.whenDone(() -> {
                    if (r.exception != null) next.completeExceptionally(r.exception);
                    else next.complete(r.value);
                });
            } catch (Throwable t) {
                next.completeExceptionally(t);
            }
        });
        return next;
    }

    public <U> GeckoResult<U> map(OnValueMapper<T, U> mapper) {
        return then(v -> fromValue(mapper.onValue(v)));
    }

    @SuppressWarnings("unchecked")
    public <U> GeckoResult<U> exceptionally(OnExceptionListener<U> exceptionListener) {
        return then(v -> fromValue((U) v), exceptionListener);
    }
}
