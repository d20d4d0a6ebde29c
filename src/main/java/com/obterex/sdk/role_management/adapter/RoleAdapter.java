/*
 * RecyclerView adapter for a single-selection role list. Every row is a RoleItemView that reports
 * clicks back to this adapter. A click stores that role as the selection and rebinds all rows.
 * updateList swaps in new data and preselects its first role.
 */
package com.obterex.sdk.role_management.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.view.RoleItemView;

import java.util.ArrayList;
import java.util.List;

public class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.RoleHolder>
        implements RoleItemView.OnRoleClickListener {
    private final Activity activity;
    private List<RoleData> roleDataList;
    private RoleData selectRole;
    private long fpid;

    public RoleAdapter(Activity activity) {
        super();
        this.activity = activity;
        roleDataList = new ArrayList<>();
        selectRole = null;
        setHasStableIds(true);
    }

    /**
     * Adopts the given list reference instead of copying it; an empty list leaves the previous
     * selection in place.
     */
    public void updateList(List<RoleData> roleDataList) {
        this.roleDataList.clear();
        this.roleDataList = roleDataList;
        if (roleDataList.size()>0){
            this.selectRole = roleDataList.get(0);
        }
        // A full refresh is needed because the whole list is replaced.
        notifyDataSetChanged();
    }

    @Override
    public RoleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RoleItemView itemView = new RoleItemView(activity, this);
        return new RoleHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RoleHolder holder, int position) {
        // Each row receives the shared selection along with its own data.
        holder.view.setData(roleDataList.get(position), selectRole);
    }

    @Override
    public int getItemCount() {
        return roleDataList.size();
    }

    @Override
    public void onRoleClick(RoleData role) {
        this.selectRole = role;
        // Rebinding every row also refreshes the previously selected row, not just the clicked
        // one.
        notifyDataSetChanged();
    }

    public RoleData getSelectRole() {
        return selectRole;
    }

    public void setFpid(long fpid){
        this.fpid = fpid;
    }

    public static class RoleHolder extends RecyclerView.ViewHolder {
        private final RoleItemView view;

        public RoleHolder(View itemView) {
            super(itemView);
            view = (RoleItemView) itemView;
        }
    }
}
