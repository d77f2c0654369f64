/*
 * Footer of a pull-to-load list. initView inflates xlistview_footer into this layout. The owning
 * list then uses setState to switch between normal, ready and loading, and setBottomMargin to
 * stretch the footer as the user drags up. mState and mNormalHint are kept together so
 * setNormalHint can change the idle text without disturbing a ready or loading footer. hide and
 * show collapse the content to zero height and restore it to wrap_content.
 */
package org.com.cctest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrarix.doctor.R;

/**
 * XListView 的加载更多尾（xlistview_footer）。上拉时用下边距把它顶高。
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * Any value other than STATE_READY or STATE_LOADING falls into the normal branch of setState
	 * and shows mNormalHint.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;
	private int mState = STATE_NORMAL;
	/** 平常状态显示的文字，setNormalHint 可换成“没有更多数据了”等 */
	private int mNormalHint = R.string.xlistview_footer_hint_normal;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated with attachToRoot false, so the view can be added below with explicit
		// full-width, wrap-height params.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		addView(moreView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		mState = state;
		// INVISIBLE rather than GONE keeps the hint's space, so the footer keeps its height while
		// the progress bar takes over.
		if (state == STATE_LOADING) {
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintView.setVisibility(View.VISIBLE);
			// For example, after setNormalHint(x), setState(STATE_NORMAL) shows x instead of the
			// default normal hint.
			mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : mNormalHint);
		}
	}

	public int getState() {
		return mState;
	}

	/** 换掉平常状态的文字，平常状态下立即显示 */
	public void setNormalHint(int resId) {
		mNormalHint = resId;
		if (mState == STATE_NORMAL) {
			mHintView.setText(resId);
		}
	}

	public void setBottomMargin(int height) {
		// A negative drag distance is clamped, so -12 becomes a margin of 0.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Layout params are reapplied only when the margin changes, so repeated calls with the
		// same height cause no relayout.
		if (lp.bottomMargin != height) {
			lp.bottomMargin = height;
			mContentView.setLayoutParams(lp);
		}
	}

	public int getBottomMargin() {
		return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/** 收起（高度为 0） */
	public void hide() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
		mContentView.setVisibility(View.GONE);
	}

	/** 显示 */
	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
		mContentView.setVisibility(View.VISIBLE);
	}
}
