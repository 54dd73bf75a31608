/*
 * Exposes openFile to Weex JavaScript and runs it on the UI thread: it reads "path" from the
 * params object and starts OfficeActivity with it as the "fileName" extra; destroy does nothing.
 */
package com.solbedor.office.uni;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.solbedor.office.OfficeActivity;

public class OfficeModule extends WXSDKEngine.DestroyableModule {

    @JSMethod (uiThread = true)
    public void openFile(JSONObject params, JSCallback jsCallback){
        Intent intent = new Intent(mWXSDKInstance.getContext(), OfficeActivity.class);
        intent.putExtra("fileName",params.getString("path"));
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @Override
    public void destroy() {

    }
}
