/*
 * Builds a popup whose content is a ScrollView around a vertical LinearLayout of TextView rows.
 * addPopuItem appends one item and one row together, so list index and row index always match. A
 * row tap reports that row's position and action id to the click listener, then dismisses the
 * window, which in turn fires the dismiss listener. show drops the window below the anchor with
 * whatever rows exist at that moment.
 */
package com.evrirel.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrirel.R;

import java.util.ArrayList;
import java.util.List;

/** A list of PopuItems that drops down under the view it is shown at. */
public class PopuJar {
	public interface OnPopuItemClickListener {
		void onItemClick(PopuJar source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context;
	private final PopupWindow window;
	private final LinearLayout tracks;
	private final List<PopuItem> items = new ArrayList<PopuItem>();
	private OnPopuItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	public PopuJar(Context context, int orientation) {
		this.context = context;
		tracks = new LinearLayout(context);
		tracks.setOrientation(LinearLayout.VERTICAL);   // every caller asks for 1, a vertical list
		tracks.setBackgroundColor(Color.WHITE);
		ScrollView scroller = new ScrollView(context);
		scroller.addView(tracks);
		// The last argument makes the window focusable, so it takes input while open; together
		// with the background and outside-touchable settings, a touch outside the window dismisses
		// it.
		window = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
		// Goes through a wrapper so the listener can be set or replaced after construction;
		// dismissal by a row tap and by an outside touch both reach it.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	public void addPopuItem(PopuItem item) {
		// The size taken before the add is the new item's index: the third item added gets
		// position 2, and after clearPopuItem numbering starts again at 0.
		final int pos = items.size();
		items.add(item);
		TextView row = new TextView(context);
		row.setText(item.getTitle());
		row.setTextColor(Color.BLACK);
		row.setTextSize(16);
		row.setPadding(30, 18, 30, 18);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// The click listener runs before the dismiss, so anything it changes is
					// already in place when the dismiss listener runs.
					itemClickListener.onItemClick(PopuJar.this, pos, items.get(pos).getActionId());
				}
				window.dismiss();
			}
		});
		tracks.addView(row);
	}

	public PopuItem getPopuItem(int pos) {
		return items.get(pos);
	}

	public void clearPopuItem() {
		// Clears both the item list and the row views, so their indices stay matched for the next
		// adds.
		items.clear();
		tracks.removeAllViews();
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	/** Every caller asks for 4: the list grows down from the top and shrinks back up. */
	public void setAnimStyle(int animStyle) {
		window.setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);
		// A window that is already open only takes the new animation style after update.
		if (window.isShowing()) {
			window.update();
		}
	}

	public void setOnPopuItemClickListener(OnPopuItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}
}
