/*
 * Builds a centered, 640-unit square login dialog in code over a translucent backdrop. The dialog
 * holds account and password fields, a show/hide password toggle, a login button, an "OR" divider,
 * third-party login buttons, and an agreement checkbox with clickable policy links. Typing in
 * either field and tapping the checkbox both call refreshNextOnClick, which recolours the login
 * button and resets its press-scale effect. The agreement flag is read from UIManager and written
 * back to it. login() checks that flag, rate-limits taps and requires both fields before handing
 * them to the OnPwdListener set through setOnPwdLoginListener, which also receives third-party
 * login taps.
 */
package com.obterex.sdk.account.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.login.base.BaseView;
import com.obterex.sdk.account.login.base.ButtonView;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.account.login.listener.OnPwdListener;
import com.obterex.sdk.account.login.manager.UIManager;
import com.obterex.sdk.account.login.widget.ShadowViewCard3;
import com.obterex.sdk.account.login.widget.ThirdView;
import com.obterex.sdk.account.login.widget.ToolbarView;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

public class PwdLoginWindow extends BaseView<PwdLoginWindow> {

    private EditText etUser, etPass;
    private OnPwdListener onPwdLoginListener;
    /**
     * False by default, so the password starts hidden, matching the closed-eye image that
     * createEye loads.
     */
    private boolean isEye;
    /**
     * Mirrors UIManager's shared check state: it is read once in the constructor and written back
     * on each checkbox toggle, so the agreement choice carries over to other views that read
     * UIManager.
     */
    private boolean isChecked;
    /**
     * Kept as a field because login() and refreshNextOnClick act on it after construction;
     * refreshNextOnClick returns early while it is still null.
     */
    private ButtonView nextView;

    private static final String PAGE_ID = "fp-PwdLoginWindow";

    public PwdLoginWindow(Context context, List<Constant.LoginType> loginTypes) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        // Must be read before the checkbox and button are built, since the checkbox image chosen
        // below and the later button refreshes depend on it.
        this.isChecked = UIManager.getInstance().isCheck();
        // Semi-transparent black backdrop behind the white card.
        setBackgroundColor(Color.parseColor("#7D000000"));

        RelativeLayout rootLayout = new RelativeLayout(getContext());
        // Design units are converted through the base size adapter, so the card stays square at
        // any screen density.
        int wh640 = realSize(640);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(wh640, wh640);
        rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        GradientDrawable gddd = new GradientDrawable();
        gddd.setShape(GradientDrawable.RECTANGLE); // 设置形状
        gddd.setCornerRadius(getSizeAdapter().realSize(30));
        gddd.setColor(Color.WHITE);
        // The stroke uses the same white as the fill, so it only widens the visible rounded edge
        // without adding a contrasting border.
        gddd.setStroke(getSizeAdapter().realSize(30), Color.WHITE);
        rootLayout.setBackground(gddd);
        addView(rootLayout, rootLayoutParams);

        ToolbarView toolbarView = new ToolbarView(getContext(), "登录", getSizeAdapter(), false, false);
        toolbarView.setId(FunResUtil.generateViewId());
        rootLayout.addView(toolbarView);

        ShadowViewCard3 userGradientView = new ShadowViewCard3(context);
        userGradientView.setId(FunResUtil.generateViewId());

        // -1 is MATCH_PARENT, so the shadow card spans the dialog width minus the 60-unit side
        // margins set below.
        RelativeLayout.LayoutParams userGradientParams = new RelativeLayout.LayoutParams(-1, realSize(80));
        userGradientParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        userGradientParams.setMargins(realSize(60), 0, realSize(60), 0);

        rootLayout.addView(userGradientView, userGradientParams);
        etUser = createInput(context);
        etUser.setId(FunResUtil.generateViewId());
        etUser.setSingleLine(true);
        // This replaces the IME options set in createInput, so only IME_ACTION_NEXT remains and
        // the IME_FLAG_NO_FULLSCREEN flag is not kept.
        etUser.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        RelativeLayout.LayoutParams editTextUserParams = new RelativeLayout.LayoutParams(-1, realSize(80));
        userGradientView.addView(etUser, editTextUserParams);


        ShadowViewCard3 passGradientView = new ShadowViewCard3(context);
        passGradientView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams passGradientParams = new RelativeLayout.LayoutParams(-1, realSize(80));
        passGradientParams.addRule(RelativeLayout.BELOW, userGradientView.getId());
        passGradientParams.setMargins(realSize(60), realSize(20), realSize(60), 0);

        rootLayout.addView(passGradientView, passGradientParams);
        etPass = createPassword(context);
        etPass.setId(FunResUtil.generateViewId());
        etPass.setSingleLine(true);
        // Setting DONE here is what lets the editor action listener near the end of the
        // constructor match EditorInfo.IME_ACTION_DONE.
        etPass.setImeOptions(EditorInfo.IME_ACTION_DONE);

        RelativeLayout.LayoutParams editText2Params = new RelativeLayout.LayoutParams(-1, realSize(80));
        passGradientView.addView(etPass, editText2Params);

        // password visibility toggle
        ImageView image = createEye();
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(-2, -2);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The icon sits at the end of the password card; createPassword pads the field's end by 80
        // units so typed text does not run under it.
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        passGradientView.addView(image, imageParams);
        // switch between shown and hidden password
        image.setOnClickListener((v) -> {
            // Each tap flips isEye and then switches both the icon and the input type, so visible
            // text and the open-eye image always change together.
            this.isEye = !isEye;
            if (isEye) {
                ImgLoader.load("android_asset://fp_res/fp__login_eye_true.png").into(image);
                etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(image);
                etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Changing the input type can move the caret, so it is put back after the last
            // character.
            etPass.setSelection(etPass.getText().toString().length());
        });


        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__login"), getSizeAdapter());
        nextView.setId(FunResUtil.generateViewId());
        // This peach colour marks the button as not ready; refreshNextOnClick switches it to white
        // once the agreement is checked and both fields have text.
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(-1, realSize(80));
        nextParams.addRule(RelativeLayout.BELOW, passGradientView.getId());
        nextParams.setMargins(realSize(60), realSize(40), realSize(60), 0);
        rootLayout.addView(nextView, nextParams);

        // The button is clickable in every state; the colour is only a hint, and login() performs
        // the real checks.
        nextView.setOnButtonClickListener((view) -> {
            login();
        });

        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so clearing either field immediately returns the button
                // to its not-ready colour.
                refreshNextOnClick();
            }
        });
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


        // OR
        LinearLayout orLayout = new LinearLayout(context);
        orLayout.setId(FunResUtil.generateViewId());
        orLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams orLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
        orLayoutParams.addRule(RelativeLayout.BELOW, nextView.getId());
        // The divider row is anchored below the login button, and the third-party row is anchored
        // below this row through its id.
        orLayoutParams.setMargins(realSize(40), realSize(15), realSize(40), 0);
        rootLayout.addView(orLayout, orLayoutParams);


        // left line
        View mLeftLine = new View(context);
        mLeftLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, realSize(1));
        // Both lines take weight 1 and a 34-unit gap from the text, so the "OR" label stays
        // centered between two equal lines.
        lineParams.weight = 1;
        lineParams.setMarginEnd(realSize(34));
        orLayout.addView(mLeftLine, lineParams);

        // OR
        TextView mOrTextView = new TextView(context);
        mOrTextView.setText("OR");
        mOrTextView.setTextColor(Color.parseColor("#FFC3C3C5"));
        mOrTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(15));
        orLayout.addView(mOrTextView);

        // right line
        View mRightLine = new View(context);
        mRightLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));

        LinearLayout.LayoutParams rightLineParams = new LinearLayout.LayoutParams(-1, realSize(1));
        rightLineParams.weight = 1;
        rightLineParams.setMarginStart(realSize(34));
        orLayout.addView(mRightLine, rightLineParams);


        // third-party login buttons
        ThirdView thirdView = new ThirdView();
        // The id of orLayout is passed so ThirdView can place its buttons below the divider inside
        // rootLayout.
        thirdView.createView(context, rootLayout, orLayout.getId());
        thirdView.setOnThirViewListener((type) -> {
            // Only WeChat is blocked while the agreement is unchecked; every other login type
            // skips this check.
            if (!isChecked && type == Constant.LoginType.KEY_LOGIN_TYPE_WECHAT){
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                return;
            }
            // Fast repeated taps are logged and ignored so onThirdLogin is not fired twice in
            // quick succession.
            if (FPClickUtils.isFastClick()) {
                FunLog.e("[PwdLoginWindow] fast click");
                return;
            }
            onPwdLoginListener.onThirdLogin(type);
        });
        thirdView.addThirds(loginTypes, Gravity.CENTER);

        RelativeLayout privacyLate = new RelativeLayout(context);
        RelativeLayout.LayoutParams privacyLateParams = new RelativeLayout.LayoutParams(-1, -2);
        // The privacy row is placed below the third-party buttons, making it the last row in the
        // card.
        privacyLateParams.addRule(RelativeLayout.BELOW, thirdView.getId());
        privacyLateParams.topMargin = realSize(28);
        privacyLateParams.setMarginStart(realSize(60));
        rootLayout.addView(privacyLate, privacyLateParams);

        ImageView checkedView = new ImageView(context);
        checkedView.setId(FunResUtil.generateViewId());
        checkedView.setScaleType(ImageView.ScaleType.FIT_XY);
        privacyLate.addView(checkedView, new RelativeLayout.LayoutParams(realSize(34), realSize(34)));
        // The initial image follows the isChecked value taken from UIManager, so a previously
        // accepted agreement shows as ticked.
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkedView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkedView);
        }
        checkedView.setOnClickListener(v -> {
            refreshCheckedView(checkedView);
        });
        TextView tvPrivacy = new TextView(context);
        tvPrivacy.setTextColor(Color.parseColor("#FF999999"));
        // The spans are set up before the size and colour lines that follow; those only style the
        // plain text, and the link colour comes from each span's draw state.
        setPrivacyText(tvPrivacy);
        tvPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvPrivacy.setIncludeFontPadding(false);
        tvPrivacy.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams tvPrivacyParams = new RelativeLayout.LayoutParams(-2, -2);
        tvPrivacyParams.setMarginStart(realSize(18));
        tvPrivacyParams.topMargin = realSize(2);
        tvPrivacyParams.bottomMargin = realSize(40);
        tvPrivacyParams.addRule(RelativeLayout.END_OF, checkedView.getId());
        privacyLate.addView(tvPrivacy, tvPrivacyParams);


        // Pressing Done hides the keyboard, re-applies the input type and icon that match isEye,
        // moves the caret to the end, and returns true to consume the action; any other action
        // returns false so default handling runs.
        etPass.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                //hide keyboard
                hideKeyBoard(etPass);
                if (isEye) {
                    ImgLoader.load("android_asset://fp_res/fp__login_eye_true.png").into(image);
                    etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(image);
                    etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                etPass.setSelection(etPass.getText().toString().length());
                return true;
            }
            return false;
        });

        if (ConfigManager.getInstance().isCnBanShu()){
            // INVISIBLE rather than GONE keeps the row's space, so the card layout does not shift
            // when the agreement row is hidden.
            privacyLate.setVisibility(INVISIBLE);
        }

    }

    /**
     * The checks run in a fixed order: agreement, then tap rate, then empty fields. Each early
     * exit calls nextView.stop(), so the button is reset whichever check fails.
     */
    private void login() {
        // The keyboard is hidden first so the toast or the next screen is not covered by it.
        hideKeyBoard(etPass);
        if (!isChecked) {
            FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
            nextView.stop();
            return;
        }

        if (FPClickUtils.isFastClick()) {
            nextView.stop();
            FunLog.e("[EmailLoginView|getCode] fast click");
            return;
        }

        String user = etUser.getText().toString();
        String pass = etPass.getText().toString();
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)) {
            nextView.stop();
            FPToast.show(FunResUtil.getString("fp_account_ui__username_pwd_error"), false);
        } else {
            // With no listener set, the entered credentials go nowhere, but the button is still
            // stopped after the delay below.
            if (onPwdLoginListener != null) {
                onPwdLoginListener.onPwdLogin(etUser.getText().toString(), etPass.getText().toString());
            }
            // On a submitted login, the button is only reset after 5000 ms rather than straight
            // away.
            postDelayed(() -> nextView.stop(), 5000);
        }
    }


    /**
     * Recomputes the ready state from isChecked and both fields. For example, with the agreement
     * checked, a user "a" and an empty password, the button stays peach and gets scale 1, which
     * gives no visible shrink.
     */
    private void refreshNextOnClick() {
        if (nextView == null) return;
        String user = etUser.getText().toString();
        String pass = etPass.getText().toString();
        if (isChecked && !user.isEmpty() && !pass.isEmpty()) {

            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            // A ready button shrinks to 95% over 150 ms when pressed; the not-ready branch uses 1f
            // and 0 ms, so no visible shrink happens.
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1f, 0);
        }
    }

    /**
     * The whole agreement sentence is shown, and each note string found inside it becomes a link.
     * For example, in "Read Terms and Privacy" with a note of "Privacy", indexOf gives 15 and the
     * span covers 15 to 22.
     */
    private void setPrivacyText(TextView tvPrivacy) {
        final String agreement = FunResUtil.getString("fp_account_ui__user_agreement_note");
        final String privacyNote = FunResUtil.getString("fp_account_ui__privacy_note");
        final String privacyUserNote = FunResUtil.getString("fp_account_ui__privacy_user_note");
        SpannableString spanString = new SpannableString(agreement);
        ClickableSpan noteClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The span over the privacy_note text opens the privacy agreement.
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int start = agreement.indexOf(privacyNote);
            // If the note text does not appear in the sentence, indexOf returns -1 and no link is
            // added, so the text stays plain.
            if (start > -1) {
                spanString.setSpan(noteClick, start, start + privacyNote.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Despite the variable's name, the span over the privacy_user_note text opens the
                // user agreement.
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }

        };
        try {
            int start = agreement.indexOf(privacyUserNote);
            if (start > -1) {
                spanString.setSpan(privacyClick, start, start + privacyUserNote.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the linked text
        // would show its colour but not respond.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setText(spanString);
    }

    /**
     * Toggles the flag, stores it in UIManager for other views, swaps the tick image, then
     * re-evaluates the login button, so the button's look follows the checkbox immediately.
     */
    private void refreshCheckedView(ImageView imageView) {
        this.isChecked = !isChecked;
        UIManager.getInstance().setCheck(isChecked);
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
        }
        refreshNextOnClick();
    }

    /**
     * Each call installs a new touch listener that replaces the previous one, so the latest scale
     * and duration always apply.
     */
    private void addClickScale(View addView, float scale, long duration) {
        if (addView == null) return;
        addView.setOnTouchListener((view, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                addView.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Both UP and CANCEL restore full size, so a press that slides off the button does
                // not leave it shrunk.
                addView.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
            }
            // Returning false leaves the touch event unconsumed, so the button's own click
            // handling still runs after the scale animation starts.
            return false;
        });
    }


    /**
     * Builds the account field as a rounded white box with the account hint and a plain text input
     * type; the constructor then adjusts its single-line and IME settings.
     */
    private EditText createInput(Context context) {
        GradientDrawable gddd = new GradientDrawable();
        gddd.setShape(GradientDrawable.RECTANGLE);
        gddd.setCornerRadius(realSize(20));
        gddd.setColor(Color.parseColor("#FFFFFFFF"));
        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(gddd);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setPadding(realSize(30), 0, realSize(30), 0);
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        editText.setHint(FunResUtil.getString("fp_account_ui__input_account_hint"));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return editText;
    }

    /**
     * Built like createInput but starts in hidden-password mode, and uses relative padding with an
     * 80-unit end gap that leaves room for the eye icon in right-to-left layouts too.
     */
    private EditText createPassword(Context context) {
        GradientDrawable gddd = new GradientDrawable();
        gddd.setShape(GradientDrawable.RECTANGLE);
        gddd.setCornerRadius(realSize(20));
        gddd.setColor(Color.parseColor("#FFFFFFFF"));
        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(gddd);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setPaddingRelative(realSize(30), 0, realSize(80), 0);
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        editText.setHint(FunResUtil.getString("fp_account_ui__input_pwd_hint"));
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return editText;
    }

    /**
     * The 16-unit padding on every side enlarges the tap area around the icon. It starts with the
     * closed-eye image to match isEye being false.
     */
    private ImageView createEye() {
        ImageView createEye = new ImageView(getContext());
        createEye.setScaleType(ImageView.ScaleType.FIT_XY);
        int res = realSize(16);
        createEye.setPadding(res, res, res, res);
        ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(createEye);
        return createEye;
    }

    /**
     * Both the login button and the third-party buttons report through this listener, so it needs
     * to be set before the user can tap either of them.
     */
    public void setOnPwdLoginListener(OnPwdListener pwdLoginListener) {
        this.onPwdLoginListener = pwdLoginListener;
    }
}
