/*
 * Builds a phone-number login screen entirely in code as a RelativeLayout. It shows a
 * country-calling-code picker next to a phone field, and in portrait a verification-code field
 * with its own send control, then a main action button, a row of alternative-login icons and
 * agreement checkboxes. Layout sizes mostly go through a FunSizeAdapter chosen from the
 * orientation in the constructor, which then calls init to build and wire every view. Agreement
 * state is kept in isChecked, which in Korea mode is fed by three extra flags, and is mirrored
 * into FPAccountSDK's fpInfo.isCheckPrivacyAgree. Every user action reaches the host only through
 * OnPhoneLoginListener, and the host drives the send control through startCountDown,
 * refreshCountDownText and stopCountDown.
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
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole view tree is created in the constructor, so the view fields below are only usable once
 * construction has finished.
 */
public class PhoneLoginView extends RelativeLayout {

    /**
     * Callbacks from this screen to its host; onToolbarClosed comes from OnToolbarListener and
     * fires when the toolbar's close control is tapped.
     */
    public interface OnPhoneLoginListener extends OnToolbarListener {
        /**
         * Receives the calling code with its '+' removed and the raw phone text; called by the
         * landscape main button and by the portrait send-code control.
         */
        void onNext(String csc, String phone);

        /**
         * Called only by the portrait main button, adding the contents of the verification-code
         * field to the code and phone.
         */
        void login(String csc, String phone, String verifyCode);

        /**
         * Receives the same numeric type value that was in supportTypeList when the matching icon
         * was added.
         */
        void toLogin(int supportType);
    }

    /**
     * Calling code shown first, without its '+'; createCountryCode adds the '+' when it fills
     * cscText.
     */
    private final String defaultCsc;

    /**
     * Data for the calling-code popup; the item click handler reads this list by the clicked
     * position, so it must be the same list given to CscListView.setData.
     */
    private final List<FPConfig.CscCountry> cscCountries;

    EditText etPhone;

    /**
     * Holds the code as "+" plus digits; every callback strips all '+' characters, so "+44" is
     * sent as "44".
     */
    TextView cscText;

    ButtonView nextView;

    /**
     * Created on the first picker tap and reused afterwards, so its width and list are fixed by
     * that first call.
     */
    PopupWindow popupWindow;

    /**
     * Exists only in portrait, because createInput is only called there; in landscape the
     * count-down methods find it null and do nothing.
     */
    private TextView sendCodeTxt;

    /**
     * Maps design units to pixels against a 750 by 1332 canvas in portrait, swapped to 1332 by 750
     * in landscape.
     */
    FunSizeAdapter funSizeAdapter;

    /**
     * May be null until setOnPhoneLoginListener is called; every handler checks it before calling,
     * so earlier taps are ignored.
     */
    OnPhoneLoginListener onPhoneLoginListener;

    /**
     * The adapter and both fields must be set before init, since init and createCountryCode read
     * funSizeAdapter and defaultCsc.
     */
    public PhoneLoginView(Context context, String defaultCsc, List<FPConfig.CscCountry> cscCountries, List<Integer> supportTypeList) {
        super(context);
        boolean isLandscape = DensityUtils.isLandscape(context);
        if (isLandscape) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        this.defaultCsc = defaultCsc;
        this.cscCountries = cscCountries;
        init(context, supportTypeList);
    }

    /**
     * Created by createInput, so it stays null in landscape; only the portrait branch of the main
     * button reads it.
     */
    private EditText codeEdit;
    /**
     * Gate for the main button, the send-code control and the type 11 icon; starts false because
     * init resets the global flag first.
     */
    private boolean isChecked = false;
    /**
     * Korea-mode checkboxes; isChecked becomes true only while all three of these are true.
     */
    private boolean isKrCheckedPrivacy = false;
    private boolean isKrCheckedUser = false;
    private boolean isKrCheckedAge = false;

    /**
     * Builds the layout top to bottom and attaches all handlers; calling it again would add a
     * second set of child views to this layout.
     */
    public void init(Context context, List<Integer> supportTypeList) {
        // Clears the shared agreement flag each time a screen is built, so a previous agreement is
        // not carried into this one.
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = false;
        isChecked = FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        // Plain full-size background; in portrait it is then replaced by a drawable of the same
        // color.
        View underBgView = new View(context);
        underBgView.setId(FunResUtil.generateViewId());
        underBgView.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addView(underBgView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!DensityUtils.isLandscape(context)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            float halfWidth = funSizeAdapter.realSize(10f);
            // Corner radii come in x,y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the two top corners get a 10-unit radius.
            drawable.setCornerRadii(new float[]{halfWidth, halfWidth, halfWidth, halfWidth, 0f, 0f, 0f, 0f});
            drawable.setColor(Color.parseColor("#FFF2F2F2"));
            underBgView.setBackground(drawable);
        }
        // Toolbar title is the phone-login string; its close tap is forwarded to onToolbarClosed.
        ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__login_phone"), funSizeAdapter, false, DensityUtils.isLandscape(getContext()));
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener(v -> {
            if (null != onPhoneLoginListener) {
                onPhoneLoginListener.onToolbarClosed();
            }
        });
        addView(toolbarView);
        // Left card holding the calling-code picker: 110 units tall with a 100-unit inner row,
        // placed 80 units under the toolbar.
        ShadowViewCard parentPhoneLayout = new ShadowViewCard(context, funSizeAdapter.realSize(20f), funSizeAdapter.realSize(0f), funSizeAdapter.realSize(6f), Color.parseColor("#05000000"));
        parentPhoneLayout.setId(FunResUtil.generateViewId());
        LayoutParams phoneLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(110f));
        phoneLayoutParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        phoneLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        phoneLayoutParams.leftMargin = funSizeAdapter.realSize(60f);
        phoneLayoutParams.topMargin = funSizeAdapter.realSize(80f);
        phoneLayoutParams.rightMargin = funSizeAdapter.realSize(10f);
        addView(parentPhoneLayout, phoneLayoutParams);
        LinearLayout cscLayout = new LinearLayout(context);
        cscLayout.setId(FunResUtil.generateViewId());
        cscLayout.setOrientation(LinearLayout.HORIZONTAL);
        cscLayout.setGravity(Gravity.CENTER);
        parentPhoneLayout.addView(cscLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(100f)));
        View cscTxt = createCountryCode(context);
        cscLayout.addView(cscTxt, new LinearLayout.LayoutParams(funSizeAdapter.realSize(120f), funSizeAdapter.realSize(100f)));

        // Right card holding the phone field, placed to the right of the picker card and aligned
        // to its top.
        ShadowViewCard secondPhoneLayout = new ShadowViewCard(context, funSizeAdapter.realSize(20f), funSizeAdapter.realSize(0f), funSizeAdapter.realSize(6f), Color.parseColor("#05000000"));
        secondPhoneLayout.setId(FunResUtil.generateViewId());
        LayoutParams secondPhoneParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110f));
        secondPhoneParams.leftMargin = funSizeAdapter.realSize(10f);
        secondPhoneParams.rightMargin = funSizeAdapter.realSize(70f);
        secondPhoneParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        secondPhoneParams.addRule(RelativeLayout.RIGHT_OF, parentPhoneLayout.getId());
        secondPhoneParams.addRule(RelativeLayout.ALIGN_TOP, parentPhoneLayout.getId());
        // setMargins replaces the left and right margins set just above, leaving left 0 and right
        // 60 design units.
        secondPhoneParams.setMargins(0, 0, funSizeAdapter.realSize(60f), 0);
        etPhone = createPhone(context);
        etPhone.setId(FunResUtil.generateViewId());
        LayoutParams etPhoneParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100f));
        addView(secondPhoneLayout, secondPhoneParams);
        secondPhoneLayout.addView(etPhone, etPhoneParams);
        // Hides the keyboard first and shows the popup 100 ms later; the width is the picker width
        // plus the phone card width plus 20 units, read from measured sizes at tap time so the
        // list spans both cards.
        cscTxt.setOnClickListener(v -> {
            hideKeyBoard(etPhone);
            etPhone.postDelayed(() -> showCscPop(cscTxt, cscTxt.getMeasuredWidth() + secondPhoneLayout.getMeasuredWidth() + funSizeAdapter.realSize(20f)), 100L);
        });
        // The verification-code row exists only in portrait and sits 14 units under the picker
        // card.
        if (!DensityUtils.isLandscape(context)) {
            View cscView = createInput();
            cscView.setId(FunResUtil.generateViewId());
            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(98f));
            inputParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            inputParams.addRule(RelativeLayout.BELOW, parentPhoneLayout.getId());
            inputParams.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(14f), funSizeAdapter.realSize(60f), 0);
            addView(cscView, inputParams);
        }
        // Bottom block anchored 80 units above the parent's bottom, holding the button, the
        // divider row, the icon row and the agreement area.
        RelativeLayout nextLayout = new RelativeLayout(context);
        LayoutParams nextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nextParams.bottomMargin = funSizeAdapter.realSize(80f);
        addView(nextLayout, nextParams);
        // In landscape the button asks for a code and calls onNext; in portrait it logs in and
        // calls login with the entered code.
        String txt = DensityUtils.isLandscape(context) ? FunResUtil.getString("fp_account_ui__get_code") : FunResUtil.getString("fp_account_ui__login");
        nextView = new ButtonView(context, txt, funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        // Starts in the orange text color that refreshNextOnClick uses for the not-ready state; it
        // turns white only once agreement and a phone number are present.
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99f));
        nextButtonParams.setMargins(funSizeAdapter.realSize(60f), 0, funSizeAdapter.realSize(60f), 0);
        nextLayout.addView(nextView, nextButtonParams);
        // Checks run in order: agreement, then the fast-click guard, then orientation; each early
        // exit calls stop() on the button, the same call stopButtonAnimation makes for the host.
        nextView.setOnButtonClickListener(v -> {
            if (!isChecked) {
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                nextView.stop();
                return;
            }
            if(FPClickUtils.isFastClick()) {
                FunLog.d("[PhoneLoginView|getCode] fast click");
                nextView.stop();
                return;
            }
            if (DensityUtils.isLandscape(getContext())) {
                if (null != onPhoneLoginListener && null != cscText && null != etPhone) {
                    // Both branches strip every '+' before passing the code on, for example "+44"
                    // becomes "44".
                    String code = cscText.getText().toString();
                    code = code.replace("+", "");
                    onPhoneLoginListener.onNext(code, etPhone.getText().toString());
                }
            } else {
                if (null != onPhoneLoginListener && null != cscText && null != etPhone) {
                    String code = cscText.getText().toString();
                    code = code.replace("+", "");
                    onPhoneLoginListener.login(code, etPhone.getText().toString(), codeEdit.getText().toString());
                }
            }
        });

        // Re-evaluates the button's look after each edit to the phone number, including when it
        // becomes empty.
        etPhone.addTextChangedListener(new TextWatcher() {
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
        // Divider row: two 1-unit lines with weight 1 each share the leftover width equally around
        // the "or" label.
        LinearLayout orTV = new LinearLayout(context);
        orTV.setId(FunResUtil.generateViewId());
        orTV.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams orParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        orParams.addRule(RelativeLayout.BELOW, nextView.getId());
        orParams.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(15f), funSizeAdapter.realSize(60f), 0);
        nextLayout.addView(orTV, orParams);
        View orView = new View(context);
        orView.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1f));
        viewParams.weight = 1;
        viewParams.setMarginEnd(funSizeAdapter.realSize(34f));
        orTV.addView(orView, viewParams);

        TextView textView = new TextView(context);
        textView.setText(FunResUtil.getString("fp_account_ui__or"));
        textView.setTextColor(Color.parseColor("#FFC3C3C5"));
        orTV.addView(textView);

        View orView2 = new View(context);
        orView2.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams orView2Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1f));
        orView2Params.weight = 1;
        orView2Params.setMarginStart(funSizeAdapter.realSize(34f));
        orTV.addView(orView2, orView2Params);

        // ThirdView builds the icon row; icons are appended in the order of supportTypeList by the
        // loop below.
        ThirdView thirdView = new ThirdView(context);
        LinearLayout thirdLayout = thirdView.createView(context);
        thirdLayout.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams thirdLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        thirdLayoutParams.addRule(RelativeLayout.BELOW, orTV.getId());
        thirdLayoutParams.topMargin = funSizeAdapter.realSize(20f);
        thirdLayoutParams.setMarginStart(funSizeAdapter.realSize(60f));
        thirdLayoutParams.setMarginEnd(funSizeAdapter.realSize(60f));
        nextLayout.addView(thirdLayout, thirdLayoutParams);

        // A null list is treated as empty; INVISIBLE rather than GONE keeps the divider row's
        // space so the icon row below keeps its position.
        if (null == supportTypeList) {
            supportTypeList = new ArrayList<>();
        }
        orTV.setVisibility(supportTypeList.isEmpty() ? INVISIBLE : VISIBLE);

        // Unlisted values fall to default and add nothing; a value listed twice reaches addThird
        // twice.
        for (Integer type : supportTypeList) {
            FunLog.d("PhoneLoginView.init.bindSupportTypeList.type: {0}", type);
            switch (type) {
                case 10:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_facebook.png", Gravity.CENTER, v -> {
                        if (null != onPhoneLoginListener) {
                            onPhoneLoginListener.toLogin(10);
                        }
                    });
                    break;
                // Type 11 is the only icon that also requires agreement, showing the same toast as
                // the main button when it is missing.
                case 11:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_wx.png", Gravity.CENTER, v -> {
                        if (null != onPhoneLoginListener) {
                            if (!isChecked) {
                                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                                return;
                            }
                            onPhoneLoginListener.toLogin(11);
                        }
                    });
                    break;
                case 13:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_google.png", Gravity.CENTER, v -> {
                        if (null != onPhoneLoginListener) {
                            onPhoneLoginListener.toLogin(13);
                        }
                    });
                    break;
                case 16:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_tw.png", Gravity.CENTER, v -> {
                        if (null != onPhoneLoginListener) {
                            onPhoneLoginListener.toLogin(16);
                        }
                    });
                    break;
                case 102:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_email.png", Gravity.CENTER, v -> {
                        if (null != onPhoneLoginListener) {
                            onPhoneLoginListener.toLogin(102);
                        }
                    });
                    break;
                case 114:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_pwd.png", Gravity.CENTER, v -> {
                        if (null != onPhoneLoginListener) {
                            onPhoneLoginListener.toLogin(114);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        // Korea config gets the three-checkbox block from drawKoreaPrivacy; everything else gets
        // one checkbox with a single agreement line.
        if (ConfigManager.getInstance().isKorea()) {
            LinearLayout layout = drawKoreaPrivacy();
            RelativeLayout.LayoutParams krParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            krParams.addRule(RelativeLayout.BELOW, thirdLayout.getId());
            krParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            krParams.topMargin = funSizeAdapter.realSize(28f);
            nextLayout.addView(layout, krParams);
        } else {
            RelativeLayout userLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams userParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            userParams.addRule(RelativeLayout.BELOW, thirdLayout.getId());
            userParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            userParams.topMargin = funSizeAdapter.realSize(40f);
            nextLayout.addView(userLayout, userParams);
            ImageView imageView = new ImageView(context);
            imageView.setId(FunResUtil.generateViewId());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams check = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(34f), funSizeAdapter.realSize(34f));
            userLayout.addView(imageView, check);
            // isChecked is always false here because of the reset at the start of init, so the
            // unchecked image is the one loaded.
            if (isChecked) {
                ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
            }
            imageView.setOnClickListener(v -> {
                refreshCheckedView(imageView);
            });
            TextView tv = new TextView(context);
            tv.setTextColor(Color.parseColor("#FF999999"));
            // Non-Korean mode, so the link phrases come from the localized privacy and
            // user-agreement strings.
            setPrivacyText(tv, FunResUtil.getString("fp_account_ui__user_agreement_note"), false);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24f));
            tv.setIncludeFontPadding(false);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams userTvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            userTvParams.setMarginStart(funSizeAdapter.realSize(18f));
            userTvParams.topMargin = funSizeAdapter.realSize(2f);
            userTvParams.addRule(RelativeLayout.END_OF, imageView.getId());
            userLayout.addView(tv, userTvParams);
        }
    }

    /**
     * Builds two rows: the first holds the privacy and user-terms checkboxes with their text, the
     * second a single checkbox with the all-agreement text; each checkbox toggles only its own
     * flag.
     */
    private LinearLayout drawKoreaPrivacy() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        {
            LinearLayout layout1 = new LinearLayout(getContext());
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout1.setLayoutParams(params);
            layout.addView(layout1);
            {
                ImageView imageView = new ImageView(getContext());
                imageView.setId(FunResUtil.generateViewId());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams check = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34f), funSizeAdapter.realSize(34f));
                layout1.addView(imageView, check);
                // The flags start false and this method is only called from init, so each checkbox
                // starts unchecked.
                if (isKrCheckedPrivacy) {
                    ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
                } else {
                    ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
                }
                imageView.setOnClickListener(v -> {
                    refreshPrivacyCheckedView(imageView);
                });
                TextView tv = new TextView(getContext());
                tv.setTextColor(Color.parseColor("#FF999999"));
                // The Korean mode passes true so fixed Korean link phrases are searched instead of
                // the resource strings; text here is 22 units against 24 in the single-checkbox
                // mode.
                setPrivacyText(tv, FunResUtil.getString("fp_account_ui__user_agreement_privacy"), true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22f));
                tv.setIncludeFontPadding(false);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams userTvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                userTvParams.setMarginStart(funSizeAdapter.realSize(18f));
                userTvParams.topMargin = funSizeAdapter.realSize(2f);
                layout1.addView(tv, userTvParams);
            }
            {
                ImageView imageView = new ImageView(getContext());
                imageView.setId(FunResUtil.generateViewId());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams check = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34f), funSizeAdapter.realSize(34f));
                // Extra start margin separates this second checkbox from the previous text in the
                // same row.
                check.setMarginStart(funSizeAdapter.realSize(18f));
                layout1.addView(imageView, check);
                if (isKrCheckedUser) {
                    ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
                } else {
                    ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
                }
                imageView.setOnClickListener(v -> {
                    refreshUserCheckedView(imageView);
                });
                TextView tv = new TextView(getContext());
                tv.setTextColor(Color.parseColor("#FF999999"));
                setPrivacyText(tv, FunResUtil.getString("fp_account_ui__user_agreement_user"), true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22f));
                tv.setIncludeFontPadding(false);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams userTvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                userTvParams.setMarginStart(funSizeAdapter.realSize(18f));
                userTvParams.topMargin = funSizeAdapter.realSize(2f);
                layout1.addView(tv, userTvParams);
            }
        }
        {
            LinearLayout layout1 = new LinearLayout(getContext());
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            // Ten units of top padding separate the second row from the first.
            layout1.setPadding(0, funSizeAdapter.realSize(10f), 0, 0);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout1.setLayoutParams(params);
            layout.addView(layout1);
            {
                ImageView imageView = new ImageView(getContext());
                imageView.setId(FunResUtil.generateViewId());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams check = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34f), funSizeAdapter.realSize(34f));
                layout1.addView(imageView, check);
                if (isKrCheckedAge) {
                    ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
                } else {
                    ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
                }
                imageView.setOnClickListener(v -> {
                    refreshAgeCheckedView(imageView);
                });
                TextView tv = new TextView(getContext());
                tv.setTextColor(Color.parseColor("#FF999999"));
                setPrivacyText(tv, FunResUtil.getString("fp_account_ui__user_agreement_all"), true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22f));
                tv.setIncludeFontPadding(false);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams userTvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                userTvParams.setMarginStart(funSizeAdapter.realSize(18f));
                userTvParams.topMargin = funSizeAdapter.realSize(2f);
                layout1.addView(tv, userTvParams);
            }
        }
        return layout;
    }


    /**
     * Turns the first occurrence of the privacy phrase and of the user-terms phrase inside text
     * into blue, non-underlined links. If a phrase is absent no span is added for it. For text
     * "Agree to Terms and Privacy" with the phrase "Privacy", indexOf gives 19 and the span covers
     * 19 to 26.
     */
    private void setPrivacyText(TextView textView, String text, boolean isKr) {
        String xin = FunResUtil.getString("fp_account_ui__privacy_note");
        String yong = FunResUtil.getString("fp_account_ui__privacy_user_note");
        if (isKr) {
            xin = "개인정보 처리방침";
            yong = "사용자 이용약관";
        }
        SpannableString spannableString = new SpannableString(text);
        // Opens the privacy agreement through FPHelper when tapped; updateDrawState sets the link
        // color and removes the default underline.
        ClickableSpan spaClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        // Span errors are only logged, so a bad string leaves plain text instead of breaking the
        // layout.
        try {
            int index = text.indexOf(xin);
            if (index > -1) {
                spannableString.setSpan(spaClickableSpan, index, index + xin.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            Log.w("F+Sdk", "PhoneLoginView.setPrivacyText error", e);
        }
        // Same styling as the first span, but opens the user agreement.
        ClickableSpan spaClickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int index = text.indexOf(yong);
            if (index > -1) {
                spannableString.setSpan(spaClickableSpan1, index, index + yong.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            Log.w("F+Sdk", "PhoneLoginView.setPrivacyText error", e);
        }
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links are
        // drawn but not clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    /**
     * Toggles the privacy flag and its image, recomputes isChecked as the AND of all three Korea
     * flags, restyles the button and writes the result to the shared flag. For example, with
     * privacy and user checked but age unchecked, isChecked stays false.
     */
    private void refreshPrivacyCheckedView(ImageView view) {
        isKrCheckedPrivacy = !isKrCheckedPrivacy;
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(view);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(view);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }

    /**
     * Same steps as refreshPrivacyCheckedView, but it toggles the user-terms flag.
     */
    private void refreshUserCheckedView(ImageView view) {
        isKrCheckedUser = !isKrCheckedUser;
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(view);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(view);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }

    /**
     * Same steps again for the age/all flag; only this third box completes the set when the other
     * two are already checked.
     */
    private void refreshAgeCheckedView(ImageView view) {
        isKrCheckedAge = !isKrCheckedAge;
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(view);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(view);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }

    /**
     * Single-checkbox mode: flips isChecked directly, swaps the image, restyles the button and
     * stores the new value in the shared flag.
     */
    private void refreshCheckedView(ImageView view) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(view);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(view);
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }

    //隐藏键盘
    private void hideKeyBoard(View editText) {
        // The system may return no input method manager; in that case nothing is hidden.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) return;
        // HIDE_NOT_ALWAYS leaves a keyboard open that the user opened explicitly.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds the rounded white picker box and, as a side effect, assigns cscText, which the click
     * handlers and refreshNextOnClick-era callbacks read later.
     */
    private View createCountryCode(Context context) {
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setShape(GradientDrawable.RECTANGLE);
        gd1.setCornerRadius(funSizeAdapter.realSize(20f));
        gd1.setColor(Color.parseColor("#FFFFFFFF"));
        RelativeLayout cscTxt = new RelativeLayout(context);
        LayoutParams cscTxtLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cscTxt.setLayoutParams(cscTxtLayout);
        cscTxt.setBackground(gd1);
        cscText = new TextView(context);
        cscText.setId(FunResUtil.generateViewId());
        cscText.setTextColor(Color.parseColor("#FF001111"));
        cscText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        cscText.setTypeface(Typeface.DEFAULT_BOLD);
        // Forced left-to-right so the '+' stays before the digits in right-to-left locales.
        cscText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        String csc = "+" + defaultCsc;
        cscText.setText(csc);
        RelativeLayout.LayoutParams codeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        codeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        codeParams.leftMargin = funSizeAdapter.realSize(18f);
        codeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ImageView dwonImg = new ImageView(context);
        // Small arrow placed right of the code text and 14 units below its top.
        RelativeLayout.LayoutParams dwonImgParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(18f), funSizeAdapter.realSize(11f));
        ImgLoader.load("android_asset://fp_res/fp__down.png").into(dwonImg);
        dwonImgParams.leftMargin = funSizeAdapter.realSize(14f);
        dwonImgParams.topMargin = funSizeAdapter.realSize(14f);
        dwonImgParams.addRule(RelativeLayout.RIGHT_OF, cscText.getId());
        dwonImgParams.addRule(RelativeLayout.ALIGN_TOP, cscText.getId());
        cscTxt.addView(cscText, codeParams);
        cscTxt.addView(dwonImg, dwonImgParams);
        return cscTxt;
    }

    /**
     * Creates the popup on the first call only; later calls reuse it, so a different width
     * argument has no effect after the first time.
     */
    private void showCscPop(View cscTxt, int width) {
        if (null == popupWindow) {
            CscListView listView = new CscListView(getContext());
            listView.setData(cscCountries);
            popupWindow = new PopupWindow(listView, width, funSizeAdapter.realSize(400f));
            // A focusable popup takes input focus from the window while shown.
            popupWindow.setFocusable(true);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (null != cscText) {
                    // Replaces the shown code with the chosen entry's csc prefixed by '+', then
                    // closes the list.
                    String csc = "+" + cscCountries.get(position).csc;
                    cscText.setText(csc);
                }
                popupWindow.dismiss();
            });
        }
        // Drops the list 5 units under the picker, aligned to its left edge.
        popupWindow.showAsDropDown(cscTxt, 0, funSizeAdapter.realSize(5f), Gravity.LEFT | Gravity.TOP);
    }

    /**
     * Builds the phone field with the phone keypad; IME_FLAG_NO_FULLSCREEN keeps the extracted
     * fullscreen editor from covering the screen in landscape.
     */
    private EditText createPhone(Context context) {
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setShape(GradientDrawable.RECTANGLE);
        gd1.setCornerRadius(funSizeAdapter.realSize(20f));
        gd1.setColor(Color.parseColor("#FFFFFFFF"));
        // This local shadows the field; init assigns the returned view to the field and gives it a
        // new id again.
        EditText etPhone = new EditText(context);
        etPhone.setId(FunResUtil.generateViewId());
        etPhone.setSingleLine();
        etPhone.setBackground(gd1);
        etPhone.setHintTextColor(Color.parseColor("#FF999999"));
        etPhone.setPadding(funSizeAdapter.realSize(30f), 0, funSizeAdapter.realSize(30f), 0);
        etPhone.setTextColor(Color.parseColor("#FF001111"));
        etPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        etPhone.setHint(FunResUtil.getString("fp_account_ui__please_input_phone_number"));
        etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        etPhone.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        etPhone.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return etPhone;
    }

    /**
     * Builds a centered TextView with the button image as its background and the get-code label.
     */
    private TextView createNextButton(Context context) {
        TextView textView = new TextView(context);
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(textView);
        textView.setText(FunResUtil.getString("fp_account_ui__get_code"));
        textView.setTextColor(Color.parseColor("#FFFFAD80"));
        return textView;
    }

    /**
     * Returns early if called before the button exists. It does not block clicks; the click
     * handler does the gating, and this only changes the look.
     */
    private void refreshNextOnClick() {
        if (null == nextView) return;

        // Not ready when agreement is missing or the phone field is empty: orange text and a scale
        // of 1 with zero duration, so a press shows no shrink.
        if (!isChecked || etPhone.getText().toString().isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1f, 0);
            return;
        }
        // Ready: white text and a shrink to 95 percent over 150 ms on press.
        nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
        addClickScale(nextView, 0.95f, 150);
    }

    /**
     * Replaces any earlier touch listener on the view, so each refresh leaves exactly one scale
     * behavior.
     */
    private void addClickScale(View view, float scale, long duration) {
        if (null == view) return;
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(duration).start();
                    break;
                default:
                    break;
            }
            // Returning false lets the touch continue to the view's own click handling.
            return false;
        });
    }

    /**
     * Builds the portrait verification-code row: a 6-digit numeric field, a 160 by 90 unit send
     * control at the end and a thin divider just before it.
     */
    private View createInput() {
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setShape(GradientDrawable.RECTANGLE);
        gd1.setCornerRadius(funSizeAdapter.realSize(20f));
        gd1.setColor(Color.parseColor("#FFFFFFFF"));
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setId(FunResUtil.generateViewId());
        relativeLayout.setBackground(gd1);
        codeEdit = new EditText(getContext());
        codeEdit.setId(FunResUtil.generateViewId());
        codeEdit.setBackground(null);
        codeEdit.setSingleLine(true);
        codeEdit.setMaxLines(1);
        codeEdit.setPadding(funSizeAdapter.realSize(20f), 0, 0, 0);
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayout.addView(codeEdit, layoutParams);
        codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter caps input at 6 characters, including pasted text.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // send btn
        sendCodeTxt = new TextView(getContext());
        sendCodeTxt.setId(FunResUtil.generateViewId());
        sendCodeTxt.setTextColor(Color.parseColor("#FFFE6918"));
        sendCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        sendCodeTxt.setTypeface(Typeface.DEFAULT_BOLD);
        sendCodeTxt.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams sendCodeParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(160f), funSizeAdapter.realSize(90f));
        sendCodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sendCodeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        sendCodeParams.setMarginEnd(funSizeAdapter.realSize(30f));
        relativeLayout.addView(sendCodeTxt, sendCodeParams);
        // Fits the label into the send control's 160 by 90 unit box, possibly over more than one
        // line.
        FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendCodeParams.width, sendCodeParams.height);
        //line
        View view = new View(getContext());
        view.setId(FunResUtil.generateViewId());
        view.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams codeParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(1f), ViewGroup.LayoutParams.MATCH_PARENT);
        codeParams.addRule(RelativeLayout.START_OF, sendCodeTxt.getId());
        // The 25-unit top and bottom margins shorten the divider inside the row.
        codeParams.setMargins(funSizeAdapter.realSize(20f), funSizeAdapter.realSize(25f), funSizeAdapter.realSize(20f), funSizeAdapter.realSize(25f));
        relativeLayout.addView(view, codeParams);
        // Checks agreement first, then the fast-click guard, then asks the host to send a code for
        // the current calling code and phone text.
        sendCodeTxt.setOnClickListener((v -> {
            if (!isChecked) {
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                return;
            }
            if(FPClickUtils.isFastClick()) {
                FunLog.d("[PhoneLoginView|getCode] fast click");
                return;
            }
            if (null != onPhoneLoginListener) {
                String code = cscText.getText().toString();
                code = code.replace("+", "");
                onPhoneLoginListener.onNext(code, etPhone.getText().toString());
            }
        }));
        return relativeLayout;
    }

    /**
     * Removes the send control's listener so taps do nothing while the host counts down; the label
     * is changed separately via refreshCountDownText.
     */
    public void startCountDown() {
        if (null != sendCodeTxt) {
            sendCodeTxt.setOnClickListener(null);
        }
    }

    /**
     * Restores the get-code label at the send control's 160 by 90 unit size and attaches a
     * listener that calls onNext with the current code and phone.
     */
    public void stopCountDown() {
        if (null != sendCodeTxt) {
            FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
            sendCodeTxt.setOnClickListener(v -> {
                if (null != onPhoneLoginListener) {
                    String code = cscText.getText().toString();
                    code = code.replace("+", "");
                    onPhoneLoginListener.onNext(code, etPhone.getText().toString());
                }
            });
        }
    }

    /**
     * Sets the count-down text and refits it into the send control's layout size; does nothing in
     * landscape.
     */
    public void refreshCountDownText(String txt) {
        if (null != sendCodeTxt) {
            sendCodeTxt.setText(txt);
            FunTvUtil.autoFitMoreLine(sendCodeTxt, txt, sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
        }
    }

    /**
     * Lets the host reset the main button after its action finishes, the same call the click
     * handler makes on its early exits.
     */
    public void stopButtonAnimation() {
        if (null != nextView) {
            nextView.stop();
        }
    }

    /**
     * Replaces any previous listener; all handlers read this field at tap time, so the change
     * applies immediately.
     */
    public void setOnPhoneLoginListener(OnPhoneLoginListener onPhoneLoginListener) {
        this.onPhoneLoginListener = onPhoneLoginListener;
    }
}
