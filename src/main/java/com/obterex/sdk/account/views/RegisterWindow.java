/*
 * Shows the registration form on a view inflated once and shared by every instance, and checks the
 * entered email and passwords before calling ObterexAccount.register. The checks run in a fixed
 * order. The first one that fails shows an alert whose OK button closes it and moves focus to the
 * field at fault, so only one error appears per tap.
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

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.utils.ContextUtils;

import dw.sdk.account.R;

public class RegisterWindow extends BaseWindow {

    private static final View view;

    /**
     * Passwords shorter than this many characters are rejected; a password of exactly 6 characters
     * passes.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    static {
        LayoutInflater inflater = (LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_register, null);
    }

    public RegisterWindow() {
        super(view, WindowId.Register);

        // Refs
        final EditText emailField = (EditText) view.findViewById(R.id.fp__account_email_field);
        final EditText passwordField = (EditText) view.findViewById(R.id.fp__account_password_field);
        final EditText confirmPasswordField = (EditText) view.findViewById(R.id.fp__account_confirm_password_field);
        Button button = (Button) view.findViewById(R.id.fp__account_register_button);

        // Initialization
        button.setTransformationMethod(null);

        // The shared view keeps whatever was typed in an earlier instance, so each construction
        // empties all three fields.
        emailField.setText("");
        passwordField.setText("");
        confirmPasswordField.setText("");

        // Event Listeners
        button.setOnClickListener(new View.OnClickListener() {
            // Text is read at tap time, not at construction, so the checks see what the user has
            // typed.
            public void onClick(View view) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                // The email must be non-empty and match Android's Patterns.EMAIL_ADDRESS. This
                // test comes first, so a bad email is reported even when the passwords are also
                // wrong.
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
                } else if (password.length() < MIN_PASSWORD_LEN) {
                    // Invalid password
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_error_min_password_len)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    passwordField.requestFocus();
                                }
                            })
                            .show();
                } else if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                    // Password and confirm password do not match.
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_error_password_not_match)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                // Reached only when the email and length checks pass; for example,
                                // password abcdef with confirmation abcdeg fails here, and focus
                                // goes to the confirmation field.
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    confirmPasswordField.requestFocus();
                                }
                            })
                            .show();
                } else {
                    // Runs only when all three checks pass; the window shows no progress or result
                    // for this call itself.
                    ObterexAccount.getInstance().register(email, password);
                }
            }
        });
    }

    /**
     * Overrides the BaseWindow hook with true; MainLoginWindow does not override it.
     */
    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

}
