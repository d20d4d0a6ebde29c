/*
 * Minimal concrete RoleConfirmView holding a single button. It is built through
 * RoleConfirmView.create, which uses the no-argument constructor on the current SDK activity, and
 * clicks on the button are forwarded to the FPClickListener along with this view.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.interfaces.FPClickListener;

public class RoleConfirmViewImpl extends RoleConfirmView {
    /**
     * Left without an initialiser on purpose, so the value set by initView during the super
     * constructor is kept.
     */
    private Button btnConfirm;

    public RoleConfirmViewImpl() {
        // Reflection in RoleConfirmView.create needs this no-argument form; it takes its context
        // from FunSdk.
        this(FunSdk.getActivity());
    }

    public RoleConfirmViewImpl(Context context) {
        super(context);


    }

    @Override
    protected void initView() {
        btnConfirm = new Button(getContext());
        addView(btnConfirm);
    }

    @Override
    public RoleConfirmView setRole(RoleData roleData) {
        return this;
    }

    @Override
    public RoleConfirmView setOnClickListener(FPClickListener<RoleConfirmView> listener) {
        // btnConfirm is made by initView, which the super constructor runs.
        btnConfirm.setOnClickListener(v -> listener.onClick(RoleConfirmViewImpl.this, v));
        // Returns this so that setRole and setOnClickListener can be chained.
        return this;
    }
}
