/*
 * An error panel with an asset image, a grey localized message and an orange localized reload
 * button, stacked vertically and centred horizontally. A tap on the reload button goes to onClick,
 * which runs the stored Runnable. The static factories build the panel, attach layout params and
 * store the Runnable; they do not add it to a parent.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.img_loader.ImgLoader;

public class NetWorkErrView extends LinearLayout implements View.OnClickListener{
    /**
     * Read at click time, so setRun can swap or clear it after construction. When it is null, a
     * reload tap does nothing.
     */
    private Runnable run;
    private FunSizeAdapter sizeAdapter;

    public NetWorkErrView(Context context, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;

        initView();
    }

    private void initView() {
        Context context = getContext();

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView iv = new ImageView(context);
        this.addView(iv, new LinearLayout.LayoutParams(sizeAdapter.realSize(395), sizeAdapter.realSize(285)));
        ImgLoader.load("android_asset://fp_res/fp__network_err.png").asDrawable().into(iv);

        TextView messageTV = new TextView(context);
        messageTV.setText(FunResUtil.getString("fp_account_ui__network_err"));
        messageTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
        messageTV.setTextColor(Color.parseColor("#FF999999"));
        messageTV.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tvLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The message has side margins of 30, 52 above and 50 below, all in design units converted
        // by the size adapter.
        tvLayout.setMargins(sizeAdapter.realSize(30), sizeAdapter.realSize(52), sizeAdapter.realSize(30), sizeAdapter.realSize(50));
        this.addView(messageTV, tvLayout);

        TextView reloadBtn = new TextView(context);
        reloadBtn.setText(FunResUtil.getString("fp_account_ui__reload"));
        reloadBtn.setGravity(Gravity.CENTER);
        reloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        reloadBtn.setTextColor(Color.parseColor("#FFFE6917"));
        reloadBtn.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card_selected"));
        // Only the reload button is wired to this listener. The panel itself never registers as
        // its own click listener.
        reloadBtn.setOnClickListener(this);
        this.addView(reloadBtn, new LinearLayout.LayoutParams(sizeAdapter.realSize(200), sizeAdapter.realSize(70)));

        // Runs after setText and after the button is added. The reload label is passed with both
        // sizes set to realSize(200), even though the button is 70 units tall.
        FunTvUtil.autoFitMoreLine(reloadBtn, FunResUtil.getString("fp_account_ui__reload"),
                sizeAdapter.realSize(200), sizeAdapter.realSize(200));
    }


    @Override
    public void onClick(View v) {
        if (run != null) {
            run.run();
        }
    }

    public Runnable getRun() {
        return run;
    }

    public void setRun(Runnable run) {
        this.run = run;
    }


    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter sizeAdapter, Runnable run) {
        // The no-params overload makes the panel wrap its content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return showNetWorkErr(context, sizeAdapter, layoutParams, run);
    }

    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter sizeAdapter, ViewGroup.LayoutParams layoutParams, Runnable run){
        NetWorkErrView netWorkErrView = new NetWorkErrView(context, sizeAdapter);
        netWorkErrView.setLayoutParams(layoutParams);

        netWorkErrView.setRun(run);

        return netWorkErrView;
    }
}
