/*
 * Holder that keeps its KGAdapter and forwards clicks to that adapter's listener with its layout
 * position.
 */
package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class KGHolder<T> extends RecyclerView.ViewHolder {
    private KGAdapter adapter;
    public KGHolder(View itemView) {
        super(itemView);
    }

    public T setAdapter(KGAdapter adapter) {
        this.adapter = adapter;
        // Returns this cast to T, unchecked, so calls can be chained on a subclass type.
        return (T) this;
    }

    public KGAdapter getAdapter() {
        return this.adapter;
    }

    public void onClick(View view) {
        // setAdapter must be called before any click.
        if (this.adapter.mItemClickListener != null) {
            this.adapter.mItemClickListener.onItemClick(this, view, getLayoutPosition());
        }
    }
}
