package com.ixrovel.rfid.uni;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixrovel.rfid.RfidHelper;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

/**
 * Weex module over the shared RfidHelper. initRfid's callback is kept alive and receives every
 * later scan event, so scan and stopScan take none.
 */
public class RfidModule extends WXSDKEngine.DestroyableModule {

    /**
     * Calls back {deviceType}: the index to pass to initRfid, or -1 for a model without a reader.
     */
    @JSMethod(uiThread = true)
    public void isSupportRfid(JSCallback callback) {
        RfidHelper.getInstance().isSupportRfid(callback);
    }

    @JSMethod(uiThread = true)
    public void initRfid(int type, JSCallback callback) {
        RfidHelper.getInstance().initCallback(callback);
        RfidHelper.getInstance().initRfid((Activity) mWXSDKInstance.getContext(), type);
    }

    /**
     * params: mode 0 polls inventories, mode 1 reads in the background; stopTime in ms above 0
     * ends the mode 0 loop by itself.
     */
    @JSMethod(uiThread = true)
    public void scan(JSONObject params) {
        RfidHelper helper = RfidHelper.getInstance();
        if (!helper.haveinit) {
            Toast.makeText(mWXSDKInstance.getContext(), RfidHelper.Constr_nostopreadfailed, Toast.LENGTH_SHORT).show();
            return;
        }
        helper.ThreadMODE = params.getIntValue("mode");
        helper.stoptimems = params.getLongValue("stopTime");
        helper.isstoptime = helper.stoptimems > 0;
        helper.scan((Activity) mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void stopScan() {
        RfidHelper.getInstance().stopScan((Activity) mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void destoryPage() {
        RfidHelper.getInstance().destoryPage((Activity) mWXSDKInstance.getContext());
    }

    @Override
    public void destroy() {

    }
}
