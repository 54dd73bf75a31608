// Stand-in for the uni-app host runtime: an app hook the host runs when the Application starts.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
