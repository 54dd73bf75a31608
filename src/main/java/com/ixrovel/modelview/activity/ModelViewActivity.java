/*
 * Shows a building model inside a WebView and lets the user pick, inspect, colour and capture
 * parts of it. Java drives the page by sending "javascript:ESCesiumBimApi..." URLs through
 * loadScript, and the page calls back through the methods exposed as "android": init,
 * didModelReady, postViewPoint and setList. The intent's mode picks the button set. Mode 1 offers
 * component, attribute and issue. Mode 2 colours elements by status once the model is ready. Mode
 * 3 captures, uploads and returns a viewpoint. The element ids that setList stores feed the
 * attribute and issue buttons, and results go back to the caller through setResult.
 */
package com.ixrovel.modelview.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrovel.modelview.R;
import com.ixrovel.modelview.base.BaseActivity;
import com.ixrovel.modelview.bean.ChangeColorByIdParam;
import com.ixrovel.modelview.bean.ElementRequest;
import com.ixrovel.modelview.bean.GetElemOrSelectionByQrcodeStatusResp;
import com.ixrovel.modelview.bean.ViewPoint;
import com.ixrovel.modelview.utils.FileUtil;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelViewActivity extends BaseActivity<ModelPresenter> implements ModelView {

    private WebView mWebView;

    /**
     * Local file path of the most recently captured viewpoint image, written by postViewPoint and
     * handed to the upload.
     */
    private String path;

    /**
     * Passed unchanged to ESCesiumBimApi.loadModel when the page calls init.
     */
    private String data;
    private String baseUrl;
    private String token;
    private String modelSetId;
    private String name;
    private String names;
    /**
     * Selects the button set in initData; 2 also enables status colouring in didModelReady, and 3
     * prepares the viewpoint objects.
     */
    private int mode;

    /**
     * Parsed only in mode 2; in every other mode it stays null.
     */
    private ElementRequest request;

    /**
     * Element ids in the form "modelSetId:elementId", replaced as a whole on each setList call;
     * attribute and issue refuse to act while it is empty.
     */
    private List<String> selected = new ArrayList<>();

    private String modelVersionIdList;

    /**
     * viewPoint is the object returned by save, and dto is the single entry being built for it;
     * postViewPoint fills dto, uploadSuccess sets its id, and save appends it to viewPoint's list.
     */
    private ViewPoint viewPoint = new ViewPoint();
    private ViewPoint.ViewpointsDTO dto = new ViewPoint.ViewpointsDTO();

    @Override
    protected ModelPresenter createPresenter() {
        return new ModelPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_model_view;
    }

    @Override
    protected void initData() {
        LinearLayout body = findViewById(R.id.ll_button);
        // The status bar is hidden, yet the button row is still pushed down by its height, so the
        // buttons stay clear of the top edge.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) body.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        body.setLayoutParams(layoutParams);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView component = findViewById(R.id.component);
        component.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ModelViewActivity.this, ComponentActivity.class);
                intent.putExtra("baseUrl", baseUrl);
                intent.putExtra("token", token);
                intent.putExtra("modelVersionIdList", modelVersionIdList);
                intent.putExtra("names", names);
                // Request code 123 is the one onActivityResult checks before locating the chosen
                // component.
                startActivityForResult(intent, 123);
            }
        });
        TextView attribute = findViewById(R.id.attribute);
        attribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected.size() == 0) {
                    Toast.makeText(ModelViewActivity.this, "请先选取构件", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(ModelViewActivity.this, PropertyActivity.class);
                    // ArrayList is Serializable, so the cast lets the list travel as an extra;
                    // PropertyActivity reads it back as a List<String>.
                    intent.putExtra("elementIds", (Serializable) selected);
                    intent.putExtra("baseUrl", baseUrl);
                    intent.putExtra("token", token);
                    startActivity(intent);
                }
            }
        });
        TextView issue = findViewById(R.id.add_issue);
        issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected.size() == 0) {
                    Toast.makeText(ModelViewActivity.this, "请先选取构件", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent();
                    // Only the first selected id goes back to the caller, even when several are
                    // selected.
                    intent.putExtra("add_issue", selected.get(0));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        TextView view = findViewById(R.id.viewpoint);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page answers asynchronously by calling postViewPoint with the image and
                // camera info.
                loadScript("javascript:ESCesiumBimApi.getImageAndInfo()");
            }
        });
        TextView save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A path without an id means an upload is still pending, because postViewPoint
                // clears the id and uploadSuccess sets it; if nothing was captured, the path is
                // null and the entry is saved without an image.
                if (dto.getPath() != null && dto.getId() == null) {
                    Toast.makeText(ModelViewActivity.this, "视点图片尚未上传成功", Toast.LENGTH_LONG).show();
                    return;
                }
                viewPoint.getViewpoints().add(dto);
                Intent intent = new Intent();
                intent.putExtra("viewpoint", viewPoint);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        String url = getIntent().getStringExtra("path");
        data = getIntent().getStringExtra("data");
        baseUrl = getIntent().getStringExtra("baseUrl");
        token = getIntent().getStringExtra("token");
        modelSetId = getIntent().getStringExtra("modelSetId");
        modelVersionIdList = getIntent().getStringExtra("modelVersionIdList");
        names = getIntent().getStringExtra("names");
        name = getIntent().getStringExtra("name");
        // A missing extra means mode 1; values other than 1, 2 or 3 leave every button as the
        // layout inflates it.
        mode = getIntent().getIntExtra("mode", 1);
        if (mode == 1) {
            component.setVisibility(View.VISIBLE);
            attribute.setVisibility(View.VISIBLE);
            issue.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
        } else if (mode == 2) {
            component.setVisibility(View.VISIBLE);
            attribute.setVisibility(View.VISIBLE);
            issue.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            request = JSON.parseObject(getIntent().getStringExtra("request"), ElementRequest.class);
        } else if (mode == 3) {
            component.setVisibility(View.GONE);
            attribute.setVisibility(View.GONE);
            issue.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            save.setVisibility(View.VISIBLE);
            viewPoint.setName(name);
            viewPoint.setModelSetId(modelSetId);
            dto.setModelSetId(modelSetId);
        }
        mWebView = findViewById(R.id.webView);

        WebSettings webSetting = mWebView.getSettings();
        // With no settings object, the method returns before any page is loaded, so none of the
        // callbacks can ever fire.
        if (null == webSetting) {
            return;
        }
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAppCacheEnabled(true);
        // 8388608 bytes is 8 × 1024 × 1024, an 8 MiB application cache.
        webSetting.setAppCacheMaxSize(8388608L);
        webSetting.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSetting.setSavePassword(false);
        webSetting.setSupportZoom(true);
        webSetting.setUserAgentString("");
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(true);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        /**
         * 是否使用插件
         */
        webSetting.setPluginState(WebSettings.PluginState.ON);
        /**
         * 设置是否允许JS打开新窗口
         */
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        /**
         * 设置是否自动加载图片
         */
        webSetting.setLoadsImagesAutomatically(true);
        /**
         * 设置编码格式
         */
        webSetting.setDefaultTextEncodingName("utf-8");
        /**
         * 自适应屏幕
         */
        webSetting.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

        mWebView.loadUrl(url);
        // Exposes this activity to page scripts as window.android; only methods annotated with
        // @JavascriptInterface are reachable.
        mWebView.addJavascriptInterface(this, "android");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // JSON.toJSONString turns the string into a quoted JavaScript literal with escapes, so an
        // id abc arrives as locate("abc").
        if (resultCode == RESULT_OK && requestCode == 123) {
            loadScript("javascript:ESCesiumBimApi.locate(" + JSON.toJSONString(data.getStringExtra("dingwei")) + ")");
        }
    }

    @JavascriptInterface
    public void init() {
        // Runs when the page asks for its model; the data extra is quoted as a JSON string literal
        // so the page receives it as one string argument.
        loadScript("javascript:ESCesiumBimApi.loadModel(" + JSON.toJSONString(this.data) + ")");
    }

    @JavascriptInterface
    public void didModelReady() {
        // Only mode 2 fetches element statuses; the reply arrives in
        // onGetElemOrSelectionByQrcodeStatusSuccess.
        if (mode == 2) {
            mPresenter.GetElemOrSelectionByQrcodeStatus(baseUrl, token, request);
        }
    }

    @JavascriptInterface
    public void postViewPoint(String image, String cameraInfo) {
        // The image is expected as a data URL, with the Base64 payload after the first comma; the
        // text before the comma is dropped.
        byte[] decodedString = Base64.decode(image.split(",")[1], Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        path = FileUtil.saveBitmap(decodedByte);
        dto.setCameraInfo(cameraInfo);
        dto.setPath("file://" + path);
        dto.setPath1(image);
        // Clearing the id marks the new capture as not yet uploaded, which the save button checks.
        dto.setId(null);
        mPresenter.UploadTempFile(baseUrl, token, path);
    }

    @Override
    public void uploadSuccess(String data) {
        // The string returned by the upload becomes the viewpoint entry's id and unblocks save.
        dto.setId(data);
    }

    @JavascriptInterface
    public void setList(String[] data) {
        // Replaces rather than extends the selection; with modelSetId m1 and page ids e5, e6 the
        // list becomes m1:e5, m1:e6.
        selected.clear();
        for (String string : data) {
            selected.add(modelSetId + ":" + string);
        }
    }

    /**
     * Methods called from page scripts do not run on the UI thread, so the script is posted to the
     * WebView to run there.
     */
    private void loadScript(String script) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(script);
            }
        });
    }

    @Override
    public void onGetElemOrSelectionByQrcodeStatusSuccess(List<GetElemOrSelectionByQrcodeStatusResp> data) {
        // Earlier colouring is cleared before the new statuses are applied.
        loadScript("javascript:ESCesiumBimApi.resetColor()");
        if (data.size() != 0) {
            Map<String, List<String>> map = new HashMap<>();
            List<String> idList;
            // Groups element ids by their status colour string; a response with no selection id
            // adds its single elementId, and otherwise it adds its whole elementIds list.
            for (GetElemOrSelectionByQrcodeStatusResp resp : data) {
                if (map.containsKey(resp.getStatusExterior2())) {
                    idList = map.get(resp.getStatusExterior2());
                    if (TextUtils.isEmpty(resp.getModelSelectionId())) {
                        idList.add(resp.getElementId());
                    } else {
                        idList.addAll(resp.getElementIds());
                    }
                } else {
                    idList = new ArrayList<>();
                    if (TextUtils.isEmpty(resp.getModelSelectionId())) {
                        idList.add(resp.getElementId());
                    } else {
                        idList.addAll(resp.getElementIds());
                    }
                    map.put(resp.getStatusExterior2(), idList);
                }
            }

            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                ChangeColorByIdParam param = new ChangeColorByIdParam();
                // resetOther is false, so each per-colour call keeps the colours set by the calls
                // before it.
                param.setResetOther(false);
                // The colour string loses its "#" and is read as hex, so "#FF0000" becomes
                // 16711680.
                param.setColor(Long.parseLong(entry.getKey().replace("#", ""), 16));
                ChangeColorByIdParam.BatchObjectsDTO dto = new ChangeColorByIdParam.BatchObjectsDTO();
                dto.setEsObjectType("ELEMENT");
                dto.setIdList(entry.getValue());
                List<ChangeColorByIdParam.BatchObjectsDTO> list = new ArrayList<>();
                list.add(dto);
                param.setBatchObjects(list);
                String json = JSON.toJSONString(param);
                // One changeColorById call goes out per distinct colour, with the JSON passed
                // inside single quotes as a string argument.
                loadScript("javascript:ESCesiumBimApi.changeColorById('" + json + "')");
            }
        }
    }
}
