/*
 * Immutable pair that PopuJar keeps for each row; the action id is what the row's click reports
 * back.
 */
package com.evrirel.popupwindow;

/** One row of a PopuJar: the id handed back on a tap and the text shown. */
public class PopuItem {
	private final int actionId;
	private final String title;

	public PopuItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getActionId() {
		return actionId;
	}
}
