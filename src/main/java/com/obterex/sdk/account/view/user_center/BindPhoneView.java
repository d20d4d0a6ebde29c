/*
 * Builds, entirely in code, a centred card with a country-code selector, a phone field, a
 * verification-code field with a send-code text and a confirm button, for one of three page types
 * fixed at construction. The page type picks the title, tips line and button label, and decides
 * whether the calling code and number can be edited: the change-bind type shows the existing
 * binding greyed out and disabled. Taps perform no requests here; they are forwarded to an
 * OnViewListener as onGetCode or onNext, with the plus sign removed from the calling code. The
 * public countdown methods and stopButtonAnimation let the owner update the send-code text and the
 * button afterwards.
 */
package com.obterex.sdk.account.view.user_center;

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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.login.CscListView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard2;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

public class BindPhoneView extends RelativeLayout {
    /**
     * Values for the constructor's type argument. Any value other than 1 or 2 gets the new-bind
     * title and button branch, and the tips line stays empty for any value other than 2 or 3.
     */
    public static final int TYPE_BIND_ACTION = 1;
    public static final int TYPE_CHANGE_BIND_ACTION = 2;
    public static final int TYPE_NEW_BIND_ACTION = 3;


    /**
     * Built on the first showCscPop call and reused after that, so the width passed on later calls
     * has no effect.
     */
    PopupWindow popupWindow;

    /**
     * Obtained for a 750 by 1332 design size, swapped to 1332 by 750 in landscape; every pixel
     * dimension in the layout goes through its realSize or realSizeF.
     */
    FunSizeAdapter funSizeAdapter;
    private final int pageType;
    /**
     * Both come from the loaded config; defaultCsc is shown with a leading plus for the bind and
     * new-bind types, and the popup indexes cscCountries by list position.
     */
    private String defaultCsc;
    private List<FPConfig.CscCountry> cscCountries;
    private OnViewListener listener;

    /**
     * Kept as fields because click handlers and the public methods read or update them after
     * initView returns; they stay null if the constructor returned before initView.
     */
    private TextView sendCodeTxt;
    private EditText phoneEdit;
    private TextView cscText;
    private ButtonView nextBtn;

    public BindPhoneView(Context context, int type, FPUser.BindInfo bindInfo) {
        super(context);
        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        //绑定类型
        this.pageType = type;
        // With no config loaded the constructor stops here: no child views are added and the view
        // fields stay null, so the public methods do nothing because of their null checks.
        if (ConfigManager.getInstance().getConfig() == null) return;
        defaultCsc = ConfigManager.getInstance().getConfig().defaultMobileCsc;
        cscCountries = ConfigManager.getInstance().getConfig().getCscList();
        // bindInfo is read only for TYPE_CHANGE_BIND_ACTION, where it and its info must be
        // non-null or initView throws a NullPointerException; for other types it may be null.
        initView(bindInfo);
    }

    /**
     * Stacks toolbar, tips, phone row, code row and button with BELOW rules, so each view is given
     * an id before a later view refers to it.
     */
    private void initView(FPUser.BindInfo bindInfo) {

        RelativeLayout mainLayout = new RelativeLayout(getContext());
        LayoutParams mainLp = new LayoutParams(funSizeAdapter.realSize(737), funSizeAdapter.realSize(500));
        mainLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mainLayout, mainLp);

        GradientDrawable rectShape = new GradientDrawable();
        rectShape.setShape(GradientDrawable.RECTANGLE);
        rectShape.setCornerRadius(funSizeAdapter.realSize(30));
        rectShape.setColor(Color.parseColor("#FFFFFFFF"));
        rectShape.setStroke(funSizeAdapter.realSize(2), Color.BLACK);
        mainLayout.setBackground(rectShape);

        //标题
        String titleText;
        if (pageType == TYPE_BIND_ACTION) {
            titleText = FunResUtil.getString("fp_account_ui__bind_phone");
        } else if (pageType == TYPE_CHANGE_BIND_ACTION) {
            titleText = FunResUtil.getString("fp_account_ui__switch_bind_phone");
        } else {
            titleText = FunResUtil.getString("fp_account_ui__switch_bind_phone_new");
        }
        ToolbarView toolbarView = new ToolbarView(getContext(), titleText, funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // With no listener set, closing the toolbar does nothing.
        toolbarView.setOnClosedListener((v) -> {
            if (listener != null) {
                listener.onToolbarClosed();
            }
        });
        mainLayout.addView(toolbarView);

        // Stays empty for the bind type, but the TextView is still added because the phone row is
        // anchored BELOW it.
        String tipsText = "";
        TextView tipsTextView = new TextView(getContext());
        tipsTextView.setId(FunResUtil.generateViewId());

        LayoutParams tipsLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsLp.addRule(RelativeLayout.BELOW, toolbarView.getId());
        tipsLp.setMarginStart(funSizeAdapter.realSize(95));
        if (pageType == TYPE_NEW_BIND_ACTION) {
            tipsText = FunResUtil.getString("fp_account_ui__bind_phone_new_confirm");
        } else if (pageType == TYPE_CHANGE_BIND_ACTION) {
            tipsText = FunResUtil.getString("fp_account_ui__bind_phone_confirm");
        }

        tipsTextView.setText(tipsText);
        tipsTextView.setTextColor(Color.parseColor("#FF999999"));
        tipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mainLayout.addView(tipsTextView, tipsLp);


        // The calling code, arrow, divider and phone field inside this card are chained left to
        // right with RIGHT_OF rules.
        ShadowViewCard2 phoneBg = new ShadowViewCard2(getContext(), funSizeAdapter.realSize(10),
                funSizeAdapter.realSize(10), funSizeAdapter.realSize(10), Color.parseColor("#20565656"), funSizeAdapter.realSize(10));
        phoneBg.setId(FunResUtil.generateViewId());
        LayoutParams phoneBgLp = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(98));
        phoneBgLp.addRule(CENTER_HORIZONTAL);
        phoneBgLp.addRule(BELOW, tipsTextView.getId());
        phoneBgLp.setMarginStart(funSizeAdapter.realSize(90));
        phoneBgLp.setMarginEnd(funSizeAdapter.realSize(90));
        phoneBgLp.topMargin = funSizeAdapter.realSize(10);
        mainLayout.addView(phoneBg, phoneBgLp);

        cscText = new TextView(getContext());
        cscText.setId(FunResUtil.generateViewId());
        cscText.setTextColor(Color.parseColor("#FF001111"));
        cscText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cscText.setTypeface(Typeface.DEFAULT_BOLD);
        // Fixed to left-to-right so the plus and code are laid out the same way in right-to-left
        // locales.
        cscText.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        LayoutParams countryTxtLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countryTxtLp.addRule(RelativeLayout.CENTER_VERTICAL);
        countryTxtLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        countryTxtLp.leftMargin = funSizeAdapter.realSize(18);
        phoneBg.addView(cscText, countryTxtLp);

        ImageView cscDown = new ImageView(getContext());
        cscDown.setId(FunResUtil.generateViewId());
        LayoutParams cscDownLp = new LayoutParams(funSizeAdapter.realSize(18), funSizeAdapter.realSize(11));
        ImgLoader.load("android_asset://fp_res/fp__down.png").into(cscDown);
        cscDownLp.leftMargin = funSizeAdapter.realSize(8);
        cscDownLp.topMargin = funSizeAdapter.realSize(14);
        cscDownLp.addRule(RelativeLayout.RIGHT_OF, cscText.getId());
        cscDownLp.addRule(RelativeLayout.ALIGN_TOP, cscText.getId());
        phoneBg.addView(cscDown, cscDownLp);

        View divide = new View(getContext());
        divide.setId(FunResUtil.generateViewId());
        divide.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LayoutParams divideLp = new LayoutParams(funSizeAdapter.realSize(1), LayoutParams.MATCH_PARENT);
        divideLp.addRule(RelativeLayout.RIGHT_OF, cscDown.getId());
        divideLp.setMargins(funSizeAdapter.realSize(20), funSizeAdapter.realSize(25), funSizeAdapter.realSize(20), funSizeAdapter.realSize(25));
        phoneBg.addView(divide, divideLp);

        phoneEdit = new EditText(getContext());
        phoneEdit.setBackground(null);
        phoneEdit.setSingleLine(true);
        phoneEdit.setMaxLines(1);
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        phoneEdit.setHint(FunResUtil.getString("fp_account_ui__please_input_phone_number"));
        // The phone input class also offers dial characters such as plus or hash, and the text is
        // passed to the listener as typed.
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE); //phone
        phoneEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        phoneEdit.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        LayoutParams editLp = new LayoutParams(funSizeAdapter.realSize(370), LayoutParams.MATCH_PARENT);
        editLp.addRule(RelativeLayout.RIGHT_OF, divide.getId());
        phoneBg.addView(phoneEdit, editLp);


        ShadowViewCard2 verifyCodeBg = new ShadowViewCard2(getContext(), funSizeAdapter.realSize(10),
                funSizeAdapter.realSize(10), funSizeAdapter.realSize(10), Color.parseColor("#20565656"), funSizeAdapter.realSize(10));
        verifyCodeBg.setId(FunResUtil.generateViewId());
        LayoutParams verifyCodeBgLp = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(98));
        verifyCodeBgLp.addRule(CENTER_HORIZONTAL);
        verifyCodeBgLp.addRule(BELOW, phoneBg.getId());
        verifyCodeBgLp.setMarginStart(funSizeAdapter.realSize(90));
        verifyCodeBgLp.setMarginEnd(funSizeAdapter.realSize(90));
        verifyCodeBgLp.topMargin = funSizeAdapter.realSize(20);
        mainLayout.addView(verifyCodeBg, verifyCodeBgLp);

        EditText verifyCodeEdit = new EditText(getContext());
        verifyCodeEdit.setId(FunResUtil.generateViewId());
        verifyCodeEdit.setBackground(null);
        verifyCodeEdit.setSingleLine(true);
        verifyCodeEdit.setMaxLines(1);
        verifyCodeEdit.setPadding(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);
        verifyCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        verifyCodeEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
        verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        verifyCodeEdit.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        // The LengthFilter cuts input at 6 characters; the colour check in afterTextChanged uses
        // its own literal 6, so a change of length must be made in both places.
        int codeNumMax = 6;
        verifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeNumMax)});
        LayoutParams verifyCodeEditLp = new LayoutParams(funSizeAdapter.realSize(330), LayoutParams.MATCH_PARENT);
        verifyCodeBg.addView(verifyCodeEdit, verifyCodeEditLp);

        View verifyCodeDivide = new View(getContext());
        verifyCodeDivide.setId(FunResUtil.generateViewId());
        verifyCodeDivide.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LayoutParams verifyCodeDivideLp = new LayoutParams(funSizeAdapter.realSize(1), LayoutParams.MATCH_PARENT);
        // This row chains with END_OF, so unlike the phone row's RIGHT_OF chain it mirrors in
        // right-to-left layouts.
        verifyCodeDivideLp.addRule(RelativeLayout.END_OF, verifyCodeEdit.getId());
        verifyCodeDivideLp.setMargins(funSizeAdapter.realSize(20), funSizeAdapter.realSize(25), funSizeAdapter.realSize(20), funSizeAdapter.realSize(25));
        verifyCodeBg.addView(verifyCodeDivide, verifyCodeDivideLp);

        sendCodeTxt = new TextView(getContext());
        sendCodeTxt.setId(FunResUtil.generateViewId());
        sendCodeTxt.setTextColor(Color.parseColor("#FFFE6918"));
        // Sized in pixels from the design scale, unlike the dip sizes used for the other texts.
        sendCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26));
        sendCodeTxt.setTypeface(Typeface.DEFAULT_BOLD);
        sendCodeTxt.setGravity(Gravity.CENTER);
        LayoutParams sendCodeTxtLp = new LayoutParams(funSizeAdapter.realSize(160), funSizeAdapter.realSize(90));
        sendCodeTxtLp.addRule(RelativeLayout.CENTER_VERTICAL);
        sendCodeTxtLp.addRule(RelativeLayout.END_OF, verifyCodeDivide.getId());
        verifyCodeBg.addView(sendCodeTxt, sendCodeTxtLp);


        // Given the box size in pixels from its layout params so the label is fitted to the 160 by
        // 90 design-unit box; stopCountDown repeats this call to restore the label.
        FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendCodeTxtLp.width, sendCodeTxtLp.height);


        // Created with an empty label; the label is set per page type below.
        nextBtn = new ButtonView(getContext(), "", funSizeAdapter);
        nextBtn.setId(FunResUtil.generateViewId());
        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(32));
        // The paler colour marks an incomplete code; it turns white once the code has 6
        // characters, though the button stays clickable either way.
        nextBtn.setTextColor(Color.parseColor("#FFFFAD80"));
        LayoutParams nextBtnLp = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(79));
        nextBtnLp.addRule(BELOW, verifyCodeBg.getId());
        nextBtnLp.addRule(CENTER_HORIZONTAL);
        nextBtnLp.topMargin = funSizeAdapter.realSize(30);
        nextBtnLp.setMarginStart(funSizeAdapter.realSize(90));
        nextBtnLp.setMarginEnd(funSizeAdapter.realSize(90));
        mainLayout.addView(nextBtn, nextBtnLp);


        // Bind type: the calling code starts at the config default, and tapping the code or its
        // arrow opens the country list.
        if (pageType == TYPE_BIND_ACTION) {//绑定
            String cscString = "+" + defaultCsc;
            cscText.setText(cscString);
            cscText.setOnClickListener((v) -> {
                hideKeyBoard(phoneEdit);
                // The list opens 100 ms after the keyboard hide request instead of in the same
                // tap; 548 design units is the popup width, not the row width.
                phoneEdit.postDelayed(() -> showCscPop(phoneBg, funSizeAdapter.realSize(548)), 100);
            });
            cscDown.setOnClickListener((v) -> {
                hideKeyBoard(phoneEdit);
                phoneEdit.postDelayed(() -> showCscPop(phoneBg, funSizeAdapter.realSize(548)), 100);
            });
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm_bind"));
        }
        //切换绑定
        else if (pageType == TYPE_CHANGE_BIND_ACTION) {
            // Change-bind type shows the current number and code greyed out, disables the field
            // and attaches no listeners to the code or arrow, so neither can be changed here.
            phoneEdit.setText(bindInfo.displayName);
            phoneEdit.setTextColor(Color.parseColor("#FF999999"));
            phoneEdit.setEnabled(false);

            String cscString = "+" + bindInfo.info.name;
            cscText.setText(cscString);
            cscText.setTextColor(Color.parseColor("#FF999999"));

            nextBtn.setText(FunResUtil.getString("fp_account_ui__next_step"));
        } else {
            //新号绑定
            String cscString = "+" + defaultCsc;
            cscText.setText(cscString);
            cscText.setOnClickListener((v) -> {
                hideKeyBoard(phoneEdit);
                phoneEdit.postDelayed(() -> showCscPop(phoneBg, funSizeAdapter.realSize(548)), 100);
            });
            cscDown.setOnClickListener((v) -> {
                hideKeyBoard(phoneEdit);
                phoneEdit.postDelayed(() -> showCscPop(phoneBg, funSizeAdapter.realSize(548)), 100);
            });

            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm"));
        }

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing the sixth digit turns the label white; deleting one digit turns it back
                // to the paler colour.
                nextBtn.setTextColor(Color.parseColor(editable.length() == 6 ? "#FFFFFFFF" : "#FFFFAD80"));
            }
        });


        // Every plus is removed from the code text, so "+44" reaches onNext as "44"; the
        // verification code is passed at whatever length it has.
        nextBtn.setOnButtonClickListener((v) -> {
            if (listener != null) {
                //去掉加号的国家区号
                String phoneText = cscText.getText().toString().replace("+", "");
                listener.onNext(pageType, phoneText, phoneEdit.getText().toString(), verifyCodeEdit.getText().toString());
            }
        });
        sendCodeTxt.setOnClickListener((v) -> {
            // When isFastClick returns true, the tap is dropped and the confirm button's animation
            // is stopped instead of asking for a code.
            if (FPClickUtils.isFastClick()) {
                stopButtonAnimation();
                return;
            }
            if (listener != null) {

                //去掉加号的国家区号
                String phoneText = cscText.getText().toString().replace("+", "");
                listener.onGetCode(pageType, phoneText, phoneEdit.getText().toString());
            }
        });
    }


    private void hideKeyBoard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; nothing happens if the input method
            // service is unavailable.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 2);
        }
    }

    /**
     * On the first call builds the country list and a focusable popup of width by 300 design
     * units, then shows it below parentView, offset 5 design units down.
     */
    private void showCscPop(View parentView, int width) {
        if (popupWindow == null) {
            CscListView cscListView = new CscListView(getContext());
            cscListView.setData(cscCountries);
            int height = funSizeAdapter.realSize(300);//弹窗高度
            popupWindow = new PopupWindow(cscListView, width, height);
            popupWindow.setFocusable(true);
            cscListView.setOnItemClickListener((adapterView, view, i, l) -> {
                if (cscText != null) {
                    // Position i indexes cscCountries, the same list handed to setData, so the
                    // selection relies on the list view keeping that order.
                    String cscString = "+" + cscCountries.get(i).csc;
                    cscText.setText(cscString);
                }
                popupWindow.dismiss();
            });
        }
        popupWindow.showAsDropDown(parentView, 0, funSizeAdapter.realSize(5), Gravity.LEFT | Gravity.TOP);
    }

    //开始倒计时
    public void startCountDown() {
        if (sendCodeTxt != null) {
            sendCodeTxt.setOnClickListener(null);
        }
    }

    //停止倒计时
    public void stopCountDown() {
        if (sendCodeTxt != null) {
            // Restores the label and re-attaches a handler; unlike the handler set in initView,
            // this one calls onGetCode without the isFastClick check.
            FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
            sendCodeTxt.setOnClickListener((v) -> {
                if (listener != null) {
                    String phoneText = cscText.getText().toString().replace("+", "");
                    listener.onGetCode(pageType, phoneText, phoneEdit.getText().toString());
                }
            });
        }
    }

    //刷新倒计时
    public void refreshCountDownText(String value) {
        if (sendCodeTxt != null) {
            sendCodeTxt.setText(value);
            // Refits the new text to the send-code box after each update, since countdown texts
            // can differ in length.
            FunTvUtil.autoFitMoreLine(sendCodeTxt, value, sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
        }
    }

    /**
     * Also called from the send-code handler when a fast click is detected.
     */
    public void stopButtonAnimation() {
        if (nextBtn != null) {
            nextBtn.stop();
        }
    }


    /**
     * type is the page type given to the constructor, and csc is the calling code without its plus
     * sign.
     */
    public interface OnViewListener extends OnToolbarListener {
        void onGetCode(int type, String csc, String phoneNumber);

        void onNext(int type, String csc, String phoneNumber, String code);
    }

    /**
     * Handlers read the field when tapped, so the listener can be set or replaced at any time
     * after construction.
     */
    public void setOnViewListener(OnViewListener listener) {
        this.listener = listener;
    }
}
