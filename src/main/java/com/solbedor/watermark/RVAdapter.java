/*
 * Rows get a view type equal to the layout id to inflate, so onCreateViewHolder inflates viewType
 * directly. Positions are shifted by headCount() before the list is indexed. Head and foot rows
 * get no data binding and no click listener. A click stores the position it receives as selected,
 * redraws every row so bindDataToView sees the new isSelected flag, then passes that item to
 * onItemClick.
 */
package com.solbedor.watermark;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Adapter over a list: one layout per item, an optional head and foot row (layout id 0 means
 * none), the clicked item marked as selected.
 */
public abstract class RVAdapter<T> extends BaseRecyclerAdapter<RVAdapter.RVHolder> {
    private final List<T> list;
    /**
     * -1 so no row starts selected; onBindViewHolder compares it with the list index.
     */
    private int selected = -1;

    public RVAdapter(List<T> list) {
        this.list = list;
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void OnItemClick(int position, View v) {
                selected = position;
                notifyDataSetChanged();
                onItemClick(position, RVAdapter.this.list.get(position));
            }

            @Override
            public boolean OnItemLongClick(int position, View v) {
                return false;
            }
        });
    }

    public abstract void bindDataToView(RVHolder holder, int position, T t, boolean isSelected);

    public abstract int getItemLayoutID(int position);

    public abstract int getHeadItemLayoutID(int position);

    public abstract int getFootItemLayoutID(int position);

    public abstract void onItemClick(int position, T t);

    private int headCount() {
        // Whether a head exists is decided by asking for the layout of position 0; a nonzero id
        // means exactly one head row.
        return getHeadItemLayoutID(0) != 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        int count = headCount() + list.size();
        // The foot layout is asked for at count, the position a foot row would take; e.g. a head
        // plus 3 items gives count 4, and a nonzero id there makes 5 rows.
        return count + (getFootItemLayoutID(count) != 0 ? 1 : 0);
    }

    /**
     * The view type is the layout id of the row.
     */
    @Override
    public int getItemViewType(int position) {
        // E.g. with a head and 3 items, position 0 gives index -1 (head), positions 1..3 map to
        // items 0..2, and position 4 is the foot.
        int index = position - headCount();
        if (index < 0) {
            return getHeadItemLayoutID(position);
        }
        return index < list.size() ? getItemLayoutID(index) : getFootItemLayoutID(position);
    }

    @NonNull
    @Override
    public RVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RVHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        int index = position - headCount();
        // Head and foot rows stay as inflated; only list rows get data and a click listener.
        if (index >= 0 && index < list.size()) {
            bindDataToView((RVHolder) holder, index, list.get(index), index == selected);
            bindOnItemClickListener(holder, index);
        }
    }

    public static class RVHolder extends BaseRecyclerViewHolder {
        /**
         * Caches findViewById results by id so rebinding a recycled row skips the search; an id
         * not found caches null and is searched for again on the next call.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public RVHolder(View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
