// Stand-in for BaseRecyclerViewAdapterHelper 2.x's OnItemChildClickListener (com.chad.library.adapter.base.listener): reports taps on the child views a holder registered.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class OnItemChildClickListener extends RecyclerView.SimpleOnItemTouchListener {
    private float downX, downY;

    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
            // A tap is an up within touch slop of the down, however long it was held, so a long
            // press also counts, unlike the library's gesture-based tap.
            if (Math.abs(e.getX() - downX) <= slop && Math.abs(e.getY() - downY) <= slop) tap(rv, e);
        }
        return false;
    }

    private void tap(RecyclerView rv, MotionEvent e) {
        View item = rv.findChildViewUnder(e.getX(), e.getY());
        if (item == null || !(rv.getChildViewHolder(item) instanceof BaseViewHolder)) return;
        BaseViewHolder holder = (BaseViewHolder) rv.getChildViewHolder(item);
        int[] rvAt = new int[2];
        rv.getLocationOnScreen(rvAt);
        float x = rvAt[0] + e.getX(), y = rvAt[1] + e.getY();
        for (int id : holder.getChildClickViewIds()) {
            View child = holder.getView(id);
            if (child == null || child.getVisibility() != View.VISIBLE) continue;
            int[] at = new int[2];
            child.getLocationOnScreen(at);
            if (x >= at[0] && x < at[0] + child.getWidth() && y >= at[1] && y < at[1] + child.getHeight()) {
                onSimpleItemChildClick((BaseQuickAdapter) rv.getAdapter(), child, holder.getAdapterPosition());
                return;
            }
        }
    }
}
