/*
 * Adapts an array to the wheel's item interface, showing each element's toString text.
 */
package com.torritor.enjoy.widget.adapters;

import android.content.Context;

import com.torritor.enjoy.widget.WheelAdapter;

/**
 * Wheel adapter over an array: item i shows items[i].toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    public T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public CharSequence getItemText(int index) {
        // Out-of-range indexes give null, which WheelView skips when drawing rows beyond the first
        // and last item.
        return index >= 0 && index < items.length ? items[index].toString() : null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        CharSequence text = getItemText(index);
        return text == null ? null : text.toString();
    }

    @Override
    public int getMaximumLength() {
        // Longest text length; 0 for an empty array.
        int max = 0;
        for (T item : items) max = Math.max(max, item.toString().length());
        return max;
    }
}
