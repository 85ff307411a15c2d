/*
 * Lists PoiInfo results as name and address rows and tracks one selected index, notifyTip.
 * setNotifyTip moves the tick and redraws the list. getSelectedAddr returns the item at that
 * index. Because notifyTip starts at 0, the first place counts as selected until another is
 * tapped.
 */
package com.torritor.umi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.torritor.umi.R;

import java.util.List;

/**
 * Nearby places of LocationActivity with one ticked row (the first until another is tapped).
 */
public class PlaceListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PoiInfo> list;
    /**
     * getSelectedAddr needs this index to lie inside the list, so an empty list, or an index past
     * the end of a list that has since shrunk, throws.
     */
    private int notifyTip;

    public PlaceListAdapter(LayoutInflater inflater, List<PoiInfo> list) {
        this.inflater = inflater;
        this.list = list;
    }

    public void setNotifyTip(int position) {
        notifyTip = position;
        notifyDataSetChanged();
    }

    public PoiInfo getSelectedAddr() {
        return list.get(notifyTip);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_place, parent, false);
        }
        PoiInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.place_name)).setText(info.name);
        ((TextView) convertView.findViewById(R.id.place_address)).setText(info.address);
        // Every row sets its tick drawable, so a recycled row that was ticked is cleared when it
        // shows another place.
        convertView.findViewById(R.id.place_select).setBackgroundResource(
                position == notifyTip ? R.drawable.xuanzhong : R.drawable.list_icon_selected_nor);
        return convertView;
    }
}
