/*
 * Keeps a current index and a pixel offset smaller than one item height. WheelScroller sends pixel
 * deltas through doScroll, which folds every whole item height into the index. When a scroll ends,
 * onFinish asks the scroller for one last scroll that brings the offset to zero. onDraw takes item
 * views from the adapter for the places around the middle one, shifts them by the offset and
 * reuses the views it kept from the last draw. The item size comes from measuring item 0 and is
 * dropped whenever the adapter or its data change.
 */
package com.fennoro.lib.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's item views with the current item in the middle. It scrolls by
 * touch and fling through {@link WheelScroller}, settles on the nearest item, wraps round when
 * cyclic and stops at the first and last item when not.
 */
public class WheelView extends View {

    /**
     * Items shown when the layout does not fix the height.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter viewAdapter;
    private int currentItem = 0;
    private boolean cyclic = false;
    /**
     * Shift of the items from their settled place, under one item height either way. Positive
     * moves them down, towards showing the items before the current one.
     */
    private int scrollingOffset = 0;
    /**
     * Size of item 0, measured on demand; 0 until then.
     */
    private int itemHeight = 0;
    /**
     * Set together with itemHeight when item 0 is measured; onMeasure uses it as the wheel's
     * wanted width.
     */
    private int itemWidth = 0;
    /**
     * Item views kept between draws, one per drawn place, handed back to the adapter for reuse.
     */
    private View[] itemViews = new View[0];
    private WheelScroller scroller;
    private List<WheelScrollListener> scrollingListeners = new ArrayList<WheelScrollListener>();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel();
        }
    };

    private WheelScroller.WheelScrollListener scrollerListener = new WheelScroller.WheelScrollListener() {
        @Override
        public void onScroll(int delta) {
            doScroll(delta);
        }

        @Override
        public void onStart() {
            for (WheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(WheelView.this);
            }
        }

        @Override
        public void onFinish() {
            // Settle pass: a shift of more than half an item moves on to that item, a smaller
            // one goes back. scrollBy(dy) moves the items by -dy in all.
            if (scrollingOffset != 0) {
                int dy = scrollingOffset;
                // Example with an item height of 40: an offset of 25 gives dy -15, so the items
                // move 15 more and doScroll lands on the next item. An offset of 15 gives dy 15
                // and moves them back to 0. An offset of exactly 20 also goes back.
                if (scrollingOffset > getItemHeight() / 2) {
                    dy -= getItemHeight();
                } else if (scrollingOffset < -getItemHeight() / 2) {
                    dy += getItemHeight();
                }
                scroller.scrollBy(dy, 0);
            }
        }

        @Override
        public void onStop() {
            for (WheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(WheelView.this);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new WheelScroller(context, scrollerListener);
    }

    public void setViewAdapter(WheelAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        // The kept views came from the previous adapter, so none of them is offered to the new one
        // for reuse.
        itemViews = new View[0];
        invalidateWheel();
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows the item at once, without scrolling. An index out of range wraps round when cyclic
     * and goes to the nearest end when not. Ignored while the adapter has no items.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (cyclic) {
            index = wrap(index, count);
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        currentItem = index;
        // Any shift left by a drag is dropped, so the item sits exactly in the middle.
        scrollingOffset = 0;
        invalidate();
    }

    /**
     * Scrolls the wheel by a number of items, positive towards higher items, and settles there.
     * @param itemsToScroll the number of items
     * @param time the duration in ms, 400 if 0
     */
    public void scroll(int itemsToScroll, int time) {
        // Counts from the settled place, so a shift left by a drag does not change the target.
        scroller.scrollBy(itemsToScroll * getItemHeight() + scrollingOffset, time);
    }

    /**
     * Moves the items by delta pixels, turning every whole item height into a change of the
     * current item.
     */
    private void doScroll(int delta) {
        // Only the scroller's onScroll calls this. It divides by the item height and, when cyclic,
        // by the count, so both must be non-zero.
        int count = viewAdapter.getItemsCount();
        int height = getItemHeight();
        scrollingOffset += delta;
        // Integer division truncates toward zero, so the offset keeps the sign of the shift.
        // Example: height 40, offset 10 and a delta of -95 give -85, then items -2 and offset -5,
        // so currentItem rises by 2.
        int items = scrollingOffset / height;
        scrollingOffset -= items * height;
        // A positive offset moves the items down and shows earlier ones, so the index falls as
        // items grow.
        int pos = currentItem - items;
        if (cyclic) {
            pos = wrap(pos, count);
        } else if (pos < 0 || (pos == 0 && scrollingOffset > 0)) {
            pos = 0;
            scrollingOffset = 0;
        } else if (pos >= count || (pos == count - 1 && scrollingOffset < 0)) {
            pos = count - 1;
            scrollingOffset = 0;
        }
        currentItem = pos;
        invalidate();
    }

    /**
     * The item an index stands for on a cyclic wheel: -1 is the last item, count the first.
     */
    private static int wrap(int index, int count) {
        // Java's % keeps the sign of the dividend, so the count is added before a second %.
        // Example: index -1 with count 5 gives (-1 % 5 + 5) % 5 = 4.
        return (index % count + count) % count;
    }

    /**
     * Drops the measured item size and redraws, after the adapter or its data changed.
     */
    private void invalidateWheel() {
        itemHeight = 0;
        itemWidth = 0;
        // requestLayout makes onMeasure run again and size the wheel from the new item size.
        requestLayout();
        invalidate();
    }

    private int getItemHeight() {
        // Only item 0 is measured, and every item is drawn at its height. The size stays 0 while
        // there is no adapter or no items, so later calls try again.
        if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            View view = viewAdapter.getItem(0, null, null);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            itemHeight = view.getMeasuredHeight();
            itemWidth = view.getMeasuredWidth();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five items of height 40 ask for 200 pixels. resolveSize lets an exact height from the
        // layout win, and an at-most height win when it is smaller.
        int height = getItemHeight() * VISIBLE_ITEMS;
        setMeasuredDimension(resolveSize(itemWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        int height = getItemHeight();
        // Places above and below the middle one, enough to fill the view while it is shifted.
        int half = getHeight() / 2 / height + 1;
        // Rebuilt only when the number of places changes, which drops all kept views.
        if (itemViews.length != half * 2 + 1) {
            itemViews = new View[half * 2 + 1];
        }
        // Top of the middle place: centred, then moved by the offset. For a 200 view with items of
        // 40 that is 80 plus the offset.
        int top = (getHeight() - height) / 2 + scrollingOffset;
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            View view;
            if (cyclic) {
                // Each place passes in the view it held at the last draw, though that view may
                // have shown a different item then.
                view = viewAdapter.getItem(wrap(index, count), itemViews[i + half], null);
            } else if (index < 0 || index >= count) {
                view = viewAdapter.getEmptyItem(itemViews[i + half], null);
            } else {
                view = viewAdapter.getItem(index, itemViews[i + half], null);
            }
            itemViews[i + half] = view;
            // A null view, which AbstractWheelAdapter returns for empty places, leaves the place
            // blank and stores null in its slot.
            if (view != null) {
                view.measure(widthSpec, heightSpec);
                // Each view is laid out at the origin and moved on the canvas by translate, so its
                // own position never changes.
                view.layout(0, 0, getWidth(), height);
                canvas.save();
                canvas.translate(0, top + i * height);
                view.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are taken even with no adapter, so views under the wheel do not get them.
        if (viewAdapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking the drag away from the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return scroller.onTouch(event);
    }
}
