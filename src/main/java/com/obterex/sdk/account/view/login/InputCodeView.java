/*
 * Builds a six-digit verification-code entry screen entirely in code: a toolbar, a row with the
 * destination text and a tappable timer label, and six digit boxes covered by a transparent
 * EditText that takes the real input. Each text change goes through a TextWatcher that copies the
 * characters into the boxes and moves the highlighted underline to the next empty slot. When the
 * sixth digit arrives, the keyboard is hidden and the code is passed to the listener's onNext.
 * Callers attach a listener with setOnViewListener and push countdown text with
 * refreshCountDownText. Every callback checks for a null listener, so events that happen before a
 * listener is set are dropped.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

public class InputCodeView extends RelativeLayout {

    final int type;
    final String content;
    /**
     * Every size in init goes through this adapter, so it must be set before init runs, which the
     * constructor makes sure of.
     */
    FunSizeAdapter funSizeAdapter;
    EditText etInputCode;
    TextView tvTarget;
    TextView tvTimer;
    private OnViewListener listener;

    public InputCodeView(Context context, int type, String content) {
        super(context);
        this.type = type;
        this.content = content;

        // Landscape swaps the reference dimensions, so the same design values fit the rotated
        // screen.
        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }

        init(context);
    }

    public void init(Context context) {
        setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__input_verify_code"),funSizeAdapter,true, DensityUtils.isLandscape(getContext()));
        toolbarView.setId(FunResUtil.generateViewId());
        // Back and close taps are only forwarded; this view does nothing else on its own.
        toolbarView.setOnBackListener(v -> {
            if (listener != null) {
                listener.onBack();
            }
        });
        toolbarView.setOnClosedListener(v -> {
            if (listener != null) {
              listener.onToolbarClosed();
            }
        });
        addView(toolbarView);

        LinearLayout ll = new LinearLayout(context);
        ll.setId(FunResUtil.generateViewId());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        // The row is 40 design units tall, and both child text views reuse llParam.height so they
        // match the row's height.
        LayoutParams llParam = new LayoutParams(LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(40f));
        llParam.addRule(CENTER_HORIZONTAL);
        llParam.addRule(BELOW, toolbarView.getId());
        llParam.topMargin = funSizeAdapter.realSize(30f);
        addView(ll, llParam);

        tvTarget = new TextView(context);
        tvTarget.setId(FunResUtil.generateViewId());
        tvTarget.setSingleLine();
        tvTarget.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26f));
        tvTarget.setTextColor(Color.rgb(153, 153, 153));
        LinearLayout.LayoutParams tvTargetLLParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, llParam.height);
        ll.addView(tvTarget, tvTargetLLParam);

        tvTimer = new TextView(context);
        tvTimer.setIncludeFontPadding(false);
        tvTimer.setGravity(Gravity.CENTER);
        tvTimer.setSingleLine();
        tvTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24f));
        tvTimer.setTextColor(Color.parseColor("#FF999999"));
        LinearLayout.LayoutParams timerLLParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, llParam.height);
        timerLLParam.setMarginStart(funSizeAdapter.realSize(20f));
        ll.addView(tvTimer, timerLLParam);
        // A tap that isFastClick reports as too soon after the last one is ignored, so quick
        // double taps give at most one onTimeViewClick.
        tvTimer.setOnClickListener(v -> {
            if (!FPClickUtils.isFastClick()) {
                if (listener != null) {
                    listener.onTimeViewClick();
                }
            }
        });

        FrameLayout codeFl = new FrameLayout(context);
        codeFl.setId(FunResUtil.generateViewId());
        LayoutParams codeFlParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        codeFlParam.addRule(CENTER_HORIZONTAL);
        codeFlParam.addRule(BELOW, ll.getId());
        codeFlParam.topMargin = funSizeAdapter.realSize(142f);
        addView(codeFl, codeFlParam);

        // Box i starts at i * (eachSize + eachPadding). With 90 and 15 design units, box 2 starts
        // at 210 units before scaling.
        int eachSize = funSizeAdapter.realSize(90f);
        int eachPadding = funSizeAdapter.realSize(15f);
        // These arrays are filled once here and then read by the TextWatcher below to update the
        // boxes.
        final TextView[] tvCodeArray = new TextView[6];
        final View[] vLineArray = new View[6];
        for (int i = 0; i < 6; i++) {
            View vLine = createCodeBottomLineView(context, i, eachSize, eachPadding);
            vLineArray[i] = vLine;
            codeFl.addView(vLine);
            // Box 0 starts highlighted because the input starts empty, which matches what the
            // watcher does when the length is 0.
            if (i == 0) {
                vLine.setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_selected"));
            } else {
                vLine.setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_normal"));
            }

            // The line view is added before the text view, so in the FrameLayout the digit is
            // drawn on top of its box background.
            TextView tvCode = createCodeTextView(context, i, eachSize, eachPadding);
            tvCodeArray[i] = tvCode;
            codeFl.addView(tvCode);
        }

        // The EditText has no background, no cursor and transparent text, so only the boxes show
        // what was typed while it still takes keyboard input.
        etInputCode = new EditText(context);
        etInputCode.setId(FunResUtil.generateViewId());
        etInputCode.setBackground(null);
        etInputCode.setCursorVisible(false);
        etInputCode.setTextColor(Color.TRANSPARENT);
        // The length filter caps the text at 6, so the watcher's loop never skips a character and
        // the length can never go past the six boxes.
        etInputCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        etInputCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        etInputCode.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        // The EditText matches the width of its parent and takes codeFl's wrap-content height as
        // its own. It is aligned to codeFl's top and start and added after codeFl, so it sits
        // above the boxes.
        LayoutParams etInputCodeParam = new LayoutParams(LayoutParams.MATCH_PARENT, codeFlParam.height);
        etInputCodeParam.addRule(ALIGN_TOP, codeFl.getId());
        etInputCodeParam.addRule(ALIGN_START, codeFl.getId());
        addView(etInputCode, etInputCodeParam);

        tvTarget.setText(FunStrUtil.format(FunResUtil.getString("fp_account_ui__verify_code_send_to"), content));

        // The text is cleared before the watcher is registered, so this reset does not trigger a
        // box update or an onNext call.
        etInputCode.setText(null);
        // Tapping the box area focuses the hidden field and moves the caret to the end, so new
        // digits are appended.
        codeFl.setOnClickListener(v -> {
            etInputCode.requestFocus();
            Editable text = etInputCode.getText();
            Selection.setSelection(text, text.length());
        });
        etInputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The caret is forced to the end after every change, so edits only happen at the
                // tail and box i always shows character i.
                Selection.setSelection(s, s.length());
                // For example, with "123" the length is 3: boxes 0 to 2 show digits with normal
                // lines, box 3 is empty and highlighted, and boxes 4 and 5 are empty and normal.
                int length = s.length();
                for (int i = 0; i < 6; i++) {
                    if (i < length) {
                        tvCodeArray[i].setText(String.valueOf(s.charAt(i)));
                        vLineArray[i].setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_normal"));
                    } else {
                        tvCodeArray[i].setText(null);
                        if (i == length) {
                            vLineArray[i].setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_selected"));
                        } else {
                            vLineArray[i].setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_normal"));
                        }
                    }
                }
                // This runs on every change that leaves six characters. Deleting a digit and
                // typing it again calls onNext again with the new code.
                if (length == 6) {
                    hideKeyBoard(etInputCode);
                    if (listener != null) {
                        listener.onNext(etInputCode.getText().toString());
                    }
                }
            }
        });
    }

    private View createNextButton(Context context) {
        TextView tvNext = new TextView(context);
        tvNext.setId(FunResUtil.generateViewId());
        tvNext.setGravity(Gravity.CENTER);
        tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        tvNext.setTextColor(Color.WHITE);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(tvNext);
        tvNext.setText(FunResUtil.getString("fp_account_ui__login"));
        addClickScale(tvNext, 0.95f, 150);
        tvNext.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNext(etInputCode.getText().toString());
            }
        });
        return tvNext;
    }

    /**
     * The start margin uses the same formula as createCodeBottomLineView, so each digit view sits
     * exactly over its underline view at the same index.
     */
    private TextView createCodeTextView(Context context, int index, int eachSize, int eachPadding) {
        TextView tvCode = new TextView(context);
        tvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(44f));
        tvCode.setTextColor(Color.rgb(17, 17, 17));
        tvCode.setIncludeFontPadding(false);
        tvCode.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(eachSize, eachSize);
        param.setMarginStart(eachSize * index + eachPadding * index);
        tvCode.setLayoutParams(param);
        return tvCode;
    }

    private View createCodeBottomLineView(Context context, int index, int eachSize, int eachPadding) {
        View v = new View(context);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(eachSize, eachSize);
        param.setMarginStart(eachSize * index + eachPadding * index);
        v.setLayoutParams(param);
        return v;
    }

    /**
     * Shrinks the view to scale on touch down and restores it on up or cancel, each over duration
     * milliseconds.
     */
    private void addClickScale(View v, float scale, final long duration) {
        if (v == null) return;
        v.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //缩小为原来的scale倍
                    v.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    //复原
                    v.animate().scaleX(1).scaleY(1).setDuration(duration).start();
                    break;
            }
            // Returning false leaves the touch unconsumed, so the view's own click listener still
            // fires after the animation starts.
            return false;
        });
    }

    /**
     * Uses the given view's window token. HIDE_NOT_ALWAYS leaves the keyboard open if the user
     * opened it explicitly.
     */
    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void refreshCountDownText(String time) {
        if (tvTimer != null) {
            // time must not be null, because equals is called on it. Only text equal to the resend
            // string turns orange and underlined. Any other text, such as a countdown value, goes
            // back to grey.
            if (time.equals(FunResUtil.getString("fp_account_ui__send_code_again"))) {
                tvTimer.setTextColor(Color.parseColor("#FFFE6918"));
                // Underlining is done by wrapping the text in an HTML u tag and parsing it into
                // styled text.
                tvTimer.setText(Html.fromHtml("<u>" + time + "</u>"));
            } else {
                tvTimer.setText(time);
                tvTimer.setTextColor(Color.parseColor("#FF999999"));
            }
        }
    }

    public void setOnViewListener(OnViewListener listener) {
        this.listener = listener;
    }

    /**
     * Extends OnToolbarListener, which is where the onToolbarClosed method used by the toolbar's
     * close handler comes from.
     */
    public interface OnViewListener extends OnToolbarListener {

        void onBack();

        /**
         * Gets the entered digits, at most six because of the length filter, both when the sixth
         * digit is typed automatically and from the next button.
         */
        void onNext(String code);

        /**
         * Called when the timer label is tapped, after the fast-click check.
         */
        void onTimeViewClick();
    }
}
