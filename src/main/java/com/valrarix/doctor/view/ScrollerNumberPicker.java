/*
 * Draws a vertical wheel of strings, with the selected one centred between two lines, and changes
 * the selection in whole-item steps by dragging or tapping. setData and setDefault set mSelected
 * and clear any drag. onTouchEvent tracks mDragOffset from the down point and rounds it to the
 * nearest index. onDraw lays items out relative to the drag-start index plus that offset, so they
 * follow the finger. The listener gets selecting each time the rounded index changes and endSelect
 * on release; all size maths uses mUnitHeight as the height of one row.
 */
package com.valrarix.doctor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.valrarix.doctor.R;

import java.util.ArrayList;

/**
 * 竖直滚动的选择器（年、月、日等），选中的一项画在正中间。
 * 手指拖动按整项移动选中项，拖动中回调 OnSelectListener.selecting，松手时回调 endSelect。
 */
public class ScrollerNumberPicker extends View {

	private final ArrayList<String> mItems = new ArrayList<String>();
	/**
	 * Stays a valid index whenever mItems is non-empty; it is 0 when the list is empty.
	 */
	private int mSelected = 0;

	/** 拖动时内容相对选中项的偏移（像素，向下为正），松手后归零 */
	private float mDragOffset = 0;
	private boolean mDragging = false;
	/**
	 * The selection at touch-down; it anchors both the offset-to-index maths and item placement in
	 * onDraw during a drag.
	 */
	private int mDragStartIndex;
	private float mDownY;
	/**
	 * Set once movement passes the slop; on up it tells a drag apart from a tap.
	 */
	private boolean mMoved;
	private int mTouchSlop;

	private int mNormalTextColor = 0xff999999;
	private float mNormalTextSize;
	private int mSelectedTextColor = 0xff333333;
	private float mSelectedTextSize;
	/**
	 * Row height in pixels; the wanted content height is mUnitHeight times mItemNumber.
	 */
	private float mUnitHeight;
	private int mItemNumber = 5;
	private int mLineColor = 0xff3b9ce3;
	private boolean mEnable = true;

	private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnSelectListener mOnSelectListener;

	public ScrollerNumberPicker(Context context) {
		super(context);
		init(null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Defaults, which XML attributes replace when they are present.
		mNormalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
		mSelectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		mUnitHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NumberPicker);
			mNormalTextColor = a.getColor(R.styleable.NumberPicker_normalTextColor, mNormalTextColor);
			mNormalTextSize = a.getDimension(R.styleable.NumberPicker_normalTextSize, mNormalTextSize);
			mSelectedTextColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, mSelectedTextColor);
			mSelectedTextSize = a.getDimension(R.styleable.NumberPicker_selecredTextSize, mSelectedTextSize);
			mUnitHeight = a.getDimension(R.styleable.NumberPicker_unitHight, mUnitHeight);
			mItemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, mItemNumber);
			mLineColor = a.getColor(R.styleable.NumberPicker_lineColor, mLineColor);
			mEnable = a.getBoolean(R.styleable.NumberPicker_isEnable, mEnable);
			a.recycle();
		}
		// Both are floored at 1, so the divisions by mUnitHeight never divide by zero and the
		// measured height never collapses to nothing.
		if (mUnitHeight < 1) {
			mUnitHeight = 1;
		}
		if (mItemNumber < 1) {
			mItemNumber = 1;
		}
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		mNormalPaint.setColor(mNormalTextColor);
		mNormalPaint.setTextSize(mNormalTextSize);
		mNormalPaint.setTextAlign(Paint.Align.CENTER);
		mSelectedPaint.setColor(mSelectedTextColor);
		mSelectedPaint.setTextSize(mSelectedTextSize);
		mSelectedPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(mLineColor);
		// Stroke of one dp, but never thinner than 1 px.
		mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	/** 装入数据，选中第一项 */
	public void setData(ArrayList<String> data) {
		// The strings are copied into the picker's own list, so later changes to the caller's list
		// do not affect it; null yields an empty picker.
		mItems.clear();
		if (data != null) {
			mItems.addAll(data);
		}
		// Selection and drag state are reset so that no stale index points past the new data; no
		// listener is called.
		mSelected = 0;
		mDragging = false;
		mDragOffset = 0;
		invalidate();
	}

	/** 选中第 index 项（越界时不变） */
	public void setDefault(int index) {
		if (index < 0 || index >= mItems.size()) {
			return;
		}
		mSelected = index;
		mDragging = false;
		mDragOffset = 0;
		invalidate();
	}

	/** 当前选中项的下标 */
	public int getSelected() {
		return mSelected;
	}

	/** 当前选中项的文字，没有数据时为 "" */
	public String getSelectedText() {
		if (mSelected < 0 || mSelected >= mItems.size()) {
			return "";
		}
		return mItems.get(mSelected);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Example: 40 dp at density 3 is 120 px; five items give 600 px plus padding, which
		// resolveSize limits by the parent's spec.
		int wanted = (int) (mUnitHeight * mItemNumber) + getPaddingTop() + getPaddingBottom();
		int height = resolveSize(wanted, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = top + (bottom - top) / 2f;

		// 选中区域上下两条线
		float lineTop = centerY - mUnitHeight / 2;
		float lineBottom = centerY + mUnitHeight / 2;
		canvas.drawLine(getPaddingLeft(), lineTop, getWidth() - getPaddingRight(), lineTop, mLinePaint);
		canvas.drawLine(getPaddingLeft(), lineBottom, getWidth() - getPaddingRight(), lineBottom, mLinePaint);

		if (mItems.isEmpty()) {
			return;
		}
		// 拖动中的连续位置：第 mDragStartIndex 项在中间时偏移为 0
		float base = mDragging ? mDragStartIndex : mSelected;
		// Rows drawn on each side of the centre. Example: 600 px of content with 120 px rows gives
		// ceil(2.5) + 1 = 4.
		int half = (int) Math.ceil((bottom - top) / mUnitHeight / 2) + 1;
		// The index nearest the centre, used to bound the loop so that only nearby items are
		// visited.
		int center = mDragging ? Math.round(base - mDragOffset / mUnitHeight) : mSelected;
		for (int i = Math.max(0, center - half); i <= Math.min(mItems.size() - 1, center + half); i++) {
			// Example: base 3, offset -150, unit 120 puts item 4 at centerY + 120 - 150, which is
			// 30 px above the centre.
			float itemCenterY = centerY + (i - base) * mUnitHeight + (mDragging ? mDragOffset : 0);
			// Rows more than one unit outside the content area are skipped.
			if (itemCenterY < top - mUnitHeight || itemCenterY > bottom + mUnitHeight) {
				continue;
			}
			Paint paint = i == mSelected ? mSelectedPaint : mNormalPaint;
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Shifts the baseline by half of ascent plus descent, so the middle of the glyphs sits
			// on itemCenterY.
			float baseline = itemCenterY - (fm.ascent + fm.descent) / 2;
			canvas.drawText(mItems.get(i), centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled by the attribute or by View state, or when empty, the default View
		// handling applies.
		if (!mEnable || !isEnabled() || mItems.isEmpty()) {
			return super.onTouchEvent(event);
		}
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = getParent();
			if (parent != null) {
				// Stops scrolling parents from taking over the vertical drag.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			mDownY = y;
			mMoved = false;
			mDragging = true;
			mDragStartIndex = mSelected;
			mDragOffset = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				return true;
			}
			float dy = y - mDownY;
			// Nothing moves inside the slop, so a tap is not treated as a drag.
			if (!mMoved && Math.abs(dy) <= mTouchSlop) {
				return true;
			}
			mMoved = true;
			// 不能拖过第一项、最后一项
			float maxDown = mDragStartIndex * mUnitHeight;
			float maxUp = (mItems.size() - 1 - mDragStartIndex) * mUnitHeight;
			mDragOffset = Math.max(-maxUp, Math.min(maxDown, dy));
			// Example: start 2, offset -130, unit 120 gives round(2 + 1.08) = 3.
			int index = clampIndex(Math.round(mDragStartIndex - mDragOffset / mUnitHeight));
			if (index != mSelected) {
				mSelected = index;
				if (mOnSelectListener != null) {
					mOnSelectListener.selecting(mSelected, mItems.get(mSelected));
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				return true;
			}
			// A tap selects by rows from the centre. Example: 130 px below the centre with unit
			// 120 gives round(1.08) = 1, the next item.
			if (!mMoved) {
				// 点一下：点在哪一项就选哪一项
				float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
				mSelected = clampIndex(mSelected + Math.round((y - centerY) / mUnitHeight));
				if (mSelected != mDragStartIndex && mOnSelectListener != null) {
					mOnSelectListener.selecting(mSelected, mItems.get(mSelected));
				}
			}
			mDragging = false;
			mDragOffset = 0;
			invalidate();
			// endSelect fires on every up, even when the selection did not change.
			if (mOnSelectListener != null) {
				mOnSelectListener.endSelect(mSelected, mItems.get(mSelected));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// 取消时停在当前整项上
			mDragging = false;
			mDragOffset = 0;
			invalidate();
			if (mOnSelectListener != null && mSelected != mDragStartIndex) {
				mOnSelectListener.endSelect(mSelected, mItems.get(mSelected));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Clamps into 0 to size - 1; the callers only use it when items exist.
	 */
	private int clampIndex(int index) {
		return Math.max(0, Math.min(mItems.size() - 1, index));
	}

	/** 选择监听：id 为选中项的下标，text 为它的文字 */
	public interface OnSelectListener {
		/** 滚动中，选中项变了 */
		void selecting(int id, String text);

		/** 停下来了（手指松开） */
		void endSelect(int id, String text);
	}
}
