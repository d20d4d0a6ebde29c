/*
 * Builds, in code, a login screen for an account that is already chosen: a toolbar, a read-only
 * account row, a password or verification-code field, a main button and, when other login types
 * exist, either a clickable text link or a row of icons that switch to them. The constructor fixes
 * the size adapter and calls init, which builds the views top to bottom, each placed below the one
 * before it. User actions are reported through the OnPwdLoginListener set by the host: closing the
 * toolbar, asking for a code, switching login type and pressing the main button. The host then
 * drives the code button through startCountDown, refreshCountDownText and stopCountDown, and can
 * stop the main button with stopButtonAnimation. The main button accepts clicks only while both
 * the account text and the input are non-empty; refreshNextOnClick rechecks this after every text
 * change.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;

public class SessionLoginView extends RelativeLayout {
    /**
     * Picks the toolbar title and button label: values 2 and 3 use the unbind strings, and 3 also
     * swaps the icon row for a single text link.
     */
    private final int fromType;
    private final FPLoginInfo fpLoginInfo;
    /**
     * Copied once from fpLoginInfo.defaultBindType; 114 makes the input a password field with no
     * code button, and any other value makes it a numeric code field with a send-code button.
     */
    private final int loginType;
    protected final FunSizeAdapter funSizeAdapter;
    private ButtonView nextView;
    /**
     * Stays null when loginType is 114, so every countdown method checks it before use.
     */
    private TextView sendCodeTxt;
    /**
     * A plain TextView, not editable, holding the default account's display name; it is created in
     * createAccount, which init must call before attaching its text watcher.
     */
    private TextView etUser;
    private EditText codeEdit;
    private OnPwdLoginListener onPwdLoginListener;

    public SessionLoginView(Context context, int fromType, FPLoginInfo fpLoginInfo) {
        super(context);
        this.fromType = fromType;
        this.fpLoginInfo = fpLoginInfo;
        // The login type is read once here, so a later change to defaultBindType does not change
        // an existing view.
        this.loginType = fpLoginInfo.defaultBindType;
        // Landscape uses a 1332x750 base and portrait 750x1332; every realSize value in this view
        // comes from this adapter.
        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        // The adapter must be assigned before init, because init and the builders it calls use
        // realSize throughout.
        init(context);
    }

    public void init(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View rl_bg = new View(context);
        rl_bg.setId(FunResUtil.generateViewId());
        rl_bg.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addView(rl_bg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only portrait gets a rounded background; landscape keeps the flat color set just above.
        if (!DensityUtils.isLandscape(context)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            float cornerRadius = funSizeAdapter.realSize(10f);
            // GradientDrawable takes one x/y radius pair per corner, clockwise from top-left, so
            // only the top-left and top-right corners are rounded and the bottom two stay square.
            gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
            gradientDrawable.setColor(Color.parseColor("#FFF2F2F2"));
            rl_bg.setBackground(gradientDrawable);
        }

        String toolTitle = FunResUtil.getString("fp_account_ui__login_current_account");
        // Types 2 and 3 share the unbind title; every other value keeps the current-account login
        // title.
        if (fromType == 2 || fromType == 3) {
            toolTitle = FunResUtil.getString("fp_account_ui__account_unbind");
        }
        ToolbarView rl_top = new ToolbarView(context, toolTitle, funSizeAdapter, false, DensityUtils.isLandscape(context));
        rl_top.setId(FunResUtil.generateViewId());
        rl_top.setOnClosedListener(view -> {
            if (onPwdLoginListener != null) onPwdLoginListener.onToolbarClosed();
        });
        addView(rl_top);

        TextView loginTip = new TextView(getContext());
        loginTip.setId(FunResUtil.generateViewId());
        loginTip.setTextColor(Color.parseColor("#FF999999"));
        loginTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        loginTip.setText(FunResUtil.getString("fp_account_ui__uif_login_tips"));
        LayoutParams loginTipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loginTipParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(30), funSizeAdapter.realSize(60), 0);
        // Each block below is placed with BELOW under the previous one, so each view's id must be
        // set before the next view refers to it.
        loginTipParams.addRule(BELOW, rl_top.getId());
        addView(loginTip, loginTipParams);

        ShadowViewCard account = new ShadowViewCard(context,
                funSizeAdapter.realSize(10),
                funSizeAdapter.realSize(0),
                funSizeAdapter.realSize(6),
                Color.parseColor("#05000000"));
        account.setId(FunResUtil.generateViewId());
        LayoutParams accountParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        accountParams.addRule(BELOW, loginTip.getId());
        accountParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(18), funSizeAdapter.realSize(60), 0);
        addView(account, accountParams);
        // createAccount creates etUser as a side effect, and the text watcher below depends on it.
        View accountView = createAccount(context);
        accountView.setId(FunResUtil.generateViewId());
        account.addView(accountView, new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100)));

        // createInput creates codeEdit, and also sendCodeTxt when the type is not 114, before any
        // watcher or countdown call can touch them.
        View input = createInput();
        input.setId(FunResUtil.generateViewId());
        LayoutParams inputParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(98));
        inputParams.addRule(CENTER_HORIZONTAL);
        inputParams.addRule(BELOW, account.getId());
        inputParams.setMargins(funSizeAdapter.realSize(60),
                funSizeAdapter.realSize(14),
                funSizeAdapter.realSize(60),
                0);
        addView(input, inputParams);

        String nextString = FunResUtil.getString("fp_account_ui__login");
        if (fromType == 2 || fromType == 3) {
            nextString = FunResUtil.getString("fp_account_ui__account_unbind");
        }
        nextView = new ButtonView(context, nextString, funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        // Starts in the disabled color with no click listener; refreshNextOnClick enables it only
        // once both texts are non-empty.
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        LayoutParams loginParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        loginParams.addRule(BELOW, input.getId());
        loginParams.setMargins(funSizeAdapter.realSize(60),
                funSizeAdapter.realSize(64),
                funSizeAdapter.realSize(60),
                0);
        addView(nextView, loginParams);

        // Both watchers run the same check, so the button updates whenever either the account text
        // or the input changes.
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextOnClick();
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextOnClick();
            }
        });

        // With an empty login-type list nothing is added below the main button.
        if (fpLoginInfo.getLoginType().size() > 0) {

            LinearLayout line1 = new LinearLayout(context);
            line1.setId(FunResUtil.generateViewId());
            line1.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams line1Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            line1Params.addRule(BELOW, nextView.getId());
            line1Params.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(15), funSizeAdapter.realSize(60), 0);
            addView(line1, line1Params);

            // Type 3 shows a single text link for the first login-type entry instead of the
            // divider and icon row.
            if (fromType == 3) {
                FPUser.BindInfo bindInfo = fpLoginInfo.getLoginType().get(0);

                TextView top_tips = new TextView(context);
                top_tips.setId(FunResUtil.generateViewId());
                top_tips.setGravity(Gravity.CENTER);
                top_tips.setTextColor(Color.parseColor("#FF001111"));
                top_tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24f));
                // A ClickableSpan only receives taps when the TextView has LinkMovementMethod.
                top_tips.setMovementMethod(LinkMovementMethod.getInstance());
                line1.addView(top_tips, new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100)));

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onPwdLoginListener.toLogin(bindInfo.bindType);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#FF668ECE"));
                        ds.setUnderlineText(false);
                    }
                };

                // For 101 and 102 the tip is the shared prefix string followed by the type's own
                // label, and only that label is colored and clickable; any other type leaves the
                // text view empty.
                if (bindInfo.bindType == 101) {
                    String accountP = FunResUtil.getString("fp_account_ui__unbind_phone");
                    SpannableString tipContent = new SpannableString(FunResUtil.getString("fp_account_ui__dot_receive_code") + accountP);
                    appendSpan(tipContent, accountP, new ForegroundColorSpan(Color.parseColor("#FF668ECE")));
                    appendSpan(tipContent, accountP, clickableSpan);
                    top_tips.setText(tipContent);
                    // The return ends init; nothing in it follows this branch anyway.
                    return;
                } else if (bindInfo.bindType == 102) {
                    String accountE = FunResUtil.getString("fp_account_ui__unbind_email");
                    SpannableString tipContent = new SpannableString(FunResUtil.getString("fp_account_ui__dot_receive_code") + accountE);
                    appendSpan(tipContent, accountE, new ForegroundColorSpan(Color.parseColor("#FF668ECE")));
                    appendSpan(tipContent, accountE, clickableSpan);
                    top_tips.setText(tipContent);
                    return;
                }
            } else {
                // Builds a divider row: two weight-1 lines with the "or" text between them, so the
                // lines share the width left over after the text, with realSize(34) kept clear on
                // each side of it.
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
                lineParams.weight = 1;
                lineParams.setMarginEnd(funSizeAdapter.realSize(34));
                line1.addView(line, lineParams);
                TextView or = new TextView(context);
                String otherType = FunResUtil.getString("fp_account_ui__or");
                or.setText(otherType);
                or.setTextColor(Color.parseColor("#FFC3C3C5"));
                line1.addView(or);
                View line2 = new View(context);
                line2.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
                LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
                line2Params.weight = 1;
                line2Params.setMarginStart(funSizeAdapter.realSize(34));
                line1.addView(line2, line2Params);


                // createView must run before addThird, since addThird attaches each icon to the
                // root that createView builds.
                ThirdView thirdView = new ThirdView(context);
                LinearLayout line2View = thirdView.createView(context);
                line2View.setId(FunResUtil.generateViewId());
                LayoutParams line2Params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                line2Params2.addRule(BELOW, line1.getId());
                line2Params2.topMargin = funSizeAdapter.realSize(15);
                line2Params2.setMarginStart(funSizeAdapter.realSize(60));
                line2Params2.setMarginEnd(funSizeAdapter.realSize(60));
                addView(line2View, line2Params2);


                // Makes sure bindInfo is a non-null list before the loop runs.
                if (fpLoginInfo.bindInfo == null) {
                    fpLoginInfo.bindInfo = new ArrayList<>();
                }

                // Adds one icon per entry in the order given; entries of types other than 114, 102
                // and 101 add nothing, and repeated types add repeated icons.
                for (FPUser.BindInfo bindInfo : fpLoginInfo.getLoginType()) {
                    switch (bindInfo.bindType) {
                        case 114:
                            thirdView.addThird("android_asset://fp_res/fp__login_type_pwd.png", Gravity.CENTER, view -> {
                                if (onPwdLoginListener != null) onPwdLoginListener.toLogin(114);
                            });
                            break;
                        case 102:
                            thirdView.addThird("android_asset://fp_res/fp__login_type_email.png", Gravity.CENTER, view -> {
                                if (onPwdLoginListener != null) onPwdLoginListener.toLogin(102);
                            });
                            break;
                        case 101:
                            thirdView.addThird("android_asset://fp_res/fp__login_type_phone.png", Gravity.CENTER, view -> {
                                if (onPwdLoginListener != null) onPwdLoginListener.toLogin(101);
                            });
                            break;
                    }
                }
            }
        }

    }

    /**
     * Builds the account row: a rounded grey box holding etUser filled from
     * fpLoginInfo.getDefaultInfo(). For type 101 a "+"-prefixed label from bindInfo.info.name and
     * a thin vertical divider come first, and etUser is placed END_OF that divider. When
     * getDefaultInfo() returns null, etUser is still created, keeping init's watcher call working,
     * but it is not added to the row and its text stays empty, so the main button stays disabled.
     */
    private View createAccount(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFE7E7E7"));

        RelativeLayout rl = new RelativeLayout(getContext());
        rl.setId(FunResUtil.generateViewId());
        rl.setBackground(gradientDrawable);

        TextView tv = new TextView(context);
        tv.setId(FunResUtil.generateViewId());
        tv.setTextColor(Color.parseColor("#FF999999"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.addRule(CENTER_VERTICAL);
        tvParams.setMarginStart(funSizeAdapter.realSize(18));

        etUser = new TextView(context);
        etUser.setId(FunResUtil.generateViewId());
        etUser.setSingleLine();
        // etUser reuses the row's own drawable, so it shows the same grey rounded background.
        etUser.setBackground(gradientDrawable);
        // Forces left-to-right layout so the account text keeps its order in right-to-left
        // locales.
        etUser.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        etUser.setGravity(Gravity.CENTER_VERTICAL);
        etUser.setPadding(funSizeAdapter.realSize(10), 0, funSizeAdapter.realSize(30), 0);
        etUser.setTextColor(Color.parseColor("#FF999999"));
        etUser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        LayoutParams etParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        FPUser.BindInfo bindInfo = fpLoginInfo.getDefaultInfo();
        if (bindInfo != null) {
            etUser.setText(bindInfo.displayName);
            if (bindInfo.bindType == 101) {
                tv.setText("+" + bindInfo.info.name);
                rl.addView(tv, tvParams);

                View v = new View(getContext());
                v.setId(FunResUtil.generateViewId());
                v.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
                LayoutParams vParams = new LayoutParams(
                        funSizeAdapter.realSize(1),
                        LayoutParams.MATCH_PARENT);
                // Order inside the row is label, divider, then etUser; each is placed with END_OF
                // relative to the previous one.
                vParams.addRule(END_OF, tv.getId());
                vParams.setMargins(
                        funSizeAdapter.realSize(30),
                        funSizeAdapter.realSize(25),
                        funSizeAdapter.realSize(20),
                        funSizeAdapter.realSize(25));
                rl.addView(v, vParams);

                etParams.addRule(END_OF, v.getId());
                rl.addView(etUser, etParams);
            } else {
                rl.addView(etUser, etParams);
            }
        }

        return rl;
    }

    /**
     * Builds the white rounded input box. For loginType 114 it returns right after setting a
     * password field and hint. For any other type it makes a numeric field limited to six
     * characters and adds the send-code text at the end edge, with a vertical divider just before
     * it.
     */
    private View createInput() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));

        RelativeLayout rlInput = new RelativeLayout(getContext());
        rlInput.setId(FunResUtil.generateViewId());
        rlInput.setBackground(gradientDrawable);

        codeEdit = new EditText(getContext());
        codeEdit.setId(FunResUtil.generateViewId());
        codeEdit.setBackground(null);
        codeEdit.setSingleLine(true);
        codeEdit.setMaxLines(1);
        codeEdit.setPadding(funSizeAdapter.realSize(20), 0, 0, 0);
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // NO_FULLSCREEN keeps landscape keyboards from opening their full-screen editor, and
        // ACTION_DONE sets the keyboard's action key.
        codeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlInput.addView(codeEdit, editParams);

        if (loginType == 114) {
            codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_pwd_hint"));
            return rlInput;
        }

        codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter(6) rejects any input past six characters, so at most six digits can be
        // entered.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        sendCodeTxt = new TextView(getContext());
        sendCodeTxt.setId(FunResUtil.generateViewId());
        sendCodeTxt.setTextColor(Color.parseColor("#FFFE6918"));
        sendCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        sendCodeTxt.setTypeface(Typeface.DEFAULT_BOLD);
        sendCodeTxt.setGravity(Gravity.CENTER);
        LayoutParams sendParams = new LayoutParams(funSizeAdapter.realSize(160), funSizeAdapter.realSize(90));
        sendParams.addRule(CENTER_VERTICAL);
        sendParams.addRule(ALIGN_PARENT_END);
        sendParams.setMarginEnd(funSizeAdapter.realSize(30));
        rlInput.addView(sendCodeTxt, sendParams);

        // The text is fitted into the button's pixel box, realSize(160) by realSize(90), taken
        // from the layout params just set.
        FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendParams.width, sendParams.height);

        View v = new View(getContext());
        v.setId(FunResUtil.generateViewId());
        v.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LayoutParams vParams = new LayoutParams(
                funSizeAdapter.realSize(1),
                LayoutParams.MATCH_PARENT);
        // START_OF puts the divider just before the send-code text, with realSize(20) of space on
        // each side.
        vParams.addRule(START_OF, sendCodeTxt.getId());
        vParams.setMargins(
                funSizeAdapter.realSize(20),
                funSizeAdapter.realSize(25),
                funSizeAdapter.realSize(20),
                funSizeAdapter.realSize(25));
        rlInput.addView(v, vParams);

        // Sends the login type together with etUser's text, the shown account name, rather than
        // anything typed into codeEdit.
        sendCodeTxt.setOnClickListener(view -> {
            if (onPwdLoginListener != null) onPwdLoginListener.onGetCode(loginType, etUser.getText().toString());
        });

        return rlInput;
    }


    /**
     * Applies a span to the first occurrence of str inside spannable and does nothing when either
     * is null or empty or str is not found. For example, with text "abcXYZ" and str "XYZ", start
     * is 3 and the span covers indexes 3 to 6. INCLUSIVE_EXCLUSIVE makes text inserted at the span
     * start join the span, but text inserted at its end does not.
     */
    public void appendSpan(Spannable spannable, String str, Object what) {
        if (spannable == null || TextUtils.isEmpty(str)) return;
        int start = spannable.toString().indexOf(str);
        if (start > -1) {
            spannable.setSpan(what, start, start + str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private ImageView createEye() {
        ImageView img = new ImageView(getContext());
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        int p = funSizeAdapter.realSize(16);
        img.setPadding(p, p, p, p);
        ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(img);
        return img;
    }

    private TextView createNextButton(Context context) {
        TextView button = new TextView(context);
        button.setId(FunResUtil.generateViewId());
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(Color.parseColor("#FFFFAD80"));
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(button);

        if (fromType == 2 || fromType == 3) {
            button.setText(FunResUtil.getString("fp_account_ui__account_unbind"));
            return button;
        }

        button.setText(FunResUtil.getString("fp_account_ui__login"));
        return button;
    }

    /**
     * Runs after every change to either text. When either is empty it restores the disabled color,
     * clears the click listener and resets the press scale to 1 with no animation. Otherwise it
     * turns the text white, adds a 0.95 press scale over 150 ms and attaches a listener that
     * passes loginType and codeEdit's text to onNext.
     */
    private void refreshNextOnClick() {
        // The watchers are attached only after nextView is set, so this check covers calls made
        // before that.
        if (nextView == null) return;
        if (etUser.getText().toString().isEmpty() || codeEdit.getText().toString().isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            nextView.setOnButtonClickListener(null);
            addClickScale(nextView, 1f, 0);
            return;
        }
        nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
        addClickScale(nextView, 0.95f, 150);
        nextView.setOnButtonClickListener(view -> {
            // With no listener set, the click only calls nextView.stop(), the same call
            // stopButtonAnimation makes, and nothing is sent.
            if (onPwdLoginListener == null || etUser == null || codeEdit == null) {
                nextView.stop();
                return;
            }
            onPwdLoginListener.onNext(loginType, codeEdit.getText().toString());
        });
    }

    /**
     * Each call replaces the view's earlier touch listener, so only the latest scale and duration
     * apply. A press shrinks the view to scale over t ms, and release or cancel returns it to 1.0
     * over the same time.
     */
    private void addClickScale(View view, float scale, long t) {
        if (view == null) return;
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(scale).scaleY(scale).setDuration(t).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(t).start();
                    break;
            }
            // Returning false leaves the touch event unconsumed, so the view's own click handling
            // still runs after the scale animation.
            return false;
        });
    }

    /**
     * Only removes the click listener, so repeated code requests are blocked while the host
     * updates the text through refreshCountDownText.
     */
    public void startCountDown() {
        if (sendCodeTxt != null) {
            sendCodeTxt.setOnClickListener(null);
        }
    }

    /**
     * Puts back the get-code text, refitted to the button's size, and the same onGetCode click
     * listener that createInput attached.
     */
    public void stopCountDown() {
        if (sendCodeTxt != null) {
            FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
            sendCodeTxt.setOnClickListener(view -> {
                if (onPwdLoginListener != null) onPwdLoginListener.onGetCode(loginType, etUser.getText().toString());
            });
        }
    }

    /**
     * The text is set, then refitted into the button's fixed width and height so longer countdown
     * strings still fit.
     */
    public void refreshCountDownText(String text) {
        if (sendCodeTxt != null) {
            sendCodeTxt.setText(text);
            FunTvUtil.autoFitMoreLine(sendCodeTxt, text, sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
        }
    }

    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    public void setOnPwdLoginListener(OnPwdLoginListener onPwdLoginListener) {
        this.onPwdLoginListener = onPwdLoginListener;
    }

    /**
     * onToolbarClosed comes from OnToolbarListener and is called when the toolbar's close action
     * fires.
     */
    public interface OnPwdLoginListener extends OnToolbarListener {
        void onGetCode(int type, String phone);

        void toLogin(int type);

        void onNext(int loginType, String code);
    }
}
