/*
 * Shows up to six text buttons in a grid of three columns, with the first three on one row and the
 * last three on a second row. The switchLayoutMode attribute sets how many are visible. Measuring
 * makes each button a third of the width and 40 dp high, and makes the view one or two rows tall
 * to match. Layout positions all six buttons and then hides the extra ones. Taps report the button
 * index 0 to 5 to the listener, setButtonText fills in labels, and setSelectedIndex disables the
 * chosen button and colours it blue while the others stay enabled and grey.
 */
package com.fennoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennoro.R;
import com.fennoro.util.AppUtil;

public class SwitchView extends ViewGroup {
    /**
     * Set through setOnButtonClickListener; while it is null, taps are ignored.
     */
    SwitchListener listener;
    /**
     * firstButton has index 0 and sixthButton index 5 in setButtonText, setSelectedIndex and the
     * listener callbacks.
     */
    TextView firstButton, secondButton, thirdButton, fourthButton, fifthButton, sixthButton;
    /**
     * Read as the count of visible buttons, 2 to 6; the value here is replaced by the attribute in
     * the constructor.
     */
    int layoutMode = 2;
    int selectedIndex = -1;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the attributes of the SwitchView styleable from the XML tag that inflated this
        // view.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);
        // Reads the switchLayoutMode attribute. When it is absent the mode falls back to 2, which
        // shows two buttons in one row.
        layoutMode = array.getInteger(R.styleable.SwitchView_switchLayoutMode, 2);
        // Recycled as soon as the value is read, so the array must not be used after this.
        array.recycle();

        firstButton = new TextView(context);
        firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        firstButton.setTextColor(0xFF212121);
        firstButton.setGravity(Gravity.CENTER);
        firstButton.setBackgroundColor(0xFFCCCCCC);

        secondButton = new TextView(context);
        secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        secondButton.setTextColor(0xFF212121);
        secondButton.setGravity(Gravity.CENTER);
        secondButton.setBackgroundColor(0xFFCCCCCC);

        thirdButton = new TextView(context);
        thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        thirdButton.setTextColor(0xFF212121);
        thirdButton.setGravity(Gravity.CENTER);
        thirdButton.setBackgroundColor(0xFFCCCCCC);

        fourthButton = new TextView(context);
        fourthButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        fourthButton.setTextColor(0xFF212121);
        fourthButton.setGravity(Gravity.CENTER);
        fourthButton.setBackgroundColor(0xFFCCCCCC);

        fifthButton = new TextView(context);
        fifthButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        fifthButton.setTextColor(0xFF212121);
        fifthButton.setGravity(Gravity.CENTER);
        fifthButton.setBackgroundColor(0xFFCCCCCC);

        sixthButton = new TextView(context);
        sixthButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        sixthButton.setTextColor(0xFF212121);
        sixthButton.setGravity(Gravity.CENTER);
        sixthButton.setBackgroundColor(0xFFCCCCCC);

        // All six children are added, and onLayout hides those beyond layoutMode.
        addView(firstButton);
        addView(secondButton);
        addView(thirdButton);
        addView(fourthButton);
        addView(fifthButton);
        addView(sixthButton);

        firstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(firstButton, 0);
            }
        });

        secondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(secondButton, 1);
            }
        });

        thirdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(thirdButton, 2);
            }
        });

        fourthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(fourthButton, 3);
            }
        });

        fifthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(fifthButton, 4);
            }
        });

        sixthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(sixthButton, 5);
            }
        });
    }


    /**
     * Indices outside 0 to 5 leave tv null, and the call returns without changing anything. Text
     * set on a hidden button stays unseen until that button is visible.
     */
    public void setButtonText(int index, String text) {
        TextView tv = null;
        switch (index) {
            case 0:
                tv = firstButton;
                break;
            case 1:
                tv = secondButton;
                break;
            case 2:
                tv = thirdButton;
                break;
            case 3:
                tv = fourthButton;
                break;
            case 4:
                tv = fifthButton;
                break;
            case 5:
                tv = sixthButton;
                break;
        }

        if (tv == null)
            return;

        tv.setText(text);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each row starts at x 0 and steps by the measured widths. At width 300 the buttons are
        // 100 px wide, so a row covers x 0..100, 100..200 and 200..300. The second row starts at
        // the first button's height, which is 40 dp.
        firstButton.layout(0, 0, firstButton.getMeasuredWidth(), firstButton.getMeasuredHeight());
        secondButton.layout(firstButton.getMeasuredWidth(), 0, firstButton.getMeasuredWidth() + secondButton.getMeasuredWidth(), firstButton.getMeasuredHeight());
        thirdButton.layout(firstButton.getMeasuredWidth() + secondButton.getMeasuredWidth(), 0, firstButton.getMeasuredWidth() + secondButton.getMeasuredWidth() + thirdButton.getMeasuredWidth(), firstButton.getMeasuredHeight());
        fourthButton.layout(0, firstButton.getMeasuredHeight(), firstButton.getMeasuredWidth(), firstButton.getMeasuredHeight() + fourthButton.getMeasuredHeight());
        fifthButton.layout(fourthButton.getMeasuredWidth(), firstButton.getMeasuredHeight(), fourthButton.getMeasuredWidth() + fifthButton.getMeasuredWidth(), firstButton.getMeasuredHeight() + fifthButton.getMeasuredHeight());
        sixthButton.layout(fourthButton.getMeasuredWidth() + fifthButton.getMeasuredWidth(), firstButton.getMeasuredHeight(), fourthButton.getMeasuredWidth() + fifthButton.getMeasuredWidth() + sixthButton.getMeasuredWidth(), firstButton.getMeasuredHeight() + sixthButton.getMeasuredHeight());

        // layoutMode is the number of visible buttons; cases fall through to hide the rest
        switch (layoutMode) {
            // For example, mode 3 enters at case 3 and hides the fourth, fifth and sixth buttons,
            // leaving one row of three; mode 2 also hides the third. Values outside 2 to 6 match
            // no case and change no visibility.
            case 2:
                thirdButton.setVisibility(GONE);
            case 3:
                fourthButton.setVisibility(GONE);
            case 4:
                fifthButton.setVisibility(GONE);
            case 5:
                sixthButton.setVisibility(GONE);
                break;
            // Mode 6 sets every button visible, including any that were hidden earlier.
            case 6:
                firstButton.setVisibility(VISIBLE);
                secondButton.setVisibility(VISIBLE);
                thirdButton.setVisibility(VISIBLE);
                fourthButton.setVisibility(VISIBLE);
                fifthButton.setVisibility(VISIBLE);
                sixthButton.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each column takes a third of the width, truncated: at width 301 each button gets 100 px
        // and one pixel on the right stays empty.
        int maxWidth = getMeasuredWidth() / 3;
        // Fixed row height; two rows of it make the 80 dp used for the taller layout below.
        int buttonHeight = AppUtil.dpToPx(getContext(), 40);

        firstButton.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        secondButton.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        thirdButton.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        fourthButton.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        fifthButton.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        sixthButton.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));

        // One row for up to three buttons, two rows otherwise
        int measuredWidth;
        int measuredHeight;
        // Modes below 2 also take the one-row branch, and mode 4 and up get 80 dp. Width is kept
        // from super.onMeasure and only the height is replaced.
        if (layoutMode <= 3) {
            measuredWidth = getMeasuredWidth();
            measuredHeight = AppUtil.dpToPx(getContext(), 40);
        } else {
            measuredWidth = getMeasuredWidth();
            measuredHeight = AppUtil.dpToPx(getContext(), 80);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Replaces any earlier listener; passing null stops tap reports.
     */
    public void setOnButtonClickListener(SwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Each index has its own branch, in which the chosen button is disabled and turned blue and
     * every other button is enabled and grey. Values outside 0 to 5 enable every button and make
     * them all grey.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex == 0) {
            firstButton.setEnabled(false);
            secondButton.setEnabled(true);
            thirdButton.setEnabled(true);
            fourthButton.setEnabled(true);
            fifthButton.setEnabled(true);
            sixthButton.setEnabled(true);
            firstButton.setBackgroundColor(0xFF00B3F3);
            secondButton.setBackgroundColor(0xFFCCCCCC);
            thirdButton.setBackgroundColor(0xFFCCCCCC);
            fourthButton.setBackgroundColor(0xFFCCCCCC);
            fifthButton.setBackgroundColor(0xFFCCCCCC);
        } else if (selectedIndex == 1) {
            firstButton.setEnabled(true);
            secondButton.setEnabled(false);
            thirdButton.setEnabled(true);
            fourthButton.setEnabled(true);
            fifthButton.setEnabled(true);
            sixthButton.setEnabled(true);
            firstButton.setBackgroundColor(0xFFCCCCCC);
            secondButton.setBackgroundColor(0xFF00B3F3);
            thirdButton.setBackgroundColor(0xFFCCCCCC);
            fourthButton.setBackgroundColor(0xFFCCCCCC);
            fifthButton.setBackgroundColor(0xFFCCCCCC);
        } else if (selectedIndex == 2) {
            firstButton.setEnabled(true);
            secondButton.setEnabled(true);
            thirdButton.setEnabled(false);
            fourthButton.setEnabled(true);
            fifthButton.setEnabled(true);
            sixthButton.setEnabled(true);
            firstButton.setBackgroundColor(0xFFCCCCCC);
            secondButton.setBackgroundColor(0xFFCCCCCC);
            thirdButton.setBackgroundColor(0xFF00B3F3);
            fourthButton.setBackgroundColor(0xFFCCCCCC);
            fifthButton.setBackgroundColor(0xFFCCCCCC);
        } else if (selectedIndex == 3) {
            firstButton.setEnabled(true);
            secondButton.setEnabled(true);
            thirdButton.setEnabled(true);
            fourthButton.setEnabled(false);
            fifthButton.setEnabled(true);
            sixthButton.setEnabled(true);
            firstButton.setBackgroundColor(0xFFCCCCCC);
            secondButton.setBackgroundColor(0xFFCCCCCC);
            thirdButton.setBackgroundColor(0xFFCCCCCC);
            fourthButton.setBackgroundColor(0xFF00B3F3);
            fifthButton.setBackgroundColor(0xFFCCCCCC);
        } else if (selectedIndex == 4) {
            firstButton.setEnabled(true);
            secondButton.setEnabled(true);
            thirdButton.setEnabled(true);
            fourthButton.setEnabled(true);
            fifthButton.setEnabled(false);
            sixthButton.setEnabled(true);
            firstButton.setBackgroundColor(0xFFCCCCCC);
            secondButton.setBackgroundColor(0xFFCCCCCC);
            thirdButton.setBackgroundColor(0xFFCCCCCC);
            fourthButton.setBackgroundColor(0xFFCCCCCC);
            fifthButton.setBackgroundColor(0xFF00B3F3);
        } else if (selectedIndex == 5) {
            firstButton.setEnabled(true);
            secondButton.setEnabled(true);
            thirdButton.setEnabled(true);
            fourthButton.setEnabled(true);
            fifthButton.setEnabled(true);
            sixthButton.setEnabled(false);
            firstButton.setBackgroundColor(0xFFCCCCCC);
            secondButton.setBackgroundColor(0xFFCCCCCC);
            thirdButton.setBackgroundColor(0xFFCCCCCC);
            fourthButton.setBackgroundColor(0xFFCCCCCC);
            fifthButton.setBackgroundColor(0xFFCCCCCC);
            sixthButton.setBackgroundColor(0xFF00B3F3);
            // Returns early so the grey reset after the chain does not overwrite the sixth
            // button's blue.
            return;
        } else {
            firstButton.setEnabled(true);
            secondButton.setEnabled(true);
            thirdButton.setEnabled(true);
            fourthButton.setEnabled(true);
            fifthButton.setEnabled(true);
            sixthButton.setEnabled(true);
            firstButton.setBackgroundColor(0xFFCCCCCC);
            secondButton.setBackgroundColor(0xFFCCCCCC);
            thirdButton.setBackgroundColor(0xFFCCCCCC);
            fourthButton.setBackgroundColor(0xFFCCCCCC);
            fifthButton.setBackgroundColor(0xFFCCCCCC);
        }
        // Sets the sixth button's grey once for every branch that did not return early.
        sixthButton.setBackgroundColor(0xFFCCCCCC);
    }


    /**
     * Implemented by the owner; receives the index of the tapped button, 0 to 5.
     */
    public interface SwitchListener {
        void onButtonClick(View view, int index);
    }
}
