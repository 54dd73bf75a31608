/*
 * Declares the backend's POST endpoints for Retrofit: the model tree, property info for given ids,
 * the scan status of a QR code, and a multipart upload of a temporary file. Each call returns an
 * RxJava Observable of a BaseRes wrapper, and request beans are sent as the body. Because every
 * path starts with a slash, Retrofit resolves it against the host root of the base URL and drops
 * any path the base URL carries.
 */
package com.ixrovel.modelview.api;

import com.ixrovel.modelview.activity.PropertyNode;
import com.ixrovel.modelview.base.mvp.BaseRes;
import com.ixrovel.modelview.bean.ElementRequest;
import com.ixrovel.modelview.bean.ElementTreeRequest;
import com.ixrovel.modelview.bean.ElementTreeResp;
import com.ixrovel.modelview.bean.GetElemOrSelectionByQrcodeStatusResp;
import com.ixrovel.modelview.bean.PropertyRequest;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Instances come from ApiRetrofit.getBaseUrlInstance, which takes the base URL and token per call,
 * as PropertyPresenter shows.
 */
public interface ApiServer {

    //    获取模型树
    @POST("/api/services/app/model/GetModelTree")
    Observable<BaseRes<List<ElementTreeResp>>> GetModelTree(@Body ElementTreeRequest request);

    //    获取属性
    @POST("/api/services/app/model/GetPropertyInfo")
    Observable<BaseRes<List<PropertyNode>>> GetPropertyInfo(@Body PropertyRequest request);

//    上传临时文件

    @Multipart
    @POST("/api/services/app/temporaryFile/UploadTempFile")
    Observable<BaseRes<String>> UploadTempFile(@Part MultipartBody.Part file);

    //    获取二维码是否已扫描
    @POST("/api/services/app/qrcode/GetElemOrSelectionByQrcodeStatus")
    Observable<BaseRes<List<GetElemOrSelectionByQrcodeStatusResp>>> GetElemOrSelectionByQrcodeStatus(@Body ElementRequest request);

}
