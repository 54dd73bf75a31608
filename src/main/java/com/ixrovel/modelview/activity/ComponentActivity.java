/*
 * Shows a collapsible tree of model components and lets the user pick a leaf, either to return its
 * id as the activity result or to open its properties in PropertyActivity. initData reads a server
 * URL, a token, a JSON array of model version ids and a JSON object of names from the launching
 * Intent. getData then asks ComponentPresenter to fetch the trees. The presenter calls back
 * onGetStructureSuccess, which parses each response's tree JSON into a root StructureNode, links
 * children to their parents and hands the roots to StructureNodeTreeViewAdapter. Clicking an inner
 * node rotates its arrow; clicking a leaf opens a two-choice popup.
 */
package com.ixrovel.modelview.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrovel.modelview.R;
import com.ixrovel.modelview.base.BaseActivity;
import com.ixrovel.modelview.base.mvp.BaseRes;
import com.ixrovel.modelview.bean.ElementTreeResp;
import com.ixrovel.modelview.view.ItemPopWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ComponentActivity extends BaseActivity<ComponentPresenter> implements ComponentView {

    private String baseUrl;
    private String token;
    private String modelVersionIdList;
    private String names;
    private RecyclerView recyclerView;
    /**
     * Holds the root nodes, one per response entry, appended in onGetStructureSuccess; the adapter
     * is built over this same list.
     */
    private List<StructureNode> result = new ArrayList<>();
    private StructureNodeTreeViewAdapter adapter;

    @Override
    protected ComponentPresenter createPresenter() {
        return new ComponentPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_component;
    }

    @Override
    protected void initData() {
        // The four extras are read once here; baseUrl and token are reused later when
        // PropertyActivity is launched.
        baseUrl = getIntent().getStringExtra("baseUrl");
        token = getIntent().getStringExtra("token");
        modelVersionIdList = getIntent().getStringExtra("modelVersionIdList");
        names = getIntent().getStringExtra("names");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        // The request goes out only after the RecyclerView has its layout manager; the adapter is
        // attached later, when the response arrives.
        getData();
    }

    private void getData(){
        // modelVersionIdList must hold a JSON array of strings, e.g. ["a","b"] becomes a
        // two-element list for the request body.
        List<String> list = JSON.parseArray(modelVersionIdList, String.class);
        mPresenter.GetModelListTreeStamp(baseUrl, token, list);
    }

    @Override
    public void onGetStructureSuccess(List<ElementTreeResp> lists) {
        // names maps each model item id to a display name; a root whose id is not a key gets a
        // null name from getString.
        JSONObject nameJson = JSON.parseObject(names);
        for (ElementTreeResp elementTreeResp : lists) {
            StructureNode node = JSON.parseObject(elementTreeResp.getElementTree(), StructureNode.class);
            node.setName(nameJson.getString(elementTreeResp.getModelItemId()));
            result.add(node);
        }
        // Parent links are set only after every root is parsed, and only under roots that have
        // children; the roots themselves never get a parent.
        for (StructureNode node : result) {
            if (node.getChildren() != null && node.getChildren().size() > 0) {
                setChildParent(node);
            }
        }
        adapter = new StructureNodeTreeViewAdapter(this, result);
        adapter.setOnTreeNodeListener(new StructureNodeTreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(StructureNode node, RecyclerView.ViewHolder holder) {
                // Inner nodes have their arrow turned toward the new expand state; leaves open the
                // choice popup instead.
                if (!node.isLeaf()) {
                    onToggle(!node.isExpand(), holder);
                } else
                    showChooseDialog(node);
                return false;
            }

            @Override
            public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {
                // The cast holds only when holder is a ParentViewHolder; onClick calls this just
                // for non-leaf nodes.
                StructureNodeTreeViewAdapter.ParentViewHolder parentViewHolder = (StructureNodeTreeViewAdapter.ParentViewHolder) holder;
                ImageView ivArrow = parentViewHolder.getIvArrow();
                // The rotation is relative: expanding turns the arrow by +90 degrees and
                // collapsing by -90, so two toggles bring it back to its starting angle.
                int rotateDegree = isExpand ? 90 : -90;
                ivArrow.animate().rotationBy(rotateDegree).start();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    //递归给子节点设置父节点
    private void setChildParent(StructureNode node) {
        // Works depth-first: each child gets its parent before its own children are visited. The
        // caller must pass a node with non-null children, which is why the recursion checks that
        // for each child.
        List<StructureNode> child = node.getChildren();
        for (StructureNode childNode : child) {
            childNode.setParent(node);
            if (childNode.getChildren() != null) {
                setChildParent(childNode);
            }
        }
    }

    //显示选择定位or属性的弹窗
    private void showChooseDialog(StructureNode node) {
        // The position values, not the labels, decide which branch onItemClick takes.
        ItemPopWindow.PopItem item = new ItemPopWindow.PopItem();
        item.setName("定位");
        item.setPosition(0);
        ItemPopWindow.PopItem item1 = new ItemPopWindow.PopItem();
        item1.setName("属性");
        item1.setPosition(1);
        List<ItemPopWindow.PopItem> lists = new ArrayList<>();
        lists.add(item);
        lists.add(item1);
        ItemPopWindow itemPopWindow = new ItemPopWindow(this, new ItemPopWindow.OnItemClickListener() {
            @Override
            public void onItemClick(ItemPopWindow.PopItem popItem) {
                if (popItem.getPosition() == 0) {
                    Intent in = new Intent();
                    // Choice 0 returns the node id under the "dingwei" extra with RESULT_OK and
                    // closes this screen, so the caller receives it in its result callback.
                    in.putExtra("dingwei", node.getId());
                    setResult(RESULT_OK, in);
                    finish();
                } else if (popItem.getPosition() == 1) {
                    Intent in = new Intent(ComponentActivity.this, PropertyActivity.class);
                    List<String> elementIds = new ArrayList<>();
                    // Choice 1 opens PropertyActivity for a single element keyed as category:dbId,
                    // e.g. category Walls and dbId 42 give "Walls:42"; this screen stays open.
                    elementIds.add(node.getCategory() + ":" + node.getDbId());
                    in.putExtra("elementIds", (Serializable) elementIds);
                    in.putExtra("baseUrl", baseUrl);
                    in.putExtra("token", token);
                    startActivity(in);
                }

            }

            @Override
            public void onCancel() {

            }
        }, lists);
        // The popup is shown at the bottom centre of the root layout, with no offset.
        itemPopWindow.showAtLocation((View) findViewById(R.id.ll_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onErrorCode(BaseRes res) {

    }

}
