/*
 * Shows a single email field. Once its value matches Android's email pattern, the value is passed
 * to ObterexAccount.resetPassword; a bad value raises an alert instead and refocuses the field.
 * Two static methods show the outcome as long toasts on the current activity, so callers can
 * report results without holding an instance.
 */
package com.obterex.sdk.account.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.utils.ContextUtils;

import dw.sdk.account.R;

public class ResetPasswordWindow extends BaseWindow {

    private static final View view;

    static {
        LayoutInflater inflater = (LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_reset_password, null);
    }

    public ResetPasswordWindow() {
        super(view, WindowId.ResetPassword);

        Button button = (Button) view.findViewById(R.id.fp__account_reset_button);
        final EditText emailField = (EditText) view.findViewById(R.id.fp__account_reset_email_field);

        button.setTransformationMethod(null);

        // The view is shared across instances, so the field is emptied and focused on every
        // construction.
        emailField.setText("");
        emailField.requestFocus();

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String email = emailField.getText().toString();
                // Empty text fails the first test; otherwise Patterns.EMAIL_ADDRESS must match the
                // whole string.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    // Invalid email
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_error_invalid_email)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    emailField.requestFocus();
                                }
                            })
                            .show();
                } else {
                    // The window does not wait for the outcome of this call.
                    ObterexAccount.getInstance().resetPassword(email);
                }

            }
        });
    }

    /**
     * Shows a fixed completion message; the email argument is not used in the text.
     */
    public static void onResetPasswordPending(String email) {
        Toast.makeText(ContextUtils.getCurrentActivity(), R.string.fp__account_reset_complete, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the error's localized message, so error must not be null.
     */
    public static void onResetPasswordError(ObterexError error) {
        Toast.makeText(ContextUtils.getCurrentActivity(), error.getLocalizedErrorMsg(), Toast.LENGTH_LONG).show();
    }
}
