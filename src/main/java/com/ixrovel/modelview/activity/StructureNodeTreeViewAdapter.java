/*
 * Shows a tree of StructureNode as a flat RecyclerView list. displayNodes holds the visible nodes
 * in depth-first order, where each node is followed by its children only while it is expanded.
 * Clicking a parent inserts or removes its descendants in displayNodes and notifies that same
 * range, so the list and each node's expand flag must stay in step. Rows are indented by node
 * height times padding, and an optional OnTreeNodeListener can take clicks first and receive
 * expand-state payloads.
 */
package com.ixrovel.modelview.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovel.modelview.R;

import java.util.ArrayList;
import java.util.List;

public class StructureNodeTreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Bundle key for a partial-bind payload; its boolean is passed to OnTreeNodeListener.onToggle.
     */
    private static final String KEY_IS_EXPAND = "IS_EXPAND";
    private static final int LEAF = 0;
    private static final int PARENT = 1;
    //root Padding
    private int padding = 45;
    private Context mContext;
    private OnTreeNodeListener onTreeNodeListener;
    private List<StructureNode> displayNodes;
    /**
     * When true, collapsing a node also flips its expanded descendants, so they come back
     * collapsed when it reopens.
     */
    private boolean toCollapseChild;

    public StructureNodeTreeViewAdapter(Context context, List<StructureNode> displayNodes) {
        mContext = context;
        this.displayNodes = new ArrayList<>();
        if (displayNodes != null)
            findDisplayNodes(displayNodes);
    }

    /**
     * Depth-first walk: roots A (expanded, children a1, a2) and B (collapsed) give A, a1, a2, B.
     */
    private void findDisplayNodes(List<StructureNode> nodes) {
        for (StructureNode node : nodes) {
            displayNodes.add(node);
            if (!node.isLeaf() && node.isExpand())
                findDisplayNodes(node.getChildren());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LEAF)
            return new LeafViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_file, parent, false));
        else
            return new ParentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dir, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        if (displayNodes.get(position).isLeaf())
            return LEAF;
        else
            return PARENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        // Only the first payload is read, and it must be a Bundle; the super call then runs the
        // full two-argument bind anyway.
        if (payloads != null && !payloads.isEmpty()) {
            Bundle bundle = (Bundle) payloads.get(0);
            for (String key : bundle.keySet()) {
                switch (key) {
                    case KEY_IS_EXPAND:
                        if (onTreeNodeListener != null)
                            onTreeNodeListener.onToggle(bundle.getBoolean(key), holder);
                        break;
                    default:
                        break;
                }
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // 缩进
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            holder.itemView.setPaddingRelative(displayNodes.get(position).getHeight() * padding, 3, 3, 3);
        } else {
            holder.itemView.setPadding(displayNodes.get(position).getHeight() * padding, 3, 3, 3);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current layout position instead of the bound position,
                // because rows shift after inserts and removals.
                final StructureNode node = displayNodes.get(holder.getLayoutPosition());
                //判断点击间隔是否大于500毫秒
                try {
                    // The tag holds the last click time, and clicks within 500 ms are dropped; on
                    // the first click the tag is null, so the unboxing throws, the catch stores a
                    // time and the click goes ahead.
                    if (System.currentTimeMillis() - (long) holder.itemView.getTag() < 500L)
                        return;

                } catch (Exception e) {
                    holder.itemView.setTag(System.currentTimeMillis());
                }
                holder.itemView.setTag(System.currentTimeMillis());

                //优先使用自定义的点击事件,叶子结点不响应点击事件
                if (onTreeNodeListener != null && onTreeNodeListener.onClick(node, holder))
                    return;

                if (node.isLeaf()) return;

                boolean isExpand = node.isExpand();
                // Descendants start right after the clicked node, which is valid because
                // displayNodes is in depth-first order.
                int position = displayNodes.indexOf(node) + 1;

                if (!isExpand) {
                    // 展开
                    notifyItemRangeInserted(position, addChildNodes(node, position));
                } else {
                    // 折叠
                    notifyItemRangeRemoved(position, removeChildNodes(node));
                }

            }
        });

        if (holder.getItemViewType() == LEAF) {
            ((LeafViewHolder) holder).bindData(displayNodes.get(position));
        } else {
            ((ParentViewHolder) holder).bindData(displayNodes.get(position));
        }
    }

    /**
     * 展开
     *
     * @return displayNodes中插入的node的数量
     */
    private int addChildNodes(StructureNode node, int position) {
        // Inserts the children from position onward and recurses into expanded ones just after
        // each of them. Example at position 5, with children c1 (expanded, holding d1 and d2) and
        // c2: c1 goes to 5, d1 to 6, d2 to 7, c2 to 8, and 4 is returned.
        int count = 0;
        for (StructureNode temp : node.getChildren()) {
            displayNodes.add(count++ + position, temp);
            if (temp.isExpand())
                count += addChildNodes(temp, position + count);

        }
        // The flag is set only after the insert, and never cleared here.
        if (!node.isExpand()) {
            node.toggle(); //切换展开
        }
        return count;
    }

    /**
     * 折叠
     */
    private int removeChildNodes(StructureNode node) {
        return removeChildNodes(node, true);
    }

    /**
     * 折叠
     *
     * @param isSwitch 是否切换展开状态，用于递归优化
     */
    private int removeChildNodes(StructureNode node, boolean isSwitch) {
        // Removes the direct children, then recurses into expanded ones with isSwitch false so
        // they keep their own flags unless toCollapseChild is set. The returned size totals every
        // removed row, which matches the contiguous range notified on click.
        if (node.isLeaf()) return 0;
        List<StructureNode> children = node.getChildren();
        int size = children.size();
        displayNodes.removeAll(children);
        for (StructureNode temp : children) {
            if (temp.isExpand()) {
                if (toCollapseChild) temp.toggle();
                size += removeChildNodes(temp, false);
            }
        }
        if (isSwitch) node.toggle(); //切换展开
        return size;
    }

    @Override
    public int getItemCount() {
        return displayNodes == null ? 0 : displayNodes.size();
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setOnTreeNodeListener(OnTreeNodeListener onTreeNodeListener) {
        this.onTreeNodeListener = onTreeNodeListener;
    }

    /**
     * 刷新
     */
    public void refresh(List<StructureNode> nodes) {
        // Rebuilds from the given roots, so the nodes' expand flags alone decide what is shown.
        displayNodes.clear();
        findDisplayNodes(nodes);
        notifyDataSetChanged();
    }

    public interface OnTreeNodeListener {

        /**
         * Return true to consume the click and skip the built-in expand and collapse.
         */
        boolean onClick(StructureNode node, RecyclerView.ViewHolder holder);

        /**
         * Called with the boolean from a KEY_IS_EXPAND payload.
         */
        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }

    public class ParentViewHolder extends RecyclerView.ViewHolder {

        ImageView ivArrow;
        TextView name;

        public ParentViewHolder(View view) {
            super(view);
            ivArrow = view.findViewById(R.id.iv_arrow);
            name = view.findViewById(R.id.name);
        }

        public void bindData(StructureNode node) {
            //    reset
            ivArrow.setRotation(0);
            ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_right_black_18dp);
            // The arrow points right for collapsed nodes and is turned 90 degrees for expanded
            // ones.
            int rotateDegree = node.isExpand() ? 90 : 0;
            ivArrow.setRotation(rotateDegree);
            this.name.setText(node.getName());
        }

        /**
         * Lets a listener reach the arrow through the holder, for example in onToggle.
         */
        public ImageView getIvArrow() {
            return ivArrow;
        }
    }

    public class LeafViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        public LeafViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }

        public void bindData(StructureNode node) {
            this.name.setText(node.getName());
        }
    }
}
