/*
 * Shows a list of country calling codes in a white, rounded ListView. setData wraps the given list
 * in CscAdapter, which builds rows in code with the code on the start side and the country name on
 * the end side, and reuses recycled rows through a ViewHolder tag.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.view.Constant;

import java.util.List;

public class CscListView extends ListView {
    /**
     * The same orientation-based design scaling as the other account views.
     */
    FunSizeAdapter funSizeAdapter;
    public CscListView(Context context) {
        super(context);
        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(Constant.size.HEIGHT, Constant.size.WIDTH);
        }
        initView();
    }

    private void initView() {
        GradientDrawable background = new GradientDrawable();/*创建drawable*/
        background.setShape(GradientDrawable.RECTANGLE);/*实例化一个矩形*/
        // 40/2 = 20 design units of corner radius.
        background.setCornerRadius(funSizeAdapter.realSize(40 / 2f));
        background.setColor(Color.parseColor("#FFFFFFFF"));
        setBackground(background);
        setVerticalScrollBarEnabled(false);
        setFastScrollEnabled(false);
        setDivider(new ColorDrawable(Color.parseColor(Constant.color.COLOR_LINE)));
        // The divider height is 1 raw pixel, not scaled by funSizeAdapter.
        setDividerHeight(1);

    }

    /**
     * Each call installs a new adapter around the caller's list. A null list makes getCount throw
     * NullPointerException.
     */
    public void setData(List<FPConfig.CscCountry> data) {
        setAdapter(new CscAdapter(data));
    }

    public class CscAdapter extends BaseAdapter {
        private final List<FPConfig.CscCountry> cscCountries;
        public CscAdapter(List<FPConfig.CscCountry> data) {
            this.cscCountries = data;
        }

        @Override
        public int getCount() {
            return cscCountries.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0, so anything that needs the row's data
            // must index the list passed to setData.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            FPConfig.CscCountry item = cscCountries.get(position);
            View view;
            // A new row and holder are built only when there is no recycled view; otherwise the
            // holder comes from the tag set below.
            if (convertView == null) {
                holder = new ViewHolder();
                LinearLayout root = new LinearLayout(getContext());
                root.setOrientation(LinearLayout.HORIZONTAL);
                // Each row is 80 design units tall, with 20 units of padding.
                root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(160 / 2f)));
                view = root;
                holder.cscText = new TextView(getContext());
                holder.nameText = new TextView(getContext());

                int padding = funSizeAdapter.realSize(40/2f);
                boolean isLTR = FunLanguageUtils.isLTR();

                holder.cscText.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
                holder.cscText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                holder.cscText.setSingleLine();
                // The layout direction is forced to LTR below, so relative START/END would not
                // follow the locale. Left or right gravity and padding are therefore chosen by
                // hand from isLTR.
                holder.cscText.setGravity(isLTR ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                if (isLTR) {
                    holder.cscText.setPadding(padding, 0, 0, 0);
                } else {
                    holder.cscText.setPadding(0, 0, padding, 0);
                }
                holder.cscText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Both widths are WRAP_CONTENT, so leftover width is split 1:4 between the code
                // and the name after their text widths.
                layoutParams0.weight = 1;
                root.addView(holder.cscText, layoutParams0);

                holder.nameText.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                holder.nameText.setMaxLines(2);
                holder.nameText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                holder.nameText.setPaddingRelative(padding, 0, padding, 0);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams1.weight = 4;
                root.addView(holder.nameText, layoutParams1);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Text is bound for both new and recycled rows; a csc of "7" displays as "+7".
            holder.nameText.setText(item.name);
            String csc = "+" + item.csc;
            holder.cscText.setText(csc);
            return view;
        }

        class ViewHolder {
            TextView cscText;
            TextView nameText;
            View line;
        }


    }
}
