/*
 * Builds a horizontal row of equal-width tabs from the arrays given to setDataSource. Each tab
 * holds an icon above a title, inside a frame with a hidden red badge. The setters only store
 * values, and initDatas() rebuilds every tab view from them, so the data and style setters must
 * run before it. After that, setSelectStyle repaints the icons and title colours for the chosen
 * index, and tapping a tab selects it and then calls the listener.
 */
package com.torritor.umi.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs (icon + title + unread badge); the selected tab shows its selected icon and colour.
 */
public class TabLayoutView extends LinearLayout {
    private String[] titles = new String[0];
    /**
     * Each array needs at least as many entries as titles, because setSelectStyle indexes both by
     * tab position.
     */
    private int[] icons, selectedIcons;
    /**
     * By default icons are 30 by 30 dp and titles 14 sp. Both text colours stay 0, which is fully
     * transparent, until setTextStyle runs.
     */
    private int selected, iconWidth = 30, iconHeight = 30, textSize = 14, textColor, selectedTextColor;
    /**
     * These arrays stay empty until initDatas runs, so setSelectStyle repaints nothing and
     * setDotsCount returns early before that.
     */
    private ImageView[] iconViews = new ImageView[0];
    private TextView[] titleViews = new TextView[0], dots = new TextView[0];
    private OnItemOnclickListener listener;

    public interface OnItemOnclickListener {
        void onItemClick(int index);
    }

    public TabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDataSource(String[] titles, int[] icons, int[] selectedIcons, int selected) {
        this.titles = titles;
        this.icons = icons;
        this.selectedIcons = selectedIcons;
        this.selected = selected;
    }

    /** Icon size in dp. */
    public void setImageStyle(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    /** Title size in sp and colour resources for normal and selected. */
    public void setTextStyle(int size, int colorRes, int selectedColorRes) {
        textSize = size;
        textColor = getResources().getColor(colorRes);
        selectedTextColor = getResources().getColor(selectedColorRes);
    }

    public void initDatas() {
        // Clears the old tabs, so calling this again replaces the row instead of adding to it.
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int n = titles.length;
        iconViews = new ImageView[n];
        titleViews = new TextView[n];
        dots = new TextView[n];
        for (int i = 0; i < n; i++) {
            final int index = i;
            FrameLayout tab = new FrameLayout(getContext());
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(VERTICAL);
            content.setGravity(Gravity.CENTER);
            iconViews[i] = new ImageView(getContext());
            // The icon size is converted to px: 30 dp at density 2 gives 60 by 60.
            content.addView(iconViews[i], new LayoutParams((int) (iconWidth * density), (int) (iconHeight * density)));
            titleViews[i] = new TextView(getContext());
            titleViews[i].setText(titles[i]);
            titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            content.addView(titleViews[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            GradientDrawable red = new GradientDrawable();
            red.setColor(0xffee5047);
            red.setCornerRadius(8 * density);
            dots[i] = new TextView(getContext());
            dots[i].setBackgroundDrawable(red);
            dots[i].setTextColor(0xffffffff);
            dots[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            dots[i].setGravity(Gravity.CENTER);
            dots[i].setMinWidth((int) (16 * density));
            dots[i].setPadding((int) (4 * density), 0, (int) (4 * density), 0);
            dots[i].setVisibility(GONE);
            FrameLayout.LayoutParams dotLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16 * density), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // The badge is centred at the top and then shifted right of centre by one icon width.
            dotLp.leftMargin = (int) (iconWidth * density);
            tab.addView(dots[i], dotLp);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectStyle(index);
                    if (listener != null) listener.onItemClick(index);
                }
            });
            // Width 0 with weight 1 shares the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Applies the starting selection, which also sets the colour of every title.
        setSelectStyle(selected);
    }

    public void setSelectStyle(int index) {
        selected = index;
        for (int i = 0; i < iconViews.length; i++) {
            iconViews[i].setImageResource(i == index ? selectedIcons[i] : icons[i]);
            titleViews[i].setTextColor(i == index ? selectedTextColor : textColor);
        }
    }

    /** Unread badge of a tab; 0 hides it. */
    public void setDotsCount(int index, int count) {
        if (index < 0 || index >= dots.length) return;
        // The badge shows at most 99+: 5 shows "5" and 120 shows "99+". A count of zero or less
        // hides the badge.
        dots[index].setText(count > 99 ? "99+" : String.valueOf(count));
        dots[index].setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void setOnItemOnclickListener(OnItemOnclickListener listener) {
        this.listener = listener;
    }
}
