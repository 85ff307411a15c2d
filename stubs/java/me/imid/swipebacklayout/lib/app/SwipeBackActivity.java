// Stand-in for SwipeBackActivity (me.imid.swipebacklayout): an AppCompatActivity whose window content sits in a SwipeBackLayout.
package me.imid.swipebacklayout.lib.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout mSwipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        if (mSwipeBackLayout == null) mSwipeBackLayout = new SwipeBackLayout(this);
        return mSwipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Move the window's content into the layout so a drag can slide it; the window background goes onto the content.
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        SwipeBackLayout layout = getSwipeBackLayout();
        View screen = decor.getChildAt(0);
        Drawable background = decor.getBackground();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (screen.getBackground() == null) screen.setBackground(background);
        decor.removeView(screen);
        layout.addView(screen);
        decor.addView(layout);
    }
}
