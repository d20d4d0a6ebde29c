/*
 * Shows the logged-in user's center on a view inflated once and shared by every instance. The
 * constructor wires the buttons and shows the optional ones when ObterexSdk or ObterexAccount
 * reports them enabled. It then calls reload, which fills the identity text and bind state from
 * the current session. Closing runs queued account jobs, notifies ObterexAccount and dismisses the
 * window.
 */
package com.obterex.sdk.account.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.utils.ContextUtils;

import dw.sdk.account.R;

public class UserCenterWindow extends BaseWindow {

    private static final View view;

    private Button closeBtn;
    private Button bindBtn;
    private Button switchBtn;
    private Button changePasswordBtn;
    private Button supportBtn;
    private Button fanpageBtn;
    private TextView logoutClickable;
    private TextView fpidField;
    private TextView boundInfoField;

    static {
        LayoutInflater inflater = (LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_user_center, null);
    }

    public UserCenterWindow() {
        super(view, WindowId.UserCenter);

        closeBtn = (Button) view.findViewById(R.id.fp__account_close_button);
        bindBtn = (Button) view.findViewById(R.id.fp__account_bind_account_button);
        switchBtn = (Button) view.findViewById(R.id.fp__account_switch_account_button);
        changePasswordBtn = (Button) view.findViewById(R.id.fp__account_change_password_button);
        supportBtn = (Button) view.findViewById(R.id.fp__account_support_button);
        fanpageBtn = (Button) view.findViewById(R.id.fp__account_fanpage_button);
        logoutClickable = (TextView) view.findViewById(R.id.fp__account_logout_clickable);
        fpidField = (TextView) view.findViewById(R.id.fp__account_fpid);
        boundInfoField = (TextView) view.findViewById(R.id.fp__account_bound_info);

        // initialization
        closeBtn.setTransformationMethod(null);
        bindBtn.setTransformationMethod(null);
        switchBtn.setTransformationMethod(null);
        changePasswordBtn.setTransformationMethod(null);
        supportBtn.setTransformationMethod(null);
        fanpageBtn.setTransformationMethod(null);

        // Bind listeners.
        logoutClickable.setOnClickListener(new View.OnClickListener() {
            // Notifies that the user center is closing before logout is requested.
            public void onClick(View v) {
                ObterexAccount.getInstance().onCloseUserCenter();
                ObterexAccount.getInstance().logout();
            }
        });

        bindBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ObterexAccount.getInstance().bind();
            }
        });

        switchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WindowManager.getInstance().showSwitchAccount();
            }
        });

        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WindowManager.getInstance().showChangePassword();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Queued account jobs run before the close notice and the dismiss, while this
                // window is still shown.
                ObterexAccount.getInstance().runJobsInQueue();
                ObterexAccount.getInstance().onCloseUserCenter();
                UserCenterWindow.this.dismiss();
            }
        });

        // Initialize help shift.
        if(ObterexSdk.isModuleEnabled("helpshift")) {
            // Optional controls are only ever made visible here, never hidden, so when a feature
            // is off they keep the visibility set in the layout.
            supportBtn.setVisibility(View.VISIBLE);
            supportBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Calls through ObterexSdk by API name with no arguments rather than using a
                    // helpshift class directly.
                    ObterexSdk.callApi("helpshift.showFAQs", null);
                }
            });
        }

        // Enable logout.
        if (ObterexAccount.getInstance().isEnableLogoutInUserCenter()) {
            logoutClickable.setVisibility(View.VISIBLE);
        }

        // Enable fanpage.
        if (ObterexAccount.getInstance().isEnableFanpage()) {
            fanpageBtn.setVisibility(View.VISIBLE);
            fanpageBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The URL is fetched and parsed at tap time, so a change made after
                    // construction is picked up.
                    Uri uri = Uri.parse(ObterexAccount.getInstance().getFanpageUrl());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    ContextUtils.getCurrentActivity().startActivity(goToMarket);
                }
            });
        }

        // Called last so that every field is looked up and every listener set before session data
        // is shown.
        reload();
    }

    /**
     * Refreshes the view from the current session. The FPID text replaces any {digits} group,
     * including an empty {}, with the FPID in braces. For example, "ID {}" with FPID 12345 becomes
     * "ID {12345}", and a later reload with 678 turns it into "ID {678}"; this keeps matching only
     * while the FPID is all digits.
     */
    @Override
    public void reload() {
        ObterexAccount account = ObterexAccount.getInstance();
        ObterexSession session = account.getSession();

        // FPID
        fpidField.setText(fpidField.getText().toString()
                        .replaceAll("\\{\\d*\\}", "{" + session.getFpid() + "}")
        );

        // Guest and email accounts show (Guest) or (email) and keep the bind button; any other
        // type shows (platform:name) and hides the button. When binding is disabled, the info text
        // and the button are left as they are.
        if (account.isEnableBindAccountInUserCenter()) {
            ObterexAccountType type = session.getAccountType();
            if (type.equals(ObterexAccountType.Express)) {
                boundInfoField.setText("(Guest)");
                bindBtn.setVisibility(View.VISIBLE);
            } else if (type.equals(ObterexAccountType.Email)) {
                boundInfoField.setText("(" + session.getEmail() + ")");
                bindBtn.setVisibility(View.VISIBLE);
            } else {
                boundInfoField.setText("(" + type.getSocialPlatform() + ":" + session.getSnsName() + ")");
                bindBtn.setVisibility(View.GONE);
            }
        }

        // As with the optional buttons in the constructor, reload only shows the switch and
        // change-password buttons and never hides them.
        if (account.isEnableSwitchAccountInUserCenter()) {
            switchBtn.setVisibility(View.VISIBLE);
        }

        if (account.isEnableChangePassword()) {
            changePasswordBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

}
