/*
 * Callback a view implements to receive property records fetched by PropertyPresenter.
 */
package com.ixrovel.modelview.activity;

import com.ixrovel.modelview.base.mvp.BaseView;

import java.util.List;

public interface PropertyView extends BaseView {

    void onGetStructurePropertySuccess(List<PropertyNode> data);
}
