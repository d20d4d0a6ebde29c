/*
 * Base class for login views that converts design-unit sizes to pixels through its own
 * FunSizeAdapter, and supplies shared helpers for building styled text inputs and dismissing the
 * keyboard. The constructor installs a 1332x750 design base. realSize and realSizeF delegate to
 * whichever adapter setAxureSize last installed, so a subclass that calls setAxureSize changes
 * every later conversion on that view.
 */
package com.obterex.sdk.account.login.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

/**
 * The type parameter is the concrete subclass itself, matching FunViewGroup's self-typed generic.
 */
public abstract class BaseView<T extends FunViewGroup<T>> extends FunViewGroup<T> {

    /**
     * Each BaseView keeps its own adapter. Calling setAxureSize on one instance rescales only that
     * instance.
     */
    private FunSizeAdapter mSizeAdapter;
    public BaseView(final Context context) {
        super(context);
        // The default base equals Constant.pageSize's landscape width and height.
        this.setAxureSize(1332, 750);
    }

    @Override
    public void setAxureSize(int baseWidth, int baseHeight) {
        // Replaces this view's adapter; realSize then maps design units in this base size to
        // pixels.
        mSizeAdapter = FunSizeAdapter.obtain(baseWidth, baseHeight);
    }

    @Override
    public FunSizeAdapter getSizeAdapter() {
        return mSizeAdapter;
    }

    @Override
    public int realSize(float size){
        return mSizeAdapter.realSize(size);
    }
    @Override
    public float realSizeF(float size){
        return mSizeAdapter.realSizeF(size);
    }

    /**
     * Builds a single-line white input with a hint, theme colors and 15dp text; the caller adds it
     * to a layout and sets its layout params.
     */
    public EditText createInput(Context mContext, int inputType, String hint) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor(Constant.color.COLOR_WHITE));

        final EditText mInput = new EditText(mContext);
        mInput.setId(FunResUtil.generateViewId());

        mInput.setSingleLine();
        mInput.setBackground(gradientDrawable);
        mInput.setHintTextColor(Color.parseColor(Constant.color.COLOR_HINT));
        // Padding uses a fresh 1332x750 adapter rather than this view's own, so it stays 30 and 80
        // design units on that base even after setAxureSize.
        mInput.setPaddingRelative(FunSizeAdapter.obtain(1332, 750).realSize(30), 0, FunSizeAdapter.obtain(1332, 750).realSize(80), 0);
        mInput.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
        mInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mInput.setHint(hint);
        mInput.setInputType(inputType);
        // Asks for no fullscreen extract editor in landscape and shows a Done action on the
        // keyboard.
        mInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        mInput.setTextAlignment(EditText.TEXT_ALIGNMENT_VIEW_START);
        return mInput;
    }

    public void hideKeyBoard(View v) {
        // Hides the keyboard attached to v's window; if no input method service is returned,
        // nothing happens.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
