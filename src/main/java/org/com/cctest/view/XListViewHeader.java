/*
 * Pull-to-refresh header. The inflated content sits in mContainer, which starts at zero height and
 * is grown by setVisiableHeight as the list is dragged. setState swaps the arrow rotation, the
 * progress bar and the hint between normal, ready and refreshing. getContentHeight gives the
 * height at which the content is fully exposed, which the caller can compare with the visible
 * height.
 */
package org.com.cctest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrarix.doctor.R;

/**
 * XListView 的下拉刷新头：内容（xlistview_header）放在一个高度可变的容器里，
 * 露出多少由 setVisiableHeight 决定。
 */
public class XListViewHeader extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private View mContent;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始时头部高度为 0
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		// Zero height means the header takes no space until setVisiableHeight gives it some.
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);

		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
		mTimeTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
	}

	public void setState(int state) {
		// A repeat of the current state changes nothing. Because mState starts as STATE_NORMAL,
		// setState(STATE_NORMAL) on a fresh header leaves the layout's own text in place.
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			// The rotation is reset while the arrow is hidden, so it points the normal way when
			// shown again.
			mArrowImageView.setRotation(0);
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				// The arrow is flipped 180 degrees in the ready state and returned to 0 in the
				// normal state.
				mArrowImageView.setRotation(180);
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			} else {
				mArrowImageView.setRotation(0);
				mHintTextView.setText(R.string.xlistview_header_hint_normal);
			}
		}
		// mState is recorded only after the views are updated; the early return above depends on
		// it.
		mState = state;
	}

	public int getState() {
		return mState;
	}

	public void setVisiableHeight(int height) {
		// Negative heights from an upward drag are clamped, so -15 becomes 0 and the header is
		// fully hidden.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mContainer.setLayoutParams(lp);
		}
	}

	public int getVisiableHeight() {
		return ((LayoutParams) mContainer.getLayoutParams()).height;
	}

	/** 完全露出时的高度（xlistview_header_content 的高度） */
	public int getContentHeight() {
		// Before the first layout getHeight is 0, so the method falls back to a fixed height in
		// the layout params, and then to measuring.
		int height = mContent.getHeight();
		if (height > 0) {
			return height;
		}
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		if (lp != null && lp.height > 0) {
			return lp.height;
		}
		// UNSPECIFIED specs let the content report its natural height with no limit from a parent.
		mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return mContent.getMeasuredHeight();
	}

	public void setTime(String time) {
		mTimeTextView.setText(time);
	}
}
