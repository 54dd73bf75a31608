/*
 * A node of the element tree that holds its parent, its children and an expanded flag, and derives
 * its depth from the chain of parents.
 */
package com.ixrovel.modelview.activity;

import com.ixrovel.modelview.base.mvp.BaseBean;

import java.util.List;

/**
 * 构件树的节点，由fastjson从ElementTreeResp.elementTree解析
 */

public class StructureNode extends BaseBean {
    //默认高度，-1表示未初始化
    private static final int UNDEFINE = -1;
    /**
     * Cached depth; it stays UNDEFINE until the first getHeight call on a non-root node.
     */
    private int height = UNDEFINE;
    private String id;
    private String name;
    private String category;
    private String dbId;
    //子节点
    private List<StructureNode> children;
    //父节点
    private StructureNode parent;
    //是否展开
    private boolean expand;

    /**
     * A root returns 0 on every call. Any other node asks its parent once and caches parent + 1,
     * so a root is 0, its child 1 and a grandchild 2. setParent must come before the first call,
     * because a later parent change does not update the cached value.
     */
    public int getHeight() {
        //根节点高度为0
        if (parent == null) height = 0;
            //只赋值一次
        else if (height == UNDEFINE) height = parent.getHeight() + 1;
        return height;
    }

    public boolean isLeaf() {
        // A null child list and an empty child list both count as a leaf.
        return children == null || children.isEmpty();
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void toggle() {
        // Flips only this node's flag; the children's flags are left as they are.
        expand = !expand;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public List<StructureNode> getChildren() {
        return children;
    }

    public void setChildren(List<StructureNode> children) {
        this.children = children;
    }

    public StructureNode getParent() {
        return parent;
    }

    public void setParent(StructureNode parent) {
        this.parent = parent;
    }
}
