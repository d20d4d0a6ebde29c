/*
 * Builds a password login screen entirely in code, with a toolbar, account and password fields in
 * shadow cards, a show/hide password toggle, a forgot-password link, a login button, an "or"
 * divider above a row of other login methods, and an agreement area. The constructor picks a size
 * adapter and calls init, which builds every child and wires every handler. Edits to either field
 * and taps on any agreement checkbox all run refreshNextOnClick, which restyles the button from
 * the current agreement flag and field contents. The agreement result is also written into the
 * SDK-wide FpInfo.isCheckPrivacyAgree. User actions reach the host only through
 * OnPwdLoginListener, so setOnPwdLoginListener must be called before clicks do more than show
 * toasts or dialogs.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPDialog;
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
 * Root RelativeLayout whose children are placed by rules that refer to generated view ids, so each
 * view that another view positions against is given an id before the rule is added.
 */
public class PwdLoginView extends RelativeLayout {
    /**
     * Null until setOnPwdLoginListener is called; every handler checks it before calling out.
     */
    private OnPwdLoginListener onPwdLoginListener;
    private EditText etUser, etPass;
    private ButtonView nextView;
    /**
     * Single gate used by the login button and the case 11 entry; in Korea mode it is recomputed
     * from the three flags below, otherwise it is toggled directly by the one checkbox.
     */
    private boolean isChecked = false;
    /**
     * Password visibility state; it starts false to match the closed-eye image from createEye and
     * the hidden input type from createPassword.
     */
    private boolean isEye = false;
    //韩国隐私协议
    private boolean isKrCheckedPrivacy = false;
    /**
     * Each Korean checkbox keeps its own flag, all starting false, and isChecked becomes true only
     * when all three are true.
     */
    private boolean isKrCheckedUser = false;
    private boolean isKrCheckedAge = false;
    /**
     * Package-private and assigned in the constructor before init runs, because nearly every size
     * in init goes through realSize on it.
     */
    FunSizeAdapter funSizeAdapter;


    /**
     * Width and height passed to obtain are swapped by orientation, 1332 by 750 in landscape and
     * 750 by 1332 in portrait, and the adapter must exist before init is called.
     */
    public PwdLoginView(Context context, List<Integer> supportType) {
        super(context);
        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        init(context, supportType);
    }

    public void init(Context context, List<Integer> supportType) {
        // Resets the shared agreement flag on every build, so the local isChecked read on the next
        // line is always false and a new screen always starts unaccepted.
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = false;
        isChecked = FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree;
        //设置具体界面 View 大小
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Full-size grey background view added first; RelativeLayout draws children in the order
        // they were added, so it stays under everything added after it.
        View titleLayout = new View(context);
        titleLayout.setId(FunResUtil.generateViewId());
        titleLayout.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addView(titleLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Only in portrait the background gets rounded corners. The radii array holds x,y pairs
        // for top-left, top-right, bottom-right and bottom-left, so the four r values round the
        // top two corners and the zeros leave the bottom square.
        if (!DensityUtils.isLandscape(context)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            float r = funSizeAdapter.realSize(10);
            gradientDrawable.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
            gradientDrawable.setColor(Color.parseColor("#FFF2F2F2"));
            titleLayout.setBackground(gradientDrawable);
        }

        ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__login_pwd"),
                funSizeAdapter, false, DensityUtils.isLandscape(getContext()));
        toolbarView.setId(FunResUtil.generateViewId());
        // Closing the toolbar is forwarded to onToolbarClosed, which the listener interface
        // inherits from OnToolbarListener.
        toolbarView.setOnClosedListener(v -> {
            if (onPwdLoginListener != null) {
                onPwdLoginListener.onToolbarClosed();
            }
        });
        addView(toolbarView);

        // The card is realSize(110) tall while the field placed inside it is realSize(100).
        ShadowViewCard userCard = new ShadowViewCard(context, funSizeAdapter.realSize(10),
                funSizeAdapter.realSize(0),
                funSizeAdapter.realSize(6), Color.parseColor("#05000000"));
        userCard.setId(FunResUtil.generateViewId());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
        // The account card sits below the toolbar, inset by 60 on both sides with a 40 gap above.
        layoutParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        layoutParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(40), funSizeAdapter.realSize(60), 0);
        addView(userCard, layoutParams);

        //create account
        etUser = createInput(context);
        etUser.setId(FunResUtil.generateViewId());
        LayoutParams library_code = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        userCard.addView(etUser, library_code);


        ShadowViewCard passCard = new ShadowViewCard(context, funSizeAdapter.realSize(10),
                funSizeAdapter.realSize(0),
                funSizeAdapter.realSize(6), Color.parseColor("#05000000"));
        passCard.setId(FunResUtil.generateViewId());
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
        // The password card sits below the account card with a 20 gap, using the same side insets
        // so the two line up.
        layoutParams2.addRule(RelativeLayout.BELOW, userCard.getId());
        layoutParams2.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(20), funSizeAdapter.realSize(60), 0);
        addView(passCard, layoutParams2);

        //create password
        etPass = createPassword(context);
        etPass.setId(FunResUtil.generateViewId());
        LayoutParams layoutParams4 = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        passCard.addView(etPass, layoutParams4);

        //create eye
        ImageView eyeView = createEye();
        LayoutParams layoutEyeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Together these two rules center the eye vertically and pin it to the end edge of the
        // password card.
        layoutEyeParams.addRule(CENTER_IN_PARENT);
        layoutEyeParams.addRule(ALIGN_PARENT_END);
        passCard.addView(eyeView, layoutEyeParams);
        // Each tap flips isEye, then swaps both the icon and the input type; the visible-password
        // variation shows plain text and the password variation masks it.
        eyeView.setOnClickListener(v -> {
            isEye = !isEye;
            if (isEye) {
                ImgLoader.load("android_asset://fp_res/fp__login_eye_true.png").into(eyeView);
                etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(eyeView);
                etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // After the input type switch the cursor is moved to the end of the text, so the user
            // keeps typing after the last character.
            etPass.setSelection(etPass.getText().toString().length());
        });

        //forget pwd
        LinearLayout forgetLayout = new LinearLayout(getContext());
        forgetLayout.setId(FunResUtil.generateViewId());
        forgetLayout.setOrientation(LinearLayout.HORIZONTAL);
        forgetLayout.setGravity(Gravity.END);
        LayoutParams linearLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addRule(RelativeLayout.BELOW, passCard.getId());
        linearLayout.addRule(ALIGN_PARENT_END);
        linearLayout.topMargin = funSizeAdapter.realSize(15);
        addView(forgetLayout, linearLayout);
        ImageView imgPhone = new ImageView(getContext());
        LinearLayout.LayoutParams imgPhoneParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(27), funSizeAdapter.realSize(27));
        ImgLoader.load("android_asset://fp_res/fp__forget_pwd.png").into(imgPhone);
        imgPhoneParams.setMarginEnd(funSizeAdapter.realSize(12));
        forgetLayout.addView(imgPhone, imgPhoneParams);
        TextView forgetText = new TextView(getContext());
        forgetText.setId(FunResUtil.generateViewId());
        LinearLayout.LayoutParams forgetParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        forgetParams.setMarginEnd(funSizeAdapter.realSize(65));
        forgetText.setGravity(Gravity.CENTER_VERTICAL);
        forgetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(22));
        forgetText.setTextColor(Color.parseColor("#FFFE6918"));
        forgetText.setText(FunResUtil.getString("fp_account_ui__forget"));

        // setFlags replaces the whole flag set with only the underline flag, which is why
        // antialiasing is switched back on in a separate call right after.
        forgetText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        forgetText.getPaint().setAntiAlias(true);//抗锯齿
        forgetLayout.addView(forgetText, forgetParams);

        // This link only shows a dialog with a tips string; it does not call the listener.
        forgetText.setOnClickListener(v -> {
            FPDialog.showView(FunResUtil.getString("fp_account_ui__forget_tips"));
        });
        // Login Button
        RelativeLayout bottomLayout = new RelativeLayout(context);
        LayoutParams layoutParamsBottom = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsBottom.addRule(ALIGN_PARENT_BOTTOM);

        if (DensityUtils.isLandscape(context)) {
            layoutParamsBottom.bottomMargin = funSizeAdapter.realSize(60);
        } else {
            layoutParamsBottom.bottomMargin = funSizeAdapter.realSize(80);
        }
        addView(bottomLayout, layoutParamsBottom);


        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__login"),
                funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        // Starts in the same muted text color that refreshNextOnClick uses for the not-ready
        // state.
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        LayoutParams layoutParamsNext = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        layoutParamsNext.setMargins(funSizeAdapter.realSize(60), 0, funSizeAdapter.realSize(60), 0);
        bottomLayout.addView(nextView, layoutParamsNext);

        // Checks run in order: agreement first with a toast, then the fast-click guard, then the
        // listener. Both early exits call nextView.stop(), the same call stopButtonAnimation
        // makes. Empty fields are not blocked here, so onNext can receive empty strings; only the
        // button color reflects emptiness.
        nextView.setOnButtonClickListener(v -> {
            if (!this.isChecked) {
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                nextView.stop();
                return;
            }

            if (FPClickUtils.isFastClick()) {
                nextView.stop();
                FunLog.d("[EmailLoginView|getCode] fast click");
                return;
            }

            // The listener gets the raw field text with no trimming or validation.
            if (onPwdLoginListener != null && etUser != null && etPass != null) {
                onPwdLoginListener.onNext(etUser.getText().toString(), etPass.getText().toString());
            }
        });

        // Only afterTextChanged does work, so every edit re-runs the readiness check once the text
        // has changed.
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

        // Same readiness refresh as the account field, so a change to either field can switch the
        // button state.
        etPass.addTextChangedListener(new TextWatcher() {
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

        // or line
        LinearLayout orLine = new LinearLayout(context);
        orLine.setId(FunResUtil.generateViewId());
        orLine.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams layoutParamsOrLine = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParamsOrLine.addRule(BELOW, nextView.getId());
        layoutParamsOrLine.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(12), funSizeAdapter.realSize(60), 0);
        bottomLayout.addView(orLine, layoutParamsOrLine);

        View orLineLeft = new View(context);
        orLineLeft.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams orLineLeftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        // Both lines carry weight 1, so they split the width left over by the label equally on
        // either side.
        orLineLeftParams.weight = 1;
        orLineLeftParams.setMarginEnd(funSizeAdapter.realSize(34));
        orLine.addView(orLineLeft, orLineLeftParams);

        TextView orTips = new TextView(context);
        orTips.setText(FunResUtil.getString("fp_account_ui__or"));
        orTips.setTextColor(Color.parseColor("#FFC3C3C5"));
        orLine.addView(orTips);

        View orLineRight = new View(context);
        orLineRight.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams orLineRightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        orLineRightParams.weight = 1;
        orLineRightParams.setMarginStart(funSizeAdapter.realSize(34));
        orLine.addView(orLineRight, orLineRightParams);

        // createView returns the container that is placed below the divider; the icons are added
        // into it later through addThird in the loop below.
        ThirdView thirdView = new ThirdView(context);
        LinearLayout linearLayoutThird = thirdView.createView(context);
        linearLayoutThird.setId(FunResUtil.generateViewId());
        LayoutParams rlThird = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlThird.addRule(BELOW, orLine.getId());
        rlThird.topMargin = funSizeAdapter.realSize(10);
        rlThird.setMarginStart(funSizeAdapter.realSize(60));
        rlThird.setMarginEnd(funSizeAdapter.realSize(60));
        bottomLayout.addView(linearLayoutThird, rlThird);

        // A null list is treated as empty, so the isEmpty check and the loop below can run without
        // a null check.
        if (supportType == null) {
            supportType = new ArrayList<>();
        }
        // With no methods the divider becomes INVISIBLE rather than GONE, so it still takes its
        // space and the views placed below it keep their positions.
        orLine.setVisibility(supportType.isEmpty() ? INVISIBLE : VISIBLE);
        // Each code in the list adds one icon in list order; unknown codes fall through the switch
        // and add nothing, and a repeated code adds a second icon. Elements must be non-null
        // because the switch unboxes each one.
        for (Integer item : supportType) {

            FunLog.d("PwdLoginView.init.bindSupportTypeList.type: {0}", item);
            switch (item) {
                // facebook
                case 10:

                    // Each icon's click passes the same code it was matched on to toLogin.
                    thirdView.addThird("android_asset://fp_res/fp__login_type_facebook.png",
                            Gravity.CENTER, v -> {
                                if (onPwdLoginListener != null) {
                                    onPwdLoginListener.toLogin(10);
                                }
                            });

                    break;
                // wechat
                case 11:

                    // Unlike the other methods, this one also requires the agreement before
                    // calling toLogin and shows the agreement toast otherwise; the toast sits
                    // inside the listener check, so nothing appears when no listener is set.
                    thirdView.addThird("android_asset://fp_res/fp__login_type_wx.png",
                            Gravity.CENTER, v -> {
                                if (onPwdLoginListener != null) {
                                    if (!PwdLoginView.this.isChecked) {
                                        FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                                        return;
                                    }
                                    onPwdLoginListener.toLogin(11);
                                }
                            });
                    break;
                // google
                case 13:

                    thirdView.addThird("android_asset://fp_res/fp__login_type_google.png",
                            Gravity.CENTER, v -> {
                                if (onPwdLoginListener != null) {
                                    onPwdLoginListener.toLogin(13);
                                }
                            });
                    break;
                // email
                case 102:

                    thirdView.addThird("android_asset://fp_res/fp__login_type_email.png",
                            Gravity.CENTER, v -> {
                                if (onPwdLoginListener != null) {
                                    onPwdLoginListener.toLogin(102);
                                }
                            });
                    break;
                // phone
                case 101:

                    thirdView.addThird("android_asset://fp_res/fp__login_type_phone.png",
                            Gravity.CENTER, v -> {
                                if (onPwdLoginListener != null) {
                                    onPwdLoginListener.toLogin(101);
                                }
                            });

                    break;
                // twitter
                case 16:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_tw.png",
                            Gravity.CENTER, v -> {
                                if (onPwdLoginListener != null) {
                                    onPwdLoginListener.toLogin(16);
                                }
                            });
                    break;
            }
        }

        // Korea mode uses three separate checkboxes that must all be ticked; every other region
        // uses one checkbox that sets isChecked directly.
        if (ConfigManager.getInstance().isKorea()) {
            LinearLayout krPrivacy = drawKoreaPrivacy();
            // The Korean block is centered under the method row with a 10 gap, smaller than the 30
            // used for the single checkbox below.
            LayoutParams rlKrPrivacy = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlKrPrivacy.addRule(BELOW, linearLayoutThird.getId());
            rlKrPrivacy.addRule(CENTER_HORIZONTAL);
            rlKrPrivacy.topMargin = funSizeAdapter.realSize(10);
            bottomLayout.addView(krPrivacy, rlKrPrivacy);
        } else {
            RelativeLayout checkLayout = new RelativeLayout(context);
            LayoutParams layoutCheck = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutCheck.addRule(BELOW, linearLayoutThird.getId());
            layoutCheck.addRule(CENTER_HORIZONTAL);
            layoutCheck.topMargin = funSizeAdapter.realSize(30);
            bottomLayout.addView(checkLayout, layoutCheck);

            ImageView imgChecked = new ImageView(context);
            imgChecked.setId(FunResUtil.generateViewId());
            imgChecked.setScaleType(ImageView.ScaleType.FIT_XY);
            // isChecked was read as false in init just before this, so on a fresh build this picks
            // the unchecked image.
            if (isChecked) {
                ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgChecked);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgChecked);
            }
            checkLayout.addView(imgChecked, new RelativeLayout.LayoutParams(funSizeAdapter.realSize(34),
                    funSizeAdapter.realSize(34)));
            // Each tap toggles the single agreement flag through refreshCheckedView, which also
            // updates the image and the button.
            imgChecked.setOnClickListener(v -> {
                refreshCheckedView(imgChecked);
            });


            TextView agreement = new TextView(context);
            agreement.setTextColor(Color.parseColor("#FF999999"));
            // false keeps the anchor words from resource strings, so the links follow the
            // localized agreement note.
            setPrivacyText(agreement, FunResUtil.getString("fp_account_ui__user_agreement_note"), false);
            agreement.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
            agreement.setIncludeFontPadding(false);
            agreement.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.setMarginStart(funSizeAdapter.realSize(18));
            textParams.topMargin = funSizeAdapter.realSize(2);
            // END_OF places the agreement text right after the checkbox; its id was set above for
            // this rule.
            textParams.addRule(END_OF, imgChecked.getId());
            checkLayout.addView(agreement, textParams);
        }


    }


    /**
     * Builds a vertical block of two rows: the first holds the privacy checkbox and text followed
     * by the user checkbox and text, the second holds the age checkbox and text. Each checkbox
     * shows its own flag's current state and toggles only that flag on tap.
     */
    private LinearLayout drawKoreaPrivacy() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout imgPrivacy = new LinearLayout(getContext());
        imgPrivacy.setOrientation(LinearLayout.HORIZONTAL);
        imgPrivacy.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(imgPrivacy);


        ImageView checkPrivacy = new ImageView(getContext());
        checkPrivacy.setId(FunResUtil.generateViewId());
        checkPrivacy.setScaleType(ImageView.ScaleType.FIT_XY);
        imgPrivacy.addView(checkPrivacy, new LinearLayout.LayoutParams(funSizeAdapter.realSize(34),
                funSizeAdapter.realSize(34)));

        // Chooses the starting image from the current flag, which is false on a first build.
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkPrivacy);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkPrivacy);
        }
        checkPrivacy.setOnClickListener(v -> {
            refreshPrivacyCheckedView(checkPrivacy);
        });

        TextView privacyText = new TextView(getContext());
        privacyText.setTextColor(Color.parseColor("#FF999999"));
        // true makes setPrivacyText match fixed Korean anchor words instead of the resource
        // strings.
        setPrivacyText(privacyText, FunResUtil.getString("fp_account_ui__user_agreement_privacy"), true);
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        privacyText.setIncludeFontPadding(false);
        privacyText.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams privacyParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyParams.setMarginStart(funSizeAdapter.realSize(18));
        privacyParams.topMargin = funSizeAdapter.realSize(2);
        imgPrivacy.addView(privacyText, privacyParams);

        ImageView checkUser = new ImageView(getContext());
        checkUser.setId(FunResUtil.generateViewId());
        checkUser.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        // The start margin separates this checkbox from the privacy text that comes before it in
        // the same row.
        checkParams.setMarginStart(funSizeAdapter.realSize(18));

        imgPrivacy.addView(checkUser, checkParams);
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkUser);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkUser);
        }
        checkUser.setOnClickListener(v -> {
            refreshUserCheckedView(checkUser);
        });


        TextView userText = new TextView(getContext());
        userText.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(userText, FunResUtil.getString("fp_account_ui__user_agreement_user"), true);
        userText.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        userText.setIncludeFontPadding(false);
        userText.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        userParams.setMarginStart(funSizeAdapter.realSize(18));
        userParams.topMargin = funSizeAdapter.realSize(2);
        imgPrivacy.addView(userText, userParams);


        // Second row holding the age checkbox, with 10 of top padding to separate it from the
        // first row.
        LinearLayout imgAge = new LinearLayout(getContext());
        imgAge.setOrientation(LinearLayout.HORIZONTAL);
        imgAge.setPadding(0, funSizeAdapter.realSize(10), 0, 0);
        imgAge.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(imgAge);

        ImageView imgTop = new ImageView(getContext());
        imgTop.setId(FunResUtil.generateViewId());
        imgTop.setScaleType(ImageView.ScaleType.FIT_XY);
        imgAge.addView(imgTop, new LinearLayout.LayoutParams(funSizeAdapter.realSize(34),
                funSizeAdapter.realSize(34)));

        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgTop);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgTop);
        }
        // This checkbox drives isKrCheckedAge through refreshAgeCheckedView.
        imgTop.setOnClickListener(v -> {
            refreshAgeCheckedView(imgTop);
        });

        TextView topText = new TextView(getContext());
        topText.setTextColor(Color.parseColor("#FF999999"));
        // The same fixed anchors are applied, so any anchor word that appears in this text also
        // becomes a link.
        setPrivacyText(topText, FunResUtil.getString("fp_account_ui__user_agreement_all"), true);
        topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        topText.setIncludeFontPadding(false);
        topText.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams allParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        allParams.setMarginStart(funSizeAdapter.realSize(18));
        allParams.topMargin = funSizeAdapter.realSize(2);
        imgAge.addView(topText, allParams);
        return linearLayout;
    }

    /**
     * Links up to two anchor words inside text: the privacy anchor opens the privacy agreement and
     * the user anchor opens the user agreement. Only the first occurrence of each is linked. For
     * example, if "Privacy" starts at index 9 of the text, the span covers 9 to 16; an anchor that
     * is not found gives indexOf -1 and adds no span.
     */
    private void setPrivacyText(TextView textView, String text, boolean anchorsText) {
        String privacy = FunResUtil.getString("fp_account_ui__privacy_note");
        String user = FunResUtil.getString("fp_account_ui__privacy_user_note");
        // With anchorsText true both anchors are replaced by fixed Korean strings, which is how
        // the Korean rows get their links.
        if (anchorsText) {
            privacy = "개인정보 처리방침";
            user = "사용자 이용약관";
        }

        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Each link is drawn in its own color without an underline, overriding the default
                // link styling.
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        // Any exception from the lookup or setSpan is logged, and the text is still set without
        // that one link.
        try {
            int privacyStartIndex = text.indexOf(privacy);
            if (privacyStartIndex > -1) {
                spannableString.setSpan(clickableSpanPrivacy, privacyStartIndex, privacyStartIndex + privacy.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } catch (Throwable t) {
            Log.w("F+Sdk", "PwdLoginView.setPrivacyText error", t);
        }

        // Despite its name this span opens the user agreement, and it is applied to the user
        // anchor.
        ClickableSpan clickableSpanAge = new ClickableSpan() {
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
            int privacyStartIndex = text.indexOf(user);
            // INCLUSIVE_EXCLUSIVE means text inserted right at the start of the range joins the
            // link and text inserted at the end does not.
            if (privacyStartIndex > -1) {
                spannableString.setSpan(clickableSpanAge, privacyStartIndex, privacyStartIndex + user.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            }
        } catch (Throwable t) {
            Log.w("F+Sdk", "PwdLoginView.setPrivacyText error", t);
        }

        // Without LinkMovementMethod, taps on the text would not reach the spans' onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);

    }

    /**
     * Flips the privacy flag and its image, then sets isChecked to the AND of all three flags. For
     * example, with privacy and user ticked and age unticked the result is false; ticking age then
     * makes it true. The button is refreshed and the result is written to the shared FpInfo flag.
     */
    private void refreshPrivacyCheckedView(ImageView imageView) {
        isKrCheckedPrivacy = !isKrCheckedPrivacy;
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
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
     * Same sequence as refreshPrivacyCheckedView, but it flips the user flag.
     */
    private void refreshUserCheckedView(ImageView imageView) {
        isKrCheckedUser = !isKrCheckedUser;
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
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
     * Same sequence again for the age flag, so any of the three checkboxes can complete or break
     * the combined agreement.
     */
    private void refreshAgeCheckedView(ImageView imageView) {
        isKrCheckedAge = !isKrCheckedAge;
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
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
     * Single-checkbox variant: isChecked is flipped directly, with no other flags involved, then
     * the image, the button and the shared flag are updated.
     */
    private void refreshCheckedView(ImageView imageView) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }

    /**
     * Account field with a rounded white background, a single line, equal 30 padding on both sides
     * and plain text input.
     */
    private EditText createInput(Context context) {
        GradientDrawable bgEditNormal = new GradientDrawable();
        bgEditNormal.setShape(GradientDrawable.RECTANGLE);
        bgEditNormal.setCornerRadius(funSizeAdapter.realSize(20));
        int backgroundNormal = Color.parseColor("#FFFFFFFF");
        bgEditNormal.setColor(backgroundNormal);

        EditText username = new EditText(context);
        username.setId(FunResUtil.generateViewId());
        username.setSingleLine();
        username.setBackground(bgEditNormal);
        username.setHintTextColor(Color.parseColor("#FF999999"));
        username.setPadding(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(30), 0);
        username.setTextColor(Color.parseColor("#FF001111"));
        username.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        username.setHint(FunResUtil.getString("fp_account_ui__input_account_hint"));
        username.setInputType(InputType.TYPE_CLASS_TEXT);
        // NO_FULLSCREEN keeps the keyboard from switching to a fullscreen edit mode, so the screen
        // stays visible while typing, and ACTION_DONE shows a done key.
        username.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        username.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        return username;
    }


    /**
     * Same styling as createInput, but with a larger end padding and a masked password input type,
     * so the field starts hidden to match isEye being false.
     */
    private EditText createPassword(Context context) {
        GradientDrawable bgEditNormal = new GradientDrawable();
        bgEditNormal.setShape(GradientDrawable.RECTANGLE);
        bgEditNormal.setCornerRadius(funSizeAdapter.realSize(20));
        int backgroundNormal = Color.parseColor("#FFFFFFFF");
        bgEditNormal.setColor(backgroundNormal);

        EditText password = new EditText(context);
        password.setId(FunResUtil.generateViewId());
        password.setSingleLine();
        password.setBackground(bgEditNormal);
        password.setHintTextColor(Color.parseColor("#FF999999"));
        password.setPaddingRelative(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(80), 0);
        password.setTextColor(Color.parseColor("#FF001111"));
        password.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        password.setHint(FunResUtil.getString("fp_account_ui__input_pwd_hint"));
        password.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return password;
    }

    /**
     * The padding of 16 on all sides enlarges the touch area around the icon; the closed-eye image
     * matches the initial hidden state.
     */
    private ImageView createEye() {
        ImageView eye = new ImageView(getContext());
        eye.setScaleType(ImageView.ScaleType.FIT_XY);
        int padding = funSizeAdapter.realSize(16);
        eye.setPadding(padding, padding, padding, padding);
        ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(eye);
        return eye;
    }


    /**
     * Builds a plain TextView button with centered text and a background loaded from an asset.
     */
    private TextView createNextButton(Context ctx) {
        TextView nextButton = new TextView(ctx);
        nextButton.setId(FunResUtil.generateViewId());
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nextButton.setTextColor(Color.parseColor("#FFFFAD80"));

        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(nextButton);
        nextButton.setText(FunResUtil.getString("fp_account_ui__login"));
        return nextButton;
    }

    /**
     * Ready means agreement accepted and both fields non-empty; only then does the text turn white
     * and a press shrink the button to 0.95 over 150 ms. Otherwise the muted color returns and
     * scale 1 with duration 0 gives no visible press. Clicks stay enabled either way, because the
     * click handler runs its own checks.
     */
    private void refreshNextOnClick() {
        // Returns when the button has not been created yet.
        if (nextView == null) return;

        String user = etUser.getText().toString();
        String pass = etPass.getText().toString();
        if (isChecked && !user.isEmpty() && !pass.isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1f, 0);
        }
    }

    /**
     * Each call replaces the view's previous touch listener, so the last readiness state decides
     * the press effect. Down scales to the given factor, and up or cancel returns to 1.
     */
    private void addClickScale(View view, float scale, long duration) {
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
            // Returning false leaves the event unconsumed, so the button's own click handling
            // still runs after the scale animation starts.
            return false;
        });
    }


    /**
     * Lets the host end the button's running state once a login attempt finishes; this does
     * nothing if the button does not exist.
     */
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    /**
     * Passing null switches every listener-backed action back to doing nothing.
     */
    public void setOnPwdLoginListener(OnPwdLoginListener onPwdLoginListener) {
        this.onPwdLoginListener = onPwdLoginListener;
    }

    /**
     * onNext receives the raw account and password text, toLogin receives the matched method code
     * from supportType, and the toolbar close callback comes from the parent interface.
     */
    public interface OnPwdLoginListener extends OnToolbarListener {
        void onNext(String username, String password);

        void toLogin(int platform);
    }


}
