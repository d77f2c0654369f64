/*
 * Unread-message page that reuses the read-message list with the read-flag filter set to "0".
 * After the parent's header setup, it wraps the item click handler left on the list. A click first
 * sends a mark-as-read request and opens the conversation only if that request succeeds.
 */
package com.valrarix.doctor.fragment.message.yes;

import android.view.View;
import android.widget.AdapterView;

import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

/**
 * 未读MessageFragment：与已读页相同的列表、点击和侧滑删除，列出isread为"0"的消息，点击时先标为已读
 */
public class MessageNoFragment extends MessageYesFragment {

	public MessageNoFragment() {
		// Set in the constructor, so it is already "0" when any inherited lifecycle method reads
		// it.
		isread = "0";
	}

	@Override
	protected void initHead() {
		// The listener read on the next line is whatever the parent's initHead left on the list,
		// so super must run first.
		super.initHead();
		final AdapterView.OnItemClickListener openChat = mListView.getOnItemClickListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int postion,
					final long arg3) {
				RequestParams params = new RequestParams();
				HashMap login_entity = PreferenceEntity.getLoginData();
				params.addHeader("id", "" + login_entity.get("id"));
				params.addHeader("user", "" + login_entity.get("user"));
				params.addHeader("psw", "" + login_entity.get("psw"));
				params.addHeader("type", "" + login_entity.get("type"));
				params.addHeader("imei", "" + login_entity.get("imei"));
				// The row position is used directly as an index into mNoMessageList, so list
				// entries and adapter rows must line up one to one. A new HttpUtils is made for
				// each click.
				new HttpUtils().send(HttpRequest.HttpMethod.GET, UrlConstant.READ_MESSAGE + "id="
						+ mNoMessageList.get(postion).getId(), params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The original click runs only after the server accepts the read mark,
						// with the same arguments the click carried.
						openChat.onItemClick(arg0, arg1, postion, arg3);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the conversation is not opened.
						showToast("网络不给力");
					}
				});
			}
		});
	}
}
