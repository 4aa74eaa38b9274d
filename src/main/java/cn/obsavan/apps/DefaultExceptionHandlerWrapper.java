/*
 * Uncaught-exception handler that passes each crash, together with the handler it was built with,
 * to CrashHandler.handleUncaught.
 */
package cn.obsavan.apps;

public final class DefaultExceptionHandlerWrapper implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public DefaultExceptionHandlerWrapper(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        CrashHandler.handleUncaught(this.defaultHandler, thread, th);
    }
}
