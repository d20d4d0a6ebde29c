/*
 * Tells the user that the current session is bound to a social account, and offers either to
 * continue anyway or to log in again through that platform. The alert and one button label come
 * from templates with {} placeholders, which are filled from the session's platform and name.
 */
package com.obterex.sdk.account.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Matcher;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.utils.ContextUtils;

import dw.sdk.account.R;

public class SwitchToBoundAccountWindow extends BaseWindow {

    private static final View view;
    /**
     * Both templates are read from the freshly inflated layout before any substitution. Every
     * instance writes into the same shared widgets, so reading them later would return text that
     * is already filled in.
     */
    private static final String alertTemplate;
    private static final String playWithBoundTemplate;

    static {
        LayoutInflater inflater = (LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_switch_to_bound_account, null);
        alertTemplate = ((TextView) view.findViewById(R.id.fp__account_bound_switch_alert)).getText().toString();
        playWithBoundTemplate = ((Button) view.findViewById(R.id.fp__account_bound_play_with_bound_account_button)).getText().toString();
    }

    public SwitchToBoundAccountWindow() {
        super(view, WindowId.SwitchToBoundAccount);

        TextView alertText = (TextView) view.findViewById(R.id.fp__account_bound_switch_alert);
        Button quickPlayAnywayButton = (Button) view.findViewById(R.id.fp__account_bound_quick_play_anyway_button);
        Button playWithBoundButton = (Button) view.findViewById(R.id.fp__account_bound_play_with_bound_account_button);

        quickPlayAnywayButton.setTransformationMethod(null);
        playWithBoundButton.setTransformationMethod(null);

        ObterexSession session = ObterexAccount.getInstance().getSession();
        String socialPlatform = session.getSnsPlatform();
        String snsName = session.getSnsName();
        // Each replaceFirst fills the next {} in turn with platform, name and platform; for
        // example "{} {} {}" with Facebook and player1 gives "Facebook player1 Facebook".
        // quoteReplacement keeps a $ or backslash in a name literal.
        alertText.setText(alertTemplate
                .replaceFirst("\\{\\}", Matcher.quoteReplacement(socialPlatform))
                .replaceFirst("\\{\\}", Matcher.quoteReplacement(snsName))
                .replaceFirst("\\{\\}", Matcher.quoteReplacement(socialPlatform))
        );
        // replaceAll puts the platform into every {} in the button label.
        playWithBoundButton.setText(playWithBoundTemplate.replaceAll("\\{\\}", Matcher.quoteReplacement(socialPlatform)));

        quickPlayAnywayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().onSwitchToSocialLoginCancel();
            }
        });
        playWithBoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().socialReLogin();
            }
        });
    }
}
