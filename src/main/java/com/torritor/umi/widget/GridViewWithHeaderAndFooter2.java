/*
 * GridView that appends full-width footer views after its items by wrapping the caller's adapter
 * in FooterAdapter. setAdapter installs the wrapper, and addFooterView appends to the shared
 * footers list and refreshes the wrapper. FooterAdapter pads the last item row with filler cells
 * and gives each footer a row of its own. onMeasure raises a flag for the duration of the
 * superclass measure, so inner adapters can check isOnMeasure and skip costly work for views built
 * only for measuring.
 */
package com.torritor.umi.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width footer rows below the items; isOnMeasure() tells adapters that a view is
 * only being asked for to measure the grid.
 */
public class GridViewWithHeaderAndFooter2 extends GridView {
    private final List<View> footers = new ArrayList<>();
    private FooterAdapter adapter;
    /**
     * True only while super.onMeasure runs, which is when GridView may call getView just to
     * measure a row.
     */
    private boolean onMeasure;

    public GridViewWithHeaderAndFooter2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOnMeasure() {
        return onMeasure;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        onMeasure = false;
    }

    public void addFooterView(View view) {
        footers.add(view);
        // A footer added before setAdapter still shows up, because the wrapper reads the footers
        // list live when it counts.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter inner) {
        // A null adapter clears the grid, so FooterAdapter never holds a null inner adapter.
        adapter = inner == null ? null : new FooterAdapter(inner);
        super.setAdapter(adapter);
    }

    /** The caller's adapter, padded to whole rows, then one row per footer (the footer in its first cell). */
    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter inner;
        private View rowHead;

        FooterAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        private int columns() {
            // getNumColumns can be below 1 before the grid has laid out, and the floor of 1 keeps
            // the divisions and modulos here safe.
            return Math.max(1, getNumColumns());
        }

        private int itemCells() {
            int c = columns();
            // Rounds the item count up to whole rows: 7 items in 3 columns gives (7 + 2) / 3 * 3 =
            // 9 cells, two of them filler.
            return (inner.getCount() + c - 1) / c * c;
        }

        @Override
        public int getCount() {
            // Each footer takes a full row of cells. For example, 7 items, 3 columns and 2 footers
            // give 9 + 6 = 15 cells.
            return itemCells() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            return position < inner.getCount() ? inner.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < inner.getCount() ? inner.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            return position < inner.getCount() && inner.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Footer and filler cells report disabled, so the grid must not assume that every item
            // is enabled.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // footer and filler cells are never recycled, so inner views only get inner views back
            return position < inner.getCount() ? inner.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The index past the padded item rows; it is negative for real items and for the
            // filler cells in the last item row.
            int cell = position - itemCells();
            if (position < inner.getCount()) {
                view = inner.getView(position, convertView, parent);
            } else if (cell >= 0 && cell % columns() == 0) {
                view = new FrameLayout(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Measures itself as wide as the grid's content area, so the footer spans
                        // all columns even though it sits in a single cell.
                        int width = GridViewWithHeaderAndFooter2.this.getMeasuredWidth()
                                - GridViewWithHeaderAndFooter2.this.getPaddingLeft() - GridViewWithHeaderAndFooter2.this.getPaddingRight();
                        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                    }
                };
                View footer = footers.get(cell / columns());
                // A view can have only one parent, and a new wrapper is built on every call, so
                // the footer is detached from its previous wrapper first.
                if (footer.getParent() != null) ((ViewGroup) footer.getParent()).removeView(footer);
                ((FrameLayout) view).addView(footer);
            } else {
                // empty cell after a row's last item or beside a footer: as tall as the row's first cell
                // (a grid row ends at its last cell)
                final View head = rowHead;
                view = new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Copies the height of the row's first cell, captured as head when this
                        // filler was made, so the filler matches the rest of its row.
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), head == null ? 0 : head.getMeasuredHeight());
                    }
                };
            }
            // Records the first view of each row for the fillers that follow it, which relies on
            // getView reaching a row's first cell before the rest of that row.
            if (position % columns() == 0) rowHead = view;
            return view;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // The observer is registered on the inner adapter too, so when the inner adapter
            // notifies a change, the grid re-reads the padded counts.
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            inner.unregisterDataSetObserver(observer);
        }
    }
}
