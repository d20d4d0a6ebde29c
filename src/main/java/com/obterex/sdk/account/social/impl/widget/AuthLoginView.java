/*
 * Builds a sign-in choice screen with a title toolbar, an "other account" text link, an OR divider
 * and a row of login-type icons supplied by ThirdView. Clicks leave the view through two
 * listeners: OnAuthLoginViewListener.onCallBackNext to move on, and AuthResultListener.onResult,
 * which carries the chosen login type as JSON. Both listeners are read at click time, so they can
 * be set after construction. The icon row is fixed by the list given to the constructor.
 */
package com.obterex.sdk.account.social.impl.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.social.impl.RichAuthHelper;
import com.obterex.sdk.plugin.social.AuthResultListener;

import java.util.List;

import org.json.JSONObject;

public class AuthLoginView extends RelativeLayout {
    private Context context;

    /**
     * Login types shown as icons, in list order, after the constructor removes 101.
     */
    private List<Integer> loginTypes;

    FunSizeAdapter funSizeAdapter;

    /**
     * Time in milliseconds of the last click that isFastClick accepted; it starts at 0, so the
     * first click always passes.
     */
    private long lastClickTime;

    private AuthResultListener authResultListener;
    private OnAuthLoginViewListener listener;

    public AuthLoginView(Context context, List<Integer> loginTypes) {
        super(context);
        this.context = context;
        this.loginTypes = loginTypes;
        // This removes from the caller's own list object, so the caller sees 101 gone too, and
        // ThirdView's icon case for 101 is never reached from this view. Integer.valueOf makes
        // this remove the value 101 rather than the element at index 101.
        this.loginTypes.remove(Integer.valueOf(101));
        // The two design dimensions are swapped to match orientation. Every size in initView goes
        // through this adapter except ThirdView's row, which builds its own adapter fixed at 1332
        // by 750.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            this.funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        // initView reads funSizeAdapter and loginTypes, so it must run after both are set.
        initView();
    }


    public interface OnAuthLoginViewListener {
        void onCallBackNext(String userPath);
        void onToolbarClosed();
    }

    public void setAuthResultListener(AuthResultListener authResultListener) {
        this.authResultListener = authResultListener;
    }

    public void setOnViewListener(OnAuthLoginViewListener loginToolBarViewListener) {
        this.listener = loginToolBarViewListener;
    }

    private void initView() {

        RelativeLayout authViewRoot = new RelativeLayout(getContext());
        LayoutParams authViewRootParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        authViewRootParam.addRule(CENTER_IN_PARENT);
        addView(authViewRoot, authViewRootParam);

        // Both flags are false, so the toolbar shows only the title with no back or close button,
        // and no toolbar listener is set here.
        ToolbarView toolbarView = new ToolbarView(getContext(), "登录", funSizeAdapter, false, false);
        toolbarView.setId(FunResUtil.generateViewId());
        authViewRoot.addView(toolbarView);

        // 使用其他方式登录
        TextView textView = new TextView(getContext());
        textView.setId(FunResUtil.generateViewId());
        LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(CENTER_HORIZONTAL);
        // The link has no vertical anchor rule, so its position comes only from this top margin
        // inside authViewRoot.
        textViewParams.topMargin = funSizeAdapter.realSize(362.0f);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        textView.setTextColor(Color.parseColor("#FFFE6918"));
        textView.setText("其他账号登录");
        textView.getPaint().setAntiAlias(true);
        authViewRoot.addView(textView, textViewParams);
        // This is the same callback, with an empty path, that icons other than type 11 send before
        // reporting their result.
        textView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCallBackNext("");
            }
        });

        LinearLayout orView = new LinearLayout(this.context);
        orView.setId(FunResUtil.generateViewId());
        orView.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The divider hangs below the link, and ThirdView is later anchored below the divider by
        // its id, which is why both need generated ids.
        params.addRule(RelativeLayout.BELOW, textView.getId());
        params.setMargins(funSizeAdapter.realSize(40.0f), funSizeAdapter.realSize(15.0f), funSizeAdapter.realSize(40.0f),
                0);
        authViewRoot.addView(orView, params);

        View leftView = new View(this.context);
        leftView.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(1));
        // Both lines have weight 1, so they split the width left after the OR label equally.
        leftParams.weight = 1;
        leftParams.setMarginEnd(funSizeAdapter.realSize(34));
        orView.addView(leftView, leftParams);

        TextView ortextView = new TextView(this.context);
        ortextView.setText("OR");
        ortextView.setTextColor(Color.parseColor("#FFC3C3C5"));
        ortextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(15));
        orView.addView(ortextView);

        View rightView = new View(this.context);
        rightView.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(1));
        rightParams.weight = 1;
        rightParams.setMarginStart(funSizeAdapter.realSize(34));
        orView.addView(rightView, rightParams);


        ThirdView thirdViewPopup = new ThirdView();
        thirdViewPopup.createView(context, authViewRoot, orView.getId());
        thirdViewPopup.setOnThirViewListener(new ThirdView.OnThirViewListener() {
            @Override
            public void onClick(final int loginType) {

                // type 11 requires the agreement to be accepted first
                if (RichAuthHelper.isChecked || (!RichAuthHelper.isChecked && loginType != 11)) {
                    // The check runs only after the agreement gate, so a tap that only shows the
                    // toast does not start the 600 ms window.
                    if (isFastClick()) {
                        FunLog.e("[AuthLoginView] fast click");
                        return;
                    }
                    if (authResultListener != null) {
                        try {
                            // Other types first tell the view listener to move on, then every type
                            // reports onResult(true, "", {"loginType": n}). Type 11 only reports
                            // the result.
                            if (loginType != 11 && listener != null) {
                                listener.onCallBackNext("");
                            }
                            JSONObject param = new JSONObject();
                            param.put("loginType", loginType);
                            authResultListener.onResult(true, "", param);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        FunLog.e("[AuthLoginView] authResultListener is null");
                    }

                } else {
                    Toast.makeText(context, FunResUtil.getString("fp_account_ui__non_agreement_toast"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        thirdViewPopup.addThirds(loginTypes, Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Returns true for a click less than 600 ms after the last accepted one. lastClickTime moves
     * only on accepted clicks: if a click is accepted at 1000, a tap at 1500 is rejected and a tap
     * at 1650 passes (650 ms).
     */
    public boolean isFastClick() {
        boolean isFastClick = false;
        long tmpTime = System.currentTimeMillis();
        if (tmpTime - lastClickTime < 600) {
            isFastClick = true;
            FunLog.d("AuthLoginView FPClickUtils  fast click");
        } else {
            lastClickTime = tmpTime;
        }
        return isFastClick;
    }
}
