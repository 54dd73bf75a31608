/*
 * Callbacks through which ModelPresenter delivers QR code lookup results and the string returned
 * by a file upload.
 */
package com.ixrovel.modelview.activity;

import com.ixrovel.modelview.base.mvp.BaseView;
import com.ixrovel.modelview.bean.GetElemOrSelectionByQrcodeStatusResp;

import java.util.List;

public interface ModelView extends BaseView {
    void onGetElemOrSelectionByQrcodeStatusSuccess(List<GetElemOrSelectionByQrcodeStatusResp> list);
    void uploadSuccess(String url);
}
