/*
 * Extends ListView with a pull-down header as a fixed first row and a load-more footer added in
 * setAdapter. onTouchEvent measures each move's raw-Y change against mLastY and sends it to
 * updateHeaderHeight when the first row is showing, or to updateFooterHeight when the list is at
 * its end. On up it starts a refresh or load-more past the thresholds, then collapses the edges.
 * mPullRefreshing and mPullLoading stay set until stopRefresh or stopLoadMore is called, and every
 * event still goes to ListView so normal scrolling continues.
 */
package org.com.cctest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valrarix.doctor.R;

/**
 * 带下拉刷新头和加载更多尾的 ListView。
 * 头部在构造时作为第 0 项加入（不可点击），所以数据项的 position 从 1 开始，
 * 用 getItemAtPosition(position) 取数据即可。
 * 下拉超过头部高度松手：IXListViewListener.onRefresh()；
 * setPullLoadEnable(true) 后显示尾部，点击尾部或在底部上拉：onLoadMore()。
 * 加载完后调用 stopRefresh() / stopLoadMore() 复原。
 */
public class XListView extends ListView {

	/** 上拉超过这个距离（dp）松手就加载更多 */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;

	/**
	 * -1 means no move is being tracked; the next event sets it from raw Y.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	/**
	 * Cached by getHeaderHeight; 0 means the height is not known yet.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Ensures the footer is added only once.
	 */
	private boolean mIsFooterReady = false;
	/**
	 * Threshold in pixels, rounded to the nearest pixel; density 3 gives 150.
	 */
	private int mPullLoadMoreDelta;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * context.getResources().getDisplayMetrics().density + 0.5f);

		mHeaderView = new XListViewHeader(context);
		// Passing false makes the header row non-selectable.
		addHeaderView(mHeaderView, null, false);

		// 尾部在 setAdapter 时加入，保证它在最后
		mFooterView = new XListViewFooter(context);
		// Hidden until setPullLoadEnable(true).
		mFooterView.hide();
	}

	private int getHeaderHeight() {
		// The height is read again on each call until a positive value arrives, which is then
		// cached.
		if (mHeaderViewHeight <= 0) {
			mHeaderViewHeight = mHeaderView.getContentHeight();
		}
		return mHeaderViewHeight;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the first setAdapter; the flag prevents a second add on
		// later calls.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 开关下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Disabling also drops an ongoing refresh flag and collapses the header, without calling
		// the listener.
		if (!enable) {
			mPullRefreshing = false;
			mHeaderView.setVisiableHeight(0);
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		}
	}

	/** 开关加载更多（显示/隐藏尾部） */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			mFooterView.setBottomMargin(0);
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
			mFooterView.setClickable(false);
		} else {
			// The click goes through startLoadMore, which ignores taps while a load is already
			// running.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** 刷新完成，收起头部 */
	public void stopRefresh() {
		// Does nothing when no refresh is running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 加载更多完成，尾部复原 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/** 头部显示的上次更新时间 */
	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	/**
	 * 尾部平常显示的文字：1 没有更多数据了，2 暂无数据，其它 查看更多。
	 * 下次开始刷新或加载时换回“查看更多”。
	 */
	public void setLoadMoreText(int type) {
		switch (type) {
		case 1:
			mFooterView.setNormalHint(R.string.xlistview_footer_hint_normal_nodata);
			break;
		case 2:
			mFooterView.setNormalHint(R.string.xlistview_footer_hint_normal_nodata_now);
			break;
		default:
			mFooterView.setNormalHint(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	/** 头部回到“下拉刷新”状态并收起 */
	public void setReferchState() {
		// Unlike stopRefresh, this runs even when no refresh is active.
		mPullRefreshing = false;
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		mHeaderView.setVisiableHeight(0);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void updateHeaderHeight(float delta) {
		int height = getHeaderHeight();
		int visible = mHeaderView.getVisiableHeight();
		float newHeight;
		// Past the header height, the header grows by half the finger travel. Example: height 100,
		// visible 90, delta +30 gives 120, which becomes 100 + 20/2 = 110.
		if (delta > 0 && visible >= height) {
			// 超过头部高度后有阻力
			newHeight = visible + delta / 2;
		} else {
			newHeight = visible + delta;
			if (delta > 0 && newHeight > height) {
				newHeight = height + (newHeight - height) / 2;
			}
		}
		mHeaderView.setVisiableHeight((int) newHeight);
		// The label is left alone during a refresh; otherwise it shows READY beyond the full
		// height.
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (mHeaderView.getVisiableHeight() > height) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Pins the list at the top so that a growing header does not scroll the rows away.
		setSelection(0);
	}

	/** 松手后头部的高度：刷新中露出整个头部，否则收起 */
	private void resetHeaderHeight() {
		if (mPullRefreshing) {
			mHeaderView.setVisiableHeight(getHeaderHeight());
		} else {
			mHeaderView.setVisiableHeight(0);
		}
	}

	private void updateFooterHeight(float delta) {
		int margin = mFooterView.getBottomMargin();
		float newMargin = margin + delta;
		// Applies the same halving beyond mPullLoadMoreDelta. Example: threshold 150, margin 140,
		// delta +30 gives 170, which becomes 160.
		if (delta > 0 && newMargin > mPullLoadMoreDelta) {
			newMargin = margin >= mPullLoadMoreDelta ? margin + delta / 2
					: mPullLoadMoreDelta + (newMargin - mPullLoadMoreDelta) / 2;
		}
		mFooterView.setBottomMargin((int) newMargin);
		if (!mPullLoading) {
			if (mFooterView.getBottomMargin() > mPullLoadMoreDelta) {
				mFooterView.setState(XListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
		}
	}

	private void resetFooterHeight() {
		mFooterView.setBottomMargin(0);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		// Starting a refresh restores the default footer hint.
		mFooterView.setNormalHint(R.string.xlistview_footer_hint_normal);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Guards against a load while disabled or one already running.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setNormalHint(R.string.xlistview_footer_hint_normal);
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private boolean isAtEnd() {
		// An empty list counts as at the end; positions include the header and footer rows.
		return getCount() == 0 || getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Initialises the tracker when no down was seen, so the first delta does not come from a
		// stale value.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move when it is already showing or the finger moves down, as
			// long as the footer is not raised; a negative delta then shrinks it back toward 0.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)
					&& mFooterView.getBottomMargin() == 0) {
				// 在顶部往下拉：露出头部
				updateHeaderHeight(deltaY);
			} else if (mEnablePullLoad && isAtEnd()
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部往上拉：顶高尾部
				updateFooterHeight(-deltaY);
			}
			break;
		case MotionEvent.ACTION_UP:
			mLastY = -1;
			// The header is only acted on if it is visible and the list is at its first row.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& mHeaderView.getVisiableHeight() > 0) {
				if (!mPullRefreshing && mHeaderView.getVisiableHeight() > getHeaderHeight()) {
					startRefresh();
				}
				// After startRefresh this keeps the full header height; otherwise the header
				// collapses.
				resetHeaderHeight();
			}
			// The footer always collapses; a running load is shown by the footer state, not its
			// margin.
			if (mFooterView.getBottomMargin() > 0) {
				if (mEnablePullLoad && mFooterView.getBottomMargin() > mPullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel collapses both edges and restores labels unless an operation is running; it
			// never starts one.
			mLastY = -1;
			resetHeaderHeight();
			resetFooterHeight();
			if (!mPullLoading && mEnablePullLoad) {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
			if (!mPullRefreshing) {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
			break;
		}
		// The event always reaches ListView, so the list scrolls as usual.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新、加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
