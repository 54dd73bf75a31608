/*
 * Base adapter that lets subclasses attach one shared click and long-click listener to each bound
 * holder's item view.
 */
package com.solbedor.watermark;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerViewHolder> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {
    private final String TAG = BaseRecyclerAdapter.class.getSimpleName();
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Subclasses call this when binding. The position is captured at that moment, so the listener
     * receives the bind-time position. Only holders bound after setOnItemClickListener get
     * handlers.
     */
    protected <VH extends BaseRecyclerViewHolder>
    void bindOnItemClickListener(VH holder, int position) {
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.OnItemClick(position, v);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning the listener's result decides whether the long press is consumed.
                    return onItemClickListener.OnItemLongClick(position, v);
                }
            });
        }
    }
}
