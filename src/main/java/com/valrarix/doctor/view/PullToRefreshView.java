/*
 * Wraps one scrollable list in a vertical LinearLayout and reveals a header above it or a footer
 * below it by scrolling the whole container. onMeasure sets negative margins so both edges sit
 * just outside the bounds. onInterceptTouchEvent and onTouchEvent share the start coordinates and
 * drag flags, and startDragIfNeeded turns a vertical move into a pull-down at the top or a pull-up
 * at the bottom, checked against whichever AdapterView or ScrollView initContentAdapterView found.
 * Releasing past the edge height enters a refreshing state and calls the listener. From then on
 * every touch is ignored until the caller invokes onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
package com.valrarix.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrarix.doctor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的容器（竖直 LinearLayout），里面放一个列表（AdapterView 或 ScrollView）。
 * 列表在顶部时往下拉超过头部高度再松手：回调 OnHeaderRefreshListener；
 * 列表在底部时往上拉超过尾部高度再松手：回调 OnFooterRefreshListener。
 * 刷新完成后调用 onHeaderRefreshComplete() / onFooterRefreshComplete() 收起。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Direction of the current gesture; it is reset to PULL_NONE on every down and again after up
	 * or cancel.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	/**
	 * Kept separately for the header and the footer; STATE_REFRESHING on either one makes both
	 * touch methods return false.
	 */
	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	private View mHeaderView;
	private View mFooterView;
	private ImageView mHeaderImageView;
	private ImageView mFooterImageView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;

	/**
	 * Each height serves as the pull distance that triggers a refresh and as the scroll offset
	 * held while refreshing.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	/** 被包着的列表 */
	private AdapterView<?> mAdapterView;
	/**
	 * initContentAdapterView sets at most one of mAdapterView and mScrollView; when both are null,
	 * the edge checks treat the content as being at the top and at the bottom.
	 */
	private ScrollView mScrollView;

	private int mHeaderState = STATE_PULL;
	private int mFooterState = STATE_PULL;
	private int mPullState = PULL_NONE;

	/**
	 * Raw screen coordinates, so they stay meaningful while the container scrolls itself under the
	 * finger.
	 */
	private float mInitialY;
	private float mInitialX;
	private boolean mBeingDragged;
	private int mTouchSlop;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		// Minimum vertical travel before a move counts as a pull.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		// 列表比容器矮时尾部会落在可见区域里，平时先藏起来
		mFooterView.setVisibility(View.INVISIBLE);

		// 头部放在最前面，尾部等 XML 里的子 View 加完后放在最后
		addView(mHeaderView, 0, newEdgeParams());
		// A first measurement with unspecified specs; onMeasure measures again with the real
		// width.
		measureEdgeViews();
	}

	private LayoutParams newEdgeParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is appended after the inflated children so that it ends up last, and the
		// content search can run now that those children exist.
		attachFooter();
		initContentAdapterView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachFooter();
		// For instances built in code, onFinishInflate never runs, so the footer and the content
		// lookup are handled on attach; the lookup is skipped if content was already found.
		if (mAdapterView == null && mScrollView == null) {
			initContentAdapterView();
		}
	}

	private void attachFooter() {
		// The guard makes this safe to call from both onFinishInflate and onAttachedToWindow
		// without adding the footer twice.
		if (mFooterView.getParent() == null) {
			addView(mFooterView, newEdgeParams());
		}
	}

	/** 找出里面的列表（可以套在别的布局里） */
	private void initContentAdapterView() {
		// Both references are cleared before rescanning, so a stale one is never kept; the scan
		// stops at the first direct child (header and footer skipped) that contains a scrollable.
		mAdapterView = null;
		mScrollView = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView || child == mFooterView) {
				continue;
			}
			if (findScrollable(child)) {
				return;
			}
		}
	}

	/**
	 * Depth-first search: an AdapterView or ScrollView is taken as it is without looking inside
	 * it, and any other ViewGroup is searched child by child in order.
	 */
	private boolean findScrollable(View view) {
		if (view instanceof AdapterView) {
			mAdapterView = (AdapterView<?>) view;
			return true;
		}
		if (view instanceof ScrollView) {
			mScrollView = (ScrollView) view;
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (findScrollable(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** 量出头部、尾部的高度 */
	private void measureEdgeViews() {
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(widthSpec, heightSpec);
		mFooterView.measure(widthSpec, heightSpec);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		mFooterViewHeight = mFooterView.getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 头部用负的上边距藏在顶上，尾部用负的下边距藏在底下，列表占满整个区域；
		// 拉动时滚动整个容器把它们露出来
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, the edges measure at their own width; otherwise they get exactly
		// the parent width minus horizontal padding, never below 0. Example: width 1080 with 16 px
		// padding on each side gives exactly 1048.
		int edgeWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(edgeWidthSpec, unspecified);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		((LayoutParams) mHeaderView.getLayoutParams()).topMargin = -mHeaderViewHeight;
		// Before onFinishInflate or onAttachedToWindow the footer is not a child yet, so its
		// margin is only set once it belongs to this view.
		if (mFooterView.getParent() == this) {
			mFooterView.measure(edgeWidthSpec, unspecified);
			mFooterViewHeight = mFooterView.getMeasuredHeight();
			((LayoutParams) mFooterView.getLayoutParams()).bottomMargin = -mFooterViewHeight;
		}
		// The margins are set before super.onMeasure so that the LinearLayout measurement and
		// layout use them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, nothing is intercepted, so the inner list keeps receiving touches
		// normally.
		if (mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING) {
			return false;
		}
		float y = ev.getRawY();
		float x = ev.getRawX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		// A down is never intercepted; only the start point is recorded so that later moves can be
		// measured against it.
		case MotionEvent.ACTION_DOWN:
			mInitialY = y;
			mInitialX = x;
			mBeingDragged = false;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a drag has started, all remaining moves are taken from the child.
			if (mBeingDragged) {
				return true;
			}
			// Returning true here sends ACTION_CANCEL to the child and routes later events to
			// onTouchEvent.
			if (startDragIfNeeded(x, y)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return false;
	}

	/** 判断这次移动是否该由本控件接手（列表在顶部往下拉，或在底部往上拉） */
	private boolean startDragIfNeeded(float x, float y) {
		// A move counts only if it exceeds the slop vertically and is at least as vertical as it
		// is horizontal. Example with slop 24: dx 10, dy 30 qualifies; dx 40, dy 30 does not.
		float deltaY = y - mInitialY;
		float deltaX = x - mInitialX;
		if (Math.abs(deltaY) <= mTouchSlop || Math.abs(deltaY) < Math.abs(deltaX)) {
			return false;
		}
		// A pull-down needs a header listener and content at the top, and a pull-up needs a footer
		// listener and content at the bottom; without a listener that direction is never taken.
		if (deltaY > 0 && mOnHeaderRefreshListener != null && isContentAtTop()) {
			mPullState = PULL_DOWN;
		} else if (deltaY < 0 && mOnFooterRefreshListener != null && isContentAtBottom()) {
			mPullState = PULL_UP;
		} else {
			// 列表自己在滚：从这里重新计算拉动距离
			if (!(deltaY > 0 ? isContentAtTop() : isContentAtBottom())) {
				mInitialY = y;
				mInitialX = x;
			}
			return false;
		}
		mBeingDragged = true;
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING) {
			return false;
		}
		float y = event.getRawY();
		float x = event.getRawX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// Reached when no child consumed the down; returning true keeps the rest of the gesture
		// coming here.
		case MotionEvent.ACTION_DOWN:
			// 没有子 View 接手按下时直接到这里
			mInitialY = y;
			mInitialX = x;
			mBeingDragged = false;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A move with no drag yet tries to start one; it is consumed either way.
			if (!mBeingDragged && !startDragIfNeeded(x, y)) {
				return true;
			}
			// Measured from mInitialY, which startDragIfNeeded may have moved; it is clamped at 0
			// so that moving back past the start never scrolls the other way.
			float distance = y - mInitialY;
			if (mPullState == PULL_DOWN) {
				headerPrepareToRefresh(Math.max(0, distance));
			} else if (mPullState == PULL_UP) {
				footerPrepareToRefresh(Math.max(0, -distance));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never triggers a refresh; it only resets.
			boolean cancel = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL;
			if (mBeingDragged) {
				float d = y - mInitialY;
				if (mPullState == PULL_DOWN) {
					// Uses the same threshold as headerPrepareToRefresh uses for the release
					// label. With a 60 px header, d = 80 refreshes and d = 50 resets.
					if (!cancel && d > mHeaderViewHeight) {
						headerRefreshing();
					} else {
						resetHeader();
					}
				} else if (mPullState == PULL_UP) {
					if (!cancel && -d > mFooterViewHeight) {
						footerRefreshing();
					} else {
						resetFooter();
					}
				}
			}
			// Cleared in every case so that the next gesture starts fresh.
			mBeingDragged = false;
			mPullState = PULL_NONE;
			return true;
		}
		// Reached only for other actions, such as a second pointer going down.
		return super.onTouchEvent(event);
	}

	/** 拉动距离 → 露出的高度：头/尾高度以内一比一，超过部分减半，手感有阻力 */
	private int pullOffset(float distance, int edgeHeight) {
		// Example: edge 60 and distance 100 give 60 + 40/2 = 80 px revealed; a distance of 40
		// gives 40.
		if (distance <= edgeHeight) {
			return (int) distance;
		}
		return (int) (edgeHeight + (distance - edgeHeight) / 2);
	}

	private void headerPrepareToRefresh(float distance) {
		// A negative scroll Y moves the content down, exposing the header above the top.
		scrollTo(0, -pullOffset(distance, mHeaderViewHeight));
		if (distance > mHeaderViewHeight) {
			// The label and arrow change only when the state changes, whichever way the threshold
			// is crossed.
			if (mHeaderState != STATE_RELEASE) {
				mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
				mHeaderImageView.setRotation(180);
				mHeaderState = STATE_RELEASE;
			}
		} else if (mHeaderState != STATE_PULL) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.setRotation(0);
			mHeaderState = STATE_PULL;
		}
	}

	private void footerPrepareToRefresh(float distance) {
		// The footer is made visible for the pull, and resetFooter hides it again.
		mFooterView.setVisibility(View.VISIBLE);
		// A positive scroll Y moves the content up, exposing the footer below the bottom.
		scrollTo(0, pullOffset(distance, mFooterViewHeight));
		if (distance > mFooterViewHeight) {
			if (mFooterState != STATE_RELEASE) {
				mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
				mFooterImageView.setRotation(180);
				mFooterState = STATE_RELEASE;
			}
		} else if (mFooterState != STATE_PULL) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImageView.setRotation(0);
			mFooterState = STATE_PULL;
		}
	}

	private void headerRefreshing() {
		// The state is set first, so both touch methods return false from here on until
		// onHeaderRefreshComplete.
		mHeaderState = STATE_REFRESHING;
		// Holds the header exactly fully revealed, however far the user pulled.
		scrollTo(0, -mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderImageView.setRotation(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		// The listener is called synchronously while the up event is still being handled.
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = STATE_REFRESHING;
		mFooterView.setVisibility(View.VISIBLE);
		scrollTo(0, mFooterViewHeight);
		mFooterImageView.setVisibility(View.GONE);
		mFooterImageView.setRotation(0);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void resetHeader() {
		// Scrolling back to 0 also hides a footer that had been scrolled into view.
		scrollTo(0, 0);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setRotation(0);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = STATE_PULL;
	}

	private void resetFooter() {
		scrollTo(0, 0);
		mFooterView.setVisibility(View.INVISIBLE);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.setRotation(0);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = STATE_PULL;
	}

	/** 列表是否在顶部（空列表也算） */
	private boolean isContentAtTop() {
		// Looks up the content lazily in case neither lifecycle callback found it.
		if (mAdapterView == null && mScrollView == null) {
			initContentAdapterView();
		}
		if (mAdapterView != null) {
			// An empty adapter, or one with no laid-out rows yet, counts as being at the top.
			if (mAdapterView.getCount() == 0 || mAdapterView.getChildCount() == 0) {
				return true;
			}
			View first = mAdapterView.getChildAt(0);
			// At the top means the first adapter item is visible and its top is not above the
			// list's top padding.
			return mAdapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= mAdapterView.getPaddingTop();
		}
		if (mScrollView != null) {
			return mScrollView.getScrollY() <= 0;
		}
		return true;
	}

	/** 列表是否在底部（最后一项完全露出，空列表也算） */
	private boolean isContentAtBottom() {
		if (mAdapterView == null && mScrollView == null) {
			initContentAdapterView();
		}
		if (mAdapterView != null) {
			int count = mAdapterView.getCount();
			int childCount = mAdapterView.getChildCount();
			if (count == 0 || childCount == 0) {
				return true;
			}
			View last = mAdapterView.getChildAt(childCount - 1);
			// At the bottom means the last item is visible and its bottom lies within the list
			// height minus the bottom padding, so it is fully shown.
			return mAdapterView.getLastVisiblePosition() == count - 1
					&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// Example: a 2000 px child in an 800 px ScrollView at scrollY 1200 counts as at the
			// bottom; a missing child does too.
			return child == null
					|| child.getMeasuredHeight() <= mScrollView.getScrollY() + mScrollView.getHeight();
		}
		return true;
	}

	/** 下拉刷新完成，收起头部 */
	public void onHeaderRefreshComplete() {
		// Read before resetHeader sets STATE_PULL, so the update time changes only when a refresh
		// actually ran.
		boolean wasRefreshing = mHeaderState == STATE_REFRESHING;
		resetHeader();
		if (wasRefreshing) {
			// Formats the current local time with the pattern shown, using the Locale.CHINA
			// formatting rules.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
			mHeaderUpdateTextView.setText(getContext().getString(R.string.ptr_last_updated) + time);
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		}
	}

	/** 上拉加载完成，收起尾部 */
	public void onFooterRefreshComplete() {
		// Resets unconditionally, even if the footer was not refreshing.
		resetFooter();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/** 下拉刷新监听 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/** 上拉加载监听 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
