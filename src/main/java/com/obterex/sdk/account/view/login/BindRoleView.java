/*
 * Draws a confirm-binding panel: a toolbar, a tip text, the game role on the left (app icon and
 * role nickname) and the user account on the right, joined by a line with a link icon, plus a
 * confirm button at the bottom. All sizes go through a FunSizeAdapter picked by orientation. The
 * two toolbar and button callbacks reach OnViewListener only after setOnViewListener has been
 * called.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

public class BindRoleView extends RelativeLayout {
  /**
   * Null until set; toolbar close and confirm taps are ignored while it is null.
   */
  private OnViewListener onViewListener;
  /**
   * Scales design units against the 1332×750 canvas, with the axes swapped in portrait.
   */
  FunSizeAdapter funSizeAdapter;

  /**
   * Adds the confirm callback to the toolbar's close callback.
   */
  public interface OnViewListener extends OnToolbarListener {
    void onConfirm();
  }

  public BindRoleView(Context context, FPUser fpUser) {
    super(context);
    if (DensityUtils.isLandscape(context)) {
      funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
    } else {
      funSizeAdapter = FunSizeAdapter.obtain(Constant.size.HEIGHT, Constant.size.WIDTH);
    }
    initView(fpUser);

  }

  /**
   * fpUser and its fpRole must be non-null, since both are read without checks.
   */
  private void initView(FPUser fpUser) {
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    //加一层背景
    View background = new View(getContext());
    background.setId(FunResUtil.generateViewId());
    background.setBackgroundColor(Color.parseColor(Constant.color.COLOR_GREY));
    addView(background, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // In portrait only, the top two corners are rounded by 10 design units. cornerRadii holds x/y
    // pairs for top-left, top-right, bottom-right and bottom-left, so the trailing zeros keep the
    // bottom corners square.
    if (!DensityUtils.isLandscape(getContext())) {
      GradientDrawable shape = new GradientDrawable();/*创建drawable*/
      shape.setShape(GradientDrawable.RECTANGLE);/*实例化一个矩形*/
      float cornerRadius = funSizeAdapter.realSize(10f);
      shape.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});/*设置四个角的弧度*/
      shape.setColor(Color.parseColor(Constant.color.COLOR_GREY));
      background.setBackground(shape);
    }
    ToolbarView toolbarView = new ToolbarView(getContext(), FunResUtil.getString("fp_account_ui__confirm_bind"), funSizeAdapter, false, DensityUtils.isLandscape(getContext()));
    toolbarView.setId(FunResUtil.generateViewId());
    toolbarView.setOnClosedListener(v -> {
      if (this.onViewListener != null) {
        this.onViewListener.onToolbarClosed();
      }
    });
    addView(toolbarView);

    TextView description = new TextView(getContext());
    description.setId(FunResUtil.generateViewId());
    description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    description.setTextColor(Color.parseColor(Constant.color.COLOR_HINT));
    description.setGravity(Gravity.CENTER);
    // The tip text has a separate CN-area string.
    if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
      description.setText(FunResUtil.getString("fp_account_ui__bind_tips_cn"));
    } else {
      description.setText(FunResUtil.getString("fp_account_ui__bind_tips"));
    }
    LayoutParams descriptionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    descriptionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // 80/2 = 40 design units on each side.
    descriptionParams.setMarginStart(funSizeAdapter.realSize(80 / 2f));
    descriptionParams.setMarginEnd(funSizeAdapter.realSize(80 / 2f));
    descriptionParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
    addView(description, descriptionParams);

    FPRole fpRole = fpUser.fpRole;

    ImageView left = new ImageView(getContext());
    left.setId(FunResUtil.generateViewId());
    // Uses the app icon when AppUtils can supply one, otherwise the default avatar.
    Drawable iconDrawable = AppUtils.getIcon(getContext());
    if (iconDrawable != null) {
      left.setBackground(iconDrawable);
    } else {
      ImgLoader.load(Constant.image.IMG_DEFAULT_AVATAR).into(left);
    }
    // A 100×100-unit icon, vertically centred, 120 units from the start edge.
    LayoutParams iconParams = new LayoutParams(funSizeAdapter.realSize(200 / 2f), funSizeAdapter.realSize(200 / 2f));
    iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
    iconParams.setMarginStart(funSizeAdapter.realSize(240 / 2f));
    addView(left, iconParams);

    TextView leftName = new TextView(getContext());
    leftName.setText(fpRole.nickName);
    leftName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    leftName.setGravity(Gravity.CENTER);
    leftName.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
    // The label is 120 units wide and starts at 110, so its centre at 170 lines up with the icon's
    // centre (120 + 100/2).
    LayoutParams leftNameParams = new LayoutParams(funSizeAdapter.realSize(240 / 2f), LayoutParams.WRAP_CONTENT);
    leftNameParams.addRule(RelativeLayout.BELOW, left.getId());
    leftNameParams.setMargins(0, funSizeAdapter.realSize(20 / 2f), 0, 0);
    leftNameParams.setMarginStart(funSizeAdapter.realSize(220 / 2f));
    addView(leftName, leftNameParams);

    ImageView right = new ImageView(getContext());
    right.setId(FunResUtil.generateViewId());
    ImgLoader.load(Constant.image.IMG_DEFAULT_AVATAR).into(right);
    LayoutParams rightIconParams = new LayoutParams(funSizeAdapter.realSize(200 / 2f), funSizeAdapter.realSize(200 / 2f));
    rightIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
    rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    rightIconParams.setMarginEnd(funSizeAdapter.realSize(240 / 2f));
    addView(right, rightIconParams);

    TextView rightName = new TextView(getContext());
    // An empty or null displayName is replaced with userDisplayName on the caller's FPUser object
    // itself, not just for this view.
    if (fpUser.displayName == null || fpUser.displayName.isEmpty()) {
      fpUser.displayName = fpUser.userDisplayName;
    }
    rightName.setText(fpUser.displayName);
    rightName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    rightName.setGravity(Gravity.CENTER);
    rightName.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
    // The label is 220 units wide with a 60-unit end margin, so its centre sits 170 units from the
    // end, the same as the right icon's (120 + 100/2).
    LayoutParams rightNameParams = new LayoutParams(funSizeAdapter.realSize(440 / 2f), LayoutParams.WRAP_CONTENT);
    rightNameParams.addRule(RelativeLayout.BELOW, right.getId());
    rightNameParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    rightNameParams.setMarginEnd(funSizeAdapter.realSize(120 / 2f));
    rightNameParams.setMargins(0, funSizeAdapter.realSize(20 / 2f), 0, 0);
    addView(rightName, rightNameParams);


    // 加一个大布局
    RelativeLayout midLayout = new RelativeLayout(getContext());
    LayoutParams midLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    midLayoutParams.addRule(RelativeLayout.ALIGN_TOP, left.getId());
    midLayoutParams.addRule(RelativeLayout.END_OF, left.getId());
    midLayoutParams.addRule(RelativeLayout.START_OF, right.getId());
    midLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    midLayoutParams.setMarginStart(funSizeAdapter.realSize(80 / 2f));
    midLayoutParams.topMargin = funSizeAdapter.realSize(90 / 2f);
    midLayoutParams.setMarginEnd(funSizeAdapter.realSize(80 / 2f));
    addView(midLayout, midLayoutParams);

    View line = new View(getContext());
    line.setBackgroundColor(Color.parseColor(Constant.color.COLOR_BIND_LINE));
    // A 1-unit line across the connector; the link icon is added after it so it is drawn on top at
    // the centre.
    LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1f));
    lineParams.addRule(CENTER_IN_PARENT);
    midLayout.addView(line, lineParams);

    ImageView link = new ImageView(getContext());
    LayoutParams linkParams = new LayoutParams(funSizeAdapter.realSize(80 / 2f), funSizeAdapter.realSize(80 / 2f));
    ImgLoader.load(Constant.image.IMG_BIND_ROLE_ICON).into(link);
    linkParams.addRule(CENTER_IN_PARENT);
    midLayout.addView(link, linkParams);

    View nextButton = createNextButton(getContext());
    nextButton.setId(FunResUtil.generateViewId());
    // The button is 99 units tall, pinned to the bottom with 60-unit side margins and a 65-unit
    // bottom margin.
    LayoutParams nextButtonParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(198 / 2f));
    nextButtonParams.addRule(ALIGN_PARENT_BOTTOM);
    nextButtonParams.setMarginStart(funSizeAdapter.realSize(120 / 2f));
    nextButtonParams.topMargin = funSizeAdapter.realSize(132 / 2f);
    nextButtonParams.setMarginEnd(funSizeAdapter.realSize(120 / 2f));
    nextButtonParams.bottomMargin = funSizeAdapter.realSize(130 / 2f);
    addView(nextButton, nextButtonParams);
  }

  /**
   * A TextView with the button image as its background and the same label as the toolbar title;
   * tapping it calls onConfirm.
   */
  private View createNextButton(Context context) {
    TextView confirm = new TextView(context);
    confirm.setId(FunResUtil.generateViewId());
    confirm.setGravity(Gravity.CENTER);
    confirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    confirm.setTextColor(Color.WHITE);
    ImgLoader.load(Constant.image.IMG_BUTTON).asDrawable().into(confirm);
    confirm.setText(FunResUtil.getString("fp_account_ui__confirm_bind"));
    addClickScale(confirm, 0.95f, 150);
    confirm.setOnClickListener(v -> {
      if (this.onViewListener != null) {
        this.onViewListener.onConfirm();
      }
    });
    return confirm;
  }

  /**
   * A null view is ignored. The listener returns false so the touch still reaches the click
   * listener: the view scales to 0.95 over 150 ms on press, then back to 1 on release or cancel.
   */
  private void addClickScale(View view, float scale, long duration) {
    if (view == null) {
      return;
    }
    view.setOnTouchListener((v, event) -> {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          view.animate().scaleX(1).scaleY(1).setDuration(duration).start();
          break;
      }
      return false;
    });
  }

  public void setOnViewListener(OnViewListener onViewListener) {
    this.onViewListener = onViewListener;
  }
}
