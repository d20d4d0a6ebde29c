/*
 * Signs in with an email and a password. The login button checks the email format and a minimum
 * password length, then calls ObterexAccount.login with the Email type and both values. The reset
 * link opens the ResetPassword window. Unlike the base default, this window can be closed by the
 * user even when it is the last one on the WindowManager stack.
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
import android.widget.TextView;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.utils.ContextUtils;

import dw.sdk.account.R;

import java.util.HashMap;
import java.util.Map;

public class EmailLoginWindow extends BaseWindow {

  private static final int MIN_PASSWORD_LEN = 6;

  /**
   * Shared by every instance, which is why the constructor clears both fields and moves focus to
   * the email field each time a window is built.
   */
  private static final View view = ((LayoutInflater) ContextUtils.getCurrentActivity()
      .getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
      .inflate(R.layout.fp__account_email_login, null);

  public EmailLoginWindow() {
    super(view, WindowId.EmailLogin);

    final EditText emailField = (EditText) view.findViewById(R.id.fp__account_email_field);
    final EditText passwordField = (EditText) view.findViewById(R.id.fp__account_password_field);
    Button loginButton = (Button) view.findViewById(R.id.fp__account_email_login_button);
    TextView resetPasswordClickable = (TextView) view.findViewById(R.id.fp__account_reset_password_clickable);

    loginButton.setTransformationMethod(null);

    emailField.setText("");
    passwordField.setText("");
    emailField.requestFocus();

    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // The checks form an else-if chain, so only the first failure is reported: an invalid
        // email hides any password problem, and login runs only when both checks pass.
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
        } else if (password.length() < MIN_PASSWORD_LEN) {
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
        } else {
          // These are the same two keys the email bind form sends, with the values passed
          // unchanged.
          Map<String, String> args = new HashMap<String, String>();
          args.put("email", email);
          args.put("password", password);

          ObterexAccount.getInstance().login(ObterexAccountType.Email, args);
        }
      }
    });

    resetPasswordClickable.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WindowManager.getInstance().showWindow(WindowId.ResetPassword);
      }
    });
  }

  /**
   * Returning true lets back() pop this window even when the stack holds only one, so the user can
   * always leave the email login.
   */
  @Override
  protected boolean canBeClosedByUser() {
    return true;
  }
}
