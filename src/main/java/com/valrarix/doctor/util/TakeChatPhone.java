/*
 * Picker screen with camera, album and cancel buttons. The camera writes straight into a cache
 * file chosen in onCreate, and an album pick is copied into that same file. On a successful result
 * the file's absolute path is stored under KEY_CHAT_PHOTOS_PATH for the caller to read. The screen
 * finishes after any result or cancel.
 */
package com.valrarix.doctor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.valrarix.doctor.R;
import com.valrarix.doctor.entity.PreferenceEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选取，图片文件的路径存入"chat_photos_path"后结束
 */
public class TakeChatPhone extends Activity implements View.OnClickListener {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takephone_activity);
		findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		// The timestamp makes each launch write its own file in the external cache directory.
		photoFile = new File(getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_popupwindows_camera:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to photoFile instead of returning
			// a thumbnail in the result.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, TAKE_PHOTO);
			break;
		case R.id.item_popupwindows_Photo:
			Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(album, PICK_PHOTO);
			break;
		default:
			// Cancel, and any other id, just closes the screen without storing a path.
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or album returns another code, so nothing is stored.
		if (resultCode == RESULT_OK) {
			try {
				if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
					// 相册图片复制为本地文件，供上传使用
					InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(photoFile);
					byte[] buffer = new byte[8192];
					// read returns -1 at the end of the stream, which ends the loop; with a
					// non-empty buffer it does not return 0 before that.
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
				}
				// Covers a camera that reports success without writing the file; only an existing
				// file's path is stored.
				if (photoFile.exists()) {
					PreferencesUtils.putString(this, PreferenceEntity.KEY_CHAT_PHOTOS_PATH,
							photoFile.getAbsolutePath());
				}
			} catch (Exception e) {
				// A failed copy skips the store step, and the screen still finishes below.
				e.printStackTrace();
			}
		}
		finish();
	}
}
