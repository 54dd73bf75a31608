package com.ixrovel.modelview.bean;

import com.ixrovel.modelview.base.mvp.BaseBean;

/**
 * One row of the property tree: a group's or property's name and the property's value.
 */
public class PropertyData extends BaseBean {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
