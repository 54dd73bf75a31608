/*
 * Shows a PropertyNode tree as a flat RecyclerView list of the nodes that are visible now. Nodes
 * come in depth-first order, and a node's children follow it only while it is expanded. Nodes with
 * a children list use the parent layout and the rest use the leaf layout. Each row is indented by
 * depth times padding. Clicking a parent inserts or removes its visible descendants in place and
 * flips its expanded flag, with the listener able to take the click first.
 */
package com.ixrovel.modelview.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovel.modelview.R;

import java.util.ArrayList;
import java.util.List;

public class PropertyNodeTreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A partial bind whose Bundle holds this key passes its boolean to onToggle.
     */
    private static final String KEY_IS_EXPAND = "IS_EXPAND";
    private static final int LEAF = 0;
    private static final int PARENT = 1;
    /**
     * Indent per depth level in pixels, so a node at depth 2 starts 90 pixels in.
     */
    private int padding = 45;
    private Context mContext;
    private List<PropertyNode> displayNodes;
    private OnTreeNodeListener onTreeNodeListener;
    /**
     * While false, collapsing leaves descendants' expanded flags untouched, so they reappear
     * expanded the next time their ancestor opens.
     */
    private boolean toCollapseChild;

    public PropertyNodeTreeViewAdapter(Context context, List<PropertyNode> dataSets) {
        this.mContext = context;
        this.displayNodes = new ArrayList<>();
        if (dataSets != null) findDisplayNodes(dataSets);
    }

    /**
     * Adds each node, then, only if it is expanded, its children recursively, giving depth-first
     * order.
     */
    private void findDisplayNodes(List<PropertyNode> dataSets) {
        for (PropertyNode node : dataSets) {
            displayNodes.add(node);
            if (node.getChildren() != null && node.isExpanded()) findDisplayNodes(node.getChildren());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on whether children is null rather than empty, so a node with an empty
        // list still gets the parent layout with an arrow.
        if (displayNodes.get(position).getChildren() == null) {
            return LEAF;
        }
        return PARENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LEAF) {
            return new LeafViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_file1, parent, false));
        } else {
            return new ParentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dir1, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            Bundle data = (Bundle) payloads.get(0);
            for (String key : data.keySet()) {
                switch (key) {
                    case KEY_IS_EXPAND:
                        if (onTreeNodeListener != null) {
                            onTreeNodeListener.onToggle(data.getBoolean(key), holder);
                        }
                        break;
                }
            }
        }
        // The default implementation then calls the full bind, so the row is rebound after the
        // payload is handled.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == LEAF) {
            LeafViewHolder leafViewHolder = (LeafViewHolder) holder;
            leafViewHolder.bindData(displayNodes.get(position));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The start padding grows with depth, while the other three sides stay at 3.
                leafViewHolder.parameter.setPaddingRelative(displayNodes.get(position).getHeight() * padding, 3, 3, 3);
            } else {
                leafViewHolder.parameter.setPadding(displayNodes.get(position).getHeight() * padding, 3, 3, 3);

            }
        } else {
            ParentViewHolder parentViewHolder = (ParentViewHolder) holder;
            parentViewHolder.bindData(displayNodes.get(position));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                parentViewHolder.parameter.setPaddingRelative(displayNodes.get(position).getHeight() * padding, 3, 3, 3);
            } else {
                parentViewHolder.parameter.setPadding(displayNodes.get(position).getHeight() * padding, 3, 3, 3);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, because inserts and removes shift
                // rows after binding.
                final PropertyNode item = displayNodes.get(holder.getLayoutPosition());
                try {
                    // The tag holds the last accepted click time; on the first click it is null,
                    // the unboxing throws, and the click goes through. A click 300 ms after one at
                    // time 1000 is ignored and leaves the tag unchanged.
                    long tag = (long) holder.itemView.getTag();
                    if (System.currentTimeMillis() - tag < 500) {
                        return;
                    }
                } catch (Exception e) {
                    holder.itemView.setTag(System.currentTimeMillis());
                }
                holder.itemView.setTag(System.currentTimeMillis());
                if (onTreeNodeListener != null) {
                    // A listener returning true takes over the click and skips the built-in expand
                    // or collapse.
                    if (onTreeNodeListener.onClick(item, holder)) {
                        return;
                    }
                }
                //如果是叶子结点，不可以展开
                if (item.getChildren() == null)
                    return;
                //如果是关闭状态，则需要展开，则应该将自己的孩子节点全部插入进当前列表
                if (!item.isExpanded()) {
                    int position = displayNodes.indexOf(item);
                    // The count includes the descendants of children that are already expanded, so
                    // the insert notice covers the whole block after the node.
                    int addChildNodesCount = addChildNodes(item, position + 1);
                    notifyItemRangeInserted(position + 1, addChildNodesCount);
                }
                //已经处于展开状态，则需要关闭，调用自己的remove方法移除所有孩子 & 孩子的孩子
                else {
                    int position = displayNodes.indexOf(item);
                    int removeCount = removeChildNodes(item);
                    // The removed block starts just after the node and covers every visible
                    // descendant.
                    notifyItemRangeRemoved(position + 1, removeCount);
                }
            }
        });
    }

    /**
     * Inserts children from the given position, and after each expanded child inserts that child's
     * own visible subtree. A node with two children, where the first is expanded with three
     * children, adds 5 rows. Finally it marks the node expanded.
     */
    private int addChildNodes(PropertyNode treeNode, int position) {
        int addChildNodeCount = 0;
        //孩子遍历
        if (treeNode.getChildren() != null) {
            for (PropertyNode child : treeNode.getChildren()) {
                //将孩子添加进displayNodes
                displayNodes.add(position + addChildNodeCount++, child);
                //孩子如果是展开状态，则应该把孩子的孩子也全部添加进displayNodes
                if (child.isExpanded()) {
                    addChildNodeCount += addChildNodes(child, position + addChildNodeCount);
                }
            }
        }

        if (!treeNode.isExpanded()) {
            treeNode.toggle();
        }
        return addChildNodeCount;
    }

    private int removeChildNodes(PropertyNode treeNode) {
        return removeChildNodes(treeNode, true);
    }

    /**
     * 删除方法
     * additionalOperate 是否需要更改当前节点
     */
    private int removeChildNodes(PropertyNode treeNode, boolean additionalOperate) {
        // A leaf has nothing to remove and reports 0.
        if (treeNode.getChildren() == null) {
            return 0;
        }
        List<PropertyNode> children = treeNode.getChildren();
        int size = children.size();
        //displayNodes删除所有孩子
        displayNodes.removeAll(children);
        // Expanded children are cleared recursively with additionalOperate false, so their own
        // flags stay unless toCollapseChild is set.
        for (PropertyNode child : children) {
            if (child.isExpanded()) {
                if (toCollapseChild)
                    child.toggle();
                size += removeChildNodes(child, false);
            }
        }
        if (additionalOperate) {
            // Only the top call flips the clicked node to collapsed.
            treeNode.toggle();
        }
        return size;
    }

    @Override
    public int getItemCount() {
        //防空
        return displayNodes == null ? 0 : displayNodes.size();
    }

    /**
     * Takes effect on rows as they are next bound.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setOnTreeNodeListener(OnTreeNodeListener onTreeNodeListener) {
        this.onTreeNodeListener = onTreeNodeListener;
    }

    public interface OnTreeNodeListener {
        /**
         * Returning true consumes the click and stops the adapter's own expand or collapse.
         */
        boolean onClick(PropertyNode node, RecyclerView.ViewHolder holder);

        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }

    /**
     * 刷新，把树数据再次传进adapter就行了
     */
    public void refresh(List<PropertyNode> dataSets) {
        displayNodes.clear();
        findDisplayNodes(dataSets);
        notifyDataSetChanged();
    }

    /**
     * 叶子节点的item
     */
    public class LeafViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parameter;
        TextView name;
        TextView value;

        public LeafViewHolder(View view) {
            super(view);
            parameter = view.findViewById(R.id.parameter);
            name = view.findViewById(R.id.name);
            value = view.findViewById(R.id.value);
        }

        public void bindData(PropertyNode node) {
            // Shows the property's name and value from its PropertyData.
            name.setText(node.getData().getName());
            value.setText(node.getData().getValue());
        }
    }

    /**
     * 有子节点的item
     */
    public class ParentViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parameter;
        ImageView ivArrow;
        TextView name;

        public ParentViewHolder(View view) {
            super(view);
            parameter = view.findViewById(R.id.parameter);
            ivArrow = view.findViewById(R.id.iv_arrow);
            name = view.findViewById(R.id.name);
        }

        public void bindData(PropertyNode node) {
            // Holders are recycled, so the rotation is reset and then set from this node's state:
            // 90 when expanded, 0 when collapsed.
            ivArrow.setRotation(0);
            ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_right_black_18dp);
            int rotateDegree = node.isExpanded() ? 90 : 0;
            ivArrow.setRotation(rotateDegree);
            name.setText(node.getData().getName());
        }

        public ImageView getIvArrow() {
            return ivArrow;
        }
    }
}
