/*
 * Renders a list of selectable privacy statements, each row a box image with a tick overlay and up
 * to two lines of text. The adapter owns the row data list and builds each row as a RelativeLayout
 * sized through the shared ScaleUtil scale. Binding copies an item's select state and message into
 * the holder's views. Callers change rows through the list returned by getData.
 */
package com.lorlabex.privacy.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectPrivacyAdapter extends KGAdapter<SelectPrivacyAdapter.SelectPrivacyHolder> {


    /**
     * getData returns this same list instance, so edits made through it are what the adapter
     * binds.
     */
    private final List<SelectPrivacyData> mData = new ArrayList<>();

    @Override
    public List<SelectPrivacyData> getData() {
        return mData;
    }

    @Override
    public SelectPrivacyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are 486x60 in reference units, converted to pixels by ScaleUtil.
        RelativeLayout viewGroup = new RelativeLayout(parent.getContext());
        ViewGroup.MarginLayoutParams vlp = new RelativeLayout.LayoutParams(realSize(486), realSize(60));
        viewGroup.setLayoutParams(vlp);
        return new SelectPrivacyHolder(viewGroup).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(SelectPrivacyHolder holder, int position) {
        holder.bindHolder(mData.get(position), position);
    }

    /**
     * Both helpers defer to the ScaleUtil singleton, so every size in this file follows one scale.
     */
    private int realSize(float f) {
        return ScaleUtil.INSTANCE().realSize(f);
    }

    private float realSizeF(float f) {
        return ScaleUtil.INSTANCE().realSizeF(f);
    }

    public class SelectPrivacyHolder extends KGHolder<SelectPrivacyHolder> implements View.OnClickListener {

        private final TextView  messageTv;
        public final  ImageView selectIvBg;
        private final ImageView checkIv;

        public SelectPrivacyHolder(View itemView) {
            super(itemView);
            RelativeLayout itemGroup = (RelativeLayout) itemView;
            Context        context   = itemView.getContext();

            selectIvBg = new ImageView(context);
            selectIvBg.setScaleType(ImageView.ScaleType.FIT_XY);
            selectIvBg.setId(VTools.getId());
            // The box is 35x35 scaled and centred vertically at the row's left edge. The tick
            // below uses the same vertical rule and no horizontal rule, so it overlaps the box.
            RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(realSize(35), realSize(35));
            lp0.addRule(RelativeLayout.CENTER_VERTICAL);
            itemGroup.addView(selectIvBg, lp0);
            // The box image is stretched as a nine-patch whose stretch region is the middle pixel
            // pair on each axis. For example, a scaled width of 35 gives X divs 16 and 17, so the
            // corners keep their size.
            ImgLoader.load("android_asset://sdk-privacy-policy/sdk__select_privacy_bg.png").asDrawable().size(lp0.width, lp0.height).transformDrawable(new TransformTo9Patch(ScaleUtil.INSTANCE().currentScale()) {
                @Override
                public int[] getDivX(int scaleWidth) {
                    return new int[]{scaleWidth / 2 - 1, scaleWidth / 2};
                }

                @Override
                public int[] getDivY(int scaleHeight) {
                    return new int[]{scaleHeight / 2 - 1, scaleHeight / 2};
                }
            }).into(selectIvBg);
            // Taps on the box go to this holder as its click listener.
            selectIvBg.setOnClickListener(this);

            checkIv = new ImageView(context);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(realSize(40), realSize(35));
            lp1.addRule(RelativeLayout.CENTER_VERTICAL);
            itemGroup.addView(checkIv, lp1);
            ImgLoader.load("android_asset://sdk-privacy-policy/sdk__green_tick.png").into(checkIv);


            messageTv = new TextView(context);
            messageTv.setId(VTools.getId());
            // The text sits to the right of the box and is limited to two lines. Its 22-unit font
            // is converted to raw pixels so it follows the same scale as the layout.
            messageTv.setMaxLines(2);
            messageTv.setGravity(Gravity.CENTER_VERTICAL);
            messageTv.setPadding(realSize(10), 0, realSize(30), 0);
            messageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(22));
            messageTv.setTextColor(Color.rgb(173, 164, 147));
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, realSize(60));
            lp2.addRule(RelativeLayout.RIGHT_OF, selectIvBg.getId());
            itemGroup.addView(messageTv, lp2);

        }

        public void bindHolder(SelectPrivacyData selectPrivacyData, int position) {
            boolean selectStatus = selectPrivacyData.getSelectStatus();
            // The tick shows only for selected items, so unselected rows display just the empty
            // box.
            checkIv.setVisibility(selectStatus ?View.VISIBLE: View.INVISIBLE);
            messageTv.setText(selectPrivacyData.getMessage());
        }

    }


    /**
     * Plain per-row model: selectStatus drives the tick, message fills the text, and link is
     * stored alongside them.
     */
    public static class SelectPrivacyData {
        private boolean selectStatus;
        private String  message;
        private String  link;

        public boolean getSelectStatus() {
            return selectStatus;
        }

        public void setSelectStatus(boolean selectStatus) {
            this.selectStatus = selectStatus;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
