/*
 * Builds a rating popup in code on top of RatingView, with images loaded from assets through
 * ImgLoader. initViews lays out the framed background, portrait, title, description and close
 * button. The page methods then add and remove views around them. Style A adds a greeting and five
 * stars whose click reports a 1–5 score to onScoreSelected; style B enlarges the description and
 * shows two buttons instead. The high-score and low-score pages remove first-page views and reuse
 * the column under the title. showLowScoreLayout alone creates the option list, input box, hint
 * and submit button, so showLowScorePage, getNegativeGuide, getInputAdvice and showFeedbackInput
 * need it to have run first. Each option row keeps its selected state as the drawable on its last
 * child, and that count together with hasInputText decides whether the submit button is grey or
 * yellow.
 */
package com.lorlabex.rating.popup;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.lorlabex.rating.R;
import com.lorlabex.rating.RatingView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;

import java.util.List;

public class RatingPopup extends RatingView {

    /**
     * Anchor for most other views: their RelativeLayout rules point at its id, so it must be added
     * and given an id before them.
     */
    private ImageView popupBg;
    /**
     * Second anchor: the description and the low-score page place views right of it or against its
     * bottom-right corner.
     */
    private ImageView portrait;
    private TextView titleView;
    private TextView descriptionView;
    private TextView greetingView;
    private LinearLayout starLayout;
    /**
     * Created lazily by ensureButtonLayout and shared by style B, the high-score page and the
     * low-score page; the last two clear its children before adding their own button.
     */
    private LinearLayout buttonLayout;

    /**
     * Vertical list of option rows; each row's tag holds the option key that getNegativeGuide
     * reads back.
     */
    private LinearLayout optionLayout;
    private TextView otherOptionTitle;
    private TextView lowScoreHint;
    private EditText inputEdit;
    private TextView submitButton;
    /**
     * True when the feedback text holds any character other than a space or newline; together with
     * the selected-option count it picks the submit button image.
     */
    private boolean hasInputText;

    /**
     * Fills the whole view behind the popup with the colour resource named kg_tools__translucent.
     */
    public RatingPopup() {
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__translucent"));
    }

    /**
     * Builds one option row: a single-line label on the left, a thin line along the bottom, a
     * check box on the right and, stacked on the box, an icon view that starts empty. The square
     * size is the row height less the line height, and the label gets what is left: with row
     * height h and width w, size = h − realSize(3) and label width = w − size − 2·realSize(3).
     * Child order matters, because toggleOption uses the child right after the box and
     * getNegativeGuide uses the last child, and both of these are the icon view.
     */
    private void addOptionRow(int width, int height, String[] option) {
        int lineWidth = width;
        int lineHeight = realSize(3);
        int hMargin = realSize(3);

        int size = height - lineHeight;
        RelativeLayout optionRow = new RelativeLayout(getContext());
        // option[0] is the tag, option[1] the text shown
        optionRow.setTag(option[0]);
        optionLayout.addView(optionRow, new LinearLayout.LayoutParams(width, height));

        TextView titleView = new TextView(getContext());
        titleView.setIncludeFontPadding(false);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20));
        titleView.setTextColor(Color.rgb(54, 39, 23));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width - size - hMargin * 2, size);
        optionRow.addView(titleView, layoutParams);
        TvUtil.autoFitText(titleView, option[1], layoutParams.width, layoutParams.height);

        View lineImg = new View(getContext());
        layoutParams = new RelativeLayout.LayoutParams(lineWidth, lineHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        optionRow.addView(lineImg, layoutParams);
        ImgLoader.load("android_asset://kg-rating/sdk__line_hor.png")
                 .asDrawable()
                 .size(layoutParams.width, layoutParams.height)
                 .into(lineImg);

        // The box needs an id because the icon view's ALIGN_LEFT and ALIGN_BOTTOM rules refer to
        // it.
        int id = VTools.getId();
        ImageView selectImg = new ImageView(getContext());
        selectImg.setId(id);
        selectImg.setScaleType(ImageView.ScaleType.FIT_XY);
        selectImg.setPadding(realSize(3), realSize(3), realSize(3), realSize(3));
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.rightMargin = realSize(5);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        optionRow.addView(selectImg, layoutParams);
        ImgLoader.load("android_asset://kg-rating/sdk__select_n.png")
                 .size(size)
                 .into(selectImg);
        // The click passes the row and the box itself, so toggleOption can find the box's index
        // among the row's children.
        selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(optionRow, view);
            }
        });

        // Its left and bottom edges follow the box, shifted in by realSize(2), so it overlays the
        // box. It is added last, which makes it the row's last child.
        ImageView optionIconImg = new ImageView(getContext());
        optionIconImg.setId(VTools.getId());
        optionIconImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.leftMargin = realSize(2);
        layoutParams.bottomMargin = realSize(2);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, selectImg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, selectImg.getId());
        optionRow.addView(optionIconImg, layoutParams);
    }

    /**
     * Turns the tapped star into a score by its position, so the third child gives 3. A view not
     * found in starLayout leaves the score at 0.
     */
    private void onStarClick(View starView) {
        int score = 0;
        for (int i = 0; i < starLayout.getChildCount(); i++) {
            if (starLayout.getChildAt(i) == starView) {
                score = i + 1;
            }
        }

        super.onScoreSelected(score);
    }

    /**
     * Flips one option. It finds the box's index i and works on child i + 1, the icon view from
     * addOptionRow. A null drawable there means unselected, so it raises the base-class count and
     * loads the tick image; otherwise it lowers the count and passes a null url. The image size
     * comes from that view's laid-out width and height.
     */
    private void toggleOption(RelativeLayout optionRow, View optionSwitch) {
        for (int i = 0; i < optionRow.getChildCount(); i++) {
            if (optionRow.getChildAt(i) == optionSwitch) {
                ImageView selectImg = (ImageView) optionRow.getChildAt(i + 1);
                String url = null;
                if (selectImg.getDrawable() == null) {
                    increaseSelectedCount();
                    url = "android_asset://kg-rating/sdk__select_y.png";
                } else {
                    decreaseSelectedCount();
                }
                ImgLoader.load(url)
                         .asDrawable()
                         .size(selectImg.getWidth(), selectImg.getHeight())
                         .into(selectImg);
            }
        }

        // Runs after the count has changed, so the submit button colour reflects the new
        // selection.
        showFeedbackInput();
    }

    /**
     * Appends one square star of the given size to starLayout, with realSize(5) padding on every
     * side inside the square. The order of calls fixes each star's score in onStarClick.
     */
    private void addStar(int size) {
        ImageView starImg = new ImageView(getContext());
        starImg.setScaleType(ImageView.ScaleType.FIT_XY);
        starImg.setPadding(realSize(5), realSize(5), realSize(5), realSize(5));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        starLayout.addView(starImg, layoutParams);
        starImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStarClick(view);
            }
        });

        ImgLoader.load("android_asset://kg-rating/sdk__star_n.png").size(size).into(starImg);
    }

    /**
     * Creates the shared button row once and places it at the background's bottom-right corner,
     * inset by realSize(25) from the bottom and realSize(35) from the right. Later calls return
     * the same row untouched, so callers that need an empty row clear it themselves. popupBg must
     * already exist, since the rules use its id.
     */
    private void ensureButtonLayout() {
        if (buttonLayout != null)
            return;

        int width = realSize(605);
        int height = realSize(64);
        buttonLayout = new LinearLayout(getContext());
        buttonLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, popupBg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, popupBg.getId());
        layoutParams.bottomMargin = realSize(25);
        layoutParams.rightMargin = realSize(35);
        addView(buttonLayout, layoutParams);
    }

    /**
     * Fills the page built by showLowScoreLayout: it fits the title on one line and the hint over
     * several lines inside their layout sizes, then adds one row per option. Rows take
     * optionLayout's full width and its height divided by 3.5, so three and a half rows fill the
     * list; a height of 160 px gives (int) 45.71 = 45. Each option array needs at least the key
     * and the label, and an empty list adds no rows.
     */
    @Override
    protected void showLowScorePage(String optionTitle
            , String hint
            , List<String[]> options
    ) {
        ViewGroup.LayoutParams layoutParams = otherOptionTitle.getLayoutParams();
        TvUtil.autoFitText(otherOptionTitle, optionTitle, layoutParams.width, layoutParams.height);

        layoutParams = lowScoreHint.getLayoutParams();
        TvUtil.autoFitMoreLine(lowScoreHint, hint, layoutParams.width, layoutParams.height);

        int width = optionLayout.getLayoutParams().width;
        int height = (int) (optionLayout.getLayoutParams().height / 3.5f);
        for (String[] option : options) {
            addOptionRow(width, height, option);
        }
    }

    /**
     * Collects the keys of selected options as a comma-separated string. It walks optionLayout and
     * treats a RelativeLayout row as selected when its last child has a non-null drawable. The
     * trailing comma is cut once at the end, so selected keys a and c give "a,c" and no selection
     * gives an empty string. Tags are cast to String.
     */
    @Override
    protected String getNegativeGuide() {
        int optionCount = optionLayout.getChildCount();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < optionCount; i++) {
            View v = optionLayout.getChildAt(i);
            if (v instanceof RelativeLayout) {
                String tag = (String) v.getTag();
                RelativeLayout optionRow = ((RelativeLayout) v);
                ImageView selectImg = (ImageView) optionRow.getChildAt(optionRow.getChildCount() - 1);
                if (selectImg.getDrawable() != null) {
                    builder.append(tag).append(',');
                }
            }
        }

        if (builder.length() > 0)
            builder.setLength(builder.length() - 1);

        return builder.toString();
    }

    /**
     * Uses a 1136 by 640 reference size for UIUtil's scale calculation.
     */
    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{ 1136, 640 });
    }

    /**
     * Builds the views shared by every page in dependency order: background first, since the other
     * views anchor to its id, then portrait, title, description and close button. The portrait is
     * bottom-aligned with the background and has a left margin of minus a third of its own width,
     * so it sticks out past the background's left edge. Being taller (525 against 495 before
     * realSize), it also rises above the background. The close button is added after the title it
     * overlaps, so it draws on top.
     */
    @Override
    protected void initViews() {
        popupBg = new ImageView(getContext());
        popupBg.setId(VTools.getId());
        popupBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realSize(850), realSize(495));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(popupBg, layoutParams);
        ImgLoader.load("android_asset://kg-rating/sdk__pop_window_bg.png")
                 .size(layoutParams.width, layoutParams.height)
                 .into(popupBg);

        portrait = new ImageView(getContext());
        portrait.setId(VTools.getId());
        portrait.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new RelativeLayout.LayoutParams(realSize(357), realSize(525));
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, popupBg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, popupBg.getId());
        layoutParams.leftMargin = -layoutParams.width / 3;
        addView(portrait, layoutParams);
        ImgLoader.load("android_asset://kg-rating/sdk__npc_portrait.png")
                 .size(layoutParams.width, layoutParams.height)
                 .into(portrait);

        int padding = realSize(60);
        titleView = new TextView(getContext());
        titleView.setId(VTools.getId());
        titleView.setGravity(Gravity.CENTER);
        titleView.setIncludeFontPadding(false);
        // The left padding is twice the right, which shifts the centred title text to the right.
        titleView.setPadding(padding * 2, 0, padding, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(35));
        layoutParams = new RelativeLayout.LayoutParams(realSize(660), realSize(40));
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, popupBg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, popupBg.getId());
        layoutParams.topMargin = realSize(30);
        layoutParams.rightMargin = realSize(30);
        addView(titleView, layoutParams);
        String text = UIUtil.getString(getContext(), R.string.kg_rating__rating_title);
        TvUtil.autoFitText(titleView, text, layoutParams.width, layoutParams.height);
        ImgLoader.load("android_asset://kg-rating/sdk__title_bg.png")
                 .asDrawable()
                 .size(layoutParams.width, layoutParams.height)
                 .into(titleView);

        // The description sits under the title and right of the portrait. Style B and the
        // high-score page change its height, and the low-score page removes it but still reads its
        // width.
        int id = VTools.getId();
        descriptionView = new TextView(getContext());
        descriptionView.setId(id);
        int descPadding = realSize(7);
        descriptionView.setGravity(Gravity.START | Gravity.TOP);
        descriptionView.setPadding(descPadding, descPadding, descPadding, descPadding);
        descriptionView.setTextColor(Color.rgb(76, 59, 42));
        layoutParams = new RelativeLayout.LayoutParams(realSize(560), realSize(135));
        layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, portrait.getId());
        layoutParams.leftMargin = layoutParams.topMargin = realSize(3);
        addView(descriptionView, layoutParams);

        ImageView closeImg = new ImageView(getContext());
        closeImg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The close button reuses the realSize(60) title padding as its square size.
        layoutParams = new RelativeLayout.LayoutParams(padding, padding);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, popupBg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, popupBg.getId());
        addView(closeImg, layoutParams);
        ImgLoader.load("android_asset://kg-rating/sdk__pop_close.png").size(padding).into(closeImg);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
    }

    /**
     * Adds a greeting line under the description and, under that, a row of five stars
     * right-aligned with the title. The star size is the row height less its vertical padding,
     * realSize(92) − 2·realSize(5). The realSize(60) left padding pushes the centred stars to the
     * right.
     */
    @Override
    protected void showFirstPageStyleA() {
        greetingView = new TextView(getContext());
        greetingView.setId(VTools.getId());
        greetingView.setSingleLine();
        greetingView.setGravity(Gravity.CENTER);
        greetingView.setTextColor(Color.rgb(106, 57, 6));
        greetingView.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realSize(490), realSize(40));
        layoutParams.addRule(RelativeLayout.BELOW, descriptionView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, descriptionView.getId());
        addView(greetingView, layoutParams);
        // Sets the starting text size on the paint directly; autoFitText then fits the text into
        // the 490 by 40 box.
        greetingView.getPaint().setTextSize(realSize(30));
        String text = UIUtil.getString(getContext(), R.string.kg_rating__rating_greeting_guide);
        TvUtil.autoFitText(greetingView, text, layoutParams.width, layoutParams.height);

        starLayout = new LinearLayout(getContext());
        starLayout.setId(VTools.getId());
        starLayout.setOrientation(LinearLayout.HORIZONTAL);
        starLayout.setGravity(Gravity.CENTER);
        starLayout.setPadding(realSize(60), realSize(5), 0, realSize(5));
        layoutParams = new RelativeLayout.LayoutParams(realSize(655), realSize(92));
        layoutParams.addRule(RelativeLayout.BELOW, greetingView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, titleView.getId());
        addView(starLayout, layoutParams);
        ImgLoader.load("android_asset://kg-rating/sdk__star_bg.png")
                 .asDrawable()
                 .size(layoutParams.width, layoutParams.height)
                 .into(starLayout);

        // The padding has to be set before this line, because the star size reads it back.
        int size = layoutParams.height - starLayout.getPaddingTop() - starLayout.getPaddingBottom();
        // Five calls give the scores 1 to 5 in onStarClick.
        for (int i = 0; i < 5; i++) {
            addStar(size);
        }
    }

    /**
     * First page without stars: the description grows to realSize(300) to fill their place, and
     * two buttons go into the shared row. Their realSize arguments, 290 + 25 margin + 290, add up
     * to exactly the 605 row width from ensureButtonLayout. The left button calls
     * onNormalScoreClick and the right one calls onLikeClick.
     */
    @Override
    protected void showFirstPageStyleB() {
        ViewGroup.LayoutParams layoutParams = descriptionView.getLayoutParams();
        layoutParams.height = realSize(300);
        descriptionView.setLayoutParams(layoutParams);

        ensureButtonLayout();

        TextView normalScoreBtn = new TextView(getContext());
        normalScoreBtn.setSingleLine();
        normalScoreBtn.setGravity(Gravity.CENTER);
        normalScoreBtn.setTextColor(Color.WHITE);
        normalScoreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(25));
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(realSize(290), buttonLayout.getLayoutParams().height);
        buttonLayout.addView(normalScoreBtn, llp);
        normalScoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNormalScoreClick();
            }
        });
        TvUtil.autoFitText(normalScoreBtn, UIUtil.getString(getContext(), R.string.kg_rating__just_so_so), llp.width, llp.height);
        // The blue image becomes a nine-patch whose split is the middle pixel in each direction; a
        // width of 290 returns {145, 146}.
        ImgLoader.load("android_asset://kg-rating/sdk__btn_blue.png")
                 .asDrawable()
                 .transformDrawable(new TransformTo9Patch(currentScale()){
                     @Override
                     public int[] getDivX(int width) {
                         int center = width / 2;
                         return new int[]{ center, center + 1 };
                     }

                     @Override
                     public int[] getDivY(int height) {
                         int center = height / 2;
                         return new int[]{ center, center + 1 };
                     }
                 })
                 .size(llp.width, llp.height)
                 .into(normalScoreBtn);

        TextView kindScoreBtn = new TextView(getContext());
        kindScoreBtn.setSingleLine();
        kindScoreBtn.setGravity(Gravity.CENTER);
        kindScoreBtn.setTextColor(Color.WHITE);
        kindScoreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(25));
        llp = new LinearLayout.LayoutParams(realSize(290), buttonLayout.getLayoutParams().height);
        llp.leftMargin = realSize(25);
        buttonLayout.addView(kindScoreBtn, llp);
        kindScoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLikeClick();
            }
        });
        TvUtil.autoFitText(kindScoreBtn, UIUtil.getString(getContext(), R.string.kg_rating__like), llp.width, llp.height);
        ImgLoader.load("android_asset://kg-rating/sdk__btn_yellow.png")
                 .asDrawable()
                 .transformDrawable(new TransformTo9Patch(currentScale()) {
                     @Override
                     public int[] getDivX(int width) {
                         int center = width / 2;
                         return new int[]{ center, center + 1 };
                     }

                     @Override
                     public int[] getDivY(int height) {
                         int center = height / 2;
                         return new int[]{ center, center + 1 };
                     }
                 })
                 .size(llp.width, llp.height)
                 .into(kindScoreBtn);
    }

    /**
     * Switches to the reward page: the stars and greeting go, the description shrinks to
     * realSize(125), and a divider, gift image and guide text stack under it. The shared row is
     * cleared and gets one store button that calls onGotoStoreClick.
     */
    @Override
    protected void showHighScorePage() {
        removeView(starLayout);
        removeView(greetingView);

        ViewGroup.LayoutParams layoutParams = descriptionView.getLayoutParams();
        layoutParams.height = realSize(125);
        descriptionView.setLayoutParams(layoutParams);

        View view = new View(getContext());
        view.setId(VTools.getId());
        // The width comes from the description's layout params (realSize(560)), so the divider,
        // gift image and guide line all share the description's column.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(layoutParams.width, realSize(3));
        rlp.topMargin = realSize(10);
        rlp.addRule(RelativeLayout.BELOW, descriptionView.getId());
        rlp.addRule(RelativeLayout.ALIGN_LEFT, descriptionView.getId());
        addView(view, rlp);
        ImgLoader.load("android_asset://kg-rating/sdk__line_hor.png")
                 .asDrawable()
                 .size(rlp.width, rlp.height)
                 .into(view);

        ImageView pkg = new ImageView(getContext());
        pkg.setId(VTools.getId());
        pkg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rlp = new RelativeLayout.LayoutParams(rlp.width, realSize(110));
        rlp.topMargin = realSize(10);
        rlp.addRule(RelativeLayout.BELOW, view.getId());
        rlp.addRule(RelativeLayout.ALIGN_LEFT, view.getId());
        addView(pkg, rlp);
        // The gift loads square at the view's height and is centred by FIT_CENTER in the wider
        // view.
        ImgLoader.load("android_asset://kg-rating/sdk__gift_pkg.png").size(rlp.height).into(pkg);

        TextView gifGuide = new TextView(getContext());
        gifGuide.setSingleLine();
        gifGuide.setGravity(Gravity.CENTER);
        gifGuide.setIncludeFontPadding(false);
        gifGuide.setTextColor(Color.rgb(76, 59, 42));
        gifGuide.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20));
        rlp = new RelativeLayout.LayoutParams(rlp.width, realSize(40));
        rlp.addRule(RelativeLayout.BELOW, pkg.getId());
        // Aligns to the divider, whose left edge matches the description's.
        rlp.addRule(RelativeLayout.ALIGN_LEFT, view.getId());
        addView(gifGuide, rlp);
        String text = UIUtil.getString(getContext(), R.string.kg_rating__rating_positive_reward);
        TvUtil.autoFitText(gifGuide, text, rlp.width, rlp.height);

        // Removes any style B buttons before the single store button goes in.
        ensureButtonLayout();
        buttonLayout.removeAllViews();

        TextView gotoStoreBtn = new TextView(getContext());
        gotoStoreBtn.setSingleLine();
        gotoStoreBtn.setGravity(Gravity.CENTER);
        gotoStoreBtn.setTextColor(Color.WHITE);
        gotoStoreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(25));
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(realSize(330), buttonLayout.getLayoutParams().height);
        buttonLayout.addView(gotoStoreBtn, llp);
        text = UIUtil.getString(getContext(), R.string.kg_rating__rating_positive_claim_button);
        TvUtil.autoFitText(gotoStoreBtn, text, llp.width, llp.height);
        gotoStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGotoStoreClick();
            }
        });
        ImgLoader.load("android_asset://kg-rating/sdk__btn_yellow.png")
                 .asDrawable()
                 .transformDrawable(new TransformTo9Patch(currentScale()) {
                     @Override
                     public int[] getDivX(int width) {
                         int center = width / 2;
                         return new int[]{ center, center + 1 };
                     }

                     @Override
                     public int[] getDivY(int height) {
                         int center = height / 2;
                         return new int[]{ center, center + 1 };
                     }
                 })
                 .size(llp.width, llp.height)
                 .into(gotoStoreBtn);
    }

    /**
     * Returns the free-text feedback without leading or trailing whitespace; inputEdit exists only
     * after showLowScoreLayout.
     */
    @Override
    protected String getInputAdvice() {
        return inputEdit.getText().toString().trim();
    }

    /**
     * Replaces the first-page content with a feedback form in the same column: option title, a
     * scrolling list of options, an "other" label and the text box. The cleared button row gets
     * one submit button that calls onSubmitClick. Widths come from descriptionView.getWidth(), the
     * laid-out pixel width the description had before removal, so the popup must have been laid
     * out at least once. A gift image and a hint box are pinned to the portrait's bottom-right
     * corner.
     */
    @Override
    protected void showLowScoreLayout() {
        removeView(descriptionView);
        removeView(greetingView);
        removeView(starLayout);

        ensureButtonLayout();
        buttonLayout.removeAllViews();

        otherOptionTitle = new TextView(getContext());
        otherOptionTitle.setId(VTools.getId());
        otherOptionTitle.setIncludeFontPadding(false);
        otherOptionTitle.setGravity(Gravity.START | Gravity.BOTTOM);
        otherOptionTitle.setTextColor(Color.rgb(102, 79, 57));
        otherOptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(descriptionView.getWidth(), realSize(35));
        layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, portrait.getId());
        addView(otherOptionTitle, layoutParams);

        NestedScrollView scrollView = new NestedScrollView(getContext());
        scrollView.setId(VTools.getId());
        layoutParams = new RelativeLayout.LayoutParams(descriptionView.getWidth(), realSize(160));
        layoutParams.addRule(RelativeLayout.BELOW, otherOptionTitle.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, otherOptionTitle.getId());
        addView(scrollView, layoutParams);

        optionLayout = new LinearLayout(getContext());
        optionLayout.setOrientation(LinearLayout.VERTICAL);
        // The list gets the scroll view's exact size; showLowScorePage reads these layout params
        // to size each row.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
        scrollView.addView(optionLayout, flp);

        TextView textView = new TextView(getContext());
        textView.setId(VTools.getId());
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.START | Gravity.BOTTOM);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20));
        textView.setTextColor(Color.rgb(54, 39, 23));
        layoutParams = new RelativeLayout.LayoutParams(descriptionView.getWidth(), realSize(35));
        layoutParams.addRule(RelativeLayout.BELOW, scrollView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, scrollView.getId());
        addView(textView, layoutParams);
        String text = UIUtil.getString(getContext(), R.string.kg_rating__other_option);
        TvUtil.autoFitText(textView, text, layoutParams.width, layoutParams.height);

        int id = VTools.getId();
        inputEdit = new EditText(getContext());
        inputEdit.setId(id);
        int padding = realSize(5);
        inputEdit.setPadding(padding, padding, padding, padding);
        // Stops the IME from opening its full-screen extracted editor, so the popup stays visible
        // while typing.
        inputEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputEdit.setGravity(Gravity.START | Gravity.TOP);
        inputEdit.setTextColor(Color.rgb(113, 101, 74));
        inputEdit.setHintTextColor(Color.rgb(113, 101, 74));
        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(18));
        layoutParams = new RelativeLayout.LayoutParams(flp.width, realSize(85));
        layoutParams.addRule(RelativeLayout.BELOW, textView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, textView.getId());
        addView(inputEdit, layoutParams);
        inputEdit.setHint(UIUtil.getString(getContext(), R.string.kg_rating__rating_negative_other_detail));
        // Only afterTextChanged does work; TextWatcher requires the other two callbacks.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is reset first and set on the first character that is neither a space
                // nor a newline, so tabs still count as text. Two spaces and a newline leave it
                // false; a space followed by a letter makes it true.
                hasInputText = false;
                char c;
                for (int i = 0; i < s.length(); i++) {
                    c = s.charAt(i);
                    //空格 回车 不记录
                    if (' ' != c && '\n' != c) {
                        hasInputText = true;
                        break;
                    }
                }
                // Repaints the submit button on every edit.
                showFeedbackInput();
            }
        });
        ImgLoader.load("android_asset://kg-rating/sdk__input_bg.png")
                 .asDrawable()
                 .size(layoutParams.width, layoutParams.height)
                 .into(inputEdit);

        submitButton = new TextView(getContext());
        submitButton.setSingleLine();
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(25));
        // A single 330-wide button, centred in the 605 row by the row's gravity.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(realSize(330), buttonLayout.getLayoutParams().height);
        buttonLayout.addView(submitButton, llp);
        text = UIUtil.getString(getContext(), R.string.kg_rating__submit);
        TvUtil.autoFitText(submitButton, text, llp.width, llp.height);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClick();
            }
        });

        // Its bottom margin of realSize(80) equals the hint box's height, so the gift sits just
        // above the hint, which is also aligned to the portrait's bottom-right.
        id = VTools.getId();
        ImageView pkgImg = new ImageView(getContext());
        pkgImg.setId(id);
        pkgImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layoutParams = new RelativeLayout.LayoutParams(realSize(110), realSize(110));
        layoutParams.bottomMargin = realSize(80);
        layoutParams.rightMargin = realSize(78);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, portrait.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, portrait.getId());
        addView(pkgImg, layoutParams);
        ImgLoader.load("android_asset://kg-rating/sdk__gift_pkg.png")
                 .size(layoutParams.height)
                 .into(pkgImg);

        // Its text is set later by showLowScorePage, which fits it over several lines inside this
        // 300 by 80 box.
        lowScoreHint = new TextView(getContext());
        lowScoreHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(18));
        lowScoreHint.setTextColor(Color.rgb(238, 213, 154));
        padding = realSize(3);
        lowScoreHint.setPadding(padding, padding, padding, padding);
        layoutParams = new RelativeLayout.LayoutParams(realSize(300), realSize(80));
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, portrait.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, portrait.getId());
        addView(lowScoreHint, layoutParams);
        ImgLoader.load("android_asset://kg-rating/sdk__low_score_hint_bg.png")
                 .asDrawable()
                 .size(layoutParams.width, layoutParams.height)
                 .into(lowScoreHint);
    }

    /**
     * Repaints the submit button grey while no option is selected and hasInputText is false, and
     * yellow otherwise, both as nine-patches split at the middle pixel. The size is the button's
     * current laid-out width and height, and submitButton only exists after showLowScoreLayout.
     */
    @Override
    protected void showFeedbackInput() {

        Request request;
        TransformTo9Patch transForm;
        // A count of zero or less counts as nothing selected.
        if (getSelectedOptionsCount() <= 0 && !hasInputText) {
            request = ImgLoader.load("android_asset://kg-rating/sdk__btn_grey.png").asDrawable();
            transForm = new TransformTo9Patch(currentScale()) {
                @Override
                public int[] getDivX(int width) {
                    int center = width / 2;
                    return new int[]{center, center + 1};
                }

                @Override
                public int[] getDivY(int height) {
                    int center = height / 2;
                    return new int[]{center, center + 1};
                }
            };
        } else {
            request = ImgLoader.load("android_asset://kg-rating/sdk__btn_yellow.png").asDrawable();
            transForm = new TransformTo9Patch(currentScale()) {
                @Override
                public int[] getDivX(int width) {
                    int center = width / 2;
                    return new int[]{center, center + 1};
                }

                @Override
                public int[] getDivY(int height) {
                    int center = height / 2;
                    return new int[]{center, center + 1};
                }
            };
        }

        request.transformDrawable(transForm)
               .size(submitButton.getWidth(), submitButton.getHeight())
               .into(submitButton);
    }

    /**
     * Sets a realSize(25) starting size on the paint, then fits the text over several lines into
     * the description's current layout size, realSize(560) by realSize(135) from initViews.
     */
    @Override
    protected void setFirstPageDataOfStyleA(String data0) {
        descriptionView.getPaint().setTextSize(realSize(25));
        ViewGroup.LayoutParams layoutParams = descriptionView.getLayoutParams();
        TvUtil.autoFitMoreLine(descriptionView, data0, layoutParams.width, layoutParams.height);
    }

    /**
     * Same fitting as style A, but the box is realSize(300) tall after showFirstPageStyleB has
     * enlarged it.
     */
    @Override
    protected void setFirstPageDataOfStyleB(String data0) {
        descriptionView.getPaint().setTextSize(realSize(25));
        ViewGroup.LayoutParams layoutParams = descriptionView.getLayoutParams();
        TvUtil.autoFitMoreLine(descriptionView, data0, layoutParams.width, layoutParams.height);
    }

    /**
     * Fits the text into the description's current box, which is realSize(125) tall after
     * showHighScorePage has shrunk it.
     */
    @Override
    protected void setHighScoreData(String data0) {
        descriptionView.getPaint().setTextSize(realSize(25));
        ViewGroup.LayoutParams layoutParams = descriptionView.getLayoutParams();
        TvUtil.autoFitMoreLine(descriptionView, data0, layoutParams.width, layoutParams.height);
    }

}
