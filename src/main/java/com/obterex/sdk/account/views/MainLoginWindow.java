/*
 * Builds the main login screen on a view inflated once per class and shared by every instance, and
 * wires each control to a login call or to another window. The Express, Facebook and Google Plus
 * buttons call ObterexAccount.login with the matching account type. The register and email texts
 * ask WindowManager to show those windows. Construction also shows a progress dialog and fetches
 * the available account types; the success callback decides which social buttons appear, and both
 * callbacks close the dialog.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.utils.ContextUtils;

import dw.sdk.account.R;

import java.util.Set;

public class MainLoginWindow extends BaseWindow {

    /**
     * Inflated in the static block the first time the class is used, so the activity current at
     * that moment supplies the inflater, and every later instance reuses the same widgets.
     */
    private static final View view;

    private Button expressLoginBtn;
    private Button fbLargeLoginBtn;
    private Button gpLargeLoginBtn;

    private ImageButton fbSmallLoginBtn;
    private ImageButton gpSmallLoginBtn;

    static {
        LayoutInflater inflater = (LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_main_login, null);
    }

    /**
     * Because the view is shared, each construction looks up the same widgets again and replaces
     * their click listeners with new ones.
     */
    public MainLoginWindow() {
        super(view, WindowId.MainLogin);

        TextView registerText = (TextView) view.findViewById(R.id.fp__account_register_clickable);
        TextView emailLoginText = (TextView) view.findViewById(R.id.fp__account_email_login_clickable);
        expressLoginBtn = (Button) view.findViewById(R.id.fp__account_express_login_button);
        fbLargeLoginBtn = (Button) view.findViewById(R.id.fp__account_fb_large_login_button);
        gpLargeLoginBtn = (Button) view.findViewById(R.id.fp__account_gp_large_login_button);
        fbSmallLoginBtn = (ImageButton) view.findViewById(R.id.fp__account_fb_small_login_button);
        gpSmallLoginBtn = (ImageButton) view.findViewById(R.id.fp__account_gp_small_login_button);

        // Clearing the transformation method shows the labels exactly as written in the layout,
        // instead of transformed, for example into all caps.
        expressLoginBtn.setTransformationMethod(null);
        fbLargeLoginBtn.setTransformationMethod(null);
        gpLargeLoginBtn.setTransformationMethod(null);

        expressLoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ObterexAccount.getInstance().login(ObterexAccountType.Express);
            }
        });
        fbLargeLoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ObterexAccount.getInstance().login(ObterexAccountType.Facebook);
            }
        });
        gpLargeLoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ObterexAccount.getInstance().login(ObterexAccountType.GooglePlus);
            }
        });
        // The small icon buttons trigger the same logins as the large ones; setButtonsVisibility
        // decides which pair the user sees.
        fbSmallLoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ObterexAccount.getInstance().login(ObterexAccountType.Facebook);
            }
        });
        gpSmallLoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ObterexAccount.getInstance().login(ObterexAccountType.GooglePlus);
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.Register);
            }
        });
        emailLoginText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.EmailLogin);
            }
        });

        Activity activity = ContextUtils.getCurrentActivity();
        // The dialog is tied to the current activity and stays up until one of the two callbacks
        // below dismisses it.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.show();
        // Get available social login options.
        ObterexAccount.getInstance().getAvailableAccountTypes(new ObterexAccount.OnGetAccountTypesListener() {
            @Override
            public void onSuccess(Set<ObterexAccountType> accountTypes) {
                setButtonsVisibility(accountTypes);
                // The isShowing check keeps dismiss from running on a dialog that is already
                // closed.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(ObterexError error) {
                // On error the social buttons keep the visibility they had from the layout or an
                // earlier call; only the dialog is closed.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Picks a layout from how many of Facebook and Google Plus are in the set: none hides every
     * social control, one shows only its large button, and two show the small icon buttons under
     * the play-with text. For example {Express, Facebook} gives socialCount 1, so fbLargeLoginBtn
     * becomes visible and both small buttons are hidden. Other types in the set don't change the
     * count.
     */
    private void setButtonsVisibility(Set<ObterexAccountType> types) {
        TextView socialPlayWithText = (TextView) view.findViewById(R.id.fp__account_social_play_with);

        boolean facebookAvailable = types.contains(ObterexAccountType.Facebook);
        boolean googlePlusAvailable = types.contains(ObterexAccountType.GooglePlus);
        int socialCount = (facebookAvailable ? 1 : 0) + (googlePlusAvailable ? 1 : 0);

        if (socialCount == 0) {
            socialPlayWithText.setVisibility(View.GONE);
            fbLargeLoginBtn.setVisibility(View.GONE);
            gpLargeLoginBtn.setVisibility(View.GONE);
            fbSmallLoginBtn.setVisibility(View.GONE);
            gpSmallLoginBtn.setVisibility(View.GONE);
        } else if (socialCount == 1) {
            // Only facebook or Google plus available
            socialPlayWithText.setVisibility(View.GONE);
            fbSmallLoginBtn.setVisibility(View.GONE);
            gpSmallLoginBtn.setVisibility(View.GONE);
            if (facebookAvailable) {
                fbLargeLoginBtn.setVisibility(View.VISIBLE);
            } else if (googlePlusAvailable) {
                gpLargeLoginBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // Both facebook and Google plus are available.
            socialPlayWithText.setVisibility(View.VISIBLE);
            fbLargeLoginBtn.setVisibility(View.GONE);
            gpLargeLoginBtn.setVisibility(View.GONE);
            // In this branch socialCount is 2, so both flags are true and both small buttons end
            // up visible.
            if (facebookAvailable) {
                fbSmallLoginBtn.setVisibility(View.VISIBLE);
            }
            if (googlePlusAvailable) {
                gpSmallLoginBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
