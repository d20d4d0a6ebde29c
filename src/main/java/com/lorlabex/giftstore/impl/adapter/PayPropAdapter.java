/*
 * Lists purchasable props as rows of icon, name and count, with the shown count scaled by a
 * multiplier. Each row is a RelativeLayout of fixed item size. Its holder lays out an icon on the
 * left, a fitted name beside it, a count box at the right and a thin line along the bottom. On
 * bind, an item whose type is "alliance_gift" shows its count as is; any other goes through
 * multiply, which scales by amountMultiple and rounds up. setAmountMultiple only stores the value,
 * so rows already bound keep their counts until they are bound again.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class PayPropAdapter extends KGAdapter<PayPropAdapter.PayPropHolder> {

    private int mItemWidth;
    private int mItemHeight;
    private List<GiftPkgItemInfo> mData;
    private double amountMultiple = 1; // 内购数量倍率

    public PayPropAdapter(int itemWidth, int itemHeight) {
        mItemWidth = itemWidth;
        this.mItemHeight = itemHeight;
        mData = new ArrayList<>();
    }

    @Override
    public List<?> getData() {
        return mData;
    }

    @Override
    public PayPropHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout v = new RelativeLayout(viewGroup.getContext());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(mItemWidth, mItemHeight);
        v.setLayoutParams(lp);
        return new PayPropHolder(v).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(PayPropHolder payPropHolder, int i) {
        payPropHolder.bindHolder(mData.get(i));
    }

    public void setAmountMultiple(double amountMultiple) {
        this.amountMultiple = amountMultiple;
    }

    class PayPropHolder extends KGHolder<PayPropHolder> implements View.OnClickListener {

        private final PropIconView mPropView;
        private final TextView mDes;
        private final TextView mCount;

        public PayPropHolder(View v) {
            super(v);
            // The icon's side length is also the height of the name and count boxes, so all three
            // centre on one line.
            int iconSize = KGGiftStore.realSize(66);
            RelativeLayout parent = (RelativeLayout) v;
            mPropView = new PropIconView(parent.getContext(), iconSize);
            // Generated ids let the name view be placed RIGHT_OF the icon.
            mPropView.setId(VTools.getId());
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(iconSize, iconSize);
            lp1.leftMargin = KGGiftStore.realSize(16);
            lp1.addRule(RelativeLayout.CENTER_VERTICAL);
            parent.addView(mPropView, lp1);
            mPropView.setOnClickListener(this);

            mDes = new TextView(parent.getContext());
            mDes.setId(VTools.getId());
            mDes.setTextColor(Color.parseColor("#a9a291"));
            mDes.setGravity(Gravity.CENTER_VERTICAL);
            // The name box is 250 wide and sits 10 to the right of the icon.
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(250), iconSize);
            lp2.addRule(RelativeLayout.RIGHT_OF, mPropView.getId());
            lp2.addRule(RelativeLayout.CENTER_VERTICAL);
            lp2.leftMargin = KGGiftStore.realSize(10);
            parent.addView(mDes, lp2);

            mCount = new TextView(parent.getContext());
            mCount.setId(VTools.getId());
            mCount.setSingleLine();
            mCount.setGravity(Gravity.CENTER);
            mCount.setTypeface(TypefaceManager.getCalistBFont());
            mCount.setTextColor(Color.parseColor("#a9a291"));
            // The count box is 100 wide, flush with the right edge, single line and centred.
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(100), iconSize);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp3.addRule(RelativeLayout.CENTER_VERTICAL);
            parent.addView(mCount, lp3);

            ImageView line = new ImageView(parent.getContext());
            line.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(-1, KGGiftStore.realSize(1f));
            lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parent.addView(line, lp4);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__prop_line.png").size(lp4.width, lp4.height).skipMemoryCache().into(line);
        }

        /**
         * Both text sizes are reset to 20 before fitting, so a recycled holder never starts from a
         * size left by its previous item.
         */
        public void bindHolder(GiftPkgItemInfo data) {
            mPropView.setIconImage(data.imgQuality(), data.img(), data.imgChip(), data.defQualityImg());
            mDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            // The fit uses the view's fixed layout width and height as its box.
            ViewGroup.LayoutParams lp = mDes.getLayoutParams();
            TvUtil.autoFitText(mDes, data.name, lp.width, lp.height);

            mCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            ViewGroup.LayoutParams lp1 = mCount.getLayoutParams();
            // With the constant first in equals, a null type simply takes the multiplied branch.
            if ("alliance_gift".equals(data.type)) {
                TvUtil.autoFitText(mCount, Util.formatPropsCount(data.nums), lp1.width, lp1.height);
            } else {
                TvUtil.autoFitText(mCount, Util.formatPropsCount(multiply(data.nums)), lp1.width, lp1.height);
            }
        }

        /**
         * Returns the count text scaled by amountMultiple and rounded up to a whole number; a
         * multiple of exactly 1 skips parsing and returns the input unchanged. For example, "3"
         * with 1.5 gives 4.5, which rounds to 5, and "10" with 0.25 gives 2.50, which rounds to 3.
         */
        private String multiply(String value) {
            if (amountMultiple == 1) {
                return value;
            }
            try {
                // A count that cannot be parsed throws NumberFormatException, which, like
                // ArithmeticException, falls back to the raw value.
                BigDecimal bigValue = new BigDecimal(value);
                // valueOf goes through the double's decimal string, so 1.5 multiplies as exactly
                // 1.5; a NaN or infinite multiple makes it throw NumberFormatException, which is
                // caught below.
                BigDecimal bigAmount = bigValue.multiply(BigDecimal.valueOf(amountMultiple));
                // CEILING rounds toward positive infinity, so any fraction raises a positive
                // count, while a negative result moves toward zero, for example -2.5 becomes -2.
                return bigAmount.setScale(0, RoundingMode.CEILING).toString();
            } catch (ArithmeticException | NumberFormatException e) {
                e.printStackTrace();
                return value;
            }
        }

    }

}
