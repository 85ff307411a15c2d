/*
 * Base adapter for a GridView that animates newly built cells while the user scrolls down.
 * Subclasses build cells in buildView. bindView must be called to install the scroll listener,
 * which sets isScrollDown from the first visible child's index and top. Cells appear unanimated
 * when no AnimationSet was given.
 */
package com.torritor.umi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

public abstract class BaseFlyAdapter extends BaseAdapter {
	private AnimationSet mAnimationSet;
	private boolean isScrollDown;
	private int mFirstPosition;
	private int mFirstTop;
	private GridView mGridView;

	public void setAnimation(AnimationSet animationSet) {
		this.mAnimationSet = animationSet;
	}

	public void bindView(GridView gridView) {
		this.mGridView = gridView;
		this.mGridView.setOnScrollListener(mScrollListener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View v = buildView(position, convertView, parent);
		if (isScrollDown && mAnimationSet != null) {
			// Clears animations on all visible children before starting the set on the new cell.
			// It relies on bindView having set mGridView.
			cancelAnimation();
			v.startAnimation(mAnimationSet);
		}
		return v;
	}

	/**
	 * 取消动画
	 */
	private void cancelAnimation() {
		int count = mGridView.getChildCount();
		for (int i = 0; i < count; i++) {
			mGridView.getChildAt(i).clearAnimation();
		}
	}
	
	public abstract  View buildView(int position, View convertView,
			ViewGroup parent);

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				isScrollDown = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			View firstView = view.getChildAt(0);
			if (null != firstView) {
				int top = firstView.getTop();
				// Down means the first visible index grew or the same first child moved up; index
				// 3 at top -10 after index 3 at top 0 counts as down.
				isScrollDown = firstVisibleItem > mFirstPosition
						|| mFirstTop > top;
				mFirstTop = top;
				mFirstPosition = firstVisibleItem;
			}
		}
	};
}
