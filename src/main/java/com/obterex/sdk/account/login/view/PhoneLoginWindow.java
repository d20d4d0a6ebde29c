/*
 * Builds a phone-number and SMS-code login dialog as a darkened overlay with a centered white
 * card: a country-code picker, a phone field, a code field with a send button, a login button, a
 * third-party login row and an agreement checkbox. Tapping the send button runs sendCode, which
 * calls getVerificationCode to request a code through FPAPISDK; on success startCountDownTimer
 * locks further sends for 60 seconds through isCountDownFinish and shows the remaining seconds.
 * login validates the inputs and passes the country code without its "+", the phone number and the
 * code to the OnPhoneListener. The agreement flag isChecked starts from UIManager and is written
 * back there on every toggle. setLoginUIListener should be called before the user taps a
 * third-party entry, because that path calls the listener without a null check.
 */
package com.obterex.sdk.account.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.FPAPISDK;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.login.base.BaseView;
import com.obterex.sdk.account.login.base.ButtonView;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.account.login.listener.OnPhoneListener;
import com.obterex.sdk.account.login.manager.UIManager;
import com.obterex.sdk.account.login.widget.ShadowViewCard3;
import com.obterex.sdk.account.login.widget.ThirdView;
import com.obterex.sdk.account.login.widget.ToolbarView;
import com.obterex.sdk.account.presenter.FPLoadingView;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.CscListView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

public class PhoneLoginWindow extends BaseView<PhoneLoginWindow> {

    private final static String PAGE_ID = "fp-PhoneLoginWindow";
    /**
     * Gate for sendCode: true when no countdown is running. It is set false as soon as a countdown
     * starts and true again when the countdown finishes.
     */
    private boolean isCountDownFinish = true;
    private final TextView tvVerifyCode;
    private final EditText etPhone;
    private final EditText etVerifyCode;
    private final ButtonView nextView;
    private OnPhoneListener onLoginUIListener;

    /**
     * Assigned as a side effect of createCountryCode, so it stays null until the constructor has
     * built the picker. login and sendCode read the dialing code from its text.
     */
    private TextView cscText;
    /**
     * Built once on the first picker tap and reused afterwards, so the width and country list from
     * that first call stay in effect.
     */
    private PopupWindow popupWindow;

    /**
     * Agreement state. It gates login, WeChat login and the enabled look of the login button.
     */
    private boolean isChecked;

    /**
     * loginTypes is handed to ThirdView.addThirds and decides which third-party entries appear
     * below the "OR" divider.
     */
    public PhoneLoginWindow(Context context, List<Constant.LoginType> loginTypes) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);

        isChecked = UIManager.getInstance().isCheck();
        final String color = "#7D000000";
        setBackgroundColor(Color.parseColor(color));

        RelativeLayout rlRoot = new RelativeLayout(getContext());

        // The card is a fixed realSize(640) square, centered in this view by the CENTER_IN_PARENT
        // rule below.
        final RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(realSize(640), realSize(640));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(getSizeAdapter().realSize(30));
        shape.setColor(Color.WHITE);
        shape.setStroke(getSizeAdapter().realSize(30), Color.WHITE);
        rlRoot.setBackground(shape);
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(rlRoot, rootParams);

        final ToolbarView toolbarView = new ToolbarView(getContext(), "登录", getSizeAdapter(), false, false);
        toolbarView.setId(FunResUtil.generateViewId());
        rlRoot.addView(toolbarView);

        ShadowViewCard3 cardCountryCode = new ShadowViewCard3(context);

        cardCountryCode.setId(FunResUtil.generateViewId());
        // -2 is WRAP_CONTENT and -1 is MATCH_PARENT, here and in the other layout params built
        // with raw numbers.
        RelativeLayout.LayoutParams countryCodeParams = new RelativeLayout.LayoutParams(-2, realSize(80));
        countryCodeParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        countryCodeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        countryCodeParams.leftMargin = realSize(60);
        countryCodeParams.rightMargin = realSize(10);
        rlRoot.addView(cardCountryCode, countryCodeParams);

        LinearLayout llPhone = new LinearLayout(context);
        llPhone.setId(FunResUtil.generateViewId());
        llPhone.setOrientation(LinearLayout.HORIZONTAL);
        llPhone.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, realSize(80));
        cardCountryCode.addView(llPhone, phoneParams);

        final View countryCode = createCountryCode(context);
        LinearLayout.LayoutParams paramsCountryCode = new LinearLayout.LayoutParams(realSize(120), realSize(100));
        llPhone.addView(countryCode, paramsCountryCode);

        ShadowViewCard3 cardPhone = new ShadowViewCard3(context);

        cardPhone.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams cardPhoneParams = new RelativeLayout.LayoutParams(-1, realSize(80));
        cardPhoneParams.leftMargin = realSize(10);
        cardPhoneParams.rightMargin = realSize(70);
        cardPhoneParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        cardPhoneParams.addRule(RelativeLayout.RIGHT_OF, cardCountryCode.getId());
        cardPhoneParams.addRule(RelativeLayout.ALIGN_TOP, cardCountryCode.getId());
        // setMargins replaces all four margins, so the phone card ends up with a left margin of 0
        // and a right margin of realSize(60). The leftMargin and rightMargin set above have no
        // effect.
        cardPhoneParams.setMargins(0, 0, realSize(60), 0);

        etPhone = createPhone(context);
        etPhone.setId(FunResUtil.generateViewId());
        etPhone.setSingleLine(true);
        // This overrides the IME_ACTION_DONE option that createPhone set, so the keyboard action
        // on the phone field is Next.
        etPhone.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        RelativeLayout.LayoutParams etPhoneParams = new RelativeLayout.LayoutParams(-1, realSize(80));
        rlRoot.addView(cardPhone, cardPhoneParams);
        cardPhone.addView(etPhone, etPhoneParams);

        // The keyboard is hidden first and the popup is shown 100 ms later. The requested width is
        // the picker width plus the phone card width plus realSize(20), so the list spans both
        // fields. It only takes effect when the popup is first created.
        countryCode.setOnClickListener(v -> {
            hideKeyBoard(etPhone);
            etPhone.postDelayed(() -> {
                showCscPop(countryCode, countryCode.getMeasuredWidth() + cardPhone.getMeasuredWidth() + realSize(20));
            }, 100);
        });

        ShadowViewCard3 cardVerifyCodeOut = new ShadowViewCard3(context);

        cardVerifyCodeOut.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams cardVerifyCodeOutParams = new RelativeLayout.LayoutParams(-1, realSize(80));
        cardVerifyCodeOutParams.addRule(RelativeLayout.BELOW, cardPhone.getId());
        cardVerifyCodeOutParams.setMargins(realSize(60), realSize(20), realSize(60), 0);

        LinearLayout llVerifyCode = new LinearLayout(context);
        llVerifyCode.setOrientation(LinearLayout.HORIZONTAL);
        llVerifyCode.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llVerifyCode.setId(FunResUtil.generateViewId());
        cardVerifyCodeOut.addView(llVerifyCode, new RelativeLayout.LayoutParams(-1, -1));

        // Numeric input. The code is sent exactly as typed; there is no length check.
        etVerifyCode = createInput(context, InputType.TYPE_CLASS_NUMBER, FunResUtil.getString("fp_account_ui__input_verify_code"));
        etVerifyCode.setId(FunResUtil.generateViewId());
        etVerifyCode.setSingleLine(true);
        etVerifyCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        RelativeLayout.LayoutParams etVerifyCodeParams = new RelativeLayout.LayoutParams(realSize(300), realSize(80));
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(realSize(1), realSize(50));
        tvVerifyCode = new TextView(context);
        RelativeLayout.LayoutParams tvVerifyCodeParams = new RelativeLayout.LayoutParams(-1, -1);
        tvVerifyCode.setId(FunResUtil.generateViewId());
        tvVerifyCode.setText("获取验证码");
        tvVerifyCode.setTextColor(Color.parseColor("#FFFE6917"));
        tvVerifyCode.setGravity(Gravity.CENTER);
        tvVerifyCode.setLeft(realSize(20));
        // sendCode ignores taps while a countdown runs, so repeated taps cannot request several
        // codes at once.
        tvVerifyCode.setOnClickListener(v -> sendCode());

        rlRoot.addView(cardVerifyCodeOut, cardVerifyCodeOutParams);
        llVerifyCode.addView(etVerifyCode, etVerifyCodeParams);
        llVerifyCode.addView(line, lineParams);
        llVerifyCode.addView(tvVerifyCode, tvVerifyCodeParams);

        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__login"), getSizeAdapter());
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams btNextParams = new RelativeLayout.LayoutParams(-1, realSize(80));
        btNextParams.addRule(RelativeLayout.BELOW, cardVerifyCodeOut.getId());
        btNextParams.setMargins(realSize(60), realSize(40), realSize(60), 0);
        rlRoot.addView(nextView, btNextParams);
        // Every tap reaches login, even when the button shows its faded look. login does its own
        // validation.
        nextView.setOnButtonClickListener(v -> login());
        // Only afterTextChanged does work: any edit to the phone number re-evaluates the login
        // button's look.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshNextOnClick();
            }
        });

        LinearLayout llOrGroup = new LinearLayout(context);
        llOrGroup.setId(FunResUtil.generateViewId());
        llOrGroup.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, -2);
        groupParams.addRule(RelativeLayout.BELOW, nextView.getId());
        groupParams.setMargins(realSize(40), realSize(15), realSize(40), 0);
        rlRoot.addView(llOrGroup, groupParams);

        View left = new View(context);
        left.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(-1, realSize(1));
        // Both divider lines have weight 1 and share the space left over after the "OR" label, so
        // the label sits centered between them.
        leftParams.weight = 1;
        leftParams.setMarginEnd(realSize(34));
        llOrGroup.addView(left, leftParams);

        TextView orView = new TextView(context);
        orView.setText("OR");
        orView.setTextColor(Color.parseColor("#FFC3C3C5"));
        orView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(15));
        llOrGroup.addView(orView);

        View right = new View(context);
        right.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(-1, realSize(1));
        rightParams.weight = 1;
        rightParams.setMarginStart(realSize(34));
        llOrGroup.addView(right, rightParams);


        ThirdView thirdLoginView = new ThirdView();
        thirdLoginView.createView(context, rlRoot, llOrGroup.getId());
        // WeChat is the only third-party type blocked while the agreement is unchecked; other
        // types pass straight through. Fast clicks are then dropped before onThirdLogin is called.
        thirdLoginView.setOnThirViewListener(ltype -> {
            if (!isChecked && ltype == Constant.LoginType.KEY_LOGIN_TYPE_WECHAT) {
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);

                return;
            }
            if (FPClickUtils.isFastClick()) {
                FunLog.e("[PwdLoginWindow] fast click");
                return;
            }
            onLoginUIListener.onThirdLogin(ltype);
        });
        thirdLoginView.addThirds(loginTypes, Gravity.CENTER);

        RelativeLayout agreementOuterContainer = new RelativeLayout(context);
        final RelativeLayout.LayoutParams agreementContainerParams = new RelativeLayout.LayoutParams(-1, -2);
        agreementContainerParams.addRule(RelativeLayout.BELOW, thirdLoginView.getId());
        agreementContainerParams.topMargin = realSize(28);
        agreementContainerParams.setMarginStart(realSize(60));
        rlRoot.addView(agreementOuterContainer, agreementContainerParams);

        final ImageView imgLogo = new ImageView(context);
        imgLogo.setId(FunResUtil.generateViewId());
        imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        final RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(realSize(34), realSize(34));
        agreementOuterContainer.addView(imgLogo, logoParams);
        // The checkbox image starts out matching the isChecked value read from UIManager.
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgLogo);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgLogo);
        }
        imgLogo.setOnClickListener(v -> {
            refreshCheckedView(imgLogo);
        });

        final TextView tvTips = new TextView(context);
        tvTips.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tvTips);
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvTips.setIncludeFontPadding(false);
        tvTips.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(-2, -2);
        tipsParams.setMarginStart(realSize(18));
        tipsParams.topMargin = realSize(2);
        tipsParams.bottomMargin = realSize(40);
        tipsParams.addRule(RelativeLayout.END_OF, imgLogo.getId());
        agreementOuterContainer.addView(tvTips, tipsParams);

        // INVISIBLE hides the agreement row but keeps its space, so the card layout stays the
        // same.
        if (ConfigManager.getInstance().isCnBanShu()) {
            agreementOuterContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The checks run in a fixed order: agreement, fast click, non-empty phone, non-empty code.
     * Each rejecting branch calls nextView.stop() before returning. The accepted path schedules
     * stop() after 5000 ms, and it does so even when no listener is set.
     */
    private void login() {
        /* click next */
        hideKeyBoard(etVerifyCode);
        if (!isChecked) {
            FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
            nextView.stop();
            return;
        }
        if (FPClickUtils.isFastClick()) {
            FunLog.e("[PhoneLoginView|getCode] fast click");
            nextView.stop();
            return;
        }

        if (etPhone == null || etPhone.getText().toString().isEmpty()) {
            FPToast.show(FunResUtil.getString("fp_account_ui__phone_format_error"), false);
            nextView.stop();
            return;
        }


        if (etVerifyCode == null || etVerifyCode.getText().toString().isEmpty()) {
            FPToast.show(FunResUtil.getString("fp_account_ui__input_verify_code"), false);
            nextView.stop();
            return;
        }

        if (null != onLoginUIListener) {
            if (cscText != null && etPhone != null && etVerifyCode != null) {
                // The dialing code is shown with a leading "+", which is stripped here, so "+86"
                // is sent as "86".
                String countryCode = cscText.getText().toString().replace("+", "");
                onLoginUIListener.onPhoneVerificationCodeLogin(countryCode, etPhone.getText().toString(), etVerifyCode.getText().toString());
            }
        }

        postDelayed(() -> nextView.stop(), 5000);
    }

    /**
     * The request goes ahead only when no countdown is running, the phone field is non-empty, a
     * listener is set and cscText exists. Focus then moves to the code field so the user can type
     * the code that arrives.
     */
    private void sendCode() {
        hideKeyBoard(etPhone);
        if (!isCountDownFinish) {
            FunLog.d("tvVerifyCode is false");
            return;
        }
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            FPToast.show(FunResUtil.getString("fp_account_ui__phone_format_error"), false);
            return;
        }
        if (null != onLoginUIListener) {
            if (cscText == null || TextUtils.isEmpty(etPhone.getText().toString())) {
                return;
            }
            FPLoadingView.showView();
            getVerificationCode(cscText.getText().toString().replace("+", ""), etPhone.getText().toString());
            etVerifyCode.requestFocus();
        }
    }

    /**
     * Makes two substrings of the agreement note clickable: key1 opens the privacy agreement and
     * key2 opens the user agreement. indexOf locates each one. Example: with a note "agree to P
     * and U" and key1 "P" at index 9, the span covers 9 to 10. A key that does not occur in the
     * note is left as plain text.
     */
    private void setPrivacyText(TextView tv) {
        String keyTip = FunResUtil.getString("fp_account_ui__user_agreement_note");
        final String key1 = FunResUtil.getString("fp_account_ui__privacy_note");
        final String key2 = FunResUtil.getString("fp_account_ui__privacy_user_note");
        SpannableString ss = new SpannableString(keyTip);
        /*协议部分文字的点击事件*/
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Each span's updateDrawState colors its text and removes the underline, so the
                // links show as blue text only.
                FPHelper.openPrivacyAgreement(getContext());
            }

            /*设置部分文字的颜色*/
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                /*去除链接的下划线*/
                ds.setUnderlineText(false);
            }
        };
        try {
            int startPrivacy = keyTip.indexOf(key1);
            if (startPrivacy > -1) {
                ss.setSpan(clickableSpan, startPrivacy, startPrivacy + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openUserAgreement(getContext());
            }

            /*设置部分文字的颜色*/
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                /*去除链接的下划线*/
                ds.setUnderlineText(false);
            }
        };
        try {
            int startUserAgreement = keyTip.indexOf(key2);
            if (startUserAgreement > -1) {
                ss.setSpan(clickableSpan2, startUserAgreement, startUserAgreement + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Without LinkMovementMethod the TextView would not forward taps to the ClickableSpans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ss);
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode(String number, String npc) {
        // On success the loading view is dismissed and the countdown starts. Its callback sets
        // isCountDownFinish to false at the start and to true at the end, and at the end it also
        // cancels the timer. On failure the server message is shown and no countdown starts, so
        // the user can request a code again at once.
        FPLoadingView.showView();
        FPAPISDK.getInstance().sendCodeWithPhoneNum(npc, number, this, new FPAPISDK.FPAPISDKCallback() {
            @Override
            public void onSucess(FPUser user) {
                FPLoadingView.dismissView();
                startCountDownTimer((finish, countDownTimer) -> {
                    if (finish) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    }
                    isCountDownFinish = finish;
                }, tvVerifyCode);
            }

            @Override
            public void onFail(FPResult result) {
                FPToast.show(result.msg, false);
                FPLoadingView.dismissView();
            }
        });

    }

    /**
     * Callback for countdown state. The boolean is true only when the countdown has ended, and the
     * timer is passed only in that case.
     */
    public interface OnCountDownLister {
        void setCountDown(boolean isCountDowm, CountDownTimer countDownTimer);
    }


    /**
     * The listener is told false synchronously before the timer starts, so sendCode is blocked
     * right away. The timer runs for 60000 ms and ticks every 1000 ms. The label shows whole
     * seconds plus the unit string: at 59500 ms left it shows 59. When the timer finishes, the
     * label switches to the send-again text.
     */
    public void startCountDownTimer(OnCountDownLister onCountDownLister, TextView tvVerifyCode) {
        onCountDownLister.setCountDown(false, null);
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            //倒计时状态
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                if (null != tvVerifyCode) {
                    refreshCountDownText(String.valueOf(second + FunResUtil.getString("fp_account_ui__unit_second")), tvVerifyCode);
                }
            }

            @Override
            public void onFinish() {//当前计时状态为倒计时结束
                onCountDownLister.setCountDown(true, this);
                refreshCountDownText(FunResUtil.getString("fp_account_ui__send_code_again"), tvVerifyCode);

            }
        };
        countDownTimer.start();
    }

    /**
     * Picks the style by comparing the text with the send-again string. An exact match gets the
     * orange color and is underlined through Html's u tag. Any other text, such as a countdown
     * value, is shown in grey.
     */
    public void refreshCountDownText(String text, TextView tvCountDown) {
        if (null != tvCountDown) {
            if (text.equals(FunResUtil.getString("fp_account_ui__send_code_again"))) {
                tvCountDown.setTextColor(Color.parseColor("#FFFE6918"));
                tvCountDown.setText(Html.fromHtml("<u>" + text + "</u>"));
            } else {
                tvCountDown.setText(text);
                tvCountDown.setTextColor(Color.parseColor("#FF999999"));
            }
        }
    }

    /**
     * The config's country list is read on every call, but the item listener uses the list
     * captured when the popup was first built. Picking an entry writes "+" and its csc into
     * cscText and closes the popup. The popup drops down realSize(5) below the anchor.
     */
    private void showCscPop(View anchorView, int width) {
        final List<FPConfig.CscCountry> cscCountries = ConfigManager.getInstance().getConfig().cscList;
        if (popupWindow == null) {
            CscListView cscListView = new CscListView(getContext());
            cscListView.setData(cscCountries);
            final int height = realSize(400);
            popupWindow = new PopupWindow(cscListView, width, height);
            popupWindow.setFocusable(true);
            cscListView.setOnItemClickListener((parent, view, position, id) -> {
                if (cscText != null) {
                    String country = "+" + cscCountries.get(position).csc;
                    cscText.setText(country);
                }
                popupWindow.dismiss();
            });
        }
        popupWindow.showAsDropDown(anchorView, 0, realSize(5), Gravity.LEFT | Gravity.TOP);
    }

    /**
     * Builds the rounded country-code chip: the dialing-code text with a down arrow to its right.
     * It also assigns the cscText field, with the config's defaultMobileCsc as the initial value.
     */
    private View createCountryCode(Context context) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(realSize(20));
        shape.setColor(Color.parseColor("#FFFFFFFF"));

        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        rl.setBackground(shape);


        cscText = new TextView(context);
        cscText.setId(FunResUtil.generateViewId());
        cscText.setTextColor(Color.parseColor("#FF001111"));

        cscText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cscText.setTypeface(Typeface.DEFAULT_BOLD);
        // Forcing left-to-right keeps the "+" in front of the digits in right-to-left locales.
        cscText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        String country = "+" + ConfigManager.getInstance().getConfig().defaultMobileCsc;
        cscText.setText(country);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(-2, -2);
        tvParams.addRule(RelativeLayout.CENTER_VERTICAL);

        tvParams.leftMargin = realSize(18);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        ImageView iv = new ImageView(context);
        final RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(realSize(18), realSize(11));
        ImgLoader.load("android_asset://fp_res/fp__down.png").into(iv);
        ivParams.leftMargin = realSize(14);
        ivParams.topMargin = realSize(14);
        ivParams.addRule(RelativeLayout.RIGHT_OF, cscText.getId());
        ivParams.addRule(RelativeLayout.ALIGN_TOP, cscText.getId());

        rl.addView(cscText, tvParams);
        rl.addView(iv, ivParams);

        return rl;
    }

    /**
     * Flips the agreement flag, stores it in UIManager, swaps the checkbox image and then updates
     * the login button's look to match the new state.
     */
    private void refreshCheckedView(ImageView logoImg) {
        isChecked = !isChecked;
        UIManager.getInstance().setCheck(isChecked);
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(logoImg);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(logoImg);
        }
        refreshNextOnClick();
    }

    /**
     * Creates the rounded phone-number field with a phone keypad. The constructor later replaces
     * its IME options.
     */
    private EditText createPhone(Context context) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(realSize(20));
        shape.setColor(Color.parseColor("#FFFFFFFF"));

        EditText et = new EditText(context);
        et.setId(FunResUtil.generateViewId());
        et.setSingleLine();
        et.setBackground(shape);
        et.setHintTextColor(Color.parseColor("#FF999999"));
        et.setPadding(realSize(30), 0, realSize(30), 0);
        et.setTextColor(Color.parseColor("#FF001111"));
        et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        et.setHint(FunResUtil.getString("fp_account_ui__please_input_phone_number"));
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        et.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        et.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return et;
    }

    /**
     * The button takes its active look when the agreement is checked and the phone field is
     * non-empty: white text and a press that scales it to 0.95 over 150 ms. Otherwise it gets the
     * faded color and a scale of 1 over 0 ms, so a press shows no animation. The code field is not
     * part of this check.
     */
    private void refreshNextOnClick() {
        if (nextView == null) {
            return;
        }
        if (isChecked && !etPhone.getText().toString().isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1, 0);
        }
    }

    /**
     * Each call replaces the view's previous touch listener. Returning false leaves the touch
     * unconsumed, so the button's own click handling still runs after the animation.
     */
    private void addClickScale(final View view, final float scale, final long duration) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1).scaleY(1).setDuration(duration).start();
                    break;
            }
            return false;
        });
    }

    /**
     * Receives the phone-code login and third-party login requests that this dialog produces.
     */
    public void setLoginUIListener(OnPhoneListener onLoginUIListener) {
        this.onLoginUIListener = onLoginUIListener;
    }
}
