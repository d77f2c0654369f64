/*
 * Chat screen for the consult whose id and name are held in ApplicationData. Messages load into a
 * pull list through connectMsgData. Typed text goes out through postMsgData. TakeChatPhone returns
 * an image path through the preference keys chat_phone_path and chat_photos_path. Content URIs are
 * resolved to file paths through MediaStore before showImage. The keyboard is hidden on entry, on
 * back and on pause.
 */
package com.valrarix.doctor.activity.consult.chat;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.valrarix.doctor.R;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.util.PreferencesUtils;
import com.valrarix.doctor.util.TakeChatPhone;
import com.valrarix.doctor.util.TimeUtils;
import com.valrarix.doctor.util.TransitionTime;

@SuppressWarnings("deprecation")
public class ChatActivity extends ChatBaseActivity {

	public ChatActivity() {
		super(R.layout.activity_chat_list);
		mContext = this;
	}

	@Override
	protected void initHead() {
		// The hidden state keeps the keyboard closed on entry. Resize mode shrinks the layout so
		// the input stays visible above the keyboard.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The views are bound here, before initContent and the click handlers use
		// et_sendmessage_ci and the list.
		findView();
		chat_to = ApplicationData.myChat_id;
		chat_name = ApplicationData.myChatFriend_name;

		Log.i("spoort_list", "ChatActivity 咨询id:" + chat_to);
		setTittle(chat_name);
	}

	@Override
	protected void initContent() {
		tranTimes = new TransitionTime(System.currentTimeMillis());
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_sendmessage_ci.getWindowToken(), 0);

		xlist_chat_message_list.setPullLoadEnable(true);
		xlist_chat_message_list.setXListViewListener(this);
		xlist_chat_message_list.setOnItemClickListener(this);
		xlist_chat_message_list.setRefreshTime(TimeUtils
				.getCurrentTimeInString());
		// This later false call overrides the true above, so load-more stays off.
		xlist_chat_message_list.setPullLoadEnable(false);
		xlist_chat_message_list.setReferchState();
		
	}

	@Override
	protected void initLogic() {

		// Refresh and load-more below both pass 2 where this first load passes 1. All other
		// arguments are identical, so both gestures send the same request.
		connectMsgData(1, 1, 1, cursor_list);
	}

	@Override
	public void onRefresh() {
		Log.i("spoort_list", "消息列表下拉加载更多");
		xlist_chat_message_list
				.setRefreshTime(TimeUtils.getCurrentTimeInString());
		if (checkNetState()) {
			connectMsgData(2, 1, 1, cursor_list);
		}
	}

	@Override
	public void onLoadMore() {
		xlist_chat_message_list
				.setRefreshTime(TimeUtils.getCurrentTimeInString());
		if (checkNetState()) {
			connectMsgData(2, 1, 1, cursor_list);
			Log.i("spoort_list", "消息列表加载更多");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_chat_send:
			// Whitespace-only input is rejected by the trim check. Accepted text is sent
			// untrimmed.
			if (et_sendmessage_ci.getText().length() > 0&&!et_sendmessage_ci.getText().toString().trim().equals("")) {
				postMsgData(0, et_sendmessage_ci.getText().toString());
			} else {
				showToast("请输入回复的内容");
			}
			break;
		case R.id.btn_title_view_right:
			// SEND_IMG_ID routes the picker's result to the SEND_IMG_ID case in onActivityResult.
			startActivityForResult(new Intent(mContext, TakeChatPhone.class), SEND_IMG_ID);
			break;
		case R.id.btn_title_view_left:
			imm.hideSoftInputFromWindow(et_sendmessage_ci.getWindowToken(), 0);
			onBackPressed();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SEND_IMG_ID:
			// resultCode is not checked; the stored path decides the outcome. The camera key is
			// read before the gallery key. Each key is nulled after it is read so a later result
			// cannot reuse it. With neither key set, nothing happens.
			if (PreferencesUtils.getString(mContext, "chat_phone_path") != null) {
				img_url = "";
				img_url = PreferencesUtils.getString(mContext,"chat_phone_path");
				Log.i("spoort_list", "照片地址" + img_url);
				PreferencesUtils.putString(mContext, "chat_phone_path", null);
			} else if (PreferencesUtils.getString(mContext, "chat_photos_path") != null) {
				img_url = "";
				img_url = PreferencesUtils.getString(mContext,"chat_photos_path");
				Log.i("spoort_list", "图片地址" + img_url);
				PreferencesUtils.putString(mContext, "chat_photos_path", null);
			} else {
				break;
			}
			uri = Uri.parse(img_url);
			if (uri != null) {
				// A content URI has no direct file path, so the DATA column is queried for one.
				// For any other string, such as a plain path, the string is used as is.
				if (uri.toString().startsWith("content://")) {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(uri, proj, null,
							null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					// If the DATA column is missing or the cursor is empty, the image is dropped
					// and only a log entry is written.
					if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()) {
						Log.i("spoort_list", "图片获取失败");
						break;
					}
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					Log.i("spoort_list", "图片地址" + img_path);
					img_url = "";
					img_url = img_path;

					showImage(img_url);
				} else {
					showImage(uri.toString());
				}
			} else {
				Log.i("spoort_list", "图片获取失败");
			}
			break;

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		imm.hideSoftInputFromWindow(et_sendmessage_ci.getWindowToken(), 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending runnable2 posts are removed first, while the reference still exists, so they
		// cannot run after destroy.
		mHandler.removeCallbacks(runnable2);
		if (runnable2 != null) {
			runnable2 = null;
		}
	}
}
