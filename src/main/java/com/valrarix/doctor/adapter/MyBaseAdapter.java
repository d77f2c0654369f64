/*
 * Base for list adapters that holds the context, a layout scaler and the shared image loader. It
 * also holds two ready display configurations with corner radii 3 and 30, built by one helper.
 * Subclasses pass these options and the first-display listener to the loader when binding rows.
 */
package com.valrarix.doctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.valrarix.doctor.R;
import com.valrarix.doctor.util.LayoutUtil;
import com.valrarix.doctor.util.TransitionTime;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valrarix.doctor.fragment.BaseFragment;

/**
 * 所有列表Adapter的基类
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	public Context mContext;
	public LayoutUtil mLayoutUtil;
	public TransitionTime tranTimes;
	public ImageLoader imageLoader_base;
	public DisplayImageOptions options_roundness_3;
	public DisplayImageOptions options_roundness_30;
	public ImageLoadingListener animateFirstListener_base;

	public MyBaseAdapter(Context mContext) {
		this.mContext = mContext;
		mLayoutUtil = new LayoutUtil();
		imageLoader_base = ImageLoader.getInstance();
		animateFirstListener_base = new BaseFragment.AnimateFirstDisplayListener();
		options_roundness_3 = roundness(3);
		options_roundness_30 = roundness(30);
	}

	/**
	 * Uses the same placeholder for loading, an empty address and failure. Images are cached in
	 * memory and on disk, downsampled by powers of two and decoded as RGB_565, which takes 2 bytes
	 * per pixel instead of 4. They are drawn with rounded corners of the given radius. new
	 * Handler() binds to the calling thread's Looper, so the constructor must run on a thread that
	 * has one, such as the main thread.
	 */
	private static DisplayImageOptions roundness(int radius) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photos_none_flash)
				.showImageForEmptyUri(R.drawable.photos_none_flash)
				.showImageOnFail(R.drawable.photos_none_flash)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(radius))
				.handler(new Handler()).build();
	}
}
