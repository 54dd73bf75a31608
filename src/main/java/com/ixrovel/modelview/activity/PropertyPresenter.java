/*
 * Fetches property records for a list of ids and delivers them to a PropertyView. GetPropertyInfo
 * builds an ApiServer bound to the given base URL and token, then posts a PropertyRequest that
 * carries the ids and asks for no hidden properties. The call is registered through addDisposable
 * so the base presenter holds the subscription; success goes to onGetStructurePropertySuccess and
 * errors go to showError.
 */
package com.ixrovel.modelview.activity;

import com.ixrovel.modelview.api.ApiRetrofit;
import com.ixrovel.modelview.api.ApiServer;
import com.ixrovel.modelview.base.mvp.BaseObserver;
import com.ixrovel.modelview.base.mvp.BasePresenter;
import com.ixrovel.modelview.bean.PropertyRequest;

import java.util.List;

public class PropertyPresenter extends BasePresenter<PropertyView> {
    public PropertyPresenter(PropertyView mView) {
        super(mView);
    }

    /**
     * 获取属性
     */

    public void GetPropertyInfo(String baseUrl, String token, List<String> keyIdList) {
        //构造token请求
        ApiServer apiService = ApiRetrofit.getBaseUrlInstance(baseUrl, token).getApiService();
        final PropertyRequest request = new PropertyRequest();
        request.setIdList(keyIdList);
        request.setShowHidden(false);
        // BaseObserver receives the view as well as these two callbacks, and the list reaches
        // onSuccess as its bean argument.
        addDisposable(apiService.GetPropertyInfo(request), new BaseObserver<List<PropertyNode>>(baseView) {
            @Override
            public void onSuccess(List<PropertyNode> bean) {
                baseView.onGetStructurePropertySuccess(bean);
            }

            @Override
            public void onError(String msg) {
                if (baseView != null)
                    baseView.showError(msg);
            }
        });
    }


}
