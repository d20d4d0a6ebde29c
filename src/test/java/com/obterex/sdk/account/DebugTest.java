package com.obterex.sdk.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import com.unity3d.player.UnityCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class DebugTest {
    static final String A = "com.obterex.sdk.unity3d.ObterexAccountWrapper ";
    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " text=" + ((TextView) v).getText() + (v instanceof EditText ? " hint=" + ((EditText) v).getHint() : "") : "";
        if (v.getVisibility() == View.VISIBLE) System.out.println("VIEW " + indent + v.getClass().getName() + t + (v.hasOnClickListeners() ? " [click]" : ""));
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
    interface P { boolean t(View v); }
    static View find(View v, P p) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (p.t(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = find(((ViewGroup) v).getChildAt(i), p); if (f != null) return f; }
        return null;
    }
    @Test
    public void debug() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("/tmp/shadowlog.txt"), true);
        com.milavia.sdk.base.log.FunLog.setLogEnable(true);
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/user_center.calls");
        unity.run(A + "setGameObject \"Account\"");
        unity.run(A + "openSession");
        unity.await("OnAccountOpenSession", 10000);
        unity.run(A + "login 0");
        unity.await("OnAccountLoginSuccess", 10000);
        unity.run(A + "bind 7");
        unity.idle(3000);
        View root = unity.activity().getWindow().getDecorView();
        EditText phone = (EditText) find(root, v -> v instanceof EditText);
        phone.setText("13800000001");
        View agree = find(root, v -> v instanceof android.widget.ImageView && v.hasOnClickListeners() && ((ViewGroup) v.getParent()).getChildCount() == 2 && ((ViewGroup) v.getParent()).getChildAt(1) instanceof TextView);
        agree.performClick();
        find(root, v -> v instanceof TextView && "Get code".contentEquals(((TextView) v).getText())).callOnClick();
        ((View) find(root, v -> v instanceof TextView && "Get code".contentEquals(((TextView) v).getText())).getParent()).performClick();
        unity.idle(2000);
        System.out.println("INBOX " + gameserver.AccountApi.inbox);
        View codeView = find(root, v -> v.getClass().getSimpleName().equals("FPVerifyCodeView"));
        ((EditText) find(codeView, v -> v instanceof EditText)).setText(gameserver.AccountApi.inbox.get("101:86 13800000001"));
        unity.idle(2000);
        find(root, v -> v instanceof TextView && "Bind".contentEquals(((TextView) v).getText()) && v.hasOnClickListeners()).performClick();
        unity.idle(2000);
        unity.run(A + "logout");
        unity.run(A + "login 7");
        unity.idle(3000);
        dump(root, "");
        System.out.println("MSGS " + unity.messages);
    }
}
