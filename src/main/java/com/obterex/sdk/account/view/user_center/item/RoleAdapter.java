/*
 * Lists a game's roles as RoleItemView cards and marks the role whose fpid equals the roleID given
 * at construction. setGameInfo must be called before updateList, because updateList reads the
 * game's role_count. It uses that count to pad the list with blank FPGameRole rows until the list
 * has that many entries. Each row receives roleID when it is bound, so it can set its own selected
 * state.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;

import java.util.ArrayList;
import java.util.List;

public class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.RoleHolder> implements RoleItemView.OnRoleClickListener {

    private List<FPGameRole> roleDataList;
    private final Activity activity;
    private long roleID;

    private FPGame game;

    public RoleAdapter(Activity activity, long roleID) {
        this.activity = activity;
        this.roleDataList = new ArrayList<>();
        this.roleID = roleID;
        this.setHasStableIds(true);
    }

    public void updateList(List<FPGameRole> roleDataList) {
        if (roleDataList == null) {
            roleDataList = new ArrayList<>();
        }
        this.roleDataList.clear();
        this.roleDataList.addAll(roleDataList);
        // pad with empty placeholder roles up to the game's role count
        int i = game.role_count - this.roleDataList.size();
        for (int j = 0; j < i; j++) {
            this.roleDataList.add(new FPGameRole());
        }
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RoleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The adapter registers itself as each row's click listener, so role clicks arrive at
        // onRoleClick.
        RoleItemView view = new RoleItemView(activity, this);
        return new RoleHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RoleHolder holder, int position) {
        // Every row gets the same roleID from construction, and the row compares it with its own
        // fpid.
        holder.view.setData(roleDataList.get(position),roleID);
    }

    @Override
    public int getItemCount() {
        return roleDataList.size();
    }


    /**
     * The body is empty, so a click on a role row changes nothing in this adapter.
     */
    @Override
    public void onRoleClick(FPGameRole gameRole) {

    }

    public void setGameInfo(FPGame gameRole) {
        game = gameRole;
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class RoleHolder extends RecyclerView.ViewHolder {

        private final RoleItemView view;

        public RoleHolder(View itemView) {
            super(itemView);
            view = ((RoleItemView) itemView);
        }
    }
}
