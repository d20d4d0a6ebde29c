/*
 * A tappable button built on a RelativeLayout, with an image background, a centred white label and
 * a hidden loading image on top. A click hides the keyboard, switches to the loading look (label
 * faded out, loading image faded in and rotating) and then calls the caller's callback. stop()
 * switches back. The isLoading flag is shared by the click path, start() and stop(). It keeps the
 * loading animation from restarting and makes a second stop() do nothing. The button shrinks
 * slightly while pressed.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.KeyboardUtil;
import com.obterex.sdk.img_loader.ImgLoader;

public class ButtonView extends RelativeLayout {
    private ImageView progressBar;
    private TextView textView;
    /**
     * True from start() until stop(). stop() returns at once while this is false, and the click
     * path skips start() while it is true.
     */
    private boolean isLoading = false;
    /**
     * Used by createLoadView during construction, so it must be assigned before initView runs.
     */
    private final FunSizeAdapter sizeAdapter;

    public ButtonView(Context context, String text, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        // Runs after sizeAdapter is set, because createLoadView reads it to size the loading
        // image.
        initView(text);
    }

    private void initView(String text) {
        isLoading = false;
        // The asset image is loaded as this view's own drawable, so it serves as the button
        // background.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(this);
        addClickScale(this);
        // createText must run first: textView stays null until then, and setText on the next line
        // depends on it. Children added later are drawn above earlier ones, so the loading image
        // sits above the label.
        createText();
        textView.setText(text);
        createLoadView();
    }

    /**
     * The null checks in these setters only matter if they are called before createText has run.
     * After construction the label always exists.
     */
    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /**
     * dimensionUnit is a TypedValue unit constant, for example TypedValue.COMPLEX_UNIT_DIP for the
     * 16 dp default set in createText.
     */
    public void setTextSize(int dimensionUnit, float textSize) {
        if (textView != null) {
            textView.setTextSize(dimensionUnit, textSize);
        }
    }

    private void createText() {
        textView = new TextView(getContext());
        {
            textView.setId(FunResUtil.generateViewId());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(Color.WHITE);
            // The label fills the whole button, so Gravity.CENTER centres the text within the
            // button's full bounds.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(textView, params);
        }
    }

    private void createLoadView() {
        progressBar = new ImageView(getContext());
        ImgLoader.load("android_asset://fp_res/fp__loading.png").asDrawable().into(progressBar);
        // A square of 50 design units, converted to pixels by the size adapter and centred. It
        // starts GONE until start() shows it.
        LayoutParams layoutParams = new LayoutParams(sizeAdapter.realSize(50), sizeAdapter.realSize(50));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, layoutParams);
    }

    public interface OnButtonClickListener {
        void onClick(View v);
    }

    /**
     * Replaces any click listener set earlier. With a null callback, a click only hides the
     * keyboard and never enters loading. The callback fires on every click, even while the button
     * is already loading. Nothing here calls stop(), so the caller must call it to restore the
     * label.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        setOnClickListener(v -> {
            KeyboardUtil.hideKeyBoard(this);
            if(onButtonClickListener != null) {
                // A second tap while loading skips start(), so the rotation is not restarted, but
                // the callback still runs.
                if(!this.isLoading) {
                    this.isLoading = true;
                    this.start();
                }

                onButtonClickListener.onClick(v);
            }

        });
    }

    /**
     * start() sets isLoading, so calling it directly is undone by stop(), just like the click path.
     */
    public void start() {
        this.isLoading = true;
        if (progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
            // The loading image is loaded again on every start before it is animated.
            ImgLoader.load("android_asset://fp_res/fp__loading.png").asDrawable().into(progressBar);
            // The false argument stops the alpha and rotate animations from sharing one
            // interpolator, so each keeps its own.
            AnimationSet animationSet=new AnimationSet(false);
            animationSet.addAnimation(AnimationUtils.setAlphaAnimation(0,1));
            animationSet.addAnimation(AnimationUtils.setRotateAnimation());
            progressBar.startAnimation(animationSet);
        }
        if (textView != null){
            // The label is hidden and given a 1-to-0 fade, while the loading image fades from 0 to
            // 1.
            textView.setVisibility(View.GONE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(1,0));
        }

    }

    public void stop() {
        // This is a no-op unless start() began loading, so calling it twice is harmless.
        if(!this.isLoading) {
            return;
        }

        if (progressBar != null){
            progressBar.setVisibility(View.GONE);
            // Clears the running rotation set before fading the loading image out.
            progressBar.clearAnimation();
            progressBar.startAnimation(AnimationUtils.setAlphaAnimation(1,0));
        }
        if (textView != null){
            textView.setVisibility(View.VISIBLE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(0,1));
        }

        // Reset last, so a second stop() call meets the early return.
        this.isLoading = false;
    }

    private void addClickScale(View view) {
        if (view == null) {
            return;
        }

        // While the finger is down the button scales to 0.95 over 150 ms, so a 200 px wide button
        // looks 190 px wide. On release it scales back to 1.0.
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(0.95F).scaleY(0.95F).setDuration(150).start();
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL is handled like UP, so the button returns to full size when a parent
                // takes the gesture away.
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150).start();
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's normal touch handling
            // still runs and the click listener fires.
            return false;
        });
    }
}
