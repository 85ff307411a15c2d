/*
 * Flattens a list of groups into rows: each ClassifyItems gets one header row, followed by one row
 * per entry of its getList(). getCount, locate and getPositionForSection walk the groups in the
 * same order, so their row numbers agree. A tap on an entry row goes to the Callback with the
 * group index and the index within the group. Header rows take no clicks.
 */
package com.torritor.umi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torritor.umi.R;
import com.torritor.umi.model.ClassifyItems;
import com.torritor.umi.model.Country;
import com.torritor.umi.model.CountryItem;

import java.util.ArrayList;

/**
 * Lettered list of countries: a header row per ClassifyItems, then its items; a tapped item is
 * reported as (group, child).
 */
public class SelectClassifyAdapter extends BaseAdapter {

    public interface Callback {
        void adapterItemClick(View v, int parentPosition, int childPosition);
    }

    private Context mContext;
    private ArrayList<ClassifyItems> mData;
    private Callback callback;

    public SelectClassifyAdapter(Context context, ArrayList<ClassifyItems> data, Callback callback) {
        mContext = context;
        mData = data;
        this.callback = callback;
    }

    public void setData(ArrayList<ClassifyItems> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Row of the header whose letter is c (any case), or -1. */
    public int getPositionForSection(int c) {
        int position = 0;
        for (ClassifyItems group : mData) {
            if (Character.toUpperCase(group.getSortLetters().charAt(0)) == Character.toUpperCase((char) c)) {
                return position;
            }
            // Each group skips its header plus its entries. With groups of 2 and 3 entries, the
            // second header is at row 3.
            position += 1 + group.getList().size();
        }
        return -1;
    }

    /** {group, child} of a row; child is -1 for a header. */
    private int[] locate(int position) {
        for (int i = 0; i < mData.size(); i++) {
            int size = mData.get(i).getList().size();
            // Row 0 of a group is its header, which gives child -1, and rows 1 to size are its
            // entries. For sizes 2 and 3, position 4 is larger than 2, so 4 - 3 = 1 in the second
            // group, giving {1, 0}.
            if (position <= size) {
                return new int[]{i, position - 1};
            }
            position -= 1 + size;
        }
        // Reached only for a row past the last entry.
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ClassifyItems group : mData) {
            count += 1 + group.getList().size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? mData.get(at[0]) : mData.get(at[0]).getList().get(at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_classify, parent, false);
        }
        TextView tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        final int[] at = locate(position);
        Object item = getItem(position);
        if (at[1] < 0) {
            tv_letter.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.GONE);
            tv_letter.setText(((ClassifyItems) item).getSortLetters().toUpperCase());
            // Removes a listener left by a recycled entry row so that headers do nothing when
            // tapped.
            convertView.setOnClickListener(null);
        } else {
            tv_letter.setVisibility(View.GONE);
            tv_name.setVisibility(View.VISIBLE);
            // Entries may be Country or CountryItem; any other item is cast to CountryItem.
            tv_name.setText(item instanceof Country ? ((Country) item).getChineseName() : ((CountryItem) item).getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.adapterItemClick(v, at[0], at[1]);
                }
            });
        }
        return convertView;
    }
}
