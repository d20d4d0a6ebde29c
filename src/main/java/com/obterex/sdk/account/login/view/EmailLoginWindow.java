/*
 * An email login window that adds nothing to BaseView beyond its context constructor.
 */
package com.obterex.sdk.account.login.view;

import android.content.Context;

import com.obterex.sdk.account.login.base.BaseView;

public class EmailLoginWindow extends BaseView<EmailLoginWindow> {

    public EmailLoginWindow(Context context) {
        super(context);
    }
}
