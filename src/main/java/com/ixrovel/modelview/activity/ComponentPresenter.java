/*
 * Fetches element trees for a list of model version ids and passes them to a ComponentView. Each
 * call builds an API client from the given base URL and token, wraps the ids in an
 * ElementTreeRequest and registers the request with addDisposable. On success the list goes to
 * onGetStructureSuccess. On error the message goes to showError, but only while the view is still
 * set.
 */
package com.ixrovel.modelview.activity;

import com.ixrovel.modelview.api.ApiRetrofit;
import com.ixrovel.modelview.api.ApiServer;
import com.ixrovel.modelview.base.mvp.BaseObserver;
import com.ixrovel.modelview.base.mvp.BasePresenter;
import com.ixrovel.modelview.bean.ElementTreeRequest;
import com.ixrovel.modelview.bean.ElementTreeResp;

import java.util.List;

public class ComponentPresenter extends BasePresenter<ComponentView> {

        public ComponentPresenter(ComponentView mView) {
            super(mView);
        }

        public void GetModelListTreeStamp(String baseUrl, String token, List<String> modelVersionIdList) {
            ApiServer apiServer = ApiRetrofit.getBaseUrlInstance(baseUrl, token).getApiService();
            ElementTreeRequest request = new ElementTreeRequest();
            request.setModelVersionIdList(modelVersionIdList);
            addDisposable(apiServer.GetModelTree(request), new BaseObserver<List<ElementTreeResp>>(baseView) {
                @Override
                public void onSuccess(List<ElementTreeResp> list) {
                    baseView.onGetStructureSuccess(list);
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
