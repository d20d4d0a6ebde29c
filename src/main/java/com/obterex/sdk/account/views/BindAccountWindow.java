/*
 * Shows the session's fpid and offers to bind the current account to Facebook, Google Plus or an
 * email address, or to switch account. Each bind button calls ObterexAccount.bind with its type,
 * and the switch button and email link open other windows through WindowManager. reload() runs
 * from the constructor and again on each show. It refreshes the fpid label and the switch button,
 * then lays out the bind controls from a set of available account types. That set is fetched from
 * ObterexAccount and cached in availableAccountTypes.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class BindAccountWindow extends BaseWindow {

    /**
     * Inflated once at class initialization from the activity current then, and shared by every
     * instance, so the widget fields below all point at the same views.
     */
    private static final View view = ((LayoutInflater) ContextUtils.getCurrentActivity()
            .getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.fp__account_bind_account, null);

    /**
     * The fpid label's original text, still holding its "{}" placeholder.
     */
    private static final String fpidTemplate = ((TextView) view
            .findViewById(R.id.fp__account_fpid)).getText().toString();

    private ImageButton switchAccountButton =
            (ImageButton) view.findViewById(R.id.fp__account_switch_account_button);
    private Button fbBindLargeBtn =
            (Button) view.findViewById(R.id.fp__account_bind_fb_large_button);
    private Button gpBindLargeBtn =
            (Button) view.findViewById(R.id.fp__account_bind_gp_large_button);
    private ImageButton fbBindSmallBtn =
            (ImageButton) view.findViewById(R.id.fp__account_bind_fb_small_button);
    private ImageButton gpBindSmallBtn =
            (ImageButton) view.findViewById(R.id.fp__account_bind_gp_small_button);
    private TextView fpidText =
            (TextView) view.findViewById(R.id.fp__account_fpid);
    private TextView bindEmailClickable =
            (TextView) view.findViewById(R.id.fp__account_bind_email_clickable);

    /**
     * Null until the first successful fetch; once set, every later reload() reuses it without
     * asking ObterexAccount again.
     */
    private Set<ObterexAccountType> availableAccountTypes;

    public BindAccountWindow() {
        super(view, WindowId.BindAccount);

        // Only the large buttons carry text; a null transformation method shows it exactly as
        // written.
        fbBindLargeBtn.setTransformationMethod(null);
        gpBindLargeBtn.setTransformationMethod(null);

        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.SwitchAccount);
            }
        });

        fbBindLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.Facebook);
            }
        });

        gpBindLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.GooglePlus);
            }
        });

        // The small buttons bind the same types as the large ones; setButtonsVisibility decides
        // which pair appears.
        fbBindSmallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.Facebook);
            }
        });

        gpBindSmallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.GooglePlus);
            }
        });

        bindEmailClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.BindAccountWithEmail);
            }
        });

        reload();
    }

    @Override
    public void reload () {
        // Replaces each literal "{}" in the label's original text with the session fpid (empty
        // when there is none), so every reload shows the current session's fpid.
        String fpid = ObterexAccount.getInstance().getSession().getFpid();
        fpidText.setText(fpidTemplate.
                replaceAll("\\{\\}", fpid == null ? "" : fpid));

        // Hidden whenever WindowManager reports the user center in its stack, and shown otherwise.
        if (WindowManager.getInstance().isUserCenterInStack()) {
            switchAccountButton.setVisibility(View.GONE);
        } else {
            switchAccountButton.setVisibility(View.VISIBLE);
        }

        if (availableAccountTypes != null) { // we already have our account types
            setButtonsVisibility();
            return;
        }

        // Runs only while no types are cached: a progress dialog covers the asynchronous fetch,
        // and each callback closes it if it is still showing.
        final Activity activity = ContextUtils.getCurrentActivity();
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");

        dialog.show();
        ObterexAccount.getInstance().getAvailableAccountTypes(
                new ObterexAccount.OnGetAccountTypesListener() {
                    @Override
                    public void onSuccess(Set<ObterexAccountType> obterexAccountTypes) {
                        // Stored before the layout pass, so later reloads take the early return
                        // above.
                        availableAccountTypes = obterexAccountTypes;
                        setButtonsVisibility();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(ObterexError error) {
                        // On failure the cache stays null, so the next reload() fetches again; the
                        // alert only informs the user and leaves the buttons unchanged.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.fp__account_error_occurred)
                                .setMessage(R.string.fp__account_no_available_account_types)
                                .setPositiveButton(R.string.fp__account_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .show();
                    }
                });
    }

    /**
     * Lays out the bind controls from availableAccountTypes, which must be non-null here, and
     * hides the email link when the session is already an Email account. The layout depends on how
     * many of Facebook and Google Plus are available: none hides all four buttons, exactly one
     * shows its large button, and both show the two small ones.
     */
    private void setButtonsVisibility() {
        ObterexAccountType currentAccountType = ObterexAccount.getInstance().getSession().getAccountType();

        // Each flag is 1 or 0, so their sum counts the available social types from 0 to 2.
        // Example: a set of {Facebook, Email} gives 1 + 0 = 1, so the small buttons go and the
        // large Facebook button is shown.
        int fbVisible = availableAccountTypes.contains(ObterexAccountType.Facebook) ? 1 : 0;
        int gpVisible = availableAccountTypes.contains(ObterexAccountType.GooglePlus) ? 1 : 0;

        if (currentAccountType.equals(ObterexAccountType.Email)) {
            bindEmailClickable.setVisibility(View.GONE);
        } else {
            bindEmailClickable.setVisibility(View.VISIBLE);
        }

        // 0: invisible
        if (fbVisible + gpVisible == 0) {
            fbBindLargeBtn.setVisibility(View.GONE);
            gpBindLargeBtn.setVisibility(View.GONE);
            fbBindSmallBtn.setVisibility(View.GONE);
            gpBindSmallBtn.setVisibility(View.GONE);
        }
        // 1: set large button
        else if (fbVisible + gpVisible == 1) {
            fbBindSmallBtn.setVisibility(View.GONE);
            gpBindSmallBtn.setVisibility(View.GONE);

            if (availableAccountTypes.contains(ObterexAccountType.Facebook)) {
                fbBindLargeBtn.setVisibility(View.VISIBLE);
            } else if (availableAccountTypes.contains(ObterexAccountType.GooglePlus)) {
                gpBindLargeBtn.setVisibility(View.VISIBLE);
            }
        }
        // 2: set small buttons
        else {
            fbBindLargeBtn.setVisibility(View.GONE);
            gpBindLargeBtn.setVisibility(View.GONE);

            if (availableAccountTypes.contains(ObterexAccountType.Facebook)) {
                fbBindSmallBtn.setVisibility(View.VISIBLE);
            }
            if (availableAccountTypes.contains(ObterexAccountType.GooglePlus)) {
                gpBindSmallBtn.setVisibility(View.VISIBLE);
            }
        }
    }

}
