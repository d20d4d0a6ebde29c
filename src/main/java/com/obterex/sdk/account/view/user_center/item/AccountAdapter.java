/*
 * Feeds a RecyclerView with account rows. updateList swaps in the caller's list, and
 * onCreateViewHolder builds an AccountItemView for each holder. onBindViewHolder fills that view
 * and sends its clicks to the AccountClickListener given at construction. Because getItemViewType
 * returns the position, each position is its own view type, so a holder built for one position is
 * only bound at that same position.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountHolder> {

    private List<AccountData> accountDataList;
    private final Activity activity;
    private AccountData selectAccount;
    private AccountClickListener accountClickListener;

    public interface AccountClickListener {
        void onAccountClick(AccountData accountData);
    }


    public AccountAdapter(Activity activity,AccountClickListener accountClickListener) {
        this.activity = activity;
        this.accountDataList = new ArrayList<>();
        selectAccount = null;
        this.setHasStableIds(true);
        this.accountClickListener = accountClickListener;
    }

    public void updateList(List<AccountData> accountDataList) {
        // Keeps the caller's list object itself rather than a copy, so changes the caller makes to
        // it later appear on the next bind.
        this.accountDataList = accountDataList;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public AccountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AccountItemView view = new AccountItemView(activity);
        return new AccountHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountHolder holder, int position) {
        // Passing true always shows the row's arrow.
        holder.view.setData(accountDataList.get(position),true);
        holder.view.setOnClickListener(v -> {
            if (accountClickListener != null) {
                // The listener gets the list entry at the position this holder was bound to.
                accountClickListener.onAccountClick(accountDataList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return accountDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public static class AccountHolder extends RecyclerView.ViewHolder {

        private final AccountItemView view;

        public AccountHolder(View itemView) {
            super(itemView);
            view = ((AccountItemView) itemView);
        }
    }


}
