/*
 * Builds a PopupWindow that holds a dark horizontal row of text items and shows it centred above
 * the touch point. The listener's showPopupList can veto the popup before anything is built. A tap
 * on an item closes the window and reports the long-pressed row, its position and the item index.
 * Each call creates a new window and row, so calls share nothing but the context.
 */
package com.torritor.umi.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Long-press menu: a horizontal row of items shown above the touch point; a tap on an item reports
 * the long-pressed row and the item index.
 */
public class PopupList {
    private final Context context;

    public interface PopupListListener {
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        void onPopupListClick(View contextView, int contextPosition, int position);
    }

    public PopupList(Context context) {
        this.context = context;
    }

    public void showPopupListWindow(final View contextView, final int contextPosition, float rawX, float rawY,
                                    List<String> items, final PopupListListener listener) {
        // The row's parent is passed as the adapter view; when that parent is not a View, the row
        // itself is passed.
        View adapterView = contextView.getParent() instanceof View ? (View) contextView.getParent() : contextView;
        if (listener != null && !listener.showPopupList(adapterView, contextView, contextPosition)) return;
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(0xee333333);
        final PopupWindow window = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(items.get(i));
            item.setTextColor(0xffffffff);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (listener != null) listener.onPopupListClick(contextView, contextPosition, position);
                }
            });
            row.addView(item);
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        // Measuring with unspecified specs gives the row its natural size, which is needed to
        // place the window before it is shown.
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // x centres the row on the touch point. y puts the row's bottom one padding above the
        // touch and is clamped at 0: a 100 px tall row at rawY 80 gives max(0, 80 - 100 - pad) =
        // 0.
        window.showAtLocation(contextView, Gravity.LEFT | Gravity.TOP,
                (int) rawX - row.getMeasuredWidth() / 2, Math.max(0, (int) rawY - row.getMeasuredHeight() - pad));
    }
}
