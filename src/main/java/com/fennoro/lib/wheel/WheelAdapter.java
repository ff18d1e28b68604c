/*
 * Contract a wheel widget uses to get its item count, item views and an empty-item view, and to
 * watch data changes.
 */
package com.fennoro.lib.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelAdapter {
	int getItemsCount();

	View getItem(int position, View item, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);
	
	void unregisterDataSetObserver(DataSetObserver observer);

	View getEmptyItem(View item, ViewGroup parent);
}
