/*
 * Response row for an element or model selection looked up by qrcode status. It carries the ids
 * that link the row to a model set, qrcode, status and tracker, plus the status display data:
 * names, flags, limits, assignee and an exterior string. Every member is a plain accessor except
 * getStatusExterior, which rebuilds the stored exterior string, and getStatusExterior2, which
 * returns it untouched. Times are kept as strings and are never parsed here.
 */
package com.ixrovel.modelview.bean;

import com.ixrovel.modelview.base.mvp.BaseBean;

import java.util.List;

public class GetElemOrSelectionByQrcodeStatusResp extends BaseBean {

    private String id;
    /**
     * Both a single elementId and an elementIds list are held, and nothing here keeps them
     * consistent with each other.
     */
    private String elementId;
    private List<String> elementIds;
    /**
     * Every time field in this class is a raw string with no format check.
     */
    private String startTime;
    private String finishTime;
    private String modelSetId;
    private String modelSelectionId;
    private String name;
    private String qrcodeId;
    private String qrcodeStatusId;
    private String qrcodeStatusTypeId;
    private String discriminator;
    private String productionStructureId;
    /**
     * Primitive fields such as this id are 0 or false until set, so an absent value cannot be told
     * apart from a real 0 or false.
     */
    private long trackerId;
    private String creationTime;
    private long creatorUserId;
    private long lastModifierUserId;
    private String lastModificationTime;
    private String statusTypeName;
    private String statusName;
    /**
     * statusTypeIsActive, statusIsDeleted and statusIsPeriod have is-prefixed getters, for example
     * isStatusIsDeleted.
     */
    private boolean statusTypeIsActive;
    /**
     * Stored exactly as set; it is read back raw through getStatusExterior2 or reordered through
     * getStatusExterior.
     */
    private String statusExterior;
    private boolean statusIsDeleted;
    private boolean statusIsPeriod;
    private String followQrcodeName;
    /**
     * Both limits are longs, and this class fixes no unit for them.
     */
    private long statusMaxStayTime;
    private long statusMaxProgressingTime;
    private String productionStructureName;
    private String trackerName;
    private long statusAssignUserId;
    /**
     * The assignee id and name are set separately, and nothing ties one to the other.
     */
    private String statusAssignUserName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelSetId() {
        return modelSetId;
    }

    public void setModelSetId(String modelSetId) {
        this.modelSetId = modelSetId;
    }

    public String getModelSelectionId() {
        return modelSelectionId;
    }

    public void setModelSelectionId(String modelSelectionId) {
        this.modelSelectionId = modelSelectionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getQrcodeId() {
        return qrcodeId;
    }

    public void setQrcodeId(String qrcodeId) {
        this.qrcodeId = qrcodeId;
    }

    public String getQrcodeStatusId() {
        return qrcodeStatusId;
    }

    public void setQrcodeStatusId(String qrcodeStatusId) {
        this.qrcodeStatusId = qrcodeStatusId;
    }

    public String getQrcodeStatusTypeId() {
        return qrcodeStatusTypeId;
    }

    public void setQrcodeStatusTypeId(String qrcodeStatusTypeId) {
        this.qrcodeStatusTypeId = qrcodeStatusTypeId;
    }

    public String getDiscriminator() {
        return discriminator;
    }

    public void setDiscriminator(String discriminator) {
        this.discriminator = discriminator;
    }

    public String getProductionStructureId() {
        return productionStructureId;
    }

    public void setProductionStructureId(String productionStructureId) {
        this.productionStructureId = productionStructureId;
    }

    public long getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(long trackerId) {
        this.trackerId = trackerId;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public long getCreatorUserId() {
        return creatorUserId;
    }

    public void setCreatorUserId(long creatorUserId) {
        this.creatorUserId = creatorUserId;
    }

    public long getLastModifierUserId() {
        return lastModifierUserId;
    }

    public void setLastModifierUserId(long lastModifierUserId) {
        this.lastModifierUserId = lastModifierUserId;
    }

    public String getLastModificationTime() {
        return lastModificationTime;
    }

    public void setLastModificationTime(String lastModificationTime) {
        this.lastModificationTime = lastModificationTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getStatusTypeName() {
        return statusTypeName;
    }

    public void setStatusTypeName(String statusTypeName) {
        this.statusTypeName = statusTypeName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public boolean isStatusTypeIsActive() {
        return statusTypeIsActive;
    }

    public void setStatusTypeIsActive(boolean statusTypeIsActive) {
        this.statusTypeIsActive = statusTypeIsActive;
    }

    /**
     * Moves the characters after the first six hex digits to the front, e.g. "#RRGGBBAA" becomes "#AARRGGBB".
     */
    public String getStatusExterior() {

        // Needs a non-null value of at least 7 characters: null throws NullPointerException, and a
        // shorter string throws StringIndexOutOfBoundsException. The first character is dropped
        // whatever it is and replaced by the '#' added below.
        String temp=statusExterior.substring(1,7);

        // For example, "#11223380" gives temp "112233" and returns "#80112233". A 7-character
        // "#112233" has an empty tail and comes back unchanged. Each call builds a new string and
        // leaves the field as stored.
        temp="#"+statusExterior.substring(7)+ temp;
        return temp;
    }

    /**
     * Returns the exterior string as the setter stored it, without the reordering done by
     * getStatusExterior.
     */
    public String getStatusExterior2() {

        return statusExterior;
    }
    /**
     * No format check happens here; a bad value only fails later, when getStatusExterior is
     * called.
     */
    public void setStatusExterior(String statusExterior) {
        this.statusExterior = statusExterior;
    }

    public boolean isStatusIsDeleted() {
        return statusIsDeleted;
    }

    public void setStatusIsDeleted(boolean statusIsDeleted) {
        this.statusIsDeleted = statusIsDeleted;
    }

    public boolean isStatusIsPeriod() {
        return statusIsPeriod;
    }

    public void setStatusIsPeriod(boolean statusIsPeriod) {
        this.statusIsPeriod = statusIsPeriod;
    }

    public String getFollowQrcodeName() {
        return followQrcodeName;
    }

    public void setFollowQrcodeName(String followQrcodeName) {
        this.followQrcodeName = followQrcodeName;
    }

    public long getStatusMaxStayTime() {
        return statusMaxStayTime;
    }

    public void setStatusMaxStayTime(long statusMaxStayTime) {
        this.statusMaxStayTime = statusMaxStayTime;
    }

    public long getStatusMaxProgressingTime() {
        return statusMaxProgressingTime;
    }

    public void setStatusMaxProgressingTime(long statusMaxProgressingTime) {
        this.statusMaxProgressingTime = statusMaxProgressingTime;
    }

    public String getProductionStructureName() {
        return productionStructureName;
    }

    public void setProductionStructureName(String productionStructureName) {
        this.productionStructureName = productionStructureName;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }

    public long getStatusAssignUserId() {
        return statusAssignUserId;
    }

    public void setStatusAssignUserId(long statusAssignUserId) {
        this.statusAssignUserId = statusAssignUserId;
    }

    public String getStatusAssignUserName() {
        return statusAssignUserName;
    }

    public void setStatusAssignUserName(String statusAssignUserName) {
        this.statusAssignUserName = statusAssignUserName;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so changes made by the caller
     * affect this object.
     */
    public List<String> getElementIds() {
        return elementIds;
    }

    public void setElementIds(List<String> elementIds) {
        this.elementIds = elementIds;
    }
}
