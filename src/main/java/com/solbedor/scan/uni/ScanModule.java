/*
 * Exposes JS methods to a Weex page that run a two-step flow. scan opens HandlerActivity, and its
 * successful result opens PhotoActivity with the returned "name" extra. That activity's successful
 * result is then sent back to the stored JS callback. Results other than RESULT_OK end the flow
 * without invoking the callback.
 */
package com.solbedor.scan.uni;

import android.app.Activity;
import android.content.Intent;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.solbedor.scan.HandlerActivity;
import com.solbedor.scan.PhotoActivity;

import org.opencv.android.OpenCVLoader;

public class ScanModule extends WXSDKEngine.DestroyableModule {

    /**
     * Kept from the latest scan call; a second scan replaces it.
     */
    private JSCallback callback;
    private static int REQUEST_SCREEN_SHOT = 1000;
    private static int REQUEST_HANDLER = 1001;

    @JSMethod(uiThread = true)
    public void initDebug() {
        OpenCVLoader.initDebug();
    }

    @JSMethod(uiThread = true)
    public void scan(JSCallback callback) {
        this.callback=callback;
        Intent intent = new Intent(mWXSDKInstance.getContext(), HandlerActivity.class);
        ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_SCREEN_SHOT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes route each result to its step. Both activities are started from the Weex
        // instance's context, which is cast to Activity.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SCREEN_SHOT) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), PhotoActivity.class);
                intent.putExtra("name",data.getStringExtra("name"));
                ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_HANDLER);
            }else if(requestCode==REQUEST_HANDLER){
               callback.invoke(data.getStringExtra("name"));
            }
        }
    }

    @Override
    public void destroy() {
    }
}
