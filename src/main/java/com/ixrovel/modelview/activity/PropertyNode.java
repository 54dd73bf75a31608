/*
 * A node in the property tree, holding its data, parent, children and expanded flag. It also works
 * out its depth from the parent chain, which the adapter multiplies into its indentation.
 */
package com.ixrovel.modelview.activity;

import com.ixrovel.modelview.base.mvp.BaseBean;
import com.ixrovel.modelview.bean.PropertyData;

import java.util.List;

/**
 * 属性的树节点
 */

public class PropertyNode extends BaseBean implements Cloneable {
    //默认高度，-1表示未初始化
    private static final int UNDEFINE = -1;
    private int height = UNDEFINE;
    //父节点
    private PropertyNode parent;
    //数据源
    private PropertyData data;
    //是否展开
    private boolean expanded;
    //子节点
    private List<PropertyNode> children;

    /**
     * A root always reports 0; any other node computes parent depth plus one on its first call and
     * then keeps that value, so a grandchild of a root reports 2 even if its parent is changed
     * later.
     */
    public int getHeight() {
        //根节点高度为0
        if (isRoot()) height = 0;
            //只赋值一次
        else if (height == UNDEFINE) height = parent.getHeight() + 1;
        return height;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public PropertyNode getParent() {
        return parent;
    }

    public void setParent(PropertyNode parent) {
        this.parent = parent;
    }

    public PropertyData getData() {
        return data;
    }

    public void setData(PropertyData data) {
        this.data = data;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean toggle() {
        // Flips the flag and returns the new state.
        return this.expanded = !this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<PropertyNode> getChildren() {
        return children;
    }

    public void setChildren(List<PropertyNode> children) {
        this.children = children;
    }

    @Override
    protected PropertyNode clone() throws CloneNotSupportedException {
        PropertyNode treeNode = new PropertyNode();
        treeNode.expanded = this.expanded;
        return treeNode;
    }
}
