/*
 * Request carrying the model version ids whose element trees are wanted; the list stays null until
 * it is set.
 */
package com.ixrovel.modelview.bean;

import com.ixrovel.modelview.base.mvp.BaseBean;

import java.util.List;

public class ElementTreeRequest extends BaseBean {

    private List<String> modelVersionIdList;

    public List<String> getModelVersionIdList() {
        return modelVersionIdList;
    }

    public void setModelVersionIdList(List<String> modelVersionIdList) {
        this.modelVersionIdList = modelVersionIdList;
    }
}
