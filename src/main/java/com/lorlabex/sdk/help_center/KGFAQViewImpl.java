/*
 * Builds the FAQ web window's chrome: a scaled background image, either a top toolbar (back
 * button, title, close button) or a lone floating close icon, and a load-failure hint dialog. The
 * superclass calls these hooks and owns the web view. URL interception and button clicks call back
 * into the KGHelpCenter singleton, whose currentWeb list tracks the stacked windows. A link
 * followed from the only open window spawns a second, toolbar-less window through addFaqView. Back
 * walks web history before closing this window, and either close button tears down the whole
 * stack.
 */
package com.lorlabex.sdk.help_center;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.transgorm.TransformBitmap;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;

/**
 * Every button built in initCloseView registers this instance, and onClick tells them apart by
 * comparing the clicked view with the stored fields.
 */
public final class KGFAQViewImpl extends KGFAQView implements View.OnClickListener{
    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivClose;
    /**
     * Floating close icon used when the toolbar is hidden; it is distinct from ivClose, which sits
     * inside the toolbar.
     */
    private ImageView iv_close;
    private RelativeLayout rlToolbar;

    public KGFAQViewImpl(Activity activity, String faqUrl, boolean isShowToolbar){
        super(activity, faqUrl, isShowToolbar);
    }
    @Override
    public float calculateScale(){
        // The reference resolution is 1280x720 in landscape and 720x1280 in portrait, following
        // the inherited isLandscape flag.
        return UIUtil.calculateScale(isLandscape ? new int[]{1280, 720} : new int[]{720, 1280});
    }

    @Override
    protected void setParentContainerBackground(ImageView bgView){
        ImgLoader.load("android_asset://kg-help-center/sdk__window_bg.png")
                .skipMemoryCache()
                .transformBitmap(new TransformBitmap() {
                    @Override
                    public Bitmap transform(Request request, Bitmap originBitmap){
                        if(originBitmap != null){
                            // The asset is resized to a fixed 842x485 bitmap and the source is
                            // recycled, so it must not be used after this. A failed load yields
                            // null.
                            Bitmap newBitmap = Bitmap.createScaledBitmap(originBitmap, 842, 485, true);
                            originBitmap.recycle();
                            return newBitmap;
                        }
                        return null;
                    }
                })
                .into(bgView);
    }

    @Override
    protected void initCloseView(Context context, int webViewOffset, boolean isShowToolbar){
        // Creates every button field that onClick reads, and the tvTitle that overrideUrlLoading
        // writes; those fields stay null until this has run.
        iv_close = new ImageView(context);
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        int closeIconWidthAndHeight = realSize(80);
        int closeIconPadding = realSize(10);
        iv_close.setPadding(closeIconPadding, closeIconPadding, closeIconPadding, closeIconPadding);

        RelativeLayout.LayoutParams closeViewLp = new RelativeLayout.LayoutParams(closeIconWidthAndHeight, closeIconWidthAndHeight);
        closeViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right margin is webViewOffset plus realSize(10), keeping the icon that far in from
        // the parent's right edge.
        closeViewLp.setMargins(0, 0,  webViewOffset + realSize(10), 0);
        addView(iv_close, closeViewLp);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
                .skipMemoryCache()
                .size(closeIconWidthAndHeight)
                .asBitmap()
                .into(iv_close);
        iv_close.setOnClickListener(this);

        rlToolbar = new RelativeLayout(context);
        rlToolbar.setId(VTools.getId());
        RelativeLayout.LayoutParams toolbarlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(61));
        toolbarlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(rlToolbar, toolbarlp);
        ImgLoader.load("android_asset://kg-help-center/sdk__web_toolbar_bg.png")
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(SCALE) {
                    @Override
                    public int[] getDivX(int width){
                        return new int[]{width / 2, width / 2 + 1};
                    }

                    @Override
                    public int[] getDivY(int height){
                        return new int[]{height / 2, height / 2 + 1};
                    }
                })
                .into(rlToolbar);

        ivBack = new ImageView(context);
        // Given a generated id so that tvTitle can be placed RIGHT_OF it.
        ivBack.setId(VTools.getId());
        int backIvWidth = realSize(82);
        int backIvHeight = realSize(61);
        RelativeLayout.LayoutParams ivBackLp = new RelativeLayout.LayoutParams(backIvWidth, backIvHeight);
        ivBackLp.addRule(RelativeLayout.CENTER_VERTICAL);
        ivBackLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlToolbar.addView(ivBack, ivBackLp);
        ivBack.setOnClickListener(this);
        // The back icon and the toolbar close icon are decoded at the floating close icon's size,
        // realSize(80), not at their own view sizes.
        ImgLoader.load("android_asset://kg-help-center/sdk__web_back.png")
                .skipMemoryCache()
                .size(closeIconWidthAndHeight)
                .asBitmap()
                .into(ivBack);

        ivClose = new ImageView(context);
        RelativeLayout.LayoutParams ivCloseLp = new RelativeLayout.LayoutParams(realSize(79), realSize(58));
        ivCloseLp.addRule(RelativeLayout.CENTER_VERTICAL);
        ivCloseLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivCloseLp.rightMargin = realSize(20);
        rlToolbar.addView(ivClose, ivCloseLp);
        ivClose.setOnClickListener(this);
        ImgLoader.load("android_asset://kg-help-center/sdk__web_close.png")
                .skipMemoryCache()
                .size(closeIconWidthAndHeight)
                .asBitmap()
                .into(ivClose);

        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.parseColor("#DBD7CC"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28f));
        RelativeLayout.LayoutParams tvTitleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvTitleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        tvTitleLp.addRule(RelativeLayout.RIGHT_OF, ivBack.getId());
        tvTitleLp.leftMargin = realSize(32);
        rlToolbar.addView(tvTitle, tvTitleLp);
        // The toolbar and the floating close icon are mutually exclusive. addFaqView passes false,
        // so stacked windows show only the floating icon and have no back button.
        if(isShowToolbar){
            rlToolbar.setVisibility(View.VISIBLE);
            iv_close.setVisibility(View.GONE);
        }else{
            rlToolbar.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideCloseView(){
        // Removes the floating icon from the layout outright; the toolbar buttons stay.
        this.removeView(iv_close);
    }

    @Override
    protected void loadFailedHintView(){
        KGLog.i(KGHelpCenter._TAG, "[KGFAQViewImpl|loadFailedHintView]==> show failed hint view");
        // The hint joins the help center's window group. Confirm and the hint's own close button
        // both close only the hint, leaving this FAQ window open.
        KGHintView.create()
                .setWindowGroupId(KGHelpCenter.GROUP_VIEW_ID)
                .setWindowId(KGHintView.class.getName())
                .setTitleText(UIUtil.getString(getContext(), "kg_help__note"))
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(getContext(), "kg_help__confirm"))
                .setMessage(UIUtil.getString(getContext(), "kg_help__load_failed"))
                .setMessageGravity(Gravity.CENTER)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView hintView, View view){
                        hintView.closeCurrentWindow();
                    }
                })
                .setCloseBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView hintView, View view){
                        hintView.closeCurrentWindow();
                    }
                })
                .show();
    }

    /**
     * A /page URL carries the current page title: its title query parameter is shown in the
     * toolbar and the load is consumed.
     */
    @Override
    protected boolean overrideUrlLoading(WebView view, Uri request, String url, String path){
        //from page
        if("/page".equals(path)){
            tvTitle.setText(request.getQueryParameter("title"));
            return true;
        }
        //to page
        if(!url.startsWith("http") || KGHelpCenter.Instance().currentWeb.size() != 1){
            return false;
        }
        KGHelpCenter.Instance().addFaqView(url);
        return true;
    }

    @Override
    public void onClick(View view){
        // Either close button closes every stacked help window, unlocks orientation and sends the
        // closeView event.
        if (view == iv_close || view == ivClose){
            KGHelpCenter.Instance().closeAllView(true);
        }else if(view == ivBack){
            // Back first walks the web view's history. Only when it can't go back is this window
            // dropped from KGHelpCenter's list, which reports the close and, if it was the last,
            // unlocks orientation; then the window closes.
            if(webView != null && webView.canGoBack()){
                webView.goBack();
            }else{
                KGHelpCenter.Instance().closeView(this);
                this.closeCurrentWindow();
            }
        }
    }
}
