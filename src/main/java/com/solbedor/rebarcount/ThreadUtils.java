package com.solbedor.rebarcount;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    /**
     * Runs the task on a new background thread.
     */
    public static void runOnSubThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Runs the task at once when called on the main thread, else posts it there.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
