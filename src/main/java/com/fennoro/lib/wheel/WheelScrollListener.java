package com.fennoro.lib.wheel;

/**
 * Told when a wheel starts and stops scrolling.
 */
public interface WheelScrollListener {
    /**
     * Called when a touch scroll, fling or scroll() starts.
     * @param wheel the wheel that scrolls
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Called when the wheel has settled on an item and stopped.
     * @param wheel the wheel that scrolled
     */
    void onScrollingFinished(WheelView wheel);
}
