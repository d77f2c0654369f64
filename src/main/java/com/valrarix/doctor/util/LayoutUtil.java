/*
 * Sizes and places views as fractions of the screen size held in ApplicationData. Every public
 * method funnels into draw, passing KEEP for margins it does not set. draw scales width and side
 * margins by screen width, and height and vertical margins by screen height. It then writes the
 * result back with setLayoutParams.
 */
package com.valrarix.doctor.util;

import android.view.View;
import android.view.ViewGroup;

import com.valrarix.doctor.context.ApplicationData;

/**
 * 按屏幕比例设置控件的宽高和外边距：
 * 宽度、左右边距乘以屏幕宽度，高度、上下边距乘以屏幕高度。
 * 宽高比例为 0 时保留布局给出的大小；边距按所给比例设置（0 即 0 边距），未给出的边距不动。
 */
public class LayoutUtil {

	// 不修改该边距
	private static final float	KEEP	= -1f;

	/**
	 * 宽、高、左边距、上边距
	 */
	public void drawViewLayout(View view, float width, float height, float left, float top) {
		draw(view, width, height, left, KEEP, top, KEEP);
	}

	/**
	 * 宽、高、左边距、右边距、上边距
	 */
	public void drawViewlLayout(View view, float width, float height, float left, float right, float top) {
		draw(view, width, height, left, right, top, KEEP);
	}

	/**
	 * 宽、高、左边距、右边距、上边距、下边距
	 */
	public void drawViewRBLayout(View view, float width, float height, float left, float right, float top,
			float bottom) {
		draw(view, width, height, left, right, top, bottom);
	}

	/**
	 * LinearLayout 中的控件：宽、高、左边距、上边距
	 */
	public void drawViewLinearLayout(View view, float width, float height, float left, float top) {
		// Same effect as drawViewLayout; the container type makes no difference here.
		draw(view, width, height, left, KEEP, top, KEEP);
	}

	/**
	 * RadioGroup 中的 RadioButton：宽、高、左边距、上边距
	 */
	public void drawRadiobutton(View view, float width, float height, float left, float top) {
		draw(view, width, height, left, KEEP, top, KEEP);
	}

	private static void draw(View view, float width, float height, float left, float right, float top,
			float bottom) {
		if (view == null) {
			return;
		}
		int screenWidth = ApplicationData.screenWidth;
		int screenHeight = ApplicationData.screenHeight;
		// A non-positive ratio, or an unknown screen size of 0, leaves that dimension as the
		// layout gave it.
		boolean sizeWidth = width > 0 && screenWidth > 0;
		boolean sizeHeight = height > 0 && screenHeight > 0;

		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			// 还没有布局参数（如 inflate 时 parent 为 null）：只有需要设置时才新建
			if (!sizeWidth && !sizeHeight && left <= 0 && right <= 0 && top <= 0 && bottom <= 0) {
				return;
			}
			// New parameters default to MATCH_PARENT by WRAP_CONTENT, so a view without parameters
			// keeps those for any dimension not scaled.
			params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (sizeWidth) {
			// Truncates toward zero, e.g. 0.5 of a 1080 px screen gives 540 px and 0.333 gives 359
			// (359.64).
			params.width = (int) (width * screenWidth);
		}
		if (sizeHeight) {
			params.height = (int) (height * screenHeight);
		}
		// Other parameter types have no margins, so margin ratios are dropped for them without
		// notice.
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
			// Only the exact value -1 means keep; 0 sets a zero margin, and with a screen size of
			// 0 every given margin also becomes 0. E.g. top 0.1 on a 1920 px high screen gives 192
			// px.
			if (left != KEEP) {
				margin.leftMargin = (int) (left * screenWidth);
			}
			if (right != KEEP) {
				margin.rightMargin = (int) (right * screenWidth);
			}
			if (top != KEEP) {
				margin.topMargin = (int) (top * screenHeight);
			}
			if (bottom != KEEP) {
				margin.bottomMargin = (int) (bottom * screenHeight);
			}
		}
		// The change takes effect only once the parameters are set back; this also attaches newly
		// created parameters.
		view.setLayoutParams(params);
	}
}
