/*
 * A clickable button with an image background, a centered label and a hidden spinner, which swaps
 * the label for the spinner while an action is pending. setOnButtonClickListener wraps the
 * caller's handler, so a click sets the busy flag and calls start before the handler runs. Further
 * clicks are ignored until stop clears the flag. A touch listener adds a press-scale effect, and
 * setTextColor doubles as an enabled/disabled switch by choosing the background image. The spinner
 * size comes from the adapter passed in at construction.
 */
package com.obterex.sdk.account.login.base;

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
import com.obterex.sdk.img_loader.ImgLoader;

public class ButtonView extends RelativeLayout {
    private TextView textView;
    private ImageView progressBar;
    /**
     * Busy flag: true between start and stop, and clicks are dropped while it is true.
     */
    private boolean isLoading=false;

    private final FunSizeAdapter sizeAdapter;
    public ButtonView(Context context,String text,FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter=sizeAdapter;
        // sizeAdapter must already be assigned here, because createLoadView sizes the spinner with
        // it.
        initView(text);
    }

    private void initView(String s){
        this.isLoading=false;

        ImgLoader.load(Constant.image.IMG_BUTTON)
                .asDrawable()
                .into(this);
        // The label and then the spinner are added in that order, so the spinner is drawn above
        // the label.
        addClickScale(this);

        createText();
        textView.setText(s);

        createLoadView();

    }



    public void setText(String s){
        if (textView!=null){
            textView.setText(s);
        }
    }

    public void setTextColor(int color){
        if(textView!=null){
            // COLOR_BUTTON_FALSE marks the disabled look: only the background switches to the
            // dimmed image, and the label keeps its current color. Any other color restores the
            // normal image and applies that color.
            if(color==Color.parseColor(Constant.color.COLOR_BUTTON_FALSE)){
                ImgLoader.load(Constant.image.IMG_BUTTON_FALSE)
                        .asDrawable()
                        .into(this);
            }else{
                ImgLoader.load(Constant.image.IMG_BUTTON)
                        .asDrawable()
                        .into(this);
                textView.setTextColor(color);
            }
        }
    }

    public void setTextSize(int unit,float size){
        if(textView!=null){
            textView.setTextSize(unit,size);
        }
    }

    private void createText(){
        textView=new TextView(getContext());
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        textView.setTextColor(Color.WHITE);
        // Fills the whole button so that Gravity.CENTER centers the label over the background.
        LayoutParams layoutParams=new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(textView,layoutParams);
    }

    private void createLoadView(){
        progressBar=new ImageView(getContext());
        ImgLoader.load(Constant.image.IMG_LOADING)
                .asDrawable()
                .into(progressBar);

        // The spinner is 50 design units square on the adapter given to the constructor.
        LayoutParams layoutParams=new LayoutParams(sizeAdapter.realSize(50),sizeAdapter.realSize(50));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setVisibility(GONE);
        this.addView(progressBar,layoutParams);
    }

    public interface OnButtonClickListener{
        void onClick(View v);
    }

    public void setOnButtonClickListener(final OnButtonClickListener listener){
        // listener must be non-null. A click while busy returns before the handler is called, and
        // the handler's side must call stop before clicks are accepted again.
        this.setOnClickListener(v->{
            if(true==isLoading){
                return;
            }

            isLoading=true;
            start();
            listener.onClick(v);
        });
    }

    /**
     * Calling start() directly also sets the busy flag, so a later stop() restores the label.
     */
    public void start(){
        isLoading=true;
        if(progressBar!=null){
            progressBar.setVisibility(VISIBLE);
            // The loading image is reloaded on every start, before it fades in and spins.
            ImgLoader.load(Constant.image.IMG_LOADING)
                    .asDrawable()
                    .into(progressBar);

            // false: each child animation keeps its own interpolator instead of sharing one.
            AnimationSet animationSet=new AnimationSet(false);
            animationSet.addAnimation(AnimationUtils.setAlphaAnimation(0, 1));
            animationSet.addAnimation(AnimationUtils.setRotateAnimation());
            progressBar.startAnimation(animationSet);
        }
        if(textView!=null){
            textView.setVisibility(GONE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
        }
    }

    public void stop(){
        // Returns early when not busy, so extra stop calls do not replay the fade animations.
        if(false==isLoading){
            return;
        }
        if(progressBar!=null){
            progressBar.setVisibility(GONE);
            // Clears the running rotation before the fade-out starts.
            progressBar.clearAnimation();
            progressBar.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
        }
        if(textView!=null){
            textView.setVisibility(VISIBLE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(0, 1));
        }
        isLoading=false;
    }

    private void addClickScale(View v) {
        if (v == null) {
            return;
        }
        // Returning false leaves the event unconsumed, so the click listener still fires alongside
        // the scale animation.
        v.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(150).start();
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel also restores the scale, so a gesture that leaves the button does not
                // keep it shrunk.
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                    break;
            }
            return false;
        });
    }
}
