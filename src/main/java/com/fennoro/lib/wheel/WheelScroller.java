package com.fennoro.lib.wheel;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Handles scrolling events and reports them to a {@link WheelScrollListener}.
 */
public class WheelScroller {

    /**
     * Scrolling listener interface
     */
    public interface WheelScrollListener {
        /** 
         * Scrolling callback method. Call if scrolling is performed.
         * @param delta the shift value
         */
        void onScroll(int delta);

        /**
         * Starting callback method. Call if scrolling is started.
         */
        void onStart();

        /**
         * Called when a touch scroll or fling ends, before the settle pass.
         */
        void onFinish();
        
        /**
         * Called when the settle pass is finished and scrolling has stopped.
         */
        void onStop();
    }

    /**
     * Message code for the fling or scrollBy animation loop. When it ends, finish() runs and
     * starts the settle pass.
     */
    private final int flingWhat = 0;
    /**
     * Message code for the settle pass. When it ends, notifyStop() fires.
     */
    private final int settleWhat = 1;
    private float lastTouchY;
    private int lastY;
    private Scroller scroller;
    /**
     * Gesture listener
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
                                                        public boolean onFling(MotionEvent e1, MotionEvent e2,
                                                                float velocityX, float velocityY) {
                                                            // The handler computes each step as lastY - currY,
                                                            // so lastY must start at the fling's origin.
                                                            lastY = 0;
                                                            // Velocity is negated so the sign of the delta
                                                            // matches a drag. velocityY 1000 makes currY
                                                            // negative, e.g. -30, which gives delta +30, as a
                                                            // downward drag does in onTouch.
                                                            scroller.fling(0, lastY, 0, (int) -velocityY, 0, 0,
                                                                    -Integer.MAX_VALUE, Integer.MAX_VALUE);
                                                            sendMessage(flingWhat);
                                                            return true;
                                                        };

                                                        // Drag movement is reported from onTouch's
                                                        // ACTION_MOVE branch, not here.
                                                        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                                                float distanceX, float distanceY) {
                                                            return true;
                                                        };
                                                    };
    /**
     * Scrolling listener
     */
    private WheelScrollListener callback;
    /**
     * Gesture detector
     */
    private GestureDetector gestureDetector;
    /**
     * Scrolling animation handler
     */
    private Handler handler = new Handler() {
                                public void handleMessage(android.os.Message msg) {

                                    scroller.computeScrollOffset();
                                    int currY = scroller.getCurrY();
                                    // The shift since the previous step. lastY 0 and currY -30
                                    // give delta 30.
                                    int delta = lastY - currY;
                                    lastY = currY;
                                    if (delta != 0) {
                                        callback.onScroll(delta);
                                    }

                                    // scrolling is not finished when it comes to final Y
                                    // so, finish it manually 
                                    if (Math.abs(currY - scroller.getFinalY()) < 1) {
                                        currY = scroller.getFinalY();
                                        // Forcing finish makes isFinished() true below, so this
                                        // pass ends now.
                                        scroller.forceFinished(true);
                                    }
                                    if (!scroller.isFinished()) {
                                        // Reposts the same code, so one loop keeps its fling or
                                        // settle identity until it ends.
                                        handler.sendEmptyMessage(msg.what);
                                    } else if (msg.what == flingWhat) {
                                        finish();
                                    } else {
                                        notifyStop();
                                    }
                                };
                            };
    private Context context;
    private boolean scrolling;
    
    /**
     * Constructor
     * @param context the current context
     * @param listener the scroller listener
     */
    public WheelScroller(Context context, WheelScrollListener listener) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        this.scroller = new Scroller(context);
        this.callback = listener;
        this.context = context;
    }

    /**
     * Called when a touch scroll or fling ends; starts the settle pass.
     */
    private void finish() {
        // onFinish runs before the settle message is sent. A scrollBy started inside onFinish
        // posts flingWhat, and sendMessage(settleWhat) then replaces it. That scroll therefore
        // runs as the settle pass and ends in notifyStop rather than another finish.
        callback.onFinish();
        sendMessage(settleWhat);
    }

    /**
     * Sends message with specified action
     * @param what the action to be sent
     */
    private void sendMessage(int what) {
        // Keeps at most one pending animation message, so the fling and settle loops never run
        // together.
        cancelMessages();
        handler.sendEmptyMessage(what);
    }

    /**
     * Removes callbacks from animation handler
     */
    private void cancelMessages() {
        handler.removeMessages(flingWhat);
        handler.removeMessages(settleWhat);
    }

    /**
     * Stops scrolling and replaces the scroller with one using the given interpolator
     * @param interpolator the interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        // Ends the running animation before the scroller is replaced.
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }
    
    /**
     * Scroller notifies scrolling listener that scrolling has started
     */
    private void notifyStart() {
        // onStart fires once per scrolling session. notifyStop clears the flag.
        if (!scrolling) {
            scrolling = true;
            callback.onStart();
        }
    }

    /**
     * Scroll the wheel
     * @param dy the scrolling value
     * @param time the scrolling duration, 400 if 0
     */
    public void scrollBy(int dy, int time) {
        scroller.forceFinished(true);
        // Restarts from 0 so the handler's deltas add up to dy. For example, dy 120 with time 0
        // scrolls 120 over 400 ms.
        lastY = 0;
        if(time == 0)
        	time = 400;
        scroller.startScroll(0, 0, 0, dy, time);
        sendMessage(flingWhat);
        notifyStart();
    }

    /**
     * Stops scrolling
     */
    public void stop() {
        scroller.forceFinished(true);
    }
    
    /**
     * Handles Touch event 
     * @param event the motion event
     * @return always true
     */
    public boolean onTouch(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = event.getY();
            // A touch interrupts any fling or settle pass and drops its queued steps.
            scroller.forceFinished(true);
            cancelMessages();
            break;
            
        case MotionEvent.ACTION_MOVE:
            // perform scrolling
            int distanceY = (int) (event.getY() - lastTouchY);
            if (distanceY != 0) {
                notifyStart();
                callback.onScroll(distanceY);
                lastTouchY = event.getY();
            }
            break;
        }

        // If the detector handled the up event as a fling, finish() is deferred until the fling
        // ends. Otherwise the drag finishes here.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return true;
    }
    
    /**
     * Notifies listener that scrolling has stopped
     */
    void notifyStop() {
        // onStop fires only once per session, and only after a start.
        if (scrolling) {
            callback.onStop();
            scrolling = false;
        }
    }
}
