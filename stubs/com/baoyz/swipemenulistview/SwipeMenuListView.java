// Stand-in for SwipeMenuListView: a ListView whose rows each carry a hidden menu (built by the
// SwipeMenuCreator) at their right end. Dragging a row leftwards by more than a fifth of its
// width shows that row's menu; dragging rightwards, or touching anywhere off the menu, hides
// it. Clicking a menu item calls the OnMenuItemClickListener and then hides the menu.
// Each row the list shows is a horizontal LinearLayout: the adapter's own view, then the menu
// (a LinearLayout of one clickable LinearLayout per item, holding the item's icon), GONE
// until the row is swiped.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int MODE_NONE = 0;
	private static final int MODE_SWIPE = 1;
	private static final int MODE_OTHER = 2;
	private static final int MODE_SWALLOW = 3;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private final int touchSlop;

	/** Adapter position of the row whose menu is shown, or INVALID_POSITION. */
	private int openPosition = INVALID_POSITION;

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private int mode = MODE_NONE;
	private boolean superTouched;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openPosition = INVALID_POSITION;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			mode = MODE_NONE;
			superTouched = false;
			if (openPosition != INVALID_POSITION && !isOnOpenMenu(ev)) {
				// a touch off the shown menu only hides it
				closeMenu();
				mode = MODE_SWALLOW;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_NONE) {
				updateMode(ev);
			}
			if (mode == MODE_SWIPE) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (mode == MODE_SWALLOW) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mode = MODE_NONE;
			}
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			superTouched = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_NONE) {
				updateMode(ev);
			}
			if (mode == MODE_SWIPE) {
				if (superTouched) {
					// the list must not take this gesture for a tap or a scroll
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					superTouched = false;
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mode == MODE_SWIPE) {
				mode = MODE_NONE;
				endSwipe(ev.getX() - downX);
				return true;
			}
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mode == MODE_SWIPE) {
				mode = MODE_NONE;
				return true;
			}
			mode = MODE_NONE;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateMode(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (dx > touchSlop && dx > dy) {
			mode = downPosition == INVALID_POSITION ? MODE_OTHER : MODE_SWIPE;
		} else if (dy > touchSlop) {
			mode = MODE_OTHER;
		}
	}

	private void endSwipe(float dx) {
		MenuRow row = rowAt(downPosition);
		if (row == null) {
			return;
		}
		int width = row.getWidth() > 0 ? row.getWidth() : getWidth();
		// Opens once the finger is lifted past a fifth of the row's width, while the library
		// slides the row as the finger moves and opens past half the menu's width or on a fling.
		if (dx < -width / 5f) {
			closeMenu();
			openPosition = row.position;
			row.showMenu(true);
		} else if (dx > width / 5f && row.position == openPosition) {
			closeMenu();
		}
	}

	private MenuRow rowAt(int listPosition) {
		if (listPosition == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(listPosition - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	private boolean isOnOpenMenu(MotionEvent ev) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof MenuRow && ((MenuRow) child).position == openPosition) {
				View menuView = ((MenuRow) child).menuView;
				Rect rect = new Rect();
				menuView.getHitRect(rect);
				rect.offset(child.getLeft(), child.getTop());
				return menuView.getVisibility() == VISIBLE
						&& rect.contains((int) ev.getX(), (int) ev.getY());
			}
		}
		return false;
	}

	private void closeMenu() {
		openPosition = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof MenuRow) {
				((MenuRow) child).showMenu(false);
			}
		}
	}

	private void onMenuItemClick(MenuRow row, int index) {
		if (onMenuItemClickListener != null) {
			// The listener's result is ignored and the menu always closes, unlike the library,
			// which leaves the menu open when onMenuItemClick returns true.
			onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
		}
		closeMenu();
	}

	/** A row: the adapter's view, then its menu. */
	private final class MenuRow extends LinearLayout {

		final SwipeMenu menu;
		final LinearLayout menuView;
		View content;
		int position;

		MenuRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			menu = new SwipeMenu(context);
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(context);
			menuView.setOrientation(HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				menuView.addView(itemView(context, items.get(i), i));
			}
			menuView.setVisibility(GONE);
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		private View itemView(Context context, SwipeMenuItem item, final int index) {
			LinearLayout button = new LinearLayout(context);
			button.setOrientation(VERTICAL);
			button.setGravity(Gravity.CENTER);
			if (item.getBackground() != null) {
				button.setBackground(item.getBackground());
			}
			if (item.getIcon() != 0) {
				ImageView icon = new ImageView(context);
				icon.setImageResource(item.getIcon());
				button.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
			}
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onMenuItemClick(MenuRow.this, index);
				}
			});
			int width = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
			button.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
			return button;
		}

		void setContent(View view) {
			ViewGroup.LayoutParams old = view.getLayoutParams();
			LayoutParams params = new LayoutParams(0,
					old != null ? old.height : LayoutParams.WRAP_CONTENT, 1f);
			if (old instanceof MarginLayoutParams) {
				MarginLayoutParams margins = (MarginLayoutParams) old;
				params.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin,
						margins.bottomMargin);
			}
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				content = view;
				addView(view, 0, params);
			} else {
				view.setLayoutParams(params);
			}
		}

		void showMenu(boolean shown) {
			// The menu appears or vanishes at once and takes its room from the content, while the
			// library scrolls the content aside with an animation.
			menuView.setVisibility(shown ? VISIBLE : GONE);
		}
	}

	/** Wraps the caller's adapter so that each of its views sits in a MenuRow. */
	private final class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
			View view = adapter.getView(position, row != null ? row.content : null, parent);
			if (row == null) {
				row = new MenuRow(getContext());
			}
			row.setContent(view);
			row.position = position;
			row.showMenu(position == openPosition);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
