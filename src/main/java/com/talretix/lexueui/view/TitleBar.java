/*
 * Title bar built in code on a RelativeLayout, made of a centered bold title, a left back
 * container holding an arrow icon and a hidden back label, a right container for action views and
 * a 1 dp divider along the bottom. initViews creates these parts and adds them in that order. The
 * public methods switch between a white light style and a dark style, toggle parts, add right-side
 * views and set the title.
 */
package com.talretix.lexueui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.utils.ResourceUtils;

public class TitleBar extends RelativeLayout {
    public TitleBar(Context context) {
        super(context);
        initViews();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor fills these fields through initViews, so they are non-null once
     * construction returns; dividerView and dividerLine end up pointing to the same View.
     */
    ImageView backIcon;
    View backView;
    TextView backTextView;
    View dividerView;
    TextView titleView;
    LinearLayout rightContainer;
    View dividerLine;

    /**
     * backIcon and backTextView are assigned as a side effect here, so initViews must call this
     * before anything uses them.
     */
    private LinearLayout createBackContainer(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        int rightPadding = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8);
        container.setPadding(0, 0, rightPadding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
            ResourceUtils.getDimensionPixelOffset(context, R.dimen.title_bar_height));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        container.setLayoutParams(params);

        backIcon = createBackIcon(context);
        container.addView(backIcon);

        backTextView = createBackText(context);
        container.addView(backTextView);
        return container;
    }

    private TextView createBackText(Context context) {
        TextView backTextView = new TextView(context);
        backTextView.setTextSize(14f);
        backTextView.setText(R.string.back);
        backTextView.setTextColor(context.getResources().getColor(R.color._333333));
        // Hidden until setBackTextVisible(true) is called.
        backTextView.setVisibility(GONE);
        return backTextView;
    }

    private ImageView createBackIcon(Context context) {
        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.lexue_ui_icon_arrow_back);
        int leftPadding = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp16);
        int rightPadding = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8);
        img.setPadding(leftPadding, 0, rightPadding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
            ResourceUtils.getDimensionPixelOffset(context, R.dimen.title_bar_height));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        img.setLayoutParams(params);
        return img;
    }

    private LinearLayout createRightContainer(Context context) {
        LinearLayout rightContainer = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
            ResourceUtils.getDimensionPixelOffset(context, R.dimen.title_bar_height));
        // Aligned to the right edge and vertically centered, at the full title bar height.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rightContainer.setLayoutParams(params);
        return rightContainer;
    }

    private void initViews() {
        Context context = getContext();
        titleView = createTitleView(context);
        backView = createBackContainer(context);
        rightContainer = createRightContainer(context);
        dividerView = createDivider(context);

        // Added first, so the back and right containers, drawn later, appear above the title where
        // they overlap.
        addView(titleView);
        addView(backView);
        addView(rightContainer);
        addView(dividerView);
    }

    private TextView createTitleView(Context context) {
        TextView title = new TextView(context);
        title.setTextSize(16f);
        title.setTextColor(context.getResources().getColor(R.color._333333));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setMaxLines(1);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        // The 100 dp side margins cap how wide the centered title can grow and leave room for the
        // back and right areas; longer titles end in an ellipsis on one line.
        params.setMargins(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp100), 0,
            ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp100), 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(params);
        return title;
    }

    /**
     * Assigns dividerLine directly and also returns it; initViews stores the returned view as
     * dividerView.
     */
    private View createDivider(Context context) {
        dividerLine = new View(context);
        dividerLine.setBackgroundColor(ResourceUtils.getColor(context.getResources(), R.color._ECEDED));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
            ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dividerLine.setLayoutParams(params);
        return dividerLine;
    }

    /**
     * Removes the background and detaches the divider; both fields still reference the divider,
     * but it is no longer shown.
     */
    public void clearBackground() {
        this.setBackgroundDrawable(null);
        removeView(dividerLine);
    }

    /**
     * The right container is a horizontal LinearLayout, so each new view is placed to the right of
     * earlier ones.
     */
    public void addRightView(View actionView) {
        rightContainer.addView(actionView);
    }

    public void setBackTextVisible(boolean visible) {
        backTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Swaps only the arrow drawable and the text colors; the background and divider stay as they
     * are.
     */
    public void setLightStyle() {
        backIcon.setImageResource(R.drawable.lexue_ui_icon_arrow_back_light);
        backTextView.setTextColor(Color.WHITE);
        titleView.setTextColor(Color.WHITE);
    }

    public void setDarkStyle() {
        backIcon.setImageResource(R.drawable.lexue_ui_icon_arrow_back);
        backTextView.setTextColor(getContext().getResources().getColor(R.color._333333));
        titleView.setTextColor(getContext().getResources().getColor(R.color._333333));
    }

    public View getBackView() {
        return backView;
    }

    public TextView getTvTitle() {
        return titleView;
    }

    /**
     * 设置返回按钮是否可见
     *
     * @param visible 是否可见
     */
    public void setBackVisible(boolean visible) {
        // Hides only the arrow icon; the back label keeps its own visibility.
        backIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置标题
     *
     * @param titleId 标题id
     */
    public void setTitle(int titleId) {
        Context context = getContext();
        String toText = context.getString(titleId);
        titleView.setText(toText);
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
