/*
 * An abstract base for the role list screen, which chooses a landscape or portrait implementation
 * at run time by loading its class by name. The constructor registers the group and view id, sets
 * the design size for the current orientation, and then calls initView. Subclasses therefore build
 * their views during super construction, before their own constructor bodies run. The setters
 * declared here are what callers use afterwards.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.interfaces.FPClickListener;
import com.obterex.sdk.role_management.interfaces.OnSwitchRoleListener;

import java.lang.reflect.Constructor;
import java.util.List;

public abstract class RoleListView extends FunViewGroup<RoleListView> {

	private final static String RollListViewImplClass = "com.obterex.sdk.role_management.view.RoleListViewImpl";
	private final static String RollListViewImplPClass = "com.obterex.sdk.role_management.view.RoleListPortraitViewImpl";

	/**
	 * Loading by name means either implementation can be missing. Any failure, such as a missing
	 * class, no Context constructor or a throwing constructor, is logged and returns null, so
	 * callers must check the result.
	 */
	public static RoleListView create (Context context) {
		try {
			Constructor<?> c;
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				c = Class.forName(RollListViewImplClass).getConstructor(Context.class);
			}else {
				c = Class.forName(RollListViewImplPClass).getConstructor(Context.class);
			}
			Object o = c.newInstance(context);
			return (RoleListView) o;
		} catch (Exception e) {
			FunLog.e("RoleListViewImpl not exist", e);
			return null;
		}
	}

	public RoleListView(Context context) {
		super(context);
        setGroupAndViewId(FunRole.VIEW_GROUP, RoleListView.class.getName());
        // The design size swaps its sides: 1332x750 in landscape and 750x1332 in portrait.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setAxureSize(1332, 750);
        }else {
            setAxureSize(750,1332);
        }
        // Called last, so the id and design size are already set when subclasses build their
        // views.
        initView();
	}

	protected abstract void initView();

	protected abstract void updateRoleList(List<RoleData> list);

    public abstract RoleListView setOnClickListener(FPClickListener<RoleListView> listener);

    public abstract void setUserData(FPUser fpUser);

    public abstract RoleListView setOnSwitchRoleListener(OnSwitchRoleListener switchRoleListener);
}
