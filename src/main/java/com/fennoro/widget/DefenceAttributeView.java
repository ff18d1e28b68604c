/*
 * A grid of ten numbered cells in five columns and two rows, each showing an attribute style or an
 * on/off background. Styles and states are set by index. The states map keeps the last on/off
 * value for each cell, and a cell click reports that value to the listener along with the cell's
 * view and index. onMeasure sizes fixed 50 dp cells, spreads them with equal horizontal gaps and
 * sets the view's own height; onLayout then places the cells from those sizes.
 */
package com.fennoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennoro.R;
import com.fennoro.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefenceAttributeView extends ViewGroup {

	List<TextView> cells = new ArrayList<TextView>();
	int columns = 5;
	int rows;

	int cellWidth;
	int verticalGap;
	int horizontalGap;
	int cellHeight;

	DefenceAttributeListener listener;
	/**
	 * Starts at 0 for every cell and changes only through setCellState with 0 or 1.
	 */
	Map<Integer, Integer> states = new HashMap<Integer, Integer>();

	public DefenceAttributeView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 10; i++) {
			final TextView cell = new TextView(context);
			states.put(i, 0);
			cell.setBackgroundResource(R.drawable.bg_attr_close);
			cell.setGravity(Gravity.CENTER);
			cell.setText((i + 1) + "");
			addView(cell);
			cells.add(cell);
			final int cellIndex = i;
			cell.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (listener != null) {
						listener.onCellClick(cell, cellIndex,
								states.get(cellIndex));
					}
				}
			});
		}
		rows = 10 / columns;
	}

	/**
	 * Only the background changes, so a later setCellState call replaces the style and the other
	 * way round. Ids outside 1 to 5 do nothing, and positions of 10 or more are ignored.
	 */
	public void setCellStyle(final int gridPosition, final int attrId) {
		if (gridPosition >= cells.size()) {
			return;
		}
		final TextView cell = cells.get(gridPosition);
		switch (attrId) {
		case 1:
			cell.setBackgroundResource(R.drawable.bg_attr_normal);
			break;
		case 2:
			cell.setBackgroundResource(R.drawable.bg_attr_stay);
			break;
		case 3:
			cell.setBackgroundResource(R.drawable.bg_attr_smart);
			break;
		case 4:
			cell.setBackgroundResource(R.drawable.bg_attr_critical);
			break;
		case 5:
			cell.setBackgroundResource(R.drawable.bg_attr_close);
			break;
		default:
			break;
		}
	}

	public void setCellState(final int gridPosition, final int state) {
		if (gridPosition >= cells.size()) {
			return;
		}
		final TextView cell = cells.get(gridPosition);
		switch (state) {
		case 0:
			states.put(gridPosition, state);
			cell.setBackgroundResource(R.drawable.bg_attr_off);
			break;
		case 1:
			states.put(gridPosition, state);
			cell.setBackgroundResource(R.drawable.bg_attr_on);
			break;

		default:
			break;
		}
	}

	/**
	 * Cell i goes to row i / 5 and column i % 5, with a gap before each column and above each row.
	 * At 2 px per dp in a 1080 px view, cell 7 spans 488 to 588 across and 180 to 280 down.
	 */
	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		for (int i = 0; i < 10; i++) {
			final TextView cell = cells.get(i);
			final int row = i / columns + 1;
			final int column = i % columns + 1;
			cell.layout((column - 1) * cellWidth + column * horizontalGap,
					(row - 1) * cellHeight + row * verticalGap, column
							* cellWidth + column * horizontalGap, row
							* cellHeight + row * verticalGap);
		}
	}

	@Override
	public void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		cellWidth = AppUtil.dpToPx(getContext(), 50);
		cellHeight = AppUtil.dpToPx(getContext(), 50);
		// Six equal gaps share the space left by five cells, so 1080 px at 2 px per dp gives (1080
		// - 500) / 6 = 96 px.
		horizontalGap = (getMeasuredWidth() - columns * cellWidth)
				/ (columns + 1);
		verticalGap = AppUtil.dpToPx(getContext(), 20);
		for (final TextView cell : cells) {
			cell.measure(MeasureSpec.makeMeasureSpec(cellWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					cellHeight, MeasureSpec.EXACTLY));
		}
		// Two rows of cells plus four vertical gaps, for example 200 + 160 = 360 px at 2 px per
		// dp.
		final int h = rows * cellHeight + verticalGap * (rows + 2);
		setMeasuredDimension(getMeasuredWidth(), h);
	}

	public void setOnButtonClickListener(final DefenceAttributeListener l) {
		listener = l;
	}

	public interface DefenceAttributeListener {
		/**
		 * call back when a cell click
		 */
		void onCellClick(View v, int position, int currentState);

	}
}
