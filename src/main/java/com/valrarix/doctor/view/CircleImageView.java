/*
 * Image view that paints its drawable as a circle through a BitmapShader, with an optional ring
 * drawn on top. onDraw works in the padded content box, asks setupShader for a shader scaled like
 * centerCrop, and fills a circle with it. The shader is cached against the drawable object and the
 * content size. The three image setters clear that cache, so a new image is picked up on the next
 * draw.
 */
package com.valrarix.doctor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrarix.doctor.R;

/**
 * 圆形图片（头像），可带一圈描边（border_width / border_color）。
 * 图片按 centerCrop 方式填满圆形区域。
 */
public class CircleImageView extends ImageView {

	/**
	 * Set from the border_width attribute; at 0 no ring is drawn.
	 */
	private int mBorderWidth = 0;
	private int mBorderColor = Color.WHITE;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	/** 生成着色器时所用的图片和尺寸，变了才重新生成 */
	private Drawable mShaderDrawable;
	private Bitmap mBitmap;
	/**
	 * -1 never matches a real size, so the first draw always builds the shader.
	 */
	private int mShaderWidth = -1;
	private int mShaderHeight = -1;

	public CircleImageView(Context context) {
		super(context);
		init(null, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
			mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
			mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
			a.recycle();
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Replaces ImageView drawing entirely without calling super, so scaleType and the image matrix
	 * have no effect.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = left + width / 2f;
		float cy = top + height / 2f;
		float outerRadius = Math.min(width, height) / 2f;
		// The image circle sits inside the ring; e.g. a 100x80 content box with border 4 gives
		// outerRadius 40 and image radius 36.
		float radius = outerRadius - mBorderWidth;

		if (drawable != null && radius > 0 && setupShader(drawable, width, height)) {
			canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centered on its path, so a radius of outerRadius minus half the border
			// makes it cover 36 to 40 in the example above, meeting the image edge.
			canvas.drawCircle(cx, cy, outerRadius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/** 按当前图片和尺寸准备 BitmapShader（centerCrop），没有可画的图时返回 false */
	private boolean setupShader(Drawable drawable, int width, int height) {
		// Reuses the shader only when the same drawable object is shown at the same content size
		// and its bitmap has not been recycled.
		if (drawable == mShaderDrawable && width == mShaderWidth && height == mShaderHeight
				&& mBitmap != null && !mBitmap.isRecycled()) {
			return true;
		}
		Bitmap bitmap = toBitmap(drawable, width, height);
		if (bitmap == null) {
			mShaderDrawable = null;
			mBitmap = null;
			mBitmapPaint.setShader(null);
			return false;
		}
		mBitmap = bitmap;
		mShaderDrawable = drawable;
		mShaderWidth = width;
		mShaderHeight = height;

		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		float scale;
		float dx = 0;
		float dy = 0;
		// Compares aspect ratios without division. A bitmap wider than the view is scaled to the
		// view height and centered horizontally; otherwise it is scaled to the width and centered
		// vertically. E.g. 200x100 in 100x100: 20000 > 10000, scale 1, dx -50, so 50 px are
		// cropped from each side.
		if (bw * height > width * bh) {
			scale = height / (float) bh;
			dx = (width - bw * scale) / 2f;
		} else {
			scale = width / (float) bw;
			dy = (height - bh * scale) / 2f;
		}
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		// Padding is added because the shader works in canvas coordinates, where the content box
		// starts after the padding.
		mShaderMatrix.postTranslate(getPaddingLeft() + dx, getPaddingTop() + dy);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		return true;
	}

	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// A recycled or empty bitmap gives null, which makes setupShader clear the shader and
			// skip the image.
			if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
				return bitmap;
			}
			return null;
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			// 纯色等没有固有尺寸的图，按控件大小画
			w = width;
			h = height;
		}
		try {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Bounds are saved and restored so drawing into the bitmap does not move the drawable
			// from where ImageView placed it.
			android.graphics.Rect old = new android.graphics.Rect(drawable.getBounds());
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			drawable.setBounds(old);
			return bitmap;
		} catch (OutOfMemoryError e) {
			// Out of memory leaves the circle empty for this draw.
			return null;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 同一个 Drawable 也可能换了内容（如 setImageResource 复用），强制重新生成
		mShaderDrawable = null;
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Cleared for the same reason as in setImageDrawable.
		mShaderDrawable = null;
		invalidate();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mShaderDrawable = null;
		invalidate();
	}
}
