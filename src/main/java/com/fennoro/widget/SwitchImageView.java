/*
 * Draws a round control with four icons at the top, left, right and bottom of a disc, and a fifth
 * icon in its centre that mirrors the selected one. Taps on the four outer icons go to the
 * listener with indices 0 to 3, and the centre icon has no click handler. The owner reports the
 * chosen index back through setSelectedIndex, which swaps the centre icon. For index 3 it also
 * starts a background thread that posts a toggle of that icon to the main thread once a second.
 * Measuring sets imageSize, which layout then uses to place all five icons.
 */
package com.fennoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennoro.R;
import com.fennoro.util.AppUtil;

public class SwitchImageView extends ViewGroup {
    /**
     * Set through setOnButtonClickListener; while it is null, taps on the outer icons are ignored.
     */
    ImageSwitchListener listener;

    ImageView homeView, lockView, unlockView, sosView, blinkView;
    /**
     * selectedIndex starts at -1, which matches none of the cases handled by setSelectedIndex or
     * the blink runnable.
     */
    int defaultIndex = 3, selectedIndex = -1;

    Paint paint;
    /**
     * Side of every icon in pixels, one third of the shorter side. It is written in onMeasure and
     * read in onLayout, so layout relies on a measure pass having run first.
     */
    int imageSize;


    public SwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        homeView = new ImageView(context);
        homeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        homeView.setImageResource(R.drawable.ic_control_home);
        lockView = new ImageView(context);
        lockView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lockView.setImageResource(R.drawable.ic_control_lock);
        unlockView = new ImageView(context);
        unlockView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        unlockView.setImageResource(R.drawable.ic_control_unlock);
        sosView = new ImageView(context);
        sosView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        sosView.setImageResource(R.drawable.ic_control_sos);
        blinkView = new ImageView(context);
        blinkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        blinkView.setImageResource(R.drawable.ic_control_sos);

        addView(homeView);
        addView(lockView);
        addView(unlockView);
        addView(sosView);
        addView(blinkView);

        homeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(homeView, 0);
            }
        });

        lockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(lockView, 1);
            }
        });

        unlockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(unlockView, 2);
            }
        });

        sosView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(sosView, 3);
            }
        });

        // A ViewGroup skips onDraw by default; clearing this flag lets the ring behind the icons
        // be drawn.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        // The view is rendered in a software layer. onDraw's DST_OUT passes go into a saveLayer
        // buffer, so they erase only the ring's own pixels and not what lies behind the view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Written on the UI thread and polled by the blink thread; once false, the loop ends after its
     * current sleep, up to one second later. A thread that is no longer blinkThread ends the same
     * way, so a restart within that second leaves one thread running.
     */
    volatile boolean running = false;
    volatile Thread blinkThread;
    /**
     * Runnables posted here run on the main thread, so the blink thread never touches blinkView
     * directly.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts blink-loop passes, and its parity picks the image. For example, tick 1 shows
     * ic_control_sos_p and tick 2 shows ic_control_sos.
     */
    int tick = 0;

    /**
     * Only clears the flag. The thread is not interrupted; it sees the change at its next loop
     * check.
     */
    private void stopBlinking() {
        running = false;
    }

    public void startBlinking() {
        // A second call while running is a no-op, so repeated setSelectedIndex(3) calls do not
        // stack threads.
        if (running)
            return;

        running = true;

        // Toggles the centre SOS image once a second while index 3 is selected
        blinkThread = new Thread() {
            public void run() {
                while (running && blinkThread == this) {
                    tick++;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted runnables can run after the selection has moved on. This
                            // check keeps them from overwriting the home, lock or unlock icon that
                            // setSelectedIndex put in the centre.
                            if (selectedIndex == 3) {
                                if (tick % 2 == 0) {
                                    blinkView.setImageResource(R.drawable.ic_control_sos);
                                } else {
                                    blinkView.setImageResource(R.drawable.ic_control_sos_p);
                                }
                            }
                        }
                    });

                    try {
                        sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        blinkThread.start();
    }

    /** The blinking ends with the screen that shows this view. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nothing here restarts the blinking on reattach. It resumes only when startBlinking runs
        // again, as setSelectedIndex(3) does.
        stopBlinking();
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Everything up to restoreToCount is drawn into this layer, so the erasing passes below
        // act on the disc alone.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        paint.setColor(getContext().getResources().getColor(R.color.control_switch_image_view_paint));
        paint.setStyle(Paint.Style.FILL);
        // Fills an oval that touches all four edges, which is a circle when the view is square.
        canvas.drawArc(rect, 0, 360, true, paint);
        // Cut out the inner circle and the diagonal gaps from the filled disc
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Divides before multiplying, so the width is truncated first: width 280 gives 40 * 3 =
        // 120 px for the cleared centre.
        int innerSize = getWidth() / 7 * 3;
        rect = new RectF((getWidth() - innerSize) / 2, (getHeight() - innerSize) / 2, (getWidth() - innerSize) / 2 + innerSize, (getHeight() - innerSize) / 2 + innerSize);
        canvas.drawArc(rect, 0, 360, true, paint);

        // Rotating about the centre turns the two bars below into diagonal cuts, each 10 dp wide,
        // that split the ring into four segments behind the four outer icons.
        canvas.rotate(45, getWidth() / 2, getHeight() / 2);
        rect = new RectF(getWidth() / 2 - AppUtil.dpToPx(getContext(), 5), 0, getWidth() / 2 + AppUtil.dpToPx(getContext(), 5), getHeight());
        canvas.drawRect(rect, paint);
        rect = new RectF(0, getHeight() / 2 - AppUtil.dpToPx(getContext(), 5), getWidth(), getHeight() / 2 + AppUtil.dpToPx(getContext(), 5));
        canvas.drawRect(rect, paint);

        // Clears the transfer mode so later uses of the shared paint draw normally; restoreToCount
        // then composites the layer and undoes the rotation.
        paint.setXfermode(null);
        canvas.restoreToCount(saved);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With the view at 300 x 240 and imageSize 80, home spans x 110..190 at the top. Lock
        // spans x 0..80 and unlock x 220..300, both at y 80..160, and sos spans x 110..190 at the
        // bottom. The centre icon sits at x 110..190, y 80..160.
        homeView.layout((getMeasuredWidth() - imageSize) / 2, 0, (getMeasuredWidth() - homeView.getMeasuredWidth()) / 2 + imageSize, imageSize);
        lockView.layout(0, (getMeasuredHeight() - imageSize) / 2, imageSize, (getMeasuredHeight() - imageSize) / 2 + imageSize);
        unlockView.layout(getMeasuredWidth() - imageSize, (getMeasuredHeight() - imageSize) / 2, getMeasuredWidth(), (getMeasuredHeight() - imageSize) / 2 + imageSize);
        sosView.layout((getMeasuredWidth() - imageSize) / 2, getMeasuredHeight() - imageSize, (getMeasuredWidth() - imageSize) / 2 + imageSize, getMeasuredHeight());
        blinkView.layout((getMeasuredWidth() - imageSize) / 2, (getMeasuredHeight() - imageSize) / 2, (getMeasuredWidth() - imageSize) / 2 + imageSize, (getMeasuredHeight() - imageSize) / 2 + imageSize);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth, measuredHeight;

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        // Picks the shorter side: at 300 x 240, 100 > 80 selects 240, and the division below gives
        // 80. Each icon is then measured at exactly that square size.
        imageSize = measuredWidth / 3 > measuredHeight / 3 ? getMeasuredHeight() : getMeasuredWidth();
        imageSize /= 3;
        homeView.measure(MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY));
        lockView.measure(MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY));
        unlockView.measure(MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY));
        sosView.measure(MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY));
        blinkView.measure(MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY));
    }

    public void setOnButtonClickListener(ImageSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Values other than 0 to 3 are stored but change neither the centre icon nor the blinking.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (selectedIndex == 0) {
            stopBlinking();
            blinkView.setImageResource(R.drawable.ic_control_home);
        } else if (selectedIndex == 1) {
            stopBlinking();
            blinkView.setImageResource(R.drawable.ic_control_lock);
        } else if (selectedIndex == 2) {
            stopBlinking();
            blinkView.setImageResource(R.drawable.ic_control_unlock);
        } else if (selectedIndex == 3) {
            blinkView.setImageResource(R.drawable.ic_control_sos);
            // The image is reset before blinking starts, so each selection of index 3 begins from
            // the plain SOS image.
            startBlinking();
        }

        requestLayout();
    }

    /**
     * Implemented by the owner to receive the index of the tapped outer icon: 0 top, 1 left, 2
     * right, 3 bottom.
     */
    public interface ImageSwitchListener {
        void onButtonClick(View view, int index);
    }
}
