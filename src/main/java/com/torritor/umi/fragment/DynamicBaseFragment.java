package com.torritor.umi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lazy-loading page: lazyLoad() runs once the view exists and again whenever the page becomes
 * visible; subclasses check isPrepared and isVisible.
 */
public abstract class DynamicBaseFragment extends BaseFragment {
    protected View view;
    protected boolean isPrepared;
    protected boolean isVisible;

    protected abstract int getFragmentViewId();

    protected abstract void lazyLoad();

    /** First visible row of the page's list, for the sticky header. */
    public abstract View IsFirstPosition();

    public abstract int listSize();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getFragmentViewId(), container, false);
        isPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }
}
