/*
 * Home screen: on every resume it shows the stored doctor name and avatar and asks the server for
 * unread consultation and message counts. Its six buttons each open another screen. The annotated
 * fields are filled by ViewUtils.inject in the base onCreate, before initLogic attaches this class
 * as their click listener. The count request sends the login data as headers. On a well-formed
 * reply with code "200" it updates two badges, which hide themselves for zero or empty counts.
 */
package com.valrarix.doctor.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrarix.doctor.R;
import com.valrarix.doctor.activity.BaseFragmentActivity;
import com.valrarix.doctor.activity.account.AccountFragmentActivity;
import com.valrarix.doctor.activity.consult.ConsultFragmentActivity;
import com.valrarix.doctor.activity.evaluate.EvaluateFragmentActivity;
import com.valrarix.doctor.activity.message.MessageBaseFragmentActivity;
import com.valrarix.doctor.activity.user.MoreFragmentActivity;
import com.valrarix.doctor.activity.user.SettingFragmentActivity;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.entity.home.NoReadNumEntity;
import com.valrarix.doctor.util.PreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

/**
 * 首页：医生的姓名和头像，六个功能入口，未读咨询和未读消息的数量
 */
public class HomeFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Filled by ViewUtils.inject during the base onCreate; null before that.
	 */
	@ViewInject(R.id.riv_home_header)
	public ImageView riv_home_header;
	@ViewInject(R.id.tv_home_name)
	public TextView tv_home_name;
	@ViewInject(R.id.btn_home_my_consult)
	public Button btn_home_my_consult;
	@ViewInject(R.id.btn_home_my_evaluate)
	public Button btn_home_my_evaluate;
	@ViewInject(R.id.btn_home_account)
	public Button btn_home_account;
	@ViewInject(R.id.btn_home_msg)
	public Button btn_home_msg;
	@ViewInject(R.id.btn_home_setting)
	public Button btn_home_setting;
	@ViewInject(R.id.btn_home_more)
	public Button btn_home_more;
	@ViewInject(R.id.tv_home_consult_num)
	public TextView tv_home_consult_num;
	@ViewInject(R.id.tv_home_msg_num)
	public TextView tv_home_msg_num;

	public HomeFragmentActivity() {
		super(R.layout.home_fragment_activity);
	}

	@Override
	protected void initHead() {
	}

	@Override
	protected void initContent() {
	}

	@Override
	protected void initLocation() {
	}

	@Override
	protected void initLogic() {
		// The buttons are non-null here because injection ran earlier in the base onCreate.
		btn_home_my_consult.setOnClickListener(this);
		btn_home_my_evaluate.setOnClickListener(this);
		btn_home_account.setOnClickListener(this);
		btn_home_msg.setOnClickListener(this);
		btn_home_setting.setOnClickListener(this);
		btn_home_more.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a name or avatar stored while another screen was open
		// shows when the user returns.
		tv_home_name.setText(PreferencesUtils.getString(ApplicationData.context, "KEY_USER_NICK", ""));
		imageLoader_base.displayImage(PreferencesUtils.getString(ApplicationData.context,
				PreferenceEntity.KEY_USER_HEADER, ""), riv_home_header);
		// Counts are fetched again on each return to this screen.
		getNoReadNum();
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		// Maps the clicked button id to the screen class to open; every id registered in initLogic
		// has a case.
		switch (v.getId()) {
		case R.id.btn_home_my_consult:
			target = ConsultFragmentActivity.class;
			break;
		case R.id.btn_home_my_evaluate:
			target = EvaluateFragmentActivity.class;
			break;
		case R.id.btn_home_account:
			target = AccountFragmentActivity.class;
			break;
		case R.id.btn_home_msg:
			target = MessageBaseFragmentActivity.class;
			break;
		case R.id.btn_home_setting:
			target = SettingFragmentActivity.class;
			break;
		case R.id.btn_home_more:
			target = MoreFragmentActivity.class;
			break;
		}
		startActivity(new Intent(this, target));
	}

	/**
	 * 获取未读咨询和未读消息的数量
	 */
	private void getNoReadNum() {
		RequestParams params = new RequestParams();
		HashMap logindata = PreferenceEntity.getLoginData();
		// String concatenation turns a missing entry into the text "null" instead of dropping the
		// header.
		params.addHeader("id", logindata.get("id") + "");
		params.addHeader("user", logindata.get("user") + "");
		params.addHeader("psw", logindata.get("psw") + "");
		params.addHeader("type", logindata.get("type") + "");
		params.addHeader("imei", logindata.get("imei") + "");
		// Created on the first resume with a 5000 timeout argument and reused by later requests.
		if (httpUtils == null) {
			httpUtils = new HttpUtils(5000);
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlConstant.GET_NOREAD, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				NoReadNumEntity entity;
				try {
					// A malformed body makes Gson throw; the badges then keep their values and no
					// message is shown.
					entity = new Gson().fromJson(responseInfo.result, NoReadNumEntity.class);
				} catch (Exception e) {
					return;
				}
				// Badges change only for code "200" with a data part; any other reply is ignored
				// silently.
				if (entity != null && "200".equals(entity.code) && entity.data != null) {
					showNum(tv_home_consult_num, entity.data.textNum);
					showNum(tv_home_msg_num, entity.data.msgNum);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Any transport failure shows a network hint, and the badges keep their previous
				// values.
				showToastShort("请检查你的网络！");
			}
		});
	}

	private void showNum(TextView tv, String num) {
		// A count of null, "" or "0" hides the badge; e.g. "3" shows the badge reading 3, while
		// "0" hides it.
		boolean none = num == null || num.equals("") || num.equals("0");
		tv.setText(num);
		tv.setVisibility(none ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void pauseClose() {
	}

	@Override
	protected void destroyClose() {
	}
}
