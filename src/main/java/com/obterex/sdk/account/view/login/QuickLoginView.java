/*
 * Builds, entirely in code, a switch-account panel that lists saved login histories as tappable
 * white cards under a toolbar, plus a card for adding a new account. The constructor picks a size
 * adapter by orientation and then calls init, which fills a scrolling column with cards. With more
 * than two histories, only two cards show at first; a "more" divider row expands the rest and
 * moves the add card into the column. Cards report selection, deletion and new-account taps to an
 * OnViewListener set through setOnViewListener. Deleting a card also removes its entry from the
 * history list, which is the same list init reads, and may refill the collapsed column.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

/**
 * Root RelativeLayout: toolbar on top and a ScrollView below it; in collapsed mode it also holds
 * the divider row under the scroll view and the add card pinned to the bottom.
 */
public class QuickLoginView extends RelativeLayout {
    /**
     * Null until setOnViewListener is called; every callback site checks for null, so taps before
     * then do only local work or nothing.
     */
    private OnViewListener onViewListener;

    /**
     * Holds the very list passed to the constructor; deleteAccount removes from it, so the
     * more-click loop over list sees those removals.
     */
    private List<LoginHistory> histories;

    /**
     * Set once in the constructor before init runs; every size in init and the create methods goes
     * through its realSize, so it must exist first.
     */
    FunSizeAdapter funSizeAdapter;

    /**
     * llCell is the vertical column inside the ScrollView that holds the cards; llLine is the more
     * row, created only when there are more than two histories and left null otherwise, which
     * deleteAccount checks.
     */
    private LinearLayout llCell, llLine;

    public QuickLoginView(Context context, List<LoginHistory> list) {
        super(context);

        // Landscape and portrait pass the same two numbers in swapped order, so the adapter's
        // reference width and height follow the screen orientation.
        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        histories = list;
        init(context, list);
    }

    /**
     * Builds the whole view tree in one pass; list must be non-null since its size is read
     * directly, and an empty list yields just the toolbar and the add card inside the column.
     */
    public void init(Context context, List<LoginHistory> list) {
        setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        // Only portrait gets the rounded background; the eight radii are x/y pairs for top-left,
        // top-right, bottom-right and bottom-left, so the top corners round and the bottom stay
        // square.
        if (!DensityUtils.isLandscape(context)) {
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            float radius = funSizeAdapter.realSize(10);
            backgroundDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0}) ;
            backgroundDrawable.setColor(Color.parseColor("#FFF2F2F2"));
            setBackground(backgroundDrawable);
        }
        ToolbarView toolbarView = new ToolbarView(context,  FunResUtil.getString("fp_account_ui__switch_account"), funSizeAdapter, false, DensityUtils.isLandscape(getContext()));
        // Generated ids let the RelativeLayout BELOW rules point at the toolbar and, later, at the
        // scroll view.
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener(v -> {
            if (onViewListener != null) {
                onViewListener.onToolbarClosed();
            }
        });
        addView(toolbarView);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setId(FunResUtil.generateViewId());
        LayoutParams rLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rLp.addRule(RelativeLayout.BELOW, toolbarView.getId());

        llCell = new LinearLayout(getContext());
        llCell.setId(FunResUtil.generateViewId());
        llCell.setOrientation(LinearLayout.VERTICAL);
        llCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llCell.setPadding(funSizeAdapter.realSize(40), 0, funSizeAdapter.realSize(40), 0);
        scrollView.addView(llCell);
        addView(scrollView, rLp);

        // Made up front because both branches below, and the more-click listener, place this same
        // view.
        View newAccount = createNewAccount();
        boolean isFirst = true;


        // Only the first two accounts are shown until "more" is tapped; the first one can't be removed
        for (int i = 0; i < list.size(); i++) {
            // Example: with four histories, indices 0 and 1 get cards (index 0 without a close
            // button) and indices 2 and 3 wait for the more click.
            if (i < 2) {
                if (isFirst) {
                    llCell.addView(createCell(list.get(i), false));
                    isFirst = false;
                } else {
                    llCell.addView(createCell(list.get(i)));
                }
            }
        }


        // Collapsed mode: the more row sits under the scroll view and the add card is pinned to
        // the bottom of this layout.
        if (list.size() > 2) {
            llLine = new LinearLayout(context);
            llLine.setId(FunResUtil.generateViewId());
            llLine.setGravity(Gravity.CENTER_VERTICAL);
            llLine.setPadding(0,funSizeAdapter.realSize(20), 0, 0);
            RelativeLayout.LayoutParams llLineLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llLineLp.addRule(RelativeLayout.BELOW, scrollView.getId());
            llLineLp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(15), funSizeAdapter.realSize(60), 0);
            addView(llLine, llLineLp);
            // 左侧的线
            View vLeft = new View(context);
            // 背景设 #FFE1E1E1
            vLeft.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            // Both side lines use weight 1, so they split equally the width left over by the text
            // and arrow.
            LinearLayout.LayoutParams vLeftLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
            vLeftLp.weight = 1;
            vLeftLp.setMarginEnd(funSizeAdapter.realSize(34));
            llLine.addView(vLeft, vLeftLp);

            // 中间的内容 more
            TextView tvMore = new TextView(context);
            tvMore.setText(FunResUtil.getString("fp_account_ui__more"));
            tvMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tvMore.setTextColor(Color.parseColor("#FF666666"));
            llLine.addView(tvMore);

            ImageView ivDown = new ImageView(getContext());
            LinearLayout.LayoutParams ivDownLp = new LinearLayout.LayoutParams(funSizeAdapter.realSize(18), funSizeAdapter.realSize(18));
            ivDownLp.setMarginStart(funSizeAdapter.realSize(18));
            ImgLoader.load("android_asset://fp_res/fp__quick_login_down.png").into(ivDown);
            llLine.addView(ivDown, ivDownLp);

            // 右侧的线
            View vRight = new View(context);
            // 背景设 #FFE1E1E1
            vRight.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            LinearLayout.LayoutParams vRightLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
            vRightLp.weight = 1;
            vRightLp.setMarginStart(funSizeAdapter.realSize(34));
            llLine.addView(vRight, vRightLp);

            // Hides the row, detaches the add card from this layout, appends the remaining cards,
            // then re-adds the add card at the end of the column. The detach must come before the
            // re-add because a view that still has a parent cannot be added elsewhere. Any failure
            // is logged rather than thrown from the click.
            llLine.setOnClickListener(v -> {
                try {
                    llLine.setVisibility(View.GONE);
                    removeView(newAccount);
                    // Reads list, which is histories, so accounts deleted while collapsed are
                    // already gone; every card made here has a close button.
                    for (int i = 2; i < list.size(); i++) {
                        llCell.addView(createCell(list.get(i)));
                    }
                    // Fresh LinearLayout params replace the RelativeLayout ones, dropping
                    // ALIGN_PARENT_BOTTOM so the card follows the last account.
                    LinearLayout.LayoutParams nLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(140));
                    nLp.topMargin = funSizeAdapter.realSize(20);
                    nLp.bottomMargin = funSizeAdapter.realSize(30);
                    llCell.addView(newAccount, nLp);
                }catch (Throwable te){
                    Log.w("F+Sdk", "QuickLoginView.init error", te);
                }
            });

            // Margins and the 140 height match those used inside the column, so the card keeps its
            // size when the more click moves it.
            RelativeLayout.LayoutParams rNewAccountLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(140));
            rNewAccountLp.setMargins(funSizeAdapter.realSize(40), funSizeAdapter.realSize(25), funSizeAdapter.realSize(40),funSizeAdapter.realSize(30));
            rNewAccountLp.addRule(ALIGN_PARENT_BOTTOM);
            newAccount.setLayoutParams(rNewAccountLp);
            addView(newAccount);
        } else {
            // Two or fewer histories: the add card sits directly under the cards inside the column
            // from the start.
            LinearLayout.LayoutParams nLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(140));
            nLp.topMargin = funSizeAdapter.realSize(20);
            nLp.bottomMargin = funSizeAdapter.realSize(30);
            llCell.addView(newAccount, nLp);
        }
    }

    /**
     * Cards built this way show the close button; only init's first card uses the two-argument
     * form with false.
     */
    private View createCell(LoginHistory history) {
        return createCell(history, true);
    }

    /**
     * Builds one rounded white card 140 units high: type icon at the start, name beside it with
     * the formatted time below, and an optional close icon at the end.
     */
    private View createCell(LoginHistory history, boolean showCloseButton) {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        bgDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        // 创建RelativeLayout
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams relativeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(140));
        relativeLp.setMargins(0, funSizeAdapter.realSize(20), 0,0);
        relativeLayout.setLayoutParams(relativeLp);
        relativeLayout.setBackground(bgDrawable);

        // 创建ImageView
        ImageView imageView = new ImageView(getContext());
        imageView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(100), funSizeAdapter.realSize(100));
        imageLp.addRule(CENTER_VERTICAL);
        imageLp.setMarginStart(funSizeAdapter.realSize(38));
        String url = "";
        // Each known type code picks its icon asset; any other code only logs a warning, and url
        // keeps its initial value.
        switch (history.type) {
            case 10:
                url = "android_asset://fp_res/fp__login_type_facebook.png";
                break;
            case 13:
                url = "android_asset://fp_res/fp__login_type_google.png";
                break;
            case 11:
                url = "android_asset://fp_res/fp__login_type_wx.png";
                break;
            case 114:
                url = "android_asset://fp_res/fp__login_type_pwd.png";
                break;
            case 16:
                url = "android_asset://fp_res/fp__login_type_tw.png";
                break;
            case 102:
                url = "android_asset://fp_res/fp__login_type_email.png";
                break;
            case 101:
                url = "android_asset://fp_res/fp__login_type_phone.png";
                break;
            default:
                Log.w("F+Sdk", "QuickLoginView.createCell: unknown type: " + history.type);
        }
        ImgLoader.load(url).into(imageView);
        relativeLayout.addView(imageView, imageLp);

        // 创建name TextView
        TextView nameTextView = new TextView(getContext());
        nameTextView.setId(FunResUtil.generateViewId());
        nameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        nameTextView.setTextColor(Color.parseColor("#FF001111"));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameTextView.setText(history.name);

        RelativeLayout.LayoutParams nameLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameLp.addRule(END_OF, imageView.getId());
        // The name aligns its top with the icon, and the time is placed below the name aligned to
        // its start, so both lines hang off the icon's position.
        nameLp.addRule(ALIGN_TOP, imageView.getId());
        nameLp.setMarginStart(funSizeAdapter.realSize(25));
        relativeLayout.addView(nameTextView, nameLp);


        // 创建timeView
        TextView timeView = new TextView(getContext());
        timeView.setTextColor(Color.parseColor("#FF999999"));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        timeView.setText(history.formatTime());
        RelativeLayout.LayoutParams timeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeLp.addRule(BELOW, nameTextView.getId());
        timeLp.addRule(ALIGN_START, nameTextView.getId());
        timeLp.topMargin = funSizeAdapter.realSize(22);
        relativeLayout.addView(timeView, timeLp);
        // 创建close
        ImageView ivClose = new ImageView(getContext());
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(41), funSizeAdapter.realSize(41));
        closeLp.addRule(RelativeLayout.CENTER_VERTICAL);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeLp.setMarginEnd(funSizeAdapter.realSize(30));
        ImgLoader.load("android_asset://fp_res/fp__close.png").into(ivClose);
        // The close icon is always built and given a handler, but it is attached only when
        // showCloseButton is true, so a card without it cannot be deleted from here.
        if (showCloseButton) {
            relativeLayout.addView(ivClose, closeLp);
        }
        // The listener is told first with the uid; then the card and its history entry are removed
        // locally even when no listener is set.
        ivClose.setOnClickListener(v -> {
            if (onViewListener != null) {
                onViewListener.deleteAccount(history.fpUid);
            }
            deleteAccount(relativeLayout, history);
        });
        
        relativeLayout.setOnClickListener(v -> {
            // Taps for which isFastClick returns true are dropped before reaching onSelectLogin.
            if (!FPClickUtils.isFastClick()) {
                if (onViewListener != null) {
                    onViewListener.onSelectLogin(history);
                }
            }
        });

        relativeLayout.setTag(history.fpUid);

        // Same press feedback as the add card; it relies on addClickScale leaving touches
        // unconsumed so the click above still fires.
        addClickScale(relativeLayout, 0.95F, 200);

        return relativeLayout;
    }

    /**
     * Removes the card and its history entry, then keeps the collapsed preview at two cards.
     * Example: collapsed with histories A, B, C, deleting B leaves A and C, so a new card for C is
     * inserted at column position 1; with fewer than three left, the more row is hidden.
     */
    private void deleteAccount(View view, LoginHistory loginHistory) {
        try {
            if (llCell != null && view != null) {
                llCell.removeView(view);
            }
            // List.remove(Object) drops only the first equal element, so this affects one entry
            // even if the list holds duplicates.
            histories.remove(loginHistory);
            // While collapsed, pull the next hidden account into the freed second slot
            if (llLine != null && llLine.getVisibility() == View.VISIBLE) {
                // Needs at least two entries left; with only the first account remaining, there is
                // nothing to move into slot 1.
                if (histories.size() > 1) {
                    llCell.addView(createCell(histories.get(1)), 1);
                }
            }
            // With fewer than three entries, the more click would add nothing, so the row is
            // hidden; this does not move the add card, which stays pinned to the bottom of this
            // layout.
            if (histories.size() < 3 && llLine != null) {
                if (llLine.getVisibility() == View.VISIBLE) {
                    llLine.setVisibility(GONE);
                }
            }
        }catch (Throwable te){
            // Errors are logged and swallowed, so whatever steps ran before the failure stay
            // applied.
            Log.w("F+Sdk", "QuickLoginView.deleteAccount error", te);
        }
    }
    /**
     * Builds the centered add-account card as an id icon and a label in a horizontal row; its text
     * size is in pixels from the adapter's realSizeF, while the cards use fixed dip sizes.
     */
    private View createNewAccount() {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        bgDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackground(bgDrawable);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        ImageView ivId = new ImageView(getContext());
        ivId.setId(FunResUtil.generateViewId());
        LinearLayout.LayoutParams avatorlLp = new LinearLayout.LayoutParams(funSizeAdapter.realSize(60), funSizeAdapter.realSize(60));
        ImgLoader.load("android_asset://fp_res/fp__id.png").into(ivId);
        layout.addView(ivId, avatorlLp);

        TextView tvAddAccount = new TextView(getContext());
        tvAddAccount.setId(FunResUtil.generateViewId());
        tvAddAccount.setTextColor(Color.parseColor("#FF001111"));
        tvAddAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(34));
        tvAddAccount.setText(FunResUtil.getString("fp_account_ui__add_new_account"));
        LinearLayout.LayoutParams tvAddAccountLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvAddAccountLp.setMarginStart(funSizeAdapter.realSize(20));
        layout.addView(tvAddAccount, tvAddAccountLp);

        addClickScale(layout, 0.95F, 200);

        // Tapping the card only notifies the listener; this view does not change itself in
        // response.
        layout.setOnClickListener(v -> {
            if (onViewListener != null) {
                onViewListener.onNewAccount();
            }
        });
        return layout;
    }

    /**
     * Scales the view down on press and back to full size on release or cancel, each over duration
     * milliseconds. Returning false leaves the event unconsumed, so the view's own click handling
     * still runs and its OnClickListener fires. Setting this replaces any touch listener the view
     * already had.
     */
    private void addClickScale(final View view, final float scale, final long duration) {
        if (view == null)
            return;
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(scale).scaleY(scale)
                            .setDuration(duration)
                            .start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1.0f).scaleY(1.0f)
                            .setDuration(duration)
                            .start();
                    break;
            }
            return false;
        });
    }

    public void setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
    }

    /**
     * Callbacks to the host, which also inherits the toolbar callbacks; init forwards the
     * toolbar's close as onToolbarClosed.
     */
    public interface OnViewListener extends OnToolbarListener {

        void onNewAccount();

        void onSelectLogin(LoginHistory loginHistory);

        /**
         * Receives the fpUid of the card whose close icon was tapped, just before that card is
         * removed locally.
         */
        void deleteAccount(long fpuid);
    }
}
