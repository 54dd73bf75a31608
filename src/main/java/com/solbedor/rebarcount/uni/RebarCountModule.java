/*
 * Weex module that starts the counting screen with startActivityForResult and passes the path that
 * screen returns to the JS side.
 */
package com.solbedor.rebarcount.uni;

import android.app.Activity;
import android.content.Intent;

import com.solbedor.rebarcount.CountActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

/**
 * Opens CountActivity (the acceptor's name is printed on the saved photo) and hands the saved
 * photo's path to the JS callback.
 */
public class RebarCountModule extends WXSDKEngine.DestroyableModule {

    /**
     * Held from count until the result arrives. A second count before then replaces it, so only
     * the newest caller is answered.
     */
    private JSCallback callback;
    private static int REQUEST_COUNT = 1002;

    @JSMethod(uiThread = true)
    public void count(String acceptor, JSCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(mWXSDKInstance.getContext(), CountActivity.class);
        intent.putExtra("acceptor", acceptor);
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_COUNT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled screen are ignored, so in those cases the callback
        // is never invoked.
        if (requestCode == REQUEST_COUNT && resultCode == Activity.RESULT_OK) {
            // Invoked with the "path" extra, which is null if the counting screen set none.
            callback.invoke(data.getStringExtra("path"));
        }
    }

    @Override
    public void destroy() {
    }
}
