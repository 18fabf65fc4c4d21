/*
 * Handler for uncaught exceptions across the whole process. init installs the single instance as
 * the default handler and remembers the one it replaced. Each crash is logged with its thread name
 * and stack trace, then passed on to that earlier handler.
 */
package com.eltaro.app.JS.v2.app;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常的处理: 记录崩溃日志, 再交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // A second init (a new Application in the same process) must not chain to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "崩溃于线程 " + thread.getName(), ex);
        // When there was no earlier handler, the crash is only logged and nothing else happens
        // here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
