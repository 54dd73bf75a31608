/*
 * Request body for recoloring objects by id: one color held as a long, a resetOther flag, and
 * batches that each pair an object type string with its list of ids.
 */
package com.ixrovel.modelview.bean;

import java.util.List;

public class ChangeColorByIdParam {
    private boolean resetOther;
    private long color;
    private List<BatchObjectsDTO> batchObjects;

    public List<BatchObjectsDTO> getBatchObjects() {
        return batchObjects;
    }

    public void setBatchObjects(List<BatchObjectsDTO> batchObjects) {
        this.batchObjects = batchObjects;
    }

    public boolean isResetOther() {
        return resetOther;
    }

    public void setResetOther(boolean resetOther) {
        this.resetOther = resetOther;
    }

    public long getColor() {
        return color;
    }

    public void setColor(long color) {
        this.color = color;
    }

    /**
     * One batch. Its lists are stored by reference, and nothing here checks that the ids belong to
     * the stated type or are unique.
     */
    public static class BatchObjectsDTO {
        private String esObjectType;
        private List<String> idList;

        public String getEsObjectType() {
            return esObjectType;
        }

        public void setEsObjectType(String esObjectType) {
            this.esObjectType = esObjectType;
        }

        public List<String> getIdList() {
            return idList;
        }

        public void setIdList(List<String> idList) {
            this.idList = idList;
        }
    }
}
