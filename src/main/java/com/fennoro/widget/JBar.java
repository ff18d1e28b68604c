/*
 * Builds a settings-style row from XML attributes: a title text, optional left icon, optional
 * right switch or arrow image, and one-pixel divider lines whose use depends on the jbarStyle
 * attribute. The constructor reads the attributes once, creates the children and records which
 * optional ones were added in the has* flags. onMeasure and onLayout read those flags and the
 * style code to size and place each child by hand. Clicks on the title are forwarded to a listener
 * stored through setOnClickListener, and setSwitch swaps the switch image.
 */
package com.fennoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennoro.R;
import com.fennoro.util.AppUtil;

public class JBar extends RelativeLayout {

    /**
     * Dividers are ImageViews used only for their background color; onMeasure gives each a height
     * of exactly 1 pixel.
     */
    ImageView topDivider, bottomDivider;
    TextView titleView;
    ImageView switchIcon, arrowIcon, icon;

    int style;// 1 top - 2 center - 3 bottom - 4 single

    private View.OnClickListener clickListener;

    /**
     * The has* flags are fixed in the constructor and tell onMeasure and onLayout which optional
     * children were actually added, so those children are only measured or placed when present.
     */
    boolean hasSwitch = false;
    boolean switchOn = false;
    boolean hasArrow = false;
    boolean hasIcon = false;

    public JBar(Context c, AttributeSet attrs) {
        super(c, attrs);

        topDivider = new ImageView(c);
        bottomDivider = new ImageView(c);
        titleView = new TextView(c);
        switchIcon = new ImageView(c);
        arrowIcon = new ImageView(c);
        icon = new ImageView(c);

        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.CENTER_VERTICAL);

        TypedArray config = c.obtainStyledAttributes(attrs, R.styleable.JBar);

        String styleName = config.getString(R.styleable.JBar_jbarStyle);

        boolean white = config.getBoolean(R.styleable.JBar_jbarWhite, false);
        if (white) {
            titleView.setTextColor(Color.WHITE);
            titleView.setGravity(Gravity.CENTER);
            titleView.setBackgroundResource(R.drawable.bg_bar_light);
        } else {
            titleView.setBackgroundResource(R.drawable.bg_bar);
        }

        // Valid resource ids are positive, so the -1 default means no title was given and the text
        // stays empty.
        int titleId = config.getResourceId(R.styleable.JBar_jbarTitle, -1);
        if (titleId > 0) {
            titleView.setText(c.getResources().getString(titleId));
        }
        // A missing or empty style behaves like "single"; any other unlisted value leaves style at
        // 0, so the divider and title branches in onMeasure and onLayout are skipped for it.
        if (styleName == null || "".equals(styleName)) {
            style = 4;
            topDivider.setBackgroundColor(0xff999999);
            bottomDivider.setBackgroundColor(0xff999999);
        } else if (styleName.equals("top")) {
            style = 1;
            topDivider.setBackgroundColor(0xff999999);
        } else if (styleName.equals("center")) {
            style = 2;
            topDivider.setBackgroundColor(0xffcccccc);
        } else if (styleName.equals("bottom")) {
            style = 3;
            topDivider.setBackgroundColor(0xffcccccc);
            bottomDivider.setBackgroundColor(0xff999999);
        } else if (styleName.equals("single")) {
            style = 4;
            topDivider.setBackgroundColor(0xff999999);
            bottomDivider.setBackgroundColor(0xff999999);
        }

        // Both dividers are always added, even for styles that give the bottom one no color.
        addView(topDivider);
        addView(bottomDivider);
        addView(titleView);

        hasSwitch = config.getBoolean(R.styleable.JBar_jbarSwitch, false);
        if (hasSwitch) {
            switchIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            switchIcon.setImageResource(R.drawable.ic_off);
            addView(switchIcon);
        }

        hasArrow = config.getBoolean(R.styleable.JBar_jbarArrow, false);
        if (hasArrow) {
            arrowIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            arrowIcon.setImageResource(R.drawable.ic_arrow);
            addView(arrowIcon);
        }

        // A positive id means an icon was supplied; the title padding then grows from dpToPx(10)
        // to dpToPx(50) on both sides so the text clears the icon column on the left.
        int iconId = config.getResourceId(R.styleable.JBar_jbarIcon, -1);
        hasIcon = iconId > 0;
        if (hasIcon) {
            titleView.setPadding(AppUtil.dpToPx(c, 50), 0, AppUtil.dpToPx(c, 50), 0);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setImageResource(iconId);
            addView(icon);
        } else {
            titleView.setPadding(AppUtil.dpToPx(c, 10), 0, AppUtil.dpToPx(c, 10), 0);
        }

        // The listener sits on the title, which is measured to the full width, so taps anywhere on
        // the row reach it; the stored listener receives the JBar itself as the clicked view, not
        // the inner TextView.
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(JBar.this);
                }
            }
        });
    }

    /**
     * RelativeLayout places the children first, then each is repositioned explicitly: dividers and
     * title are stacked top-down, and the optional images are centered vertically.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (style == 1 || style == 2) {
            topDivider.layout(0, 0, topDivider.getMeasuredWidth(), topDivider.getMeasuredHeight());
            titleView.layout(0,
                    topDivider.getMeasuredHeight(),
                    titleView.getMeasuredWidth(),
                    topDivider.getMeasuredHeight() + titleView.getMeasuredHeight());
        } else if (style == 3 || style == 4) {
            topDivider.layout(0, 0, topDivider.getMeasuredWidth(), topDivider.getMeasuredHeight());
            titleView.layout(0,
                    topDivider.getMeasuredHeight(),
                    titleView.getMeasuredWidth(),
                    topDivider.getMeasuredHeight() + titleView.getMeasuredHeight());
            // For a 48 px tall bottom or single bar: top divider at y 0 to 1, title at 1 to 47,
            // bottom divider at 47 to 48.
            bottomDivider.layout(0,
                    titleView.getTop() + titleView.getMeasuredHeight(),
                    bottomDivider.getMeasuredWidth(),
                    titleView.getTop() + titleView.getMeasuredHeight() + bottomDivider.getMeasuredHeight());
        }
        // Switch and arrow are both right-aligned with a dpToPx(10) gap from the right edge.
        if (hasSwitch) {
            switchIcon.layout(
                    getMeasuredWidth() - switchIcon.getMeasuredWidth() - AppUtil.dpToPx(getContext(), 10),
                    (getMeasuredHeight() - switchIcon.getMeasuredHeight()) / 2,
                    getMeasuredWidth() - AppUtil.dpToPx(getContext(), 10),
                    (getMeasuredHeight() - switchIcon.getMeasuredHeight()) / 2 + switchIcon.getMeasuredHeight());
        }
        if (hasArrow) {
            arrowIcon.layout(
                    getMeasuredWidth() - arrowIcon.getMeasuredWidth() - AppUtil.dpToPx(getContext(), 10),
                    (getMeasuredHeight() - arrowIcon.getMeasuredHeight()) / 2,
                    getMeasuredWidth() - AppUtil.dpToPx(getContext(), 10),
                    (getMeasuredHeight() - arrowIcon.getMeasuredHeight()) / 2 + arrowIcon.getMeasuredHeight());
        }
        // The icon is centered inside a left column dpToPx(50) wide; if that is 100 px and the
        // icon 48 px, its left edge is (100 - 48) / 2 = 26.
        if (hasIcon) {
            icon.layout(
                    (AppUtil.dpToPx(getContext(), 50) - icon.getMeasuredWidth()) / 2,
                    (getMeasuredHeight() - icon.getMeasuredHeight()) / 2,
                    (AppUtil.dpToPx(getContext(), 50) - icon.getMeasuredWidth()) / 2 + icon.getMeasuredWidth(),
                    (getMeasuredHeight() - icon.getMeasuredHeight()) / 2 + icon.getMeasuredHeight());
        }
    }

    /**
     * super.onMeasure fixes the bar's own size, then each child is re-measured with exact specs
     * derived from it so onLayout can rely on those sizes.
     */
    @Override
    public void onMeasure(int w, int h) {
        super.onMeasure(w, h);

        if (style == 1 || style == 2) {
            topDivider.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
            // The title takes the full height minus the one divider row; styles 3 and 4 below
            // subtract 2 for both dividers.
            titleView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - 1, MeasureSpec.EXACTLY));
        } else if (style == 3 || style == 4) {
            topDivider.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
            bottomDivider.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
            titleView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - 2, MeasureSpec.EXACTLY));
        }
        if (hasSwitch) {
            switchIcon.measure(
                    MeasureSpec.makeMeasureSpec(AppUtil.dpToPx(getContext(), 50), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(AppUtil.dpToPx(getContext(), 20), MeasureSpec.EXACTLY));
        }
        if (hasArrow) {
            arrowIcon.measure(
                    MeasureSpec.makeMeasureSpec(AppUtil.dpToPx(getContext(), 12), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(AppUtil.dpToPx(getContext(), 12), MeasureSpec.EXACTLY));
        }
        if (hasIcon) {
            icon.measure(
                    MeasureSpec.makeMeasureSpec(AppUtil.dpToPx(getContext(), 24), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(AppUtil.dpToPx(getContext(), 24), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Overridden so the listener is kept in a field and invoked through the title's click handler
     * instead of being set on the layout itself.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    /**
     * Does nothing on bars built without jbarSwitch, so getSwitch keeps returning false for them.
     */
    public void setSwitch(boolean on) {
        if (hasSwitch) {
            if (on) {
                switchOn = true;
                switchIcon.setImageResource(R.drawable.ic_on);
            } else {
                switchOn = false;
                switchIcon.setImageResource(R.drawable.ic_off);
            }
        }
    }

    public boolean getSwitch() {
        return switchOn;
    }
}
