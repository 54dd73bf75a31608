/*
 * The callback through which ComponentPresenter delivers fetched element trees to the screen.
 */
package com.ixrovel.modelview.activity;

import com.ixrovel.modelview.base.mvp.BaseView;
import com.ixrovel.modelview.bean.ElementTreeResp;

import java.util.List;

public interface ComponentView extends BaseView {

    void onGetStructureSuccess(List<ElementTreeResp> list);
}
