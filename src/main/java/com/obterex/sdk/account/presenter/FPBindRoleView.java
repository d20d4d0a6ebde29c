/*
 * Slides in a BindRoleView for the current user from the right, placed beside or below an empty
 * weighted spacer. In landscape the spacer and content share the width equally. In portrait, extra
 * views from the base class are created around a spacer stacked above the content. Confirm reports
 * bind-role success through CallbackManager and closes every view in the "fp-user-center" group.
 * The toolbar close does the same closing and logs a bind-cancel event.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.view.login.BindRoleView;

public class FPBindRoleView extends FPUserBaseView<FPBindRoleView> {

    private static final String PAGE_ID = "fp-bind-role";

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            FPBindRoleView bindRoleView = new FPBindRoleView(FunSdk.getActivity());
            FunViewManager.showView(bindRoleView);
            bindRoleView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    public FPBindRoleView(Context context) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        initView();
    }

    private void initView() {

        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // In landscape the spacer and content both use weight 1 with MATCH_PARENT, so each gets
        // half the width.
        if (DensityUtils.isLandscape(getContext())) {
            rootView.setOrientation(LinearLayout.HORIZONTAL);
            View view1 = new View(getContext());
            LinearLayout.LayoutParams view1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view1Params.weight = 1;
            rootView.addView(view1, view1Params);
        } else {
            createPortraitSloganView();
            rootView.setOrientation(LinearLayout.VERTICAL);
            View view1 = new View(getContext());
            LinearLayout.LayoutParams view1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Both children are MATCH_PARENT with weights 4 and 1, so LinearLayout shares the
            // negative leftover by weight. With a fixed height H, the spacer gets H - 4H/5 = H/5
            // and the content gets 4H/5.
            view1Params.weight = 4;
            rootView.addView(view1, view1Params);
            createPortraitCloseView();
        }

        FPUser user = AccountManager.getInstance().getFpUser();
        BindRoleView bindRoleView = new BindRoleView(getContext(), user);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.weight = 1;
        rootView.addView(bindRoleView, contentParams);

        addView(rootView);

        bindRoleView.setOnViewListener(new BindRoleView.OnViewListener() {
            @Override
            public void onConfirm() {
                // Closes the whole group, not just this page, so any earlier user-center pages
                // close too.
                CallbackManager.getInstance().setBindRoleSuccess();
                FunViewManager.closeAllView("fp-user-center");
            }

            @Override
            public void onToolbarClosed() {
                FunViewManager.closeAllView("fp-user-center");
                FunBiUtils.clickBindCancel();
            }
        });
    }

    /**
     * 关闭当前page
     */
    @Override
    public void closeCurrentView() {
        // Starts the slide-out, then posts the removal to run after the current message; the
        // instanceof check skips it if the view has no ViewGroup parent by then.
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) viewParent;
                parentView.removeView(viewImpl());
            }
        });
    }
}
