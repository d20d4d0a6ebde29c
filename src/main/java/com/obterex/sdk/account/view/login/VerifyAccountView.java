/*
 * Builds, in code and without XML, a screen where a user confirms a known account by entering a
 * verification code or a password, then reports the user's actions through OnPwdLoginListener. The
 * constructor picks the login type and an orientation-specific size adapter, then init() lays out
 * a toolbar, a tip line, the account card from createAccount(), the input row from createInput(),
 * a bottom action button and, when other login types exist, a row of icons for them. The text
 * watchers call refreshNextOnClick(), which enables the action button only while both the account
 * text and the input are non-empty. A caller drives the send-code control through
 * startCountDown(), refreshCountDownText() and stopCountDown().
 */
package com.obterex.sdk.account.view.login;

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

/**
 * A full-height RelativeLayout whose child views are all positioned by RelativeLayout rules
 * against the ids assigned by FunResUtil.generateViewId().
 */
public class VerifyAccountView extends RelativeLayout {
    /**
     * Optional receiver of every user action; each callback site checks it for null, so an unset
     * listener makes taps do nothing rather than throw.
     */
    private OnPwdLoginListener onPwdLoginListener;
    private final FPLoginInfo fpLoginInfo;
    /**
     * Taken from fpLoginInfo.defaultBindType once at construction; 114 turns the input into a
     * password field with no send-code control, and any other value gives a numeric code field.
     */
    private final int loginType;
    private EditText codeEdit;
    /**
     * Holds the account text shown in the card; it is a read-only TextView, so its text is only
     * what createAccount() sets.
     */
    private TextView etUser;
    /**
     * Stays null when loginType is 114, which turns all three countdown methods into no-ops.
     */
    private TextView sendCodeTxt;
    private ButtonView nextView;
    /**
     * Only read by createNextButton(), where 2 selects the unbind label instead of the login
     * label.
     */
    private final int fromType;

    /**
     * Every realSize call in this view goes through this adapter, so all margins, heights and
     * radii follow the design size chosen in the constructor.
     */
    protected final FunSizeAdapter funSizeAdapter;

    /**
     * The fields are assigned before init() because createInput() reads loginType and every layout
     * step reads funSizeAdapter.
     */
    public VerifyAccountView(Context context,  int fromType, FPLoginInfo fpLoginInfo) {
        super(context);
        this.fromType = fromType;
        this.fpLoginInfo = fpLoginInfo;
        this.loginType = this.fpLoginInfo.defaultBindType;

        // Landscape swaps the design width and height, so the same design values scale against
        // 1332 by 750 there and 750 by 1332 in portrait.
        if(DensityUtils.isLandscape(context)){
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        }else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        init(context);
    }

    /**
     * Order matters here: createAccount() and createInput() assign etUser and codeEdit, and
     * nextView is created, before the text watchers are attached, because the watchers dereference
     * all three.
     */
    public void init(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View background = new View(context);
        background.setId(FunResUtil.generateViewId());
        background.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addView(background, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String title = FunResUtil.getString("fp_account_ui__login_current_account");
        ToolbarView toolbarView = new ToolbarView(context, title, funSizeAdapter, false, DensityUtils.isLandscape(getContext()));
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener(view-> {
            if(onPwdLoginListener != null) {
                onPwdLoginListener.onToolbarClosed();
            }
        });
        addView(toolbarView);

        TextView verifyTips = new TextView(getContext());
        verifyTips.setId(FunResUtil.generateViewId());
        verifyTips.setTextColor(Color.parseColor("#FF999999"));
        verifyTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        verifyTips.setText(FunResUtil.getString("fp_account_ui__uif_login_tips"));
        LayoutParams verifyTipsLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        verifyTipsLayoutParams.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(30f), funSizeAdapter.realSize(60f), 0);
        verifyTipsLayoutParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        addView(verifyTips, verifyTipsLayoutParams);

        ShadowViewCard accountRelativeLayout = new ShadowViewCard(context, funSizeAdapter.realSize(10f), funSizeAdapter.realSize(0f), funSizeAdapter.realSize(6f), Color.parseColor("#05000000"));
        accountRelativeLayout.setId(FunResUtil.generateViewId());
        LayoutParams accountRelativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
        accountRelativeLayoutParams.addRule(RelativeLayout.BELOW, verifyTips.getId());
        accountRelativeLayoutParams.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(18f), funSizeAdapter.realSize(60f), 0);
        addView(accountRelativeLayout, accountRelativeLayoutParams);

        // The card is 110 design units tall while the account view inside it is 100, which leaves
        // room for the shadow drawn by ShadowViewCard.
        View accountView = createAccount(context);
        accountView.setId(FunResUtil.generateViewId());
        accountRelativeLayout.addView(accountView, new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100)));

        View childView = createInput();
        childView.setId(FunResUtil.generateViewId());
        LayoutParams childViewRelativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(98));
        childViewRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        childViewRelativeLayoutParams.addRule(RelativeLayout.BELOW, accountRelativeLayout.getId());
        childViewRelativeLayoutParams.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(14f), funSizeAdapter.realSize(60f), 0);
        addView(childView, childViewRelativeLayoutParams);

        // The action button sits in its own wrapper pinned to the bottom with a 200 design-unit
        // margin, so its position does not depend on the height of the input row.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setId(FunResUtil.generateViewId());
        LayoutParams relativeLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.bottomMargin = funSizeAdapter.realSize(200);
        addView(layout, relativeLayout);

        String loginButtonText = FunResUtil.getString("fp_account_ui__login");

        nextView = new ButtonView(context, loginButtonText,funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        // The initial colour matches the empty-input state in refreshNextOnClick(), so the button
        // looks disabled before any watcher fires.
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        LayoutParams nextLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        nextLayoutParams.addRule(RelativeLayout.BELOW, childView.getId());
        nextLayoutParams.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(64f), funSizeAdapter.realSize(60f), 0);
        layout.addView(nextView, nextLayoutParams);

        // etUser's text is set in createAccount() before this watcher is added, so that initial
        // text does not trigger refreshNextOnClick().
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

        // When the login-type list is empty, neither the divider row nor the alternative-login
        // icons are added.
        if(fpLoginInfo.getLoginType().size() > 0) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setId(FunResUtil.generateViewId());
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams relativeLayout2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // nextView lives inside the bottom wrapper, not in this layout, so this BELOW rule
            // refers to the wrapper, which is a direct sibling.
            relativeLayout2.addRule(RelativeLayout.BELOW, layout.getId());
            relativeLayout2.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(15f), funSizeAdapter.realSize(60f), 0);
            addView(linearLayout, relativeLayout2);

            View line1 = new View(context);
            line1.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            LinearLayout.LayoutParams line1Layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
            line1Layout.weight = 1;
            line1Layout.setMarginEnd(funSizeAdapter.realSize(34));
            linearLayout.addView(line1, line1Layout);

            TextView orView = new TextView(context);
            orView.setText(FunResUtil.getString("fp_account_ui__or"));
            orView.setTextColor(Color.parseColor("#FFC3C3C5"));
            linearLayout.addView(orView);

            View line2 = new View(context);
            line2.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            LinearLayout.LayoutParams line2Layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
            line2Layout.weight = 1;
            line2Layout.setMarginStart(funSizeAdapter.realSize(34));
            linearLayout.addView(line2, line2Layout);

            // thirdLl is attached and positioned before addThird() fills it, so icons added in the
            // loop below appear in the row already on screen.
            ThirdView thirdView = new ThirdView(context);
            LinearLayout thirdLl = thirdView.createView(context);
            thirdLl.setId(FunResUtil.generateViewId());
            LayoutParams otherLoginRelative = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            otherLoginRelative.addRule(RelativeLayout.BELOW, linearLayout.getId());
            otherLoginRelative.topMargin = funSizeAdapter.realSize(15);
            otherLoginRelative.setMarginStart(funSizeAdapter.realSize(60));
            otherLoginRelative.setMarginEnd(funSizeAdapter.realSize(60));
            addView(thirdLl, otherLoginRelative);

            if (fpLoginInfo.bindInfo == null) {
                fpLoginInfo.bindInfo = new ArrayList<>();
            }
            // 101: phone, 102: email, 114: password
            for (FPUser.BindInfo tmp : fpLoginInfo.getLoginType()) {
                // Any bindType other than 101, 102 or 114 adds no icon; each icon passes its own
                // bindType to toLogin().
                switch (tmp.bindType) {
                    case 101:
                        thirdView.addThird("android_asset://fp_res/fp__login_type_phone.png", Gravity.CENTER, v -> {
                            if(onPwdLoginListener != null) {
                                onPwdLoginListener.toLogin(101);
                            }
                        });
                        break;
                    case 102:
                        thirdView.addThird("android_asset://fp_res/fp__login_type_email.png", Gravity.CENTER, v -> {
                            if(onPwdLoginListener != null) {
                                onPwdLoginListener.toLogin(102);
                            }
                        });
                        break;
                    case 114:
                        thirdView.addThird("android_asset://fp_res/fp__login_type_pwd.png", Gravity.CENTER, v -> {
                            if(onPwdLoginListener != null) {
                                onPwdLoginListener.toLogin(114);
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Returns the grey rounded card showing the default account; if getDefaultInfo() returns null,
     * the card is empty and etUser is never attached, so its text stays empty and the action
     * button can never enable.
     */
    private View createAccount(Context context){
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);
        selectedDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        selectedDrawable.setColor(Color.parseColor("#FFE7E7E7"));

        RelativeLayout userLayout = new RelativeLayout(getContext());
        userLayout.setId(FunResUtil.generateViewId());
        userLayout.setBackground(selectedDrawable);

        TextView modifyPwdTitle = new TextView(context);
        modifyPwdTitle.setId(FunResUtil.generateViewId());
        modifyPwdTitle.setTextColor(Color.parseColor("#FF999999"));
        modifyPwdTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        modifyPwdTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams modifyPwdTitleLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        modifyPwdTitleLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        modifyPwdTitleLayout.setMarginStart(funSizeAdapter.realSize(18));

        etUser = new TextView(context);
        etUser.setId(FunResUtil.generateViewId());
        etUser.setSingleLine();
        // The card and etUser share one GradientDrawable instance, so a change to it affects both.
        etUser.setBackground(selectedDrawable);
        etUser.setGravity(Gravity.CENTER_VERTICAL);
        etUser.setPadding(funSizeAdapter.realSize(10), 0, funSizeAdapter.realSize(30), 0);
        etUser.setTextColor(Color.parseColor("#FF999999"));
        etUser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        LayoutParams accountTxtLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        FPUser.BindInfo showInfo = this.fpLoginInfo.getDefaultInfo();
        if(showInfo != null){
            etUser.setText(showInfo.displayName);
            // For bindType 101 the card shows a "+" prefix built from info.name, then a one-unit
            // divider, and etUser is placed END_OF that divider; for other types etUser fills the
            // whole card.
            if(showInfo.bindType == 101){
                modifyPwdTitle.setText("+" + showInfo.info.name);
                userLayout.addView(modifyPwdTitle, modifyPwdTitleLayout);
                View lineView = new View(getContext());
                lineView.setId(FunResUtil.generateViewId());
                lineView.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
                LayoutParams divideLayoutParams = new LayoutParams(funSizeAdapter.realSize(1), LayoutParams.MATCH_PARENT);
                divideLayoutParams.addRule(RelativeLayout.END_OF, modifyPwdTitle.getId());
                divideLayoutParams.setMargins(funSizeAdapter.realSize(30f), funSizeAdapter.realSize(25f), funSizeAdapter.realSize(20f), funSizeAdapter.realSize(25f));
                userLayout.addView(lineView, divideLayoutParams);
                accountTxtLayoutParams.addRule(RelativeLayout.END_OF, lineView.getId());
                userLayout.addView(etUser, accountTxtLayoutParams);
            }else {
                userLayout.addView(etUser, accountTxtLayoutParams);
            }
        }
        return userLayout;
    }

    /**
     * Returns the white rounded input row and assigns codeEdit, plus sendCodeTxt when a code is
     * needed.
     */
    private View createInput() {
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);
        selectedDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        selectedDrawable.setColor(Color.parseColor("#FFFFFFFF"));

        RelativeLayout inputLayout = new RelativeLayout(getContext());
        inputLayout.setId(FunResUtil.generateViewId());
        inputLayout.setBackground(selectedDrawable);

        codeEdit = new EditText(getContext());
        codeEdit.setId(FunResUtil.generateViewId());
        codeEdit.setBackground(null);
        codeEdit.setSingleLine(true);
        codeEdit.setMaxLines(1);
        codeEdit.setPadding(funSizeAdapter.realSize(20), 0, 0, 0);
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        LayoutParams codeEditLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        inputLayout.addView(codeEdit, codeEditLayoutParams);

        // The password branch returns early, so no send-code control, length limit or numeric
        // input type is applied.
        if(loginType == 114){
            codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_pwd_hint"));
            return inputLayout;
        }

        codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Limits the code field to six characters; with TYPE_CLASS_NUMBER the keyboard offers
        // digits only.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        sendCodeTxt = new TextView(getContext());
        sendCodeTxt.setId(FunResUtil.generateViewId());
        sendCodeTxt.setTextColor(Color.parseColor("#FFFE6918"));
        sendCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        sendCodeTxt.setTypeface(Typeface.DEFAULT_BOLD);
        sendCodeTxt.setGravity(Gravity.CENTER);

        LayoutParams sendCodeLayoutParams = new LayoutParams(funSizeAdapter.realSize(160), funSizeAdapter.realSize(90));
        sendCodeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sendCodeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        sendCodeLayoutParams.setMarginEnd(funSizeAdapter.realSize(30));
        inputLayout.addView(sendCodeTxt, sendCodeLayoutParams);
        // The fit box is the button's scaled layout size, 160 by 90 design units, so the label
        // shrinks or wraps to stay inside it.
        FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendCodeLayoutParams.width, sendCodeLayoutParams.height);

        View lineView = new View(getContext());
        lineView.setId(FunResUtil.generateViewId());
        lineView.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LayoutParams leftDivideLayoutParams = new LayoutParams(funSizeAdapter.realSize(1), LayoutParams.MATCH_PARENT);
        leftDivideLayoutParams.addRule(RelativeLayout.START_OF, sendCodeTxt.getId());
        leftDivideLayoutParams.setMargins(funSizeAdapter.realSize(20f), funSizeAdapter.realSize(25f), funSizeAdapter.realSize(20f), funSizeAdapter.realSize(25f));
        inputLayout.addView(lineView, leftDivideLayoutParams);

        // Sends the current account display text, not any typed value, along with loginType so the
        // listener knows which channel to use.
        sendCodeTxt.setOnClickListener(v -> {
            if (this.onPwdLoginListener != null) {
                this.onPwdLoginListener.onGetCode(loginType, etUser.getText().toString());
            }
        });
        return inputLayout;
    }

    /**
     * Builds a padded image view showing the closed-eye asset; the padding is 16 design units on
     * all sides.
     */
    private ImageView createEye() {
        ImageView eyeImg = new ImageView(getContext());
        eyeImg.setScaleType(ImageView.ScaleType.FIT_XY);
        int sp5 = funSizeAdapter.realSize(16);
        eyeImg.setPadding(sp5, sp5, sp5, sp5);

        ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png")
                .into(eyeImg);

        return eyeImg;
    }

    /**
     * Builds a text button with the shared button background asset; fromType 2 gives it the unbind
     * label and any other value gives the login label.
     */
    private TextView createNextButton(Context context) {
        TextView mNext = new TextView(context);
        mNext.setId(FunResUtil.generateViewId());
        mNext.setGravity(Gravity.CENTER);
        mNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        mNext.setTextColor(Color.parseColor("#FFFFAD80"));

        ImgLoader.load("android_asset://fp_res/fp__button.png")
                .asDrawable()
                .into(mNext);

        if(fromType == 2){
            mNext.setText(FunResUtil.getString("fp_account_ui__account_unbind"));
            return mNext;
        }

        mNext.setText(FunResUtil.getString("fp_account_ui__login"));
        return mNext;
    }

    /**
     * Called after each text change in either field; it re-applies the button colour, press
     * animation and click handler from scratch every time.
     */
    private void refreshNextOnClick() {
        // Guards against a call made before nextView is assigned in init().
        if (nextView == null) {
            return;
        }
        // Both fields must hold at least one character; whitespace counts, so a single space
        // enables the button.
        if (!etUser.getText().toString().isEmpty() && !codeEdit.getText().toString().isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));

            // Enabled state: a press shrinks the button to 95% over 150 ms.
            addClickScale(nextView, 0.95f, 150);
            // Reads codeEdit at click time, so the listener receives the value present at the tap,
            // not at the last text change.
            nextView.setOnButtonClickListener(v -> {
                if(onPwdLoginListener != null && etUser != null && codeEdit != null) {
                    onPwdLoginListener.onNext(loginType, codeEdit.getText().toString());
                    return;
                }
                // Without a listener nothing consumes the click, so stop() is called on the button
                // directly.
                nextView.stop();
            });
        } else {
            // Disabled state: restores the dim colour, drops the click handler and sets the press
            // scale to 1 with zero duration, so touches give no visible feedback.
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            nextView.setOnButtonClickListener(null);
            addClickScale(nextView, 1f, 0);
        }
    }

    /**
     * Replaces any earlier touch listener on v; pressing animates the scale to value, releasing or
     * cancelling animates it back to 1, both over duration milliseconds.
     */
    private void addClickScale(View v, float value, long duration) {
        if (v == null) {
            return;
        }
        v.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(value).scaleY(value).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.animate().scaleX(1).scaleY(1).setDuration(duration).start();
                    break;
            }
            // Returning false leaves the touch unconsumed, so the view's own click handling still
            // runs after the animation starts.
            return false;
        });
    }

    /**
     * Removing the click handler stops further code requests while a countdown runs; only
     * stopCountDown() puts it back.
     */
    public void startCountDown() {
        if(sendCodeTxt != null) {
            sendCodeTxt.setOnClickListener(null);
        }
    }

    /**
     * Restores the send-code label and re-attaches the same request handler that createInput()
     * installed, so the control behaves as it did before startCountDown().
     */
    public void stopCountDown() {
        if(sendCodeTxt != null) {
            // The width and height come from the layout params set in createInput(), which are
            // fixed scaled pixel sizes rather than MATCH_PARENT or WRAP_CONTENT, so they work as a
            // fit box.
            FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);

            sendCodeTxt.setOnClickListener(v -> {
                if (this.onPwdLoginListener != null) {
                    this.onPwdLoginListener.onGetCode(loginType, etUser.getText().toString());
                }
            });
        }
    }

    /**
     * Shows caller-supplied countdown text and refits it to the same 160 by 90 design-unit box, so
     * longer strings shrink instead of overflowing.
     */
    public void refreshCountDownText(String text) {
        if(sendCodeTxt != null) {
            sendCodeTxt.setText(text);
            FunTvUtil.autoFitMoreLine(sendCodeTxt, text, sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
        }
    }

    /**
     * Lets the caller end the button's in-progress state after handling onNext(), for example when
     * a request fails.
     */
    public void stopButtonAnimation() {
        if(nextView != null) {
            nextView.stop();
        }
    }

    /**
     * Can be called at any time, since every callback site reads the field when the tap happens
     * rather than capturing it at build time.
     */
    public void setOnPwdLoginListener(OnPwdLoginListener onPwdLoginListener) {
        this.onPwdLoginListener = onPwdLoginListener;
    }

    /**
     * Toolbar close events come through the inherited OnToolbarListener method.
     */
    public interface OnPwdLoginListener extends OnToolbarListener {
        /**
         * pwd carries whatever codeEdit holds: the password when loginType is 114, otherwise the
         * verification code of up to six characters.
         */
        void onNext(int loginType, String pwd);

        /**
         * targetStr is etUser's display text, the account the code should be sent to.
         */
        void onGetCode(int loginType, String targetStr);

        /**
         * Receives the bindType of the tapped alternative-login icon: 101, 102 or 114.
         */
        void toLogin(int loginType);
    }
}
