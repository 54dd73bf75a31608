/*
 * Runs two requests for a ModelView: looking up elements or selections by a QR code status
 * request, and uploading a local file. For each call, both build an API client from the caller's
 * base URL and token and register the observable with addDisposable. Results go to the matching
 * view callback, and error messages go to showError only while the view is set.
 */
package com.ixrovel.modelview.activity;

import com.ixrovel.modelview.api.ApiRetrofit;
import com.ixrovel.modelview.api.ApiServer;
import com.ixrovel.modelview.base.mvp.BaseObserver;
import com.ixrovel.modelview.base.mvp.BasePresenter;
import com.ixrovel.modelview.bean.ElementRequest;
import com.ixrovel.modelview.bean.GetElemOrSelectionByQrcodeStatusResp;
import com.ixrovel.modelview.utils.RetrofitUtil;

import java.io.File;
import java.util.List;

import okhttp3.MultipartBody;

public class ModelPresenter extends BasePresenter<ModelView> {

    public ModelPresenter(ModelView mView) {
        super(mView);
    }

    public void GetElemOrSelectionByQrcodeStatus(String baseUrl, String token, ElementRequest request) {
        ApiServer apiServer = ApiRetrofit.getBaseUrlInstance(baseUrl, token).getApiService();
        addDisposable(apiServer.GetElemOrSelectionByQrcodeStatus(request), new BaseObserver<List<GetElemOrSelectionByQrcodeStatusResp>>(baseView) {
            @Override
            public void onSuccess(List<GetElemOrSelectionByQrcodeStatusResp> list) {
                baseView.onGetElemOrSelectionByQrcodeStatusSuccess(list);
            }

            @Override
            public void onError(String msg) {
                if (baseView != null) {
                    baseView.showError(msg);
                }
            }
        });

    }

    public void UploadTempFile(String baseUrl, String token, String filePath){
        ApiServer apiServer = ApiRetrofit.getBaseUrlInstance(baseUrl, token).getApiService();
        File file = new File(filePath);
        // The path is wrapped in a File without checking that it exists, then sent as a multipart
        // part under the form name "file".
        MultipartBody.Part body =RetrofitUtil.filesToMultipartBodyParts(file, "file");
        addDisposable(apiServer.UploadTempFile(body), new BaseObserver<String>(baseView) {
            @Override
            public void onSuccess(String s) {
                // The string the server returns is handed straight to uploadSuccess.
                baseView.uploadSuccess(s);
            }

            @Override
            public void onError(String msg) {
                if (baseView != null) {
                    baseView.showError(msg);
                }
            }
        });
    }

}
