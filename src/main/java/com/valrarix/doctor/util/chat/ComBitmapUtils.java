/*
 * Helpers for preparing chat images: a power-of-two sample size for decoding, the Exif rotation of
 * a photo file, and rotating a bitmap by that angle.
 */
package com.valrarix.doctor.util.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * 会话图片处理：采样率、拍照方向、旋转
 */
public class ComBitmapUtils {

	private ComBitmapUtils() {
	}

	/**
	 * 按要显示的大小计算采样率（2 的幂），使采样后宽高都不小于要求
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// options must come from a bounds-only decode so that outWidth and outHeight hold the
		// source size.
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// Doubles while both halved sides stay at least the requested size. E.g. 4000x3000
			// with request 1000x750: the halves 2000x1500 give 2, then 4, and 500 < 1000 stops the
			// loop. The result 4 decodes the image to 1000x750.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 读取图片 Exif 中的旋转角度，出错时返回 0
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to angles; flipped and other orientations give 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90 :
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180 :
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270 :
					return 270;
				default :
					return 0;
			}
		} catch (Exception e) {
			// A missing or unreadable file also gives 0.
			return 0;
		}
	}

	/**
	 * 把图片旋转 degree 度；不需旋转或内存不足时返回原图
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// Any multiple of 360, including 0 and -360, returns the same object unchanged.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// On success the result is a new bitmap and the source is left as it was; filtering
			// smooths the rotated edges.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return bitmap;
		}
	}
}
