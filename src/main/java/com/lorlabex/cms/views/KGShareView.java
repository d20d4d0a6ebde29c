/*
 * Shows a bottom sheet of share targets in a grid. A tap on one builds a share intent suited to
 * that app's package, starts it, closes the sheet and reports a channel name to the closed
 * listener. showShareView slides the sheet up into the activity's content view unless the window
 * manager already reports one open, and closeCurrentWindow slides it down and removes it.
 * setShareData fills the list the adapter reads and does not notify the adapter; setPhotoPreferred
 * chooses image sharing for several packages. Taps on the transparent background close the sheet
 * without a listener callback.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.cms.utils.ShareUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kg.sdk.cms.R;

public class KGShareView extends KGViewGroup implements AdapterView.OnItemClickListener {

    /**
     * Called only from onItemClick, with the chosen channel name or null.
     */
    private OnKGViewClosedListener mClosedViewListener;

    /**
     * The adapter reads this list directly, and onItemClick maps the tapped position back into it.
     */
    private List<ActivityInfo> mData = new ArrayList<>();

    private File shareFile;
    private String shareTitle;
    private String shareContent;
    /**
     * Only ever set to true; for Facebook, VK, KakaoStory, Line and Facebook Lite it decides
     * whether the file is attached.
     */
    private boolean isPhotoPreferred;

    /**
     * The work is posted to the content view so its height is measured when the animation starts.
     * Moving from that height to 0 slides the sheet up from the bottom edge over 200 ms.
     */
    public static void showShareView(final Activity activity, final KGShareView shareView) {
        if (KGWindowManager.getNativeWindow(KGShareView.class) == null) {
            final ViewGroup content = KGTools.getActivityContentView(activity);
            content.post(new Runnable() {
                @Override
                public void run() {
                    Animation anim = new TranslateAnimation(0, 0, content.getHeight(), 0);
                    anim.setDuration(200);
                    anim.setRepeatCount(0);
                    anim.setFillAfter(false);
                    shareView.startAnimation(anim);
                    content.addView(shareView, new FrameLayout.LayoutParams(-1, -1));
                    KGLog.d("[sdk-log-cms]", "[KGShareView | showShareView] ==> create share window succeed");
                }
            });
            return;
        }
        KGLog.w("[sdk-log-cms]", "[KGShareView | showShareView] ==> already created share window, do not create again");
    }

    public KGShareView(final Activity activity) {
        super(activity);

        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);

        // Width example in dp: a 480dp screen gives 432. columnCount(110, 402, 5) rejects 5 (550)
        // and 4 (440) and accepts 3 (330), so the width becomes 3·110+30+2 = 362.
        int containerW = (int) (UIUtil.scWidth() * 0.9);
        int unitSize = UIUtil.dp2px(activity, 110);
        int padding = UIUtil.dp2px(activity, 30);
        int columnNum = columnCount(unitSize, containerW - padding, 5);
        containerW = columnNum * unitSize + padding + UIUtil.dp2px(activity, 2);


        LinearLayout root = new LinearLayout(activity);
        root.setBackgroundColor(Color.WHITE);
        root.setOrientation(LinearLayout.VERTICAL);

        // Gravity BOTTOM sets the sheet at the bottom, and the 50dp top margin leaves space above
        // it when the grid is tall.
        RelativeLayout.LayoutParams lay_indicator = new RelativeLayout.LayoutParams(containerW, -2);
        lay_indicator.topMargin = UIUtil.dp2px(activity, 50);
        addView(root, lay_indicator);

        GridView gridView = new GridView(activity);
        gridView.setCacheColorHint(0);
        gridView.setClipToPadding(false);
        // Replaced by the later setColumnWidth(unitSize).
        gridView.setColumnWidth(UIUtil.dp2px(activity, 120));
        gridView.setHorizontalFadingEdgeEnabled(false);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        int pH = UIUtil.dp2px(activity, 15);
        int pV = UIUtil.dp2px(activity, 20);
        gridView.setPadding(pH, pV, pH, pV);
        // Width left over after the fixed-width columns is spread evenly as spacing.
        gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);

        gridView.setNumColumns(columnNum);
        gridView.setColumnWidth(unitSize);

        root.addView(gridView, new LinearLayout.LayoutParams(-1, -1));
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public Object getItem(int i) {
                return mData.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View v, ViewGroup viewGroup) {
                Holder holder;
                // Cells are reused: a new cell builds its icon and label and stores them in a
                // Holder tag, and a recycled cell reads them back.
                if (v == null) {
                    LinearLayout item = new LinearLayout(activity);
                    item.setOrientation(LinearLayout.VERTICAL);
                    item.setGravity(Gravity.CENTER_HORIZONTAL);

                    int unitSize = UIUtil.dp2px(activity, 110);
                    item.setLayoutParams(new AbsListView.LayoutParams(unitSize, unitSize));

                    int imgWH = UIUtil.dp2px(activity, 50);
                    int margin = UIUtil.dp2px(activity, 10);
                    ImageView iv_app_icon = new ImageView(activity);
                    iv_app_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    LinearLayout.LayoutParams lap_icon = new LinearLayout.LayoutParams(imgWH, imgWH);
                    lap_icon.bottomMargin = margin;
                    lap_icon.topMargin = margin;
                    item.addView(iv_app_icon, lap_icon);

                    TextView tv_app_label = new TextView(activity);
                    tv_app_label.setLines(2);
                    tv_app_label.setTextColor(0xFF666666);
                    tv_app_label.setTextSize(10);
                    tv_app_label.setGravity(Gravity.CENTER_HORIZONTAL);
                    item.addView(tv_app_label, new LinearLayout.LayoutParams(-1, -1));
                    v = item;

                    holder = new Holder(iv_app_icon, tv_app_label);
                    v.setTag(holder);
                } else {
                    holder = (Holder) v.getTag();
                }

                PackageManager pm = activity.getPackageManager();
                ActivityInfo info = mData.get(i);
                holder.iv_app_icon.setImageDrawable(info.loadIcon(pm));
                // WeChat's two share activities get localised labels from resources; every other
                // target shows its own activity label.
                if ("com.tencent.mm.ui.tools.ShareImgUI".equals(info.name)) {
                    holder.tv_app_label.setText(R.string.kg_cms__wechat);
                } else if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(info.name)) {
                    holder.tv_app_label.setText(R.string.kg_cms__wechat_moments);
                } else {
                    holder.tv_app_label.setText(info.loadLabel(pm));
                }
                return v;
            }
        });
        gridView.setOnItemClickListener(this);

        // The sheet fills its parent, so taps on the transparent area outside the white panel
        // close it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                KGShareView.this.closeCurrentWindow();
            }
        });
    }

    // largest column count, at most cellNum, whose cells fit into totalW
    private int columnCount(int unitSize, int totalW, int cellNum) {
        if (unitSize * cellNum <= totalW) {
            return cellNum;
        }
        return columnCount(unitSize, totalW, cellNum - 1);
    }

    public void setOnKGViewClosedListener(OnKGViewClosedListener listener) {
        mClosedViewListener = listener;
    }

    @Override
    public void closeCurrentWindow() {
        // Posted so it runs on the UI thread after pending work. It does nothing unless the view
        // has a ViewGroup parent; the slide-down animation starts and the view is removed in the
        // same step.
        post(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    Animation anim = new TranslateAnimation(0, 0, 0, UIUtil.scHeight());
                    anim.setDuration(200);
                    anim.setRepeatCount(0);
                    anim.setFillAfter(false);
                    KGShareView.this.startAnimation(anim);
                    ((ViewGroup)parent).removeView(KGShareView.this);
                }
            }
        });
    }

    /**
     * The existing entries are replaced by shareActivities, which must not be null, because
     * ArrayList.addAll throws on null.
     */
    public void setShareData(String shareTitle, String shareContent, File shareFile, List<ActivityInfo> shareActivities) {
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareFile = shareFile;
        mData.clear();
        mData.addAll(shareActivities);
    }

    public void setPhotoPreferred() {
        isPhotoPreferred = true;
    }

    /**
     * Share text rule for WeChat, Weibo, Twitter and Line: title "A" with content "B" gives "A B",
     * and an empty title or one equal to the content gives only the content. Facebook, VK,
     * KakaoStory and Facebook Lite send the content alone. An unmatched package, or a WeChat
     * activity other than the two named ones, leaves intent and channel null. Then nothing is
     * started, but the sheet still closes and the listener receives null.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        String channel = null;
        ActivityInfo info = mData.get(i);
        String pkg = info.packageName;
        Context ctx = getContext();
        Intent intent = null;
        if ("com.tencent.mm".equals(pkg)) {
            if ("com.tencent.mm.ui.tools.ShareImgUI".equals(info.name)) {
                channel = "wechat";
                String shareText = (!TextUtils.isEmpty(shareTitle) && !shareTitle.equals(shareContent)) ?
                        shareTitle + " " + shareContent : shareContent;
                intent = isPhotoPreferred ?
                        ShareUtil.createShareIntent(ctx, info, "image/*, text/plain", shareTitle, shareText, shareFile) :
                        ShareUtil.createShareIntent(ctx, info, "image/*, text/plain", shareTitle, shareText, shareFile);
            } else if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(info.name)) {
                channel = "wechat";
                String shareText = (!TextUtils.isEmpty(shareTitle) && !shareTitle.equals(shareContent)) ?
                        shareTitle + " " + shareContent : shareContent;
                // Moments always gets the image type and the file, whatever isPhotoPreferred says.
                intent = ShareUtil.createShareIntent(ctx, info, "image/*", shareTitle, shareText, shareFile);
            }
        } else if ("com.sina.weibo".equals(pkg)) {
            channel = "weibo";
            String shareText = (!TextUtils.isEmpty(shareTitle) && !shareTitle.equals(shareContent)) ?
                    shareTitle + " " + shareContent : shareContent;
            intent = ShareUtil.createShareIntent(ctx, info, "image/*, text/plain", shareTitle, shareText, shareFile);
        } else if ("com.twitter.android".equals(pkg)) {
            channel = "twitter";
            String shareText = (!TextUtils.isEmpty(shareTitle) && !shareTitle.equals(shareContent)) ?
                    shareTitle + " " + shareContent : shareContent;
            intent = ShareUtil.createShareIntent(ctx, info, "image/*, text/plain", shareTitle, shareText, shareFile);
        } else if ("com.facebook.katana".equals(pkg)) {
            channel = "facebook";
            intent = isPhotoPreferred ?
                    ShareUtil.createShareIntent(ctx, info, "image/*, text/plain", shareTitle, shareContent, shareFile) :
                    ShareUtil.createShareIntent(ctx, info, "text/plain", shareTitle, shareContent, null);
        } else if ("com.vkontakte.android".equals(pkg)) {
            channel = "vk";
            intent = isPhotoPreferred ?
                    ShareUtil.createShareIntent(ctx, info, "image/*, text/plain", shareTitle, shareContent, shareFile) :
                    ShareUtil.createShareIntent(ctx, info, "text/plain", shareTitle, shareContent, null);
        } else if ("com.kakao.story".equals(pkg)) {
            channel = "kakaostory";
            intent = isPhotoPreferred ?
                    ShareUtil.createShareIntent(ctx, info, "image/*, text/plain", shareTitle, shareContent, shareFile) :
                    ShareUtil.createShareIntent(ctx, info, "text/plain", shareTitle, shareContent, null);
        } else if ("jp.naver.line.android".equals(pkg)) {
            channel = "line";
            String shareText = (!TextUtils.isEmpty(shareTitle) && !shareTitle.equals(shareContent)) ?
                    shareTitle + " " + shareContent : shareContent;
            intent = isPhotoPreferred ?
                    ShareUtil.createShareIntent(ctx, info, "image/*, text/plain", shareTitle, shareText, shareFile) :
                    ShareUtil.createShareIntent(ctx, info, "text/plain", shareTitle, shareText, null);
        } else if ("com.facebook.lite".equals(pkg)) {
            channel = "facebook_lite";
            intent = isPhotoPreferred ?
                    ShareUtil.createShareIntent(ctx, info, "image/*, text/plain", shareTitle, shareContent, shareFile) :
                    ShareUtil.createShareIntent(ctx, info, "text/plain", shareTitle, shareContent, null);
        }
        if (intent != null) {
            ctx.startActivity(intent);
        }
        closeCurrentWindow();
        if (mClosedViewListener != null) {
            mClosedViewListener.onClosed(channel);
        }
    }

    /**
     * Caches one cell's icon and label views so recycled cells skip the child lookups.
     */
    class Holder {
        ImageView iv_app_icon;
        TextView tv_app_label;

        Holder(ImageView iv_app_icon, TextView tv_app_label) {
            this.iv_app_icon = iv_app_icon;
            this.tv_app_label = tv_app_label;
        }
    }
}
