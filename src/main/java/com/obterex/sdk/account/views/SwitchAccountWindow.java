/*
 * Asks the user to confirm switching accounts. Cancel returns to the previous window through back,
 * and confirm ends the current session and starts a new login.
 */
package com.obterex.sdk.account.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.utils.ContextUtils;

import dw.sdk.account.R;

public class SwitchAccountWindow extends BaseWindow {

    private static final View view;

    static {
        LayoutInflater inflater = (LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_switch_account, null);
    }

    public SwitchAccountWindow() {
        super(view, WindowId.SwitchAccount);

        Button cancelButton = (Button) view.findViewById(R.id.fp__account_cancel_button);
        Button switchAccountButton = (Button) view.findViewById(R.id.fp__account_switch_account_button);

        // Both labels are shown as written in the layout, without transformation.
        cancelButton.setTransformationMethod(null);
        switchAccountButton.setTransformationMethod(null);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchAccountWindow.this.back();
            }
        });
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters. The user center is closed and the session deactivated before
                // the window stack is cleared, and login runs last with no account type, so it
                // starts with no active session and no windows left on the stack.
                ObterexAccount.getInstance().onCloseUserCenter();
                ObterexSession.getInstance().deactive();
                WindowManager.getInstance().clearWindows();
                ObterexAccount.getInstance().login();
            }
        });
    }
}
