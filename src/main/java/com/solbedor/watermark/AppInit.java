/*
 * Lazily created singleton, held in a nested holder class, that keeps the Application passed to
 * onCreate; getContext returns null until onCreate has run.
 */
package com.solbedor.watermark;

import android.app.Application;

public class AppInit {
    private AppInit() {
    }

    private static class AppInitInstance {
        public static final AppInit sInstance = new AppInit();
    }

    private Application mContext;

    public Application getContext() {
        return mContext;
    }

    public void onCreate(Application mContext){
        this.mContext = mContext;

    }

    public static AppInit getInstance() {
        return AppInitInstance.sInstance;
    }
}
