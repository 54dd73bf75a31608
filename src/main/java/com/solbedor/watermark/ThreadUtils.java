package com.solbedor.watermark;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public static void runOnUIThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Runs the task on a background thread after delay seconds, then every period seconds, until
     * the returned future is cancelled.
     */
    public static ScheduledFuture<?> runPeriodTask(Runnable runnable, long delay, long period) {
        return scheduler.scheduleAtFixedRate(runnable, delay, period, TimeUnit.SECONDS);
    }
}
