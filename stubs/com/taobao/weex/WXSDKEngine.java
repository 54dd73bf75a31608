// Stand-in for the uni-app (Weex) host runtime, which loads these plugins; not served by any registry.
package com.taobao.weex;

import android.content.Intent;

public class WXSDKEngine {

    /**
     * A module the host creates for a page; the host sets mWXSDKInstance before any JS call and
     * forwards its Activity's results to onActivityResult.
     */
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public abstract void destroy();
    }
}
