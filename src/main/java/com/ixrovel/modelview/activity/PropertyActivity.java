/*
 * Shows the properties of the selected model elements as an expandable tree. The element ids, base
 * URL and token come from the intent. The presenter fetches the data and hands the root nodes back
 * to onGetStructurePropertySuccess. That method links each child to its parent, builds the adapter
 * and turns the arrow icons as parents open and close.
 */
package com.ixrovel.modelview.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovel.modelview.R;
import com.ixrovel.modelview.base.BaseActivity;

import java.util.List;

public class PropertyActivity extends BaseActivity<PropertyPresenter> implements PropertyView {
    private RecyclerView recyclerView;
    private String baseUrl;
    private String token;
    private List<PropertyNode> result;
    private PropertyNodeTreeViewAdapter adapter;

    @Override
    protected PropertyPresenter createPresenter() {
        return new PropertyPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_property;
    }

    @Override
    protected void initData() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(lm);
        baseUrl = getIntent().getStringExtra("baseUrl");
        token = getIntent().getStringExtra("token");
        // The id list ModelViewActivity put in as a Serializable extra, in "modelSetId:elementId"
        // form.
        List<String> elementIds = (List<String>) getIntent().getSerializableExtra("elementIds");
        mPresenter.GetPropertyInfo(baseUrl, token, elementIds);
    }

    @Override
    public void onGetStructurePropertySuccess(List<PropertyNode> data) {
        result = data;
        for (PropertyNode node : data) {
            // Parent links must exist before the adapter binds, because PropertyNode.getHeight
            // walks parents to set indentation; roots keep a null parent and get depth 0.
            if (node.getChildren() != null) setChildParent(node);
        }
        adapter = new PropertyNodeTreeViewAdapter(this, result);
        adapter.setOnTreeNodeListener(new PropertyNodeTreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(PropertyNode node, RecyclerView.ViewHolder holder) {
                if (node.getChildren() != null) {
                    onToggle(!node.isExpanded(), holder);
                }
                // Returning false lets the adapter go on to insert or remove the children after
                // the arrow has been turned.
                return false;
            }

            @Override
            public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {
                PropertyNodeTreeViewAdapter.ParentViewHolder parentViewHolder = (PropertyNodeTreeViewAdapter.ParentViewHolder) holder;
                ImageView ivArrow = parentViewHolder.getIvArrow();
                // rotationBy is relative, so +90 on expand and -90 on collapse bring the arrow
                // back to where it started.
                int rotateDegree = isExpand ? 90 : -90;
                ivArrow.animate().rotationBy(rotateDegree).start();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Walks the whole subtree depth first, pointing every child at the node that holds it.
     */
    private void setChildParent(PropertyNode node) {
        for (PropertyNode child : node.getChildren()) {
            child.setParent(node);
            if (child.getChildren() != null) setChildParent(child);
        }
    }
}
