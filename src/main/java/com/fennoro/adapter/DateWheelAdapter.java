/*
 * Feeds a wheel one text label per integer from min to max inclusive, reusing the cached item view
 * when the wheel passes one in.
 */
package com.fennoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennoro.R;
import com.fennoro.lib.wheel.AbstractWheelAdapter;

public class DateWheelAdapter extends AbstractWheelAdapter {
    Context context;
    int min;
    int max;
    public DateWheelAdapter(Context context, int min, int max){
        this.context = context;
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: min 1 and max 31 give 31 items, and max below min gives zero or
        // fewer.
        return max - min + 1;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (cachedView == null){
            cachedView = LayoutInflater.from(this.context).inflate(R.layout.list_wheel_date_item, null);
        }

        TextView label = (TextView)cachedView.findViewById(R.id.text);
        // The index becomes a value by offset from min: with min 1, index 0 shows 1 and index 30
        // shows 31.
        label.setText(String.valueOf(min + index));

        return cachedView;
    }
}
