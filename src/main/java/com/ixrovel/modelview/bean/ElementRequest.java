/*
 * Filter parameters for an element query: a model set id; lists of structure ids, qrcode status
 * ids and assigned user ids; and a single status type id. Unlike the other beans here, it does not
 * extend BaseBean.
 */
package com.ixrovel.modelview.bean;

import java.util.List;

public class ElementRequest {


    private String modelSetId;
    private List<String> proStructureIds;
    private List<String> qrcodeStatusIds;
    private String qrcodeStatusTypeId;
    /**
     * User ids are Long, while every other id in this class is a String. Unset lists stay null
     * rather than empty.
     */
    private List<Long> assignUserIds;

    public String getModelSetId() {
        return modelSetId;
    }

    public void setModelSetId(String modelSetId) {
        this.modelSetId = modelSetId;
    }

    public List<String> getProStructureIds() {
        return proStructureIds;
    }

    public void setProStructureIds(List<String> proStructureIds) {
        this.proStructureIds = proStructureIds;
    }

    public List<String> getQrcodeStatusIds() {
        return qrcodeStatusIds;
    }

    public void setQrcodeStatusIds(List<String> qrcodeStatusIds) {
        this.qrcodeStatusIds = qrcodeStatusIds;
    }

    public String getQrcodeStatusTypeId() {
        return qrcodeStatusTypeId;
    }

    public void setQrcodeStatusTypeId(String qrcodeStatusTypeId) {
        this.qrcodeStatusTypeId = qrcodeStatusTypeId;
    }

    public List<Long> getAssignUserIds() {
        return assignUserIds;
    }

    public void setAssignUserIds(List<Long> assignUserIds) {
        this.assignUserIds = assignUserIds;
    }
}
