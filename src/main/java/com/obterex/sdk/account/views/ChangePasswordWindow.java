/*
 * Asks for the old password and a new one typed twice, validates all three, and passes old and new
 * to ObterexAccount.changePassword. The static callbacks onChangePasswordPending and
 * onChangePasswordError report an outcome with a long toast on the current activity. They need no
 * instance of this window.
 */
package com.obterex.sdk.account.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.utils.ContextUtils;

import dw.sdk.account.R;

public class ChangePasswordWindow extends BaseWindow {
  /**
   * The minimum length applies to all three fields, not just the new password; for example, an old
   * password of 5 characters is refused before anything is sent.
   */
  private static final int MIN_PASSWORD_LEN = 6;

  /**
   * Inflated once from the activity current at class initialization and shared by all instances;
   * the setText("") calls below clear whatever an earlier instance left behind.
   */
  private static final View view = ((LayoutInflater) ContextUtils.getCurrentActivity()
      .getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
      .inflate(R.layout.fp__account_change_password, null);

  public ChangePasswordWindow() {
    super(view, WindowId.ChangePassword);

    final EditText oldPasswordField    = (EditText) view.findViewById(R.id.fp__account_old_password_field);
    final EditText newPasswordField       = (EditText) view.findViewById(R.id.fp__account_new_password_field);
    final EditText confirmPasswordField   = (EditText) view.findViewById(R.id.fp__account_re_enter_new_password_field);
    Button changePasswordButton = (Button) view.findViewById(R.id.fp__account_change_password_button);

    // This shows the button text as written, while the three password fields keep their layout
    // settings.
    changePasswordButton.setTransformationMethod(null);

    oldPasswordField.setText("");
    newPasswordField.setText("");
    confirmPasswordField.setText("");

    changePasswordButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String oldPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        // An empty field in any of the three gets the same minimum-length message as the next
        // check.
        if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
          new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                  .setTitle(R.string.fp__account_error_occurred)
                  .setMessage(R.string.fp__account_error_min_password_len)
                  .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Focus ends on the confirmation field, the later of the two requests.
                      dialog.dismiss();
                      newPasswordField.requestFocus();
                      confirmPasswordField.requestFocus();
                    }
                  })
                  .show();
          return;
        }


        // Example: old "secret1", new "abc12" and confirmation "abc12" stop here, because the new
        // password has only 5 characters, and the match check never runs.
        if (oldPassword.length() < MIN_PASSWORD_LEN ||
            newPassword.length() < MIN_PASSWORD_LEN ||
            confirmPassword.length() < MIN_PASSWORD_LEN) {
          new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                  .setTitle(R.string.fp__account_error_occurred)
                  .setMessage(R.string.fp__account_error_min_password_len)
                  .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      newPasswordField.requestFocus();
                      confirmPasswordField.requestFocus();
                    }
                  })
                  .show();
          return;
        }

        // Only a new password that equals its confirmation character for character reaches
        // changePassword.
        if (confirmPassword.isEmpty() || !confirmPassword.equals(newPassword)) {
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
        // Nothing is returned here, and the window neither closes nor changes after the call.
        ObterexAccount.getInstance().changePassword(oldPassword, newPassword);
      }
    });
  }

  /**
   * Callback to change user password which is pending.
   *
   * @param email    email
   */
  public static void onChangePasswordPending(String email) {
    Toast.makeText(ContextUtils.getCurrentActivity(), R.string.fp__account_change_password_changed, Toast.LENGTH_LONG).show();
  }

  /**
   * Callback to change user password with errors.
   *
   * @param error error to notify
   */
  public static void onChangePasswordError(ObterexError error) {
    // Uses the error's localized message, so error must not be null.
    Toast.makeText(ContextUtils.getCurrentActivity(), error.getLocalizedErrorMsg(), Toast.LENGTH_LONG).show();
  }

}
