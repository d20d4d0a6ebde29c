/*
 * Lists SettingData rows as SettingItemView cards, each with its arrow shown, and reports a row's
 * click to the SettingClickListener given at construction. updateList replaces the list with a
 * copy of the caller's, so later changes to the caller's list do not reach the adapter until
 * updateList runs again. getItemViewType returns the position, so each position has its own view
 * type and its own holder.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingHolder> {

    private List<SettingData> settingDataList;
    private final Activity activity;
    private final SettingClickListener settingClickListener;

    public interface SettingClickListener {
        void onSettingClick(SettingData settingData);
    }


    public SettingAdapter(Activity activity,SettingClickListener settingClickListener) {
        this.activity = activity;
        this.settingDataList = new ArrayList<>();
        this.setHasStableIds(true);
        this.settingClickListener = settingClickListener;
    }

    /**
     * Clears the old list first, then keeps a copy of the caller's list. A null argument
     * leaves the list null, and getItemCount would then fail.
     */
    public void updateList(List<SettingData> accountDataList) {
        List<SettingData> newList = accountDataList == null ? null : new ArrayList<>(accountDataList);
        this.settingDataList.clear();
        // After this assignment the adapter holds only the new copy, and the list emptied by clear
        // is no longer referenced here.
        this.settingDataList = newList;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public SettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SettingItemView view = new SettingItemView(activity);
        return new SettingHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingHolder holder, int position) {
        // Passing true always shows the arrow on setting rows.
        holder.view.setData(settingDataList.get(position),true);
        holder.view.setOnClickListener(v -> {
            if (settingClickListener != null) {
                // The item is read from the current list at click time, at the position this
                // holder was bound to.
                settingClickListener.onSettingClick(settingDataList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return settingDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so onCreateViewHolder builds a separate
        // SettingItemView for each position instead of reusing one from another position.
        return position;
    }


    public static class SettingHolder extends RecyclerView.ViewHolder {

        private final SettingItemView view;

        public SettingHolder(View itemView) {
            super(itemView);
            view = ((SettingItemView) itemView);
        }
    }


}
