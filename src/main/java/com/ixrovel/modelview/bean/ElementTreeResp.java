/*
 * Response pairing a model item id and a numeric version id with an element tree, which is kept as
 * a raw string and not parsed here.
 */
package com.ixrovel.modelview.bean;

import com.ixrovel.modelview.base.mvp.BaseBean;

public class ElementTreeResp extends BaseBean {

    /**
     * An int here, while ElementTreeRequest sends version ids as strings.
     */
    private int versionId;
    private String elementTree;

    private String modelItemId;


    public String getModelItemId() {
        return modelItemId;
    }

    public void setModelItemId(String modelItemId) {
        this.modelItemId = modelItemId;
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public String getElementTree() {
        return elementTree;
    }

    public void setElementTree(String elementTree) {
        this.elementTree = elementTree;
    }

}
