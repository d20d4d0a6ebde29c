/*
 * Abstract confirm dialog for a role, with the concrete class loaded by name through reflection in
 * create. The constructor sets the layout direction from the current language, registers group and
 * view ids and an 800 by 600 design frame, and then calls the subclass's initView. Callers chain
 * setRole and setOnClickListener on the returned instance.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.view.View;

import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunReflect;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.interfaces.FPClickListener;

/**
 * 确认Role View
 */
public abstract class RoleConfirmView extends FunViewGroup<RoleConfirmView> {
    /**
     * Name of the concrete class to load; it must exist and have a no-argument constructor for
     * create to work.
     */
    private static final String RoleConfirmViewImplClass = "com.obterex.sdk.role_management.view.RoleConfirmViewImpl";
    private RoleConfirmView roleConfirmView;
    public static RoleConfirmView create() {
        // The caller gets the abstract type and never refers to the implementation directly.
        return (RoleConfirmView) FunReflect.newInstance(RoleConfirmViewImplClass);
    }

    public RoleConfirmView(Context context) {
        super(context);
        // Layout direction comes from the language so that start and end rules mirror in
        // right-to-left languages.
        setLayoutDirection(FunLanguageUtils.isLTR() ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
        setGroupAndViewId(FunRole.VIEW_GROUP, RoleConfirmView.class.getName());
        setAxureSize(800, 600);
        // initView runs inside this constructor, before the subclass's own field initialisers, so
        // any subclass field it assigns must have no initialiser or that value would be
        // overwritten.
        initView();
        roleConfirmView = this;
    }
    protected abstract void initView();
    public abstract RoleConfirmView setOnClickListener(FPClickListener<RoleConfirmView> listener);

    public abstract RoleConfirmView setRole(RoleData roleData);
}
