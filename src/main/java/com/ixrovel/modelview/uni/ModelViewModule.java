/*
 * Bridges Weex JavaScript calls to ModelViewActivity. Each JS method copies its string arguments
 * into Intent extras, turns the path into a file URI and starts the activity. view and viewpoint
 * store the JS callback in one shared field and start the activity for a result, each with its own
 * request code. onActivityResult matches that code and passes the returned extra to the stored
 * callback. displayByColor takes no callback and expects no result.
 */
package com.ixrovel.modelview.uni;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixrovel.modelview.activity.ModelViewActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class ModelViewModule extends WXSDKEngine.DestroyableModule {

    /**
     * Used by view and checked again in onActivityResult; the two request codes only need to
     * differ from each other so results can be told apart.
     */
    private static int REQUEST_ADD_ISSUE = 998;
    private static int REQUEST_CREATE_VIEWPOINT = 999;

    /**
     * One field serves both view and viewpoint, so it holds the callback of whichever of them ran
     * last, and that caller receives the next result.
     */
    private JSCallback callback;

    @JSMethod(uiThread = true)
    public void view(String data, String path, String baseUrl, String token,
                     String modelSetId, String modelVersionIdList, String names,
                     JSCallback callback) {
        this.callback = callback;

        // The Weex instance context is used both to build the Intent and, cast to Activity, to
        // start it.
        Intent intent = new Intent(mWXSDKInstance.getContext(), ModelViewActivity.class);

        intent.putExtra("data", data);
        intent.putExtra("path", "file://" + path);
        intent.putExtra("baseUrl", baseUrl);
        intent.putExtra("token", token);
        intent.putExtra("modelSetId", modelSetId);
        intent.putExtra("modelVersionIdList", modelVersionIdList);
        intent.putExtra("names", names);
        // The three launch methods put 1, 2 and 3 under the same "mode" key, which is the only
        // extra that tells the launches apart.
        intent.putExtra("mode", 1);

        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_ADD_ISSUE);
    }

    @JSMethod(uiThread = true)
    public void displayByColor(String data, String path, String baseUrl, String token,
                               String modelSetId, String modelVersionIdList, String names, String request) {

        Intent intent = new Intent(mWXSDKInstance.getContext(), ModelViewActivity.class);

        intent.putExtra("data", data);
        intent.putExtra("path", "file://" + path);
        intent.putExtra("baseUrl", baseUrl);
        intent.putExtra("token", token);
        intent.putExtra("modelSetId", modelSetId);
        intent.putExtra("modelVersionIdList", modelVersionIdList);
        intent.putExtra("names", names);
        intent.putExtra("request", request);
        intent.putExtra("mode", 2);

        // Started without a request code, so this launch never reaches onActivityResult and no
        // callback is kept.
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod(uiThread = true)
    public void viewpoint(String data, String path, String baseUrl, String token,
                          String modelSetId, String name, JSCallback callback) {
        this.callback = callback;

        Intent intent = new Intent(mWXSDKInstance.getContext(), ModelViewActivity.class);

        intent.putExtra("data", data);
        intent.putExtra("path", "file://" + path);
        intent.putExtra("baseUrl", baseUrl);
        intent.putExtra("token", token);
        intent.putExtra("modelSetId", modelSetId);
        intent.putExtra("name", name);
        intent.putExtra("mode", 3);

        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CREATE_VIEWPOINT);
    }

    @Override
    public void destroy() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or other result codes fall through, and the stored callback is not invoked.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_ADD_ISSUE) {
                if (this.callback != null) {
                    // The returned Intent is read only after RESULT_OK, and its "add_issue" string
                    // goes straight to the JS callback.
                    this.callback.invoke(data.getStringExtra("add_issue"));
                }
            } else if(requestCode == REQUEST_CREATE_VIEWPOINT) {
                if (this.callback != null) {
                    // The "viewpoint" extra is read as a Serializable and handed to the callback
                    // unchanged.
                    this.callback.invoke(data.getSerializableExtra("viewpoint"));
                    Log.e("asfas","asfas");
                }
            }
        }
    }

}
