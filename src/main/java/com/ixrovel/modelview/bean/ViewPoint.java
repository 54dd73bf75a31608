/*
 * A named ViewPoint for a model set, holding element, viewpoint and muster lists. Each list starts
 * as an empty ArrayList, so the getters return non-null until a setter stores null. ViewpointsDTO
 * is one saved view: its id, model set id, a camera info string and two path strings.
 */
package com.ixrovel.modelview.bean;

import com.ixrovel.modelview.base.mvp.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ViewPoint extends BaseBean {

    private String modelSetId;
    private String name;
    private List<?> elements = new ArrayList<>();
    private List<ViewpointsDTO> viewpoints = new ArrayList<>();
    private List<?> musters = new ArrayList<>();

    /**
     * Typed List<?>, so callers must cast the items they read. setElements accepts only
     * List<String>, while setMusters accepts any list.
     */
    public List<?> getElements() {
        return elements;
    }

    public void setElements(List<String> elements) {
        this.elements = elements;
    }

    public String getModelSetId() {
        return modelSetId;
    }

    public void setModelSetId(String modelSetId) {
        this.modelSetId = modelSetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ViewpointsDTO> getViewpoints() {
        return viewpoints;
    }

    /**
     * Stores the caller's list by reference, so later changes to it show through getViewpoints.
     */
    public void setViewpoints(List<ViewpointsDTO> viewpoints) {
        this.viewpoints = viewpoints;
    }

    public List<?> getMusters() {
        return musters;
    }

    public void setMusters(List<?> musters) {
        this.musters = musters;
    }

    public static class ViewpointsDTO extends BaseBean {

        private String id;
        private String modelSetId;
        /**
         * Camera info is held as an opaque string and is not parsed here.
         */
        private String cameraInfo;
        /**
         * path1 and path are independent strings; neither is derived from the other.
         */
        private String path1;
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getModelSetId() {
            return modelSetId;
        }

        public void setModelSetId(String modelSetId) {
            this.modelSetId = modelSetId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCameraInfo() {
            return cameraInfo;
        }

        public void setCameraInfo(String cameraInfo) {
            this.cameraInfo = cameraInfo;
        }

        public String getPath1() {
            return path1;
        }

        public void setPath1(String path1) {
            this.path1 = path1;
        }
    }
}
