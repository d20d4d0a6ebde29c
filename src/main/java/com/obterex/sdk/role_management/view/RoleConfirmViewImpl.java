package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.interfaces.FPClickListener;

public class RoleConfirmViewImpl extends RoleConfirmView {
    private Button btnConfirm;

    public RoleConfirmViewImpl(Context context) {
        super(context);


    }

    @Override
    protected void initView() {

    }

    @Override
    public RoleConfirmView setRole(RoleData roleData) {
        return this;
    }

    @Override
    public RoleConfirmView setOnClickListener(FPClickListener<RoleConfirmView> listener) {
        // btnConfirm must be assigned before this is called, and initView here does not assign it.
        btnConfirm.setOnClickListener(v -> listener.onClick(RoleConfirmViewImpl.this, v));
        return this;
    }
}
