/*
 * Runs work on a shared pool of five threads. The ThreadCall form then posts callBack to a Handler
 * bound to the Looper of the thread that loaded the class, so callBack runs there only after run
 * returns, and not at all if run throws. The CallBack form has no follow-up.
 */
package com.eltaro.app.JS.v2.util;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    public static ExecutorService executorService = Executors.newFixedThreadPool(5);

    public static Handler handler = new Handler();

    public static void thread(final ThreadCall call){
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                call.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        call.callBack();
                    }
                });
            }
        });
    }


    //利用Runnable回调
    public interface ThreadCall{
        void run();
        void callBack();
    }

    public static void thread(final CallBack callBack){
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                callBack.run();
            }
        });
    }


    public interface CallBack{
        void run();
    }

}
