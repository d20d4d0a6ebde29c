/*
 * Builds a rounded card, entirely in code, where the user enters an email address and a six-digit
 * verification code to bind or change a bound email. The constructor picks a design canvas by
 * screen orientation, stores the page type, and builds the view tree only when ConfigManager
 * already holds a config. The page type sets the title, the prompt, the button label and whether
 * the email field is locked to the current address. User actions go out through OnViewListener as
 * onGetCode, onNext and onToolbarClosed. The host drives the get-code countdown with
 * startCountDown, refreshCountDownText and stopCountDown.
 */
package com.obterex.sdk.account.view.user_center;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard2;
import com.obterex.sdk.account.view.widget.ToolbarView;

/**
 * Description: 绑定邮箱
 */
public class BindEmailView extends RelativeLayout {
    /**
     * Page type values for the constructor. Only 1 gets the plain bind title, and only 2 pre-fills
     * a locked email field. Any value other than 1 or 2 falls into the else branch that gives the
     * generic confirm label.
     */
    public static final int TYPE_BIND_ACTION = 1;
    public static final int TYPE_CHANGE_BIND_ACTION = 2;
    public static final int TYPE_NEW_BIND_ACTION = 3;//切换绑定成功后输入新邮箱在绑定弹窗

    /**
     * Final, and passed back unchanged in every listener callback so the host can tell which step
     * the user is on.
     */
    private final int pageType;
    private EditText emailEdit;
    private ButtonView nextBtn;
    private TextView sendCodeTxt;
    /**
     * May be null; every callback checks it at event time, so it can be set after construction.
     */
    private OnViewListener listener;
    /**
     * Package-private and set before anything else, because every size in initView passes through
     * it.
     */
    FunSizeAdapter funSizeAdapter;

    public BindEmailView(Context context, int type, FPUser.BindInfo emailInfo) {
        super(context);
        // Landscape uses a 1332 by 750 design canvas and portrait 750 by 1332; the sizes below are
        // numbers on that canvas.
        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        pageType = type;
        // Without a config, initView is skipped and the view stays empty with all view fields
        // null, which is why the public methods null-check sendCodeTxt and nextBtn.
        if (ConfigManager.getInstance().getConfig() == null) {
            return;
        }
        initView(emailInfo);
    }

    /**
     * info is read only for TYPE_CHANGE_BIND_ACTION, where it must be non-null because its
     * displayName is shown.
     */
    @SuppressLint("SetTextI18n")
    private void initView(FPUser.BindInfo info) {

        // Every other child is placed inside this 737 by 500 card, which is centered in this view.
        RelativeLayout contentLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams
                (funSizeAdapter.realSize(737f), funSizeAdapter.realSize(500f));
        contentParams.addRule(CENTER_IN_PARENT);
        this.addView(contentLayout, contentParams);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(30f));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        gradientDrawable.setStroke(funSizeAdapter.realSize(2), Color.BLACK);
        contentLayout.setBackground(gradientDrawable);
        String title = pageType == TYPE_BIND_ACTION ? FunResUtil.getString("fp_account_ui__bind_email")
                : FunResUtil.getString("fp_account_ui__switch_bind_email");
        ToolbarView bindView = new ToolbarView(getContext(), title, funSizeAdapter, false);
        // The generated ids let the BELOW and END_OF rules below refer to sibling views; a view
        // without an id cannot be used as an anchor.
        bindView.setId(FunResUtil.generateViewId());
        bindView.setOnClosedListener(view -> {
            if (listener != null) {
                listener.onToolbarClosed();
            }
        });
        contentLayout.addView(bindView);

        TextView prompts = new TextView(getContext());
        prompts.setId(FunResUtil.generateViewId());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, bindView.getId());
        lp.setMarginStart(funSizeAdapter.realSize(95));
        // For TYPE_BIND_ACTION the prompt stays empty, but the TextView is still added because the
        // email card is anchored BELOW it.
        String pro = "";
        if (pageType == TYPE_NEW_BIND_ACTION) {
            pro = FunResUtil.getString("fp_account_ui__bind_email_new_confirm");
        } else if (pageType == TYPE_CHANGE_BIND_ACTION) {
            pro = FunResUtil.getString("fp_account_ui__bind_email_confirm");
        }
        prompts.setText(pro);
        prompts.setTextColor(Color.parseColor("#FF999999"));
        prompts.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        contentLayout.addView(prompts, lp);


        ShadowViewCard2 bindCard = new ShadowViewCard2(getContext(), funSizeAdapter.realSize(10),
                funSizeAdapter.realSize(10), funSizeAdapter.realSize(10), Color.parseColor("#20565656"),
                funSizeAdapter.realSize(10));
        bindCard.setId(FunResUtil.generateViewId());
        LayoutParams bindParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(98f));
        bindParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bindParams.addRule(RelativeLayout.BELOW, prompts.getId());
        bindParams.setMarginStart(funSizeAdapter.realSize(90));
        bindParams.setMarginEnd(funSizeAdapter.realSize(90));
        bindParams.topMargin = funSizeAdapter.realSize(10);
        contentLayout.addView(bindCard, bindParams);
        LayoutParams emailLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        emailLp.addRule(RelativeLayout.CENTER_VERTICAL);
        emailLp.setMarginStart(funSizeAdapter.realSize(18f));
        emailEdit = new EditText(getContext());
        emailEdit.setBackground(null);
        emailEdit.setSingleLine(true);
        emailEdit.setMaxLines(1);
        emailEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        emailEdit.setHint(FunResUtil.getString("fp_account_ui__please_input_email"));
        // The email variation asks the keyboard for an address-friendly layout; the text itself is
        // not validated here.
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening a full-screen edit box in
        // landscape.
        emailEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        emailEdit.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        LayoutParams dLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dLp.setMargins(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);

        bindCard.addView(emailEdit, dLp);
        ShadowViewCard2 codeCard = new ShadowViewCard2(getContext(), funSizeAdapter.realSize(10),
                funSizeAdapter.realSize(10), funSizeAdapter.realSize(10), Color.parseColor("#20565656"),
                funSizeAdapter.realSize(10));
        codeCard.setId(FunResUtil.generateViewId());
        LayoutParams codeParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(98f));
        codeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        codeParams.addRule(RelativeLayout.BELOW, bindCard.getId());
        codeParams.topMargin = funSizeAdapter.realSize(20f);
        codeParams.setMarginStart(funSizeAdapter.realSize(90));
        codeParams.setMarginEnd(funSizeAdapter.realSize(90));
        contentLayout.addView(codeCard, codeParams);
        EditText codeEdit = new EditText(getContext());
        codeEdit.setId(FunResUtil.generateViewId());
        codeEdit.setBackground(null);
        codeEdit.setSingleLine(true);
        codeEdit.setMaxLines(1);
        // Padding is used instead of margins, and the width is fixed at 330 so the split line and
        // the send-code text can sit END_OF this field.
        codeEdit.setPadding(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
        codeEdit.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        codeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        // The six-character cap matches the length checked in afterTextChanged, so the button
        // color can only reach its ready state at exactly six digits.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeEdit.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        
        LayoutParams elp = new LayoutParams(funSizeAdapter.realSize(330f), LayoutParams.MATCH_PARENT);
        codeCard.addView(codeEdit, elp);
        View splitLine = new View(getContext());
        splitLine.setId(FunResUtil.generateViewId());
        splitLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LayoutParams lineLp = new LayoutParams(funSizeAdapter.realSize(1f),
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Horizontal chain inside codeCard: codeEdit, then splitLine END_OF it, then sendCodeTxt
        // END_OF splitLine.
        lineLp.addRule(RelativeLayout.END_OF, codeEdit.getId());
        lineLp.setMargins(funSizeAdapter.realSize(20), funSizeAdapter.realSize(25),
                funSizeAdapter.realSize(20), funSizeAdapter.realSize(25));
        codeCard.addView(splitLine, lineLp);
        sendCodeTxt = new TextView(getContext());
        sendCodeTxt.setId(FunResUtil.generateViewId());
        sendCodeTxt.setTextColor(Color.parseColor("#FFFE6918"));
        // The size is set in raw pixels from realSizeF so the text scales with the same adapter as
        // the layout.
        sendCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26f));
        sendCodeTxt.setTypeface(Typeface.DEFAULT_BOLD);
        sendCodeTxt.setGravity(Gravity.CENTER);
        
        LayoutParams sendLp = new LayoutParams(funSizeAdapter.realSize(160f), funSizeAdapter.realSize(90f));
        sendLp.addRule(RelativeLayout.END_OF, splitLine.getId());
        sendLp.addRule(RelativeLayout.CENTER_VERTICAL);
        codeCard.addView(sendCodeTxt, sendLp);
        // The label is fitted to the 160 by 90 box of sendLp; stopCountDown and
        // refreshCountDownText later read the same width and height back from the layout params.
        FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendLp.width, sendLp.height);
        nextBtn = new ButtonView(getContext(), FunResUtil.getString("fp_account_ui__confirm_bind"), funSizeAdapter);
        nextBtn.setId(FunResUtil.generateViewId());
        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(32f));
        // Pale orange until the code is complete; the TextWatcher below switches it to white.
        nextBtn.setTextColor(Color.parseColor("#FFFFAD80"));
        LayoutParams btnParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(79f));
        btnParams.addRule(RelativeLayout.BELOW, codeCard.getId());
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnParams.setMarginStart(funSizeAdapter.realSize(90));
        btnParams.setMarginEnd(funSizeAdapter.realSize(90));
        btnParams.topMargin = funSizeAdapter.realSize(30);
        contentLayout.addView(nextBtn, btnParams);

        if (pageType == TYPE_BIND_ACTION) {
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm_bind"));
        } else if (pageType == TYPE_CHANGE_BIND_ACTION) {
            // The current address is shown greyed and disabled, yet it is still read in onNext and
            // onGetCode, so the host receives the old address for this step.
            emailEdit.setText(info.displayName);
            emailEdit.setTextColor(Color.parseColor("#FF999999"));
            emailEdit.setEnabled(false);
            nextBtn.setText(FunResUtil.getString("fp_account_ui__next_step"));
        } else {
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm"));
        }
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing the sixth digit makes the length 6 and the color white; deleting
                // one makes it 5 and back to #FFFFAD80. Only the color changes, and the button
                // stays clickable.
                nextBtn.setTextColor(Color.parseColor(s.length() == 6 ? "#FFFFFFFF" : "#FFFFAD80"));
            }
        });
        nextBtn.setOnButtonClickListener(v -> {
            if (listener != null) {
                // Both strings are passed raw, so they may be empty; checking them is left to the
                // listener.
                listener.onNext(pageType, emailEdit.getText().toString(), codeEdit.getText().toString());
            }
        });
        //点击获取验证码
        sendCodeTxt.setOnClickListener(view -> {
            // A tap that FPClickUtils reports as too fast is dropped, and it also calls
            // stopButtonAnimation on the confirm button.
            if (FPClickUtils.isFastClick()) {
                stopButtonAnimation();
                return;
            }
            if (listener != null) {
                listener.onGetCode(pageType, emailEdit.getText().toString());
            }
        });
    }

    //倒计时执行中，禁止按钮点击
    public void startCountDown() {
        if (sendCodeTxt != null) {
            // Clearing the listener makes taps do nothing during the countdown; the label keeps
            // its current text until refreshCountDownText replaces it.
            sendCodeTxt.setOnClickListener(null);

        }
    }

    //倒计时执行完毕，恢复按钮状态
    public void stopCountDown() {
        //恢复按钮状态并点击
        if (sendCodeTxt != null) {
            // Restores the get-code label and puts back a click listener; unlike the first one,
            // this listener has no FPClickUtils check.
            FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"),
                    sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
            sendCodeTxt.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onGetCode(pageType, emailEdit.getText().toString());
                }
            });
        }
    }

    public void refreshCountDownText(String s) {
        if (sendCodeTxt != null) {
            // s is the tick text prepared by the host, fitted into the same box as the get-code
            // label.
            FunTvUtil.autoFitMoreLine(sendCodeTxt, s, sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
        }
    }

    /***
     * 隐藏系统键盘
     */
    private void hideKeyBoard(View v) {
        // v supplies only the window token; HIDE_NOT_ALWAYS leaves a keyboard that was forced open
        // explicitly in place.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void stopButtonAnimation() {
        if (nextBtn != null) {
            // The null check covers the case where the missing config caused initView to be
            // skipped.
            nextBtn.stop();
        }
    }

    public void setOnViewListener(OnViewListener l) {
        this.listener = l;
    }

    /**
     * Extends OnToolbarListener, which supplies the onToolbarClosed callback used by the toolbar's
     * close button.
     */
    public interface OnViewListener extends OnToolbarListener {
        void onGetCode(int curPageType, String emailStr);

        void onNext(int pageType, String emailStr, String codeStr);
    }



}
