/*
 * Shows one chat image full screen on a black background. The image address is read from the
 * shared preference KEY_IMG_URI and loaded into a fit-centered ImageView. A tap anywhere finishes
 * the screen.
 */
package com.valrarix.doctor.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.util.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏查看聊天图片，点击关闭
 */
public class ShowPhone extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(image);
		// An absent preference gives an empty address, leaving the black view with no image.
		ImageLoader.getInstance().displayImage(
				PreferencesUtils.getString(this, PreferenceEntity.KEY_IMG_URI, ""), image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
