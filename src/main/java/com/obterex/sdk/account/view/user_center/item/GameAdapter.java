/*
 * Lists FPGame entries as GameItemView cards. updateList copies the caller's entries into the
 * adapter's own list. Each GameItemView reports its click back to this adapter, which rebinds
 * every row and then forwards the game to the GameClickListener. GameItemView works out the
 * selection mark when it is bound, so rebinding all rows is what refreshes those marks.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obterex.sdk.account.bean.FPGame;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.RoleHolder> implements GameItemView.OnGameClickListener {

    private List<FPGame> gameDataList;
    private final Activity activity;

    private final GameClickListener gameClickListener;

    public interface GameClickListener {
        void showRoleList(FPGame gameRole);
    }


    public GameAdapter(Activity activity, GameClickListener gameClickListener) {
        this.activity = activity;
        this.gameDataList = new ArrayList<>();
        this.gameClickListener = gameClickListener;
        this.setHasStableIds(true);
    }

    public void updateList(List<FPGame> gameDataList) {
        // A null list is treated as empty, so the adapter then shows no rows.
        if (gameDataList == null) {
            gameDataList = new ArrayList<>();
        }
        // Clears and refills the list created in the constructor, so the adapter never holds the
        // caller's list object.
        this.gameDataList.clear();
        this.gameDataList.addAll(gameDataList);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RoleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The adapter passes itself as the click listener, so every card's click comes back
        // through onGameClick.
        GameItemView view = new GameItemView(activity, this);
        return new RoleHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RoleHolder holder, int position) {
        holder.view.setData(gameDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return gameDataList.size();
    }



    @Override
    public void onGameClick(FPGame gameRole) {
        // Rebinds every row before telling the listener, which reruns GameItemView.updateBack on
        // each card and refreshes its check icon.
        notifyDataSetChanged();
        if (gameClickListener != null) {
            gameClickListener.showRoleList(gameRole);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class RoleHolder extends RecyclerView.ViewHolder {

        private final GameItemView view;

        public RoleHolder(View itemView) {
            super(itemView);
            view = ((GameItemView) itemView);
        }
    }
}
