package com.ixrovel.modelview.bean;

import com.ixrovel.modelview.base.mvp.BaseBean;

import java.util.List;

/**
 * Element ids whose properties are asked for, and whether hidden properties are included.
 */
public class PropertyRequest extends BaseBean {

    private List<String> idList;
    private boolean showHidden;

    public List<String> getIdList() {
        return idList;
    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }
}
