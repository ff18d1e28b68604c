/*
 * Shows two text buttons side by side, off on the left and on on the right, each taking half the
 * width and the full height. A tap reports index 0 or 1 to the listener. setSelectedIndex marks
 * the chosen button by disabling it and giving it the bg_button background, while the other stays
 * enabled and grey. The constructor starts with the off button selected.
 */
package com.fennoro.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennoro.R;

public class SwitchOnOffView extends ViewGroup {
    TextView offButton, onButton;
    int buttonCount = 2;
    int selectedIndex = 0;
    /**
     * Set through setOnButtonClickListener; while it is null, taps are ignored.
     */
    OnOffListener listener;

    public SwitchOnOffView(Context context) {
        super(context);

        offButton = new TextView(context);
        offButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        offButton.setTextColor(0xFF212121);
        offButton.setGravity(Gravity.CENTER);
        offButton.setBackgroundColor(0xFFCCCCCC);
        offButton.setText(R.string.switch_off);

        onButton = new TextView(context);
        onButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        onButton.setTextColor(0xFF212121);
        onButton.setGravity(Gravity.CENTER);
        onButton.setBackgroundColor(0xFFCCCCCC);
        onButton.setText(R.string.switch_on);

        // Produces the same state that setSelectedIndex(0) sets up.
        offButton.setEnabled(false);
        onButton.setEnabled(true);
        offButton.setBackgroundResource(R.drawable.bg_button);
        onButton.setBackgroundColor(0xFFCCCCCC);

        addView(offButton);
        addView(onButton);

        offButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(offButton, 0);
            }
        });

        onButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(onButton, 1);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // At width 201 each half is 100 px, so the on button ends at 200 and one pixel on the
        // right stays empty.
        offButton.layout(0, 0, offButton.getMeasuredWidth(), offButton.getMeasuredHeight());
        onButton.layout(offButton.getMeasuredWidth(), 0, offButton.getMeasuredWidth() + onButton.getMeasuredWidth(), offButton.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height comes from super.onMeasure, so it follows the parent's spec unchanged; both
        // buttons are stretched to it.
        int maxWidth = getMeasuredWidth() / 2;
        offButton.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        onButton.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void setOnButtonClickListener(OnOffListener listener) {
        this.listener = listener;
    }

    /**
     * Any value other than 0 or 1 leaves both buttons enabled and grey.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex == 0) {
            offButton.setEnabled(false);
            onButton.setEnabled(true);
            offButton.setBackgroundResource(R.drawable.bg_button);
        } else if (selectedIndex == 1) {
            offButton.setEnabled(true);
            onButton.setEnabled(false);
            offButton.setBackgroundColor(0xFFCCCCCC);
            onButton.setBackgroundResource(R.drawable.bg_button);
            // Returns early so the shared grey reset below does not undo the on button's
            // highlight.
            return;
        } else {
            offButton.setEnabled(true);
            onButton.setEnabled(true);
            offButton.setBackgroundColor(0xFFCCCCCC);
        }
        // Reached for index 0 and for unknown values, both of which leave the on button
        // unselected.
        onButton.setBackgroundColor(0xFFCCCCCC);
    }


    /**
     * Implemented by the owner; receives 0 for off and 1 for on.
     */
    public interface OnOffListener {
        void onButtonClick(View view, int index);
    }
}
