/*
 * A scrolling list of 24 hour rows, each a caption and an on/off switch, with a bar of four icon
 * items under each row. The scroll view holds one DefenceHourGrid, which owns the rows, the bars
 * and a 0/1 open flag per row. Clicking a row opens its bar and closes all others, then requests
 * layout so the grid is measured again at its new content height. Switch clicks and bar item
 * clicks go to the listener together with the row's hour. The row setters pass straight through to
 * the grid and expect indexes 0 to 23.
 */
package com.fennoro.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennoro.R;
import com.fennoro.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefenceAreaView extends ScrollView {

	/**
	 * Shared by the row switches and the bar items; while it is null, their clicks are dropped.
	 */
	DefenceAreaListener listener;
	DefenceHourGrid hourGrid;
	/**
	 * Set when hour 23 is opened and cleared by the grid's next layout pass, which then scrolls
	 * down by one bar height so the last bar comes into view.
	 */
	boolean scrollToBottom = false;
	/**
	 * Lets the grid's code call this scroll view's scrollBy, since the grid inherits its own
	 * scrollBy from View.
	 */
	DefenceAreaView self = this;

	public DefenceAreaView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		hourGrid = new DefenceHourGrid(context);
		addView(hourGrid);
	}

	/**
	 * Sets the guard state of the fourth item in that hour's bar: 0 shows the plain icon and any
	 * other value the alternate icon. The value is also what that item's click reports back.
	 */
	public void setRowValue(final int row, final int defenceValue) {
		hourGrid.setDetailValue(row, defenceValue);
	}

	public void setRowTitle(final int row, final String title) {
		hourGrid.setRowTitle(row, title);
	}

	/**
	 * Only attribute ids 1 to 5 change the caption of the bar's second item; any other id leaves
	 * it as it was.
	 */
	public void setRowAttribute(final int row, final int attrId) {
		hourGrid.setDetailAttribute(row, attrId);
	}

	public void setRowSelection(final int row, final int selectedIndex) {
		hourGrid.setRowSelection(row, selectedIndex);
	}

	/**
	 * The grid is laid out again at the origin with the size this view's onMeasure gave it, so it
	 * keeps the computed content height.
	 */
	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		hourGrid.layout(0, 0, hourGrid.getMeasuredWidth(),
				hourGrid.getMeasuredHeight());

	}

	/**
	 * The grid is measured exactly at this view's width and at the total of its rows, gaps and
	 * open bars, so the scroll range grows and shrinks as bars open and close.
	 */
	@Override
	public void onMeasure(final int w_measureSpec, final int h_measureSpec) {
		super.onMeasure(w_measureSpec, h_measureSpec);
		hourGrid.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				hourGrid.getContentHeight(), MeasureSpec.EXACTLY));
	}

	public interface DefenceAreaListener {
		/**
		 * Called when the switch of an hour row is clicked.
		 */
		void onItemClick(View v, int hour, int which);

		/**
		 * Called when an item of an hour's action bar is clicked.
		 */
		void onItemValueChange(View v, int hour, int which, int value);
	}

	/**
	 * Four icon items under one hour row; each item's click reports the bar's hour, the item index
	 * 0 to 3 and the item's stored state.
	 */
	class DefenceActionBar extends ViewGroup {
		List<DefenceItemView> items = new ArrayList<DefenceAreaView.DefenceItemView>();
		int hour;

		public DefenceActionBar(final Context context) {
			super(context);
			for (int i = 0; i < 4; i++) {
				final DefenceItemView item = new DefenceItemView(context);
				if (i == 0) {
					item.setLabel(context.getResources().getString(
							R.string.modify_defence_name));
					item.setIconResource(R.drawable.ic_space_item1);
				}
				if (i == 1) {
					item.setIconResource(R.drawable.ic_space_item2);
				}
				if (i == 2) {
					item.setLabel(context.getResources().getString(
							R.string.peijian));
					item.setIconResource(R.drawable.ic_space_item3);
				}
				if (i == 3) {
					item.setLabel(context.getResources()
							.getString(R.string.jinghao));
					item.setIconResource(R.drawable.ic_space_item4);
					// Item 3 is the only one given an explicit state here; the others keep the
					// item's default, which is also 0.
					item.setState(0);
				}
				items.add(item);
				addView(item);
				// Copied into a final local so that each click listener reports its own index
				// instead of the loop variable.
				final int index = i;
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {

						if (listener != null) {
							listener.onItemValueChange(item, hour, index,
									item.getState());
						}
					}
				});
			}
		}

		public void setHour(final int h) {
			hour = h;
		}

		public void setGuardState(final int value) {
			// Always the fourth item, so index 3 must stay the guard item for setRowValue to reach
			// it.
			final DefenceItemView item = items.get(3);
			item.setIconResource(value == 0 ? R.drawable.ic_space_item4
					: R.drawable.ic_space_item4_p);
			item.setState(value);
		}

		public void setAttributeLabel(final int value) {
			final DefenceItemView item = items.get(1);
			String labelText = "";
			switch (value) {
			case 1:
				labelText = getContext().getResources().getString(
						R.string.defence_attr_normal);
				break;
			case 2:
				labelText = getContext().getResources().getString(
						R.string.defence_attr_stay);
				break;
			case 3:
				labelText = getContext().getResources().getString(
						R.string.defence_attr_smart);
				break;
			case 4:
				labelText = getContext().getResources().getString(
						R.string.defence_attr_critical);
				break;
			case 5:
				labelText = getContext().getResources().getString(
						R.string.defence_attr_close);
				break;
			default:
				return;
			}
			item.setLabel(labelText);
		}

		/**
		 * The bar is split into four equal slots, and each placed item is centred horizontally in
		 * the next slot and vertically in the bar. For example, a 1080 px bar gives 270 px slots,
		 * and 200 px items get a padding of 35, so item 1 spans 35 to 235, item 2 spans 305 to 505
		 * and item 3 spans 575 to 775.
		 */
		@Override
		protected void onLayout(final boolean changed, final int l,
				final int t, final int r, final int b) {
			final int width = getMeasuredWidth() / 4;
			int left = 0;
			for (int i = 0; i < items.size(); i++) {
				if (i == 0) {
					continue;
				}
				final DefenceItemView item = items.get(i);
				final int padding = (width - item.getMeasuredWidth()) / 2;
				left = padding + left;
				item.layout(left,
						(getMeasuredHeight() - item.getMeasuredHeight()) / 2,
						left + item.getMeasuredWidth(),
						(getMeasuredHeight() - item.getMeasuredHeight()) / 2
								+ item.getMeasuredHeight());
				left = padding + left + item.getMeasuredWidth();
			}
		}

		/**
		 * Every item is forced to 100 by 100 dp whatever the bar's size; the bar itself keeps the
		 * size its parent's spec gives it.
		 */
		@Override
		public void onMeasure(final int widthMeasureSpec,
				final int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			for (final DefenceItemView item : items) {
				final int width = AppUtil.dpToPx(getContext(), 100);
				final int height = AppUtil.dpToPx(getContext(), 100);
				item.measure(
						MeasureSpec.makeMeasureSpec(width,
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
	}

	/**
	 * A fixed-size tile with an icon above a one-line caption, plus an int state that the owning
	 * bar reads on click.
	 */
	class DefenceItemView extends ViewGroup {

		ImageView icon;
		TextView label;
		int state = 0;

		public DefenceItemView(final Context context) {
			super(context);
			icon = new ImageView(context);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			label.setTextColor(0xff212121);
			addView(icon);
			addView(label);
		}

		public int getState() {
			return state;
		}

		public void setState(final int s) {
			state = s;
		}

		public void setLabel(final String value) {
			label.setText(value);
		}

		public void setIconResource(final int resId) {
			icon.setImageResource(resId);
		}

		/**
		 * The icon is centred horizontally, 10 dp from the top. The caption starts at 15 dp plus
		 * the icon height, which leaves 5 dp under the icon, and it is 20 dp tall. With a 60 dp
		 * icon the content ends at 95 dp of the 100 dp tile.
		 */
		@Override
		protected void onLayout(final boolean changed, final int l,
				final int t, final int r, final int b) {
			icon.layout((getMeasuredWidth() - icon.getMeasuredWidth()) / 2,
					AppUtil.dpToPx(getContext(), 10),
					(getMeasuredWidth() - icon.getMeasuredWidth()) / 2
							+ icon.getMeasuredWidth(), AppUtil.dpToPx(
							getContext(), 10) + icon.getMeasuredHeight());
			final int left = 0;
			final int top = AppUtil.dpToPx(getContext(), 15)
					+ icon.getMeasuredHeight();
			label.layout(left, top, label.getMeasuredWidth(),
					top + AppUtil.dpToPx(getContext(), 20));
		}

		/**
		 * The icon gets an exact 60 dp square, and the caption gets the full tile width by 20 dp.
		 */
		@Override
		public void onMeasure(final int widthMeasureSpec,
				final int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			final int iconHeight = AppUtil.dpToPx(getContext(), 60);
			final int labelHeight = AppUtil.dpToPx(getContext(), 20);
			final int labelWidth = getMeasuredWidth();
			icon.measure(
					MeasureSpec
							.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
			label.measure(
					MeasureSpec.makeMeasureSpec(labelWidth,
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(labelHeight,
							MeasureSpec.EXACTLY));
		}

	}

	/**
	 * Stacks each hour row directly above its bar. The checked map holds 1 for an open row and 0
	 * for every other row, and measure, layout and getContentHeight all read it.
	 */
	class DefenceHourGrid extends ViewGroup {

		List<DefenceOptionRow> rows = new ArrayList<DefenceOptionRow>();
		List<DefenceActionBar> details = new ArrayList<DefenceActionBar>();
		Map<DefenceOptionRow, Integer> checked = new HashMap<DefenceOptionRow, Integer>();

		/**
		 * Row and open-bar heights in pixels; the 110 dp bar height matches the scroll step used
		 * when hour 23 is opened.
		 */
		int rowHeight = AppUtil.dpToPx(getContext(), 50);
		int detailHeight = AppUtil.dpToPx(getContext(), 110);

		public DefenceHourGrid(final Context context) {
			super(context);
			for (int i = 0; i < 24; i++) {
				final DefenceOptionRow row = new DefenceOptionRow(context);
				row.setLabel(i + "");
				row.setHour(i);
				row.setBackgroundColor(Color.WHITE);
				row.setBackgroundResource(R.drawable.bg_bar);
				rows.add(row);
				// Every row starts closed. Later lookups unbox this value, so each row must have
				// an entry.
				checked.put(row, 0);
				addView(row);
				final DefenceActionBar detail = new DefenceActionBar(context);
				detail.setBackgroundColor(0xffeeeeee);
				detail.setHour(i);
				details.add(detail);
				addView(detail);
				final int hour = i;
				row.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						// Opening a row first resets all 24 rows to 0, so at most one bar is open
						// at a time; clicking the open row closes it.
						if (checked.get(row) == 0) {
							for (int i = 0; i < 24; i++) {
								final DefenceOptionRow r = rows.get(i);
								checked.put(r, 0);
							}
							checked.put(row, 1);
							if (hour == 23) {
								scrollToBottom = true;
							}
						} else {
							checked.put(row, 0);
						}
						// Asks the enclosing scroll view for a new layout, whose measure pass
						// works out the grid height again from the updated flags.
						getParent().requestLayout();
					}
				});
			}
		}

		/**
		 * The height is 24 rows, 25 gaps of 1 dp and one bar per open row. At 2 px per dp with one
		 * open row, that is 24*100 + 25*2 + 220 = 2670 px.
		 */
		public int getContentHeight() {
			int sum = 0;
			for (int i = 0; i < 24; i++) {
				final DefenceOptionRow row = rows.get(i);
				if (checked.get(row) == 1) {
					sum++;
				}
			}
			return rowHeight * 24 + AppUtil.dpToPx(getContext(), 1) * 25 + sum
					* detailHeight;
		}

		/**
		 * Row indexes go straight to List.get, so values outside 0 to 23 throw
		 * IndexOutOfBoundsException; the same holds for the other three setters.
		 */
		public void setRowTitle(final int row, final String title) {
			final DefenceOptionRow r = rows.get(row);
			r.setLabel(title);
		}

		public void setDetailValue(final int row, final int value) {
			final DefenceActionBar detail = details.get(row);
			detail.setGuardState(value);
		}

		public void setDetailAttribute(final int row, final int attrId) {
			final DefenceActionBar detail = details.get(row);
			detail.setAttributeLabel(attrId);
		}

		public void setRowSelection(final int row, final int selectedIndex) {
			final DefenceOptionRow r = rows.get(row);
			r.setSelection(selectedIndex);
		}

		/**
		 * Walks down the column, placing each row and then its bar. A closed bar moves top down by
		 * only 1 dp, while an open bar moves it by the bar's measured height.
		 */
		@Override
		protected void onLayout(final boolean changed, final int l,
				final int t, final int r, final int b) {
			int top = 0;
			for (int i = 0; i < 24; i++) {
				final DefenceOptionRow row = rows.get(i);
				row.layout(0, top, row.getMeasuredWidth(), top
						+ row.getMeasuredHeight());
				top = top + row.getMeasuredHeight();
				final DefenceActionBar detail = details.get(i);
				if (checked.get(row) == 0) {
					detail.layout(0, top, AppUtil.dpToPx(getContext(), 1), 0);
					top = top + AppUtil.dpToPx(getContext(), 1);
				} else {
					detail.layout(0, top, detail.getMeasuredWidth(),
							top + detail.getMeasuredHeight());
					top = top + detail.getMeasuredHeight();
				}
			}
			// Scrolling only after the rows have their new positions lets the hour-23 bar, the
			// last child, come into view.
			if (scrollToBottom) {
				scrollToBottom = false;
				self.scrollBy(0, AppUtil.dpToPx(getContext(), 110));
			}

		}

		/**
		 * Closed bars are measured at zero height and open bars at detailHeight, all at the grid's
		 * full width.
		 */
		@Override
		public void onMeasure(final int widthMeasureSpec,
				final int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			for (int i = 0; i < 24; i++) {
				final DefenceOptionRow row = rows.get(i);
				row.measure(
						MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(rowHeight,
								MeasureSpec.EXACTLY));
				final DefenceActionBar detail = details.get(i);
				if (checked.get(row) == 0) {
					detail.measure(
							MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
									MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
				} else {
					detail.measure(
							MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
									MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(detailHeight,
									MeasureSpec.EXACTLY));
				}
			}
		}
	}

	/**
	 * One hour line: a caption at the left and a switch whose clicks go to the listener with this
	 * row's hour and the switch's index.
	 */
	class DefenceOptionRow extends ViewGroup {
		TextView label;
		SwitchOnOffView selector;
		int hour;

		public DefenceOptionRow(final Context context) {
			super(context);

			selector = new SwitchOnOffView(context);
			label = new TextView(context);
			label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			label.setTextColor(Color.BLACK);
			addView(label);
			addView(selector);
			selector.setOnButtonClickListener(new SwitchOnOffView.OnOffListener() {

				@Override
				public void onButtonClick(final View v, final int which) {
					if (listener != null) {
						listener.onItemClick(v, hour, which);
					}
				}
			});
		}

		public void setHour(final int h) {
			hour = h;
		}

		public void setLabel(final String value) {
			label.setText(value);
		}

		public void setSelection(final int value) {
			selector.setSelectedIndex(value);
		}

		/**
		 * The caption starts 10 dp in and fills the row's height; the switch starts 15 dp past the
		 * caption's width and is centred vertically. At 2 px per dp in a 1080 px row, the caption
		 * spans 20 to 850 and the switch spans 860 to 1060, which leaves 10 dp at the right.
		 */
		@Override
		protected void onLayout(final boolean changed, final int l,
				final int t, final int r, final int b) {
			label.layout(AppUtil.dpToPx(getContext(), 10), 0,
					AppUtil.dpToPx(getContext(), 10) + label.getMeasuredWidth(),
					label.getMeasuredHeight());
			selector.layout(
					label.getMeasuredWidth()
							+ AppUtil.dpToPx(getContext(), 15),
					(getMeasuredHeight() - selector.getMeasuredHeight()) / 2,
					label.getMeasuredWidth() + selector.getMeasuredWidth()
							+ AppUtil.dpToPx(getContext(), 15),
					(getMeasuredHeight() - selector.getMeasuredHeight()) / 2
							+ selector.getMeasuredHeight());
		}

		/**
		 * The caption gets what is left of the row after the 100 dp switch and 25 dp of margins.
		 */
		@Override
		public void onMeasure(final int widthMeasureSpec,
				final int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			final int selectorWidth = AppUtil.dpToPx(getContext(), 100);
			final int selectorHeight = AppUtil.dpToPx(getContext(), 40);
			final int labelWidth = getMeasuredWidth()
					- AppUtil.dpToPx(getContext(), 25) - selectorWidth;
			final int labelHeight = getMeasuredHeight();
			selector.measure(
					MeasureSpec.makeMeasureSpec(selectorWidth,
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(selectorHeight,
							MeasureSpec.EXACTLY));
			label.measure(
					MeasureSpec.makeMeasureSpec(labelWidth,
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(labelHeight,
							MeasureSpec.EXACTLY));
		}

	}

	/**
	 * Replaces any earlier listener; passing null stops all click reports.
	 */
	public void setDefenceAreaViewListener(final DefenceAreaListener l) {
		listener = l;
	}

}
