// Stand-in for SwipeMenuListView's SwipeMenuItem: one button of a swipe menu (its background,
// width in pixels and icon).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private Drawable background;
	private int width;
	private int icon;

	/** The context is not needed by the stand-in. */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Keeps the resource id, where the library's setIcon(int) loads the drawable through the
	 * context.
	 */
	public void setIcon(int resId) {
		this.icon = resId;
	}

	Drawable getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}

	int getIcon() {
		return icon;
	}
}
