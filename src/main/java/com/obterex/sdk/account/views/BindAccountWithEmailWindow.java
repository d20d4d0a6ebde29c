/*
 * Collects an email, a password and a confirmation, checks them in order, and on success passes
 * them to ObterexAccount.bind as an Email account. Each failed check shows an alert and stops the
 * submit, so at most one error is reported per click. The alert's OK button returns focus to the
 * field that failed.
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
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.utils.ContextUtils;

import dw.sdk.account.R;

import java.util.HashMap;
import java.util.Map;

public class BindAccountWithEmailWindow extends BaseWindow {
  /**
   * Passwords shorter than this are rejected: 6 characters pass and 5 fail.
   */
  private static final int MIN_PASSWORD_LEN = 6;

  private static final View view = ((LayoutInflater) ContextUtils.getCurrentActivity()
      .getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
      .inflate(R.layout.fp__account_bind_account_with_email, null);

  public BindAccountWithEmailWindow() {
    super(view, WindowId.BindAccountWithEmail);

    final EditText emailField = (EditText) view.findViewById(R.id.fp__account_email_field);
    final EditText passwordField = (EditText) view.findViewById(R.id.fp__account_password_field);
    final EditText confirmPasswordField = (EditText) view.findViewById(R.id.fp__account_confirm_password_field);

    Button submitBtn = (Button) view.findViewById(R.id.fp__account_bind_with_email_button);
    submitBtn.setTransformationMethod(null);

    // The view is shared across instances, so clearing the fields here means each new window
    // starts empty and does not show earlier input.
    emailField.setText("");
    passwordField.setText("");
    confirmPasswordField.setText("");
    emailField.requestFocus();

    submitBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        // matches() requires the whole string to fit Android's EMAIL_ADDRESS pattern, so text with
        // leading or trailing spaces is rejected.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
          new AlertDialog.Builder(ContextUtils.getCurrentActivity())
              .setTitle(R.string.fp__account_error_occurred)
              .setMessage(R.string.fp__account_error_invalid_email)
              .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  emailField.requestFocus();
                }
              })
              .show();
          return;
        }

        if (password.length() < MIN_PASSWORD_LEN) {
          new AlertDialog.Builder(ContextUtils.getCurrentActivity())
              .setTitle(R.string.fp__account_error_occurred)
              .setMessage(R.string.fp__account_error_min_password_len)
              .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  passwordField.requestFocus();
                }
              })
              .show();
          return;
        }

        // Reached only after the length check, so the password has at least 6 characters here; the
        // confirmation must equal it exactly, including case.
        if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
          new AlertDialog.Builder(ContextUtils.getCurrentActivity())
              .setTitle(R.string.fp__account_error_occurred)
              .setMessage(R.string.fp__account_error_password_not_match)
              .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  confirmPasswordField.requestFocus();
                }
              })
              .show();
          return;
        }

        // The values under the "email" and "password" keys are the raw field strings, not trimmed.
        Map<String, String> args = new HashMap<String, String>();
        args.put("email", email);
        args.put("password", password);

        ObterexAccount.getInstance().bind(ObterexAccountType.Email, args);
      }
    });
  }
}
