/*
 * Lazily creates one shared instance, keeps the JSCallback passed to initCallback, and opens
 * OfficeActivity for a path by passing it as the "fileName" extra that the activity reads.
 */
package com.solbedor.office;

import android.content.Context;
import android.content.Intent;

import com.taobao.weex.bridge.JSCallback;

public class OfficeHelper {
    private JSCallback jsCallback;
    private static OfficeHelper instance;
    public static OfficeHelper getInstance(){
        if (instance==null){
            instance = new OfficeHelper();
        }
        return instance;
    }

    public void initCallback(JSCallback jsCallback){
        this.jsCallback = jsCallback;
    }

    public void openFile(Context context, String path){
        Intent intent = new Intent(context, OfficeActivity.class);
        intent.putExtra("fileName",path);
        context.startActivity(intent);
    }


}
