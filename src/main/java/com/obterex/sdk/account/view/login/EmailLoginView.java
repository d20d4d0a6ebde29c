/*
 * Builds an email login screen entirely in code and passes each user action to an
 * OnEmailLoginListener. The constructor picks a size adapter by orientation, then init lays out
 * the toolbar, email field, optional code field, main button, a row of alternative login icons and
 * an agreement section. In portrait the screen has both an email field and a code field, and the
 * main button calls login. In landscape only the email field is built, and the main button calls
 * onNext to request a code. Agreement lives in isChecked, plus three extra flags in the Korea
 * layout; it is copied into the SDK's shared info object and gates the main button, the code
 * request and icon type 11. The host drives the code countdown through startCountDown,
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
import android.text.SpannableString;
import android.text.Spanned;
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
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.account.FPAccountSDK;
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
 * A RelativeLayout, so children are placed with BELOW, ALIGN_PARENT_BOTTOM and similar rules.
 * Those rules refer to ids from FunResUtil.generateViewId, and each id is set before any rule uses
 * it.
 */
public class EmailLoginView extends RelativeLayout {

    /**
     * May be null until setOnEmailLoginListener is called, so every callback site checks it before
     * forwarding.
     */
    private OnEmailLoginListener onEmailLoginListener;
    /**
     * Read by emailValid and passed as the email argument to onNext and login.
     */
    private EditText etEmail;
    private ImageView ivValid;
    /**
     * Assigned only by the no-argument createInput, which init calls only in portrait. In
     * landscape it stays null, and only the portrait branch of the main button reads it.
     */
    private EditText codeEdit;
    /**
     * Created together with codeEdit, so it is null in landscape; the countdown methods check for
     * that.
     */
    private TextView sendCodeTxt;
    /**
     * Agreement state. It always starts false because init resets the shared flag before copying
     * it here. It gates the main button, the code request and the type 11 icon.
     */
    private boolean isChecked = false;
    /**
     * In the Korea layout each checkbox toggles one of these three flags, and isChecked becomes
     * true only when all three are true.
     */
    private boolean isKrCheckedPrivacy = false;
    private boolean isKrCheckedUser = false;
    private boolean isKrCheckedAge = false;
    FunSizeAdapter funSizeAdapter;
    /**
     * Main button. refreshNextOnClick changes its text color and press effect; its click listener
     * stays the same.
     */
    private ButtonView nextView;

    /**
     * supportTypeList holds the type codes for the alternative login icons; init treats null as an
     * empty list.
     */
    public EmailLoginView(Context context, List<Integer> supportTypeList) {
        super(context);
        //create adapter
        if (DensityUtils.isLandscape(context)) {
            // Landscape swaps the two arguments. Every size in init and the helpers goes through
            // realSize or realSizeF of this adapter, so it must be set before init runs.
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        init(context, supportTypeList);
    }

    /**
     * Builds every child in order. A view placed BELOW another needs that view's id first, which
     * is why each setId comes before the layout rules that use it.
     */
    public void init(Context context, List<Integer> supportTypeList) {

        // Resets the shared agreement flag so each new screen starts unagreed, then copies it into
        // isChecked. The non-Korea checkbox image further down depends on this value.
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = false;
        isChecked = FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //container
        View container = new View(context);
        container.setId(FunResUtil.generateViewId());
        container.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!DensityUtils.isLandscape(context)) {
            // GradientDrawable takes eight radii as x/y pairs for top-left, top-right,
            // bottom-right and bottom-left. Here the first four values round the two top corners
            // and the zeros keep the bottom corners square, in portrait only.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            float corner = funSizeAdapter.realSize(10);
            shape.setCornerRadii(new float[]{corner, corner, corner, corner, 0, 0, 0, 0});
            shape.setColor(Color.parseColor("#FFF2F2F2"));
            container.setBackground(shape);
        }

        ToolbarView topView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__login_email"), funSizeAdapter, false,
                DensityUtils.isLandscape(getContext()));
        topView.setId(FunResUtil.generateViewId());
        // The close click is forwarded as onToolbarClosed, which the listener interface inherits
        // from OnToolbarListener.
        topView.setOnClosedListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmailLoginListener != null) {
                    onEmailLoginListener.onToolbarClosed();
                }
            }
        });
        addView(topView);

        LayoutParams tips = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tips.addRule(CENTER_HORIZONTAL);
        tips.addRule(BELOW, topView.getId());

        TextView enterEmailHint = new TextView(getContext());
        enterEmailHint.setId(FunResUtil.generateViewId());
        enterEmailHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        enterEmailHint.setTextColor(Color.parseColor("#FF999999"));
        addView(enterEmailHint, tips);

        // This card holds the email field and the valid mark. It sits below the toolbar with side
        // margins of 60 and a top margin of 80 design units.
        ShadowViewCard shadowView = new ShadowViewCard(context, funSizeAdapter.realSize(10), funSizeAdapter.realSize(0),
                funSizeAdapter.realSize(6), Color.parseColor("#05000000"));
        shadowView.setId(FunResUtil.generateViewId());
        LayoutParams shadowViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
        shadowViewParams.addRule(BELOW, topView.getId());
        shadowViewParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(80), funSizeAdapter.realSize(60), 0);
        etEmail = createInput(context);
        etEmail.setId(FunResUtil.generateViewId());
        // The field is 100 high inside a card that is 110 high.
        LayoutParams paramsInput = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        addView(shadowView, shadowViewParams);
        shadowView.addView(etEmail, paramsInput);

        //valid mark
        ivValid = new ImageView(context);
        // The mark is 44 by 44 at the card's end. The field's end padding of 80 keeps typed text
        // from running under it.
        LayoutParams paramsIvValid = new LayoutParams(funSizeAdapter.realSize(44), funSizeAdapter.realSize(44));
        paramsIvValid.addRule(ALIGN_PARENT_END);
        paramsIvValid.addRule(CENTER_VERTICAL);
        paramsIvValid.setMarginEnd(funSizeAdapter.realSize(funSizeAdapter.realSize(28)));
        shadowView.addView(ivValid, paramsIvValid);
        ImgLoader.load("android_asset://fp_res/fp__valid.png").into(ivValid);
        // Stays hidden until the text watcher finds that emailValid passes.
        ivValid.setVisibility(GONE);
        // Portrait only. createInput fills codeEdit and sendCodeTxt as a side effect and returns
        // the row, which is placed below the email card.
        if (!DensityUtils.isLandscape(context)) {
            View verify = createInput();
            verify.setId(FunResUtil.generateViewId());
            LayoutParams paramsVerify = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(98));
            paramsVerify.addRule(CENTER_HORIZONTAL);
            paramsVerify.addRule(BELOW, shadowView.getId());
            paramsVerify.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(14), funSizeAdapter.realSize(60), 0);
            addView(verify, paramsVerify);
        }

        // Pinned to the bottom with a margin of 80. It stacks the main button, the divider, the
        // icon row and the agreement section.
        RelativeLayout bottomLayout = new RelativeLayout(context);
        LayoutParams bottomLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomLayoutParams.bottomMargin = funSizeAdapter.realSize(80);
        addView(bottomLayout, bottomLayoutParams);

        String sendCodeAndLoginMsg;
        // The label matches what the button does: in landscape it requests a code, in portrait it
        // logs in.
        if (DensityUtils.isLandscape(context)) {
            sendCodeAndLoginMsg = FunResUtil.getString("fp_account_ui__get_code");
        } else {
            sendCodeAndLoginMsg = FunResUtil.getString("fp_account_ui__login");
        }
        nextView = new ButtonView(context, sendCodeAndLoginMsg, funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams sendCodeParams =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        sendCodeParams.setMargins(funSizeAdapter.realSize(60), 0, funSizeAdapter.realSize(60), 0);
        bottomLayout.addView(nextView, sendCodeParams);

        // Rejected taps call nextView.stop() before returning, the same call stopButtonAnimation
        // makes, so the button is always stopped when no request is sent.
        nextView.setOnButtonClickListener(new ButtonView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {

                // Agreement is checked first and fast clicks second. A tap without agreement shows
                // the toast even when it is also a fast click.
                if (!isChecked) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                    nextView.stop();
                    return;
                }
                if (FPClickUtils.isFastClick()) {
                    nextView.stop();
                    FunLog.d("[EmailLoginView|getCode] fast click");
                    return;
                }

                // The email format is not checked here; only refreshNextOnClick reflects it,
                // through the button's look. Landscape asks for a code with onNext. Portrait
                // passes email and code to login, reading codeEdit, which exists only in portrait.
                if (DensityUtils.isLandscape(context)) {
                    if (onEmailLoginListener != null) {
                        onEmailLoginListener.onNext(etEmail.getText().toString());
                    }
                } else {
                    if (onEmailLoginListener != null) {
                        onEmailLoginListener.login(etEmail.getText().toString(), codeEdit.getText().toString());
                    }
                }
            }
        });

        // Only afterTextChanged does work. After each edit it shows or hides the valid mark and
        // refreshes the button's look.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                ivValid.setVisibility(emailValid() ? VISIBLE : GONE);
                refreshNextOnClick();
            }
        });

        // Divider row: a label between two lines that each have weight 1, so the leftover width is
        // split equally between them.
        LinearLayout orLayout = new LinearLayout(context);
        orLayout.setId(FunResUtil.generateViewId());
        orLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams splitParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        splitParams.addRule(BELOW, nextView.getId());
        splitParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(15), funSizeAdapter.realSize(60), 0);
        bottomLayout.addView(orLayout, splitParams);

        View leftLine = new View(context);
        leftLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams leftLineparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        leftLineparams.weight = 1;
        // The margins of 34 on the inner sides of the two lines keep space around the label.
        leftLineparams.setMarginEnd(funSizeAdapter.realSize(34));
        orLayout.addView(leftLine, leftLineparams);

        TextView orTxt = new TextView(context);
        orTxt.setText(FunResUtil.getString("fp_account_ui__or"));
        orTxt.setTextColor(Color.parseColor("#FFC3C3C5"));
        orLayout.addView(orTxt);

        View rightLine = new View(context);
        rightLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams rightLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        rightLineParams.weight = 1;
        rightLineParams.setMarginStart(funSizeAdapter.realSize(34));
        orLayout.addView(rightLine, rightLineParams);


        // createView returns the row that holds the icons. The loop below fills it through
        // addThird on the same ThirdView.
        ThirdView thirdView = new ThirdView(context);
        LinearLayout thirdLayout = thirdView.createView(context);
        thirdLayout.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams thirdParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thirdParams.addRule(BELOW, orLayout.getId());
        thirdParams.topMargin = funSizeAdapter.realSize(20);
        thirdParams.setMarginStart(funSizeAdapter.realSize(60));
        thirdParams.setMarginEnd(funSizeAdapter.realSize(60));
        bottomLayout.addView(thirdLayout, thirdParams);

        //no support list, use an empty one
        if (supportTypeList == null) {
            supportTypeList = new ArrayList<>();
        }
        // INVISIBLE, unlike GONE, keeps the divider's space. The icon row and agreement section
        // below it therefore stay in place when the list is empty.
        orLayout.setVisibility(supportTypeList.isEmpty() ? INVISIBLE : VISIBLE);
        //add third
        for (Integer type : supportTypeList) {
            FunLog.d("EmailLoginView.init.bindSupportTypeList.type: {0}", type);
            switch (type) {
                case 13: {
                    thirdView.addThird("android_asset://fp_res/fp__login_type_google.png", Gravity.CENTER, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onEmailLoginListener != null) {
                                onEmailLoginListener.toLogin(13);
                            }
                        }
                    });
                }
                break;
                case 10: {
                    thirdView.addThird("android_asset://fp_res/fp__login_type_facebook.png", Gravity.CENTER, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onEmailLoginListener != null) {
                                onEmailLoginListener.toLogin(10);
                            }
                        }
                    });
                }
                break;
                case 11: {
                    thirdView.addThird("android_asset://fp_res/fp__login_type_wx.png", Gravity.CENTER, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onEmailLoginListener != null) {
                                // Only type 11 requires agreement before forwarding; the other
                                // types forward at once.
                                if (!isChecked) {
                                    FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                                    return;
                                }
                                onEmailLoginListener.toLogin(11);
                            }
                        }
                    });
                }
                break;
                case 101: {
                    thirdView.addThird("android_asset://fp_res/fp__login_type_phone.png", Gravity.CENTER, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onEmailLoginListener != null) {
                                onEmailLoginListener.toLogin(101);
                            }
                        }
                    });
                }
                break;
                case 114: {
                    thirdView.addThird("android_asset://fp_res/fp__login_type_pwd.png", Gravity.CENTER, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onEmailLoginListener != null) {
                                onEmailLoginListener.toLogin(114);
                            }
                        }
                    });
                }
                break;
                case 16: {
                    thirdView.addThird("android_asset://fp_res/fp__login_type_tw.png", Gravity.CENTER, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onEmailLoginListener != null) {
                                onEmailLoginListener.toLogin(16);
                            }
                        }
                    });
                }
                    break;
                default:
            }
        }

        //设置隐私政策
        if (ConfigManager.getInstance().isKorea()) {
            // Korea layout: three checkboxes whose combined state sets isChecked. It sits below
            // the icon row with a top margin of 28.
            LinearLayout privacyContainer = drawKoreaPrivacy();
            RelativeLayout.LayoutParams policyParams =
                    new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            policyParams.addRule(BELOW, thirdLayout.getId());
            policyParams.addRule(CENTER_HORIZONTAL);
            policyParams.topMargin = funSizeAdapter.realSize(28);
            bottomLayout.addView(privacyContainer, policyParams);
        } else {
            // Other regions: one checkbox with a text line, below the icon row with a top margin
            // of 40.
            RelativeLayout policyLayout = new RelativeLayout(context);
            LayoutParams policyParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            policyParams.addRule(BELOW, thirdLayout.getId());
            policyParams.addRule(CENTER_HORIZONTAL);
            policyParams.topMargin = funSizeAdapter.realSize(40);
            bottomLayout.addView(policyLayout, policyParams);

            ImageView checkView = new ImageView(context);
            checkView.setId(FunResUtil.generateViewId());
            checkView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams checkLp = new LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
            policyLayout.addView(checkView, checkLp);
            // isChecked was just reset, so on a new view this shows the unchecked image.
            if (isChecked) {
                ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView);
            }
            checkView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap toggles isChecked and refreshes both the image and the main button.
                    refreshCheckedView(checkView);
                }
            });

            TextView tvPolicy = new TextView(context);
            tvPolicy.setTextColor(Color.parseColor("#FF999999"));
            // false keeps the resource names for the two links, so the note string must contain
            // them word for word.
            setPrivacyText(tvPolicy, FunResUtil.getString("fp_account_ui__user_agreement_note"), false);
            tvPolicy.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
            tvPolicy.setIncludeFontPadding(false);
            tvPolicy.setGravity(Gravity.CENTER_VERTICAL);

            LayoutParams tvPolicyLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvPolicyLp.setMarginStart(funSizeAdapter.realSize(18));
            tvPolicyLp.topMargin = funSizeAdapter.realSize(2);
            // END_OF places the text after the checkbox, with a start margin of 18.
            tvPolicyLp.addRule(END_OF, checkView.getId());
            policyLayout.addView(tvPolicy, tvPolicyLp);
        }

    }

    /**
     * Builds a vertical stack of two rows. The first row holds the privacy and user-terms
     * checkboxes with their texts; the second holds the age checkbox with the all-terms text. Each
     * checkbox has its own refresh method, and its first image follows its flag, which is false on
     * a new view.
     */
    private LinearLayout drawKoreaPrivacy() {
        LinearLayout policyLayout1 = new LinearLayout(getContext());
        policyLayout1.setOrientation(LinearLayout.VERTICAL);
        //第一行
        LinearLayout lineLayout1 = new LinearLayout(getContext());
        lineLayout1.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lineLayout1Lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineLayout1.setLayoutParams(lineLayout1Lp);
        policyLayout1.addView(lineLayout1);

        ImageView checkView1 = new ImageView(getContext());
        checkView1.setId(FunResUtil.generateViewId());
        checkView1.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams checkLp1 = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        lineLayout1.addView(checkView1, checkLp1);
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView1);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView1);
        }
        checkView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPrivacyCheckedView(checkView1);
            }
        });

        TextView tvPolicy1 = new TextView(getContext());
        tvPolicy1.setTextColor(Color.parseColor("#FF999999"));
        // true makes setPrivacyText look for the fixed Korean link names, so these resource
        // strings must contain those exact phrases.
        setPrivacyText(tvPolicy1, FunResUtil.getString("fp_account_ui__user_agreement_privacy"), true);
        tvPolicy1.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        tvPolicy1.setIncludeFontPadding(false);
        tvPolicy1.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tvPolicyLp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvPolicyLp1.setMarginStart(funSizeAdapter.realSize(18));
        tvPolicyLp1.topMargin = funSizeAdapter.realSize(2);
        lineLayout1.addView(tvPolicy1, tvPolicyLp1);

        ImageView checkView2 = new ImageView(getContext());
        checkView2.setId(FunResUtil.generateViewId());
        checkView2.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams checkLp2 = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        checkLp2.setMarginStart(funSizeAdapter.realSize(18));
        lineLayout1.addView(checkView2, checkLp2);
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView2);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView2);
        }
        checkView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUserCheckedView(checkView2);
            }
        });

        TextView tvPolicy2 = new TextView(getContext());
        tvPolicy2.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tvPolicy2, FunResUtil.getString("fp_account_ui__user_agreement_user"), true);
        tvPolicy2.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        tvPolicy2.setIncludeFontPadding(false);
        tvPolicy2.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams tvPolicyLp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvPolicyLp2.setMarginStart(funSizeAdapter.realSize(18));
        tvPolicyLp2.topMargin = funSizeAdapter.realSize(2);
        lineLayout1.addView(tvPolicy2, tvPolicyLp2);
        //第二行
        LinearLayout lineLayout2 = new LinearLayout(getContext());
        lineLayout2.setOrientation(LinearLayout.HORIZONTAL);
        // The top padding of 10 separates the second row from the first.
        lineLayout2.setPadding(0, funSizeAdapter.realSize(10), 0, 0);
        ViewGroup.LayoutParams lineLayout2Lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineLayout2.setLayoutParams(lineLayout2Lp);
        policyLayout1.addView(lineLayout2);

        ImageView checkView3 = new ImageView(getContext());
        checkView3.setId(FunResUtil.generateViewId());
        checkView3.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams checkLp3 = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        lineLayout2.addView(checkView3, checkLp3);
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView3);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView3);
        }
        checkView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAgeCheckedView(checkView3);
            }
        });

        TextView tvPolicy3 = new TextView(getContext());
        tvPolicy3.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tvPolicy3, FunResUtil.getString("fp_account_ui__user_agreement_all"), true);
        tvPolicy3.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        tvPolicy3.setIncludeFontPadding(false);
        tvPolicy3.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tvPolicyLp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvPolicyLp3.setMarginStart(funSizeAdapter.realSize(18));
        tvPolicyLp3.topMargin = funSizeAdapter.realSize(2);
        lineLayout2.addView(tvPolicy3, tvPolicyLp3);
        return policyLayout1;
    }

    /**
     * Makes the two agreement names inside str into tappable links. The names come from resources,
     * or from fixed Korean phrases when isKor is true, and must appear word for word in str. If
     * indexOf returns -1 for a name, that part stays plain text. Example: for str "Agree to
     * Privacy Policy" and name "Privacy Policy", the index is 9 and the span covers 9 to 23.
     */
    private void setPrivacyText(TextView textView, String str, boolean isKor) {
        String privacyName = FunResUtil.getString("fp_account_ui__privacy_note");
        String userName = FunResUtil.getString("fp_account_ui__privacy_user_note");
        if (isKor) {
            privacyName = "개인정보 처리방침";
            userName = "사용자 이용약관";
        }

        //设置文本
        SpannableString spannableString = new SpannableString(str);
        //设置点击事件
        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //设置文字的颜色
                ds.setColor(Color.parseColor("#FF668ECE"));
                //去除下划线
                ds.setUnderlineText(false);
            }
        };

        // Errors from the span are logged under the tag "F+Sdk" and do not stop the screen from
        // building. The user-terms span below is handled the same way.
        try {
            int policyIndex = str.indexOf(privacyName);
            if (policyIndex > -1) {
                spannableString.setSpan(policySpan, policyIndex, policyIndex + privacyName.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable throwable) {
            Log.w("F+Sdk", "EmailLoginView.setPrivacyText error", throwable);
        }
        // Same drawing as policySpan, but a tap opens the user agreement.
        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //设置文字的颜色
                ds.setColor(Color.parseColor("#FF668ECE"));
                //去除下划线
                ds.setUnderlineText(false);
            }
        };
        try {
            int userIndex = str.indexOf(userName);
            if (userIndex > -1) {
                spannableString.setSpan(userSpan, userIndex, userIndex + userName.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable throwable) {
            Log.w("F+Sdk", "EmailLoginView.setPrivacyText error", throwable);
        }
        //设置文本
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    /**
     * Styles the email field: white background with radius 20, one line, an email keyboard and a
     * Done action with no fullscreen editor. The start padding of 30 and end padding of 80 leave
     * room for the valid mark.
     */
    private EditText createInput(Context context) {
        GradientDrawable shadowshape = new GradientDrawable();
        shadowshape.setShape(GradientDrawable.RECTANGLE);
        shadowshape.setCornerRadius(funSizeAdapter.realSize(20));
        shadowshape.setColor(Color.parseColor("#FFFFFFFF"));
        EditText result = new EditText(context);
        result.setId(FunResUtil.generateViewId());
        result.setSingleLine();
        result.setBackground(shadowshape);
        result.setHintTextColor(Color.parseColor("#FF999999"));
        result.setPaddingRelative(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(80), 0);
        result.setTextColor(Color.parseColor("#FF001111"));
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        result.setHint(FunResUtil.getString("fp_account_ui__hint_login_email"));
        result.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        result.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        result.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        return result;
    }

    /**
     * Builds the code row and stores its EditText and send-code text in codeEdit and sendCodeTxt.
     * The code field accepts digits only, and LengthFilter caps it at 6 characters.
     */
    private View createInput() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(funSizeAdapter.realSize(20));
        shape.setColor(Color.parseColor("#FFFFFFFF"));

        RelativeLayout container = new RelativeLayout(getContext());
        container.setId(FunResUtil.generateViewId());
        container.setBackground(shape);
        codeEdit = new EditText(getContext());
        codeEdit.setId(FunResUtil.generateViewId());
        codeEdit.setBackground(null);
        codeEdit.setSingleLine(true);
        codeEdit.setMaxLines(1);
        codeEdit.setPadding(funSizeAdapter.realSize(20), 0, 0, 0);
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        LayoutParams codeEditParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(codeEdit, codeEditParams);
        codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        sendCodeTxt = new TextView(getContext());
        sendCodeTxt.setId(FunResUtil.generateViewId());
        sendCodeTxt.setTextColor(Color.parseColor("#FFFE6918"));
        sendCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        sendCodeTxt.setTypeface(Typeface.DEFAULT_BOLD);
        sendCodeTxt.setGravity(Gravity.CENTER);

        LayoutParams sendCodeParams =
                new LayoutParams(funSizeAdapter.realSize(160), funSizeAdapter.realSize(90));
        sendCodeParams.addRule(CENTER_VERTICAL);
        sendCodeParams.addRule(ALIGN_PARENT_END);
        sendCodeParams.setMarginEnd(funSizeAdapter.realSize(30));
        container.addView(sendCodeTxt, sendCodeParams);
        FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"),
                sendCodeParams.width, sendCodeParams.height);
        View line = new View(getContext());
        line.setId(FunResUtil.generateViewId());
        line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        // A divider 1 unit wide, placed START_OF the send-code text, with margins of 25 above and
        // below so it stays shorter than the row.
        LayoutParams lineParams = new LayoutParams(funSizeAdapter.realSize(1), ViewGroup.LayoutParams.MATCH_PARENT);
        lineParams.addRule(START_OF, sendCodeTxt.getId());
        lineParams.setMargins(funSizeAdapter.realSize(20), funSizeAdapter.realSize(25), funSizeAdapter.realSize(20),
                funSizeAdapter.realSize(25));
        container.addView(line, lineParams);

        // Same checks as the main button. It also calls nextView.stop(), although the tap is on
        // the code text.
        sendCodeTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isChecked) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                    nextView.stop();
                    return;
                }
                if (FPClickUtils.isFastClick()) {
                    nextView.stop();
                    FunLog.d("[EmailLoginView|getCode] fast click");
                    return;
                }
                if (onEmailLoginListener != null) {
                    onEmailLoginListener.onNext(etEmail.getText().toString());
                }
            }
        });
        return container;
    }

    //获取验证码倒计时开始
    public void startCountDown() {
        if (sendCodeTxt != null) {
            sendCodeTxt.setOnClickListener(null);
        }
    }

    //获取验证码倒计时结束
    public void stopCountDown() {
        if (sendCodeTxt != null) {
            FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"),
                    sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
            sendCodeTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onEmailLoginListener != null) {
                        onEmailLoginListener.onNext(etEmail.getText().toString());
                    }
                }
            });
        }
    }

    //刷新倒计时文本
    public void refreshCountDownText(String text) {
        if (sendCodeTxt != null) {
            sendCodeTxt.setText(text);
            FunTvUtil.autoFitMoreLine(sendCodeTxt, text, sendCodeTxt.getLayoutParams().width,
                    sendCodeTxt.getLayoutParams().height);
        }
    }

    /**
     * Builds a centered TextView labelled with the get-code string, with text size 16 dip.
     * ImgLoader loads a button image into it.
     */
    private TextView createNextButton(Context context) {
        TextView result = new TextView(context);
        result.setId(FunResUtil.generateViewId());
        result.setGravity(Gravity.CENTER);
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(result);
        String str = FunResUtil.getString("fp_account_ui__get_code");
        result.setText(str);
        result.setTextColor(Color.parseColor("#FFFFAD80"));
        return result;
    }

    /**
     * Changes only the button's look, not its click listener. When agreed and the email matches,
     * the text turns white and a press shrinks it to 0.95 over 150 ms. Otherwise it gets back its
     * starting color and a scale of 1 with zero duration, so a press shows no change. It runs
     * after every email edit and every checkbox toggle.
     */
    private void refreshNextOnClick() {
        if (nextView == null) {
            return;
        }
        if (isChecked && emailValid()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1f, 0);
        }
    }

    //韩区
    private void refreshPrivacyCheckedView(ImageView checkView) {
        // Each Korea toggle flips its own flag, swaps the image and sets isChecked to the AND of
        // all three flags. Example: privacy and user checked but age not gives false; checking age
        // then gives true.
        isKrCheckedPrivacy = !isKrCheckedPrivacy;
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
        //保存是否同意
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }

    /**
     * Same steps as refreshPrivacyCheckedView, applied to the user-terms flag.
     */
    private void refreshUserCheckedView(ImageView checkView) {
        isKrCheckedUser = !isKrCheckedUser;
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
        //保存是否同意
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }

    /**
     * Same steps as refreshPrivacyCheckedView, applied to the age flag.
     */
    private void refreshAgeCheckedView(ImageView checkView) {
        isKrCheckedAge = !isKrCheckedAge;
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
        //保存是否同意
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }

    //同意隐私政策
    private void refreshCheckedView(ImageView checkView) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView);
        }
        refreshNextOnClick();
        //保存是否同意
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }

    /**
     * Replaces the view's touch listener on each call, so the latest call decides the effect. Down
     * animates to scale, and up or cancel animates back to 1, each over dur ms.
     */
    private void addClickScale(final View view, final float scale, final long dur) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.animate().scaleX(scale).scaleY(scale).setDuration(dur).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.animate().scaleX(1).scaleY(1).setDuration(dur).start();
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs after the animation starts.
                return false;
            }
        });
    }

    private boolean emailValid() {
        return !etEmail.getText().toString().isEmpty() &&
                etEmail.getText().toString().matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    }

    //停止按钮的动画
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    public void setOnEmailLoginListener(OnEmailLoginListener onEmailLoginListener) {
        this.onEmailLoginListener = onEmailLoginListener;
    }

    /**
     * onNext carries the email when a code is requested, from the landscape button or the code
     * text. login carries email and code from the portrait button. toLogin carries the type code
     * of a tapped icon.
     */
    public interface OnEmailLoginListener extends OnToolbarListener {

        void onNext(String email);

        void login(String email, String code);

        void toLogin(int type);
    }
}
