// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter (com.chad.library.adapter.base), on the support RecyclerView.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int SLIDEIN_BOTTOM = 3;
    private final int layoutResId;
    protected List<T> mData;
    private int animationType;
    private int lastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /** SLIDEIN_BOTTOM slides each item in from below the first time it is shown. */
    public void openLoadAnimation(int animationType) {
        this.animationType = animationType;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is always a plain BaseViewHolder, while the library builds the subclass that K
        // names.
        return (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, mData.get(position));
        if (animationType == SLIDEIN_BOTTOM && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            // The item starts a quarter of the screen height below its place, not its own height
            // below as in the library.
            holder.itemView.setTranslationY(holder.itemView.getResources().getDisplayMetrics().heightPixels / 4f);
            holder.itemView.animate().translationY(0).setDuration(300);
        }
    }
}
