package com.quasaria.eggplant.view.fang_ios.adapter;

import android.content.Context;

/**
 * Supplies a WheelView with the texts of an array's items.
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        // The array is kept as given, so later changes to it show in the wheel.
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        // String.valueOf turns a null item into the text "null"; the index must lie within 0 to
        // length-1.
        return String.valueOf(items[index]);
    }
}
