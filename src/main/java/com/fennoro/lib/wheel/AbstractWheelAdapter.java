/*
 * Gives wheel adapters their observer bookkeeping. Observers are kept in a list, and
 * notifyDataChangedEvent calls each one's onChanged in the order they were added. Subclasses
 * supply the item count and the views.
 */
package com.fennoro.lib.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the data-set observers of a {@link WheelAdapter}. Subclasses supply the count and the
 * item views.
 */
public abstract class AbstractWheelAdapter implements WheelAdapter {
    private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    /**
     * No view is drawn for the empty places before the first and after the last item of a wheel
     * that is not cyclic.
     */
    @Override
    public View getEmptyItem(View item, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Duplicates are not checked: an observer added twice is notified twice and needs two
        // removals.
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // List.remove drops only the first matching entry.
        observers.remove(observer);
    }

    /**
     * Tells the observers, such as the wheel showing this adapter, that the items changed.
     */
    public void notifyDataChangedEvent() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
