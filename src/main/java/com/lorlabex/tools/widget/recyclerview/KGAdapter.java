/*
 * Base RecyclerView adapter that takes its item count from the subclass list and holds the click
 * listener KGHolder reads.
 */
package com.lorlabex.tools.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class KGAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public OnItemClickListener getItemClickListener() {
        return this.mItemClickListener;
    }

    public abstract List<?> getData();

    public void updateAllData(List<?> data) {
        // Refills the list in place, so getData must return a mutable list; null input leaves it
        // empty, and no change notification is sent here.
        List outData = getData();
        outData.clear();

        if (data != null)
            outData.addAll(data);
    }

    @Override
    public int getItemCount() {
        return this.getData().size();
    }

}
