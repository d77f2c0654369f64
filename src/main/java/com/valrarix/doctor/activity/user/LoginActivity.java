/*
 * Login screen whose views are injected by @ViewInject and set up through the hooks it overrides
 * from BaseActivity. initContent prefills the saved phone and password and logs in at once when
 * login_state is 0; the login button calls the same localityLongin. That method saves the entered
 * credentials and posts the user name, the MD5 of the password and the IMEI. The parsed UserEntity
 * then goes to mhandler as a Message. mhandler chooses HomeFragmentActivity or
 * AuditFrangmentActivty from data.check and sets login_state to match.
 */
package com.valrarix.doctor.activity.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrarix.doctor.R;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.activity.BaseActivity;
import com.valrarix.doctor.activity.home.HomeFragmentActivity;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.entity.more.UserEntity;
import com.valrarix.doctor.util.MD5Utils;
import com.valrarix.doctor.util.PreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_hui_daifu_tag)
	public ImageView iv_hui_daifu_tag;
	@ViewInject(R.id.user_name_rl)
	public RelativeLayout user_name_rl;
	@ViewInject(R.id.et_user_name)
	public EditText et_user_name;
	@ViewInject(R.id.pass_word_rl)
	public RelativeLayout pass_word_rl;
	@ViewInject(R.id.et_pass__input)
	public EditText et_pass__input;
	@ViewInject(R.id.longing_bt)
	public Button longing_bt;
	@ViewInject(R.id.regest_iv)
	public ImageView regest_iv;
	@ViewInject(R.id.forget_iv)
	public ImageView forget_iv;
	@ViewInject(R.id.mPb)
	public ProgressBar mPb;
	private String username;
	private String pasword;
	private Intent intent;

	/**
	 * Hands the layout id to BaseActivity.
	 */
	public LoginActivity() {
		super(R.layout.longin_activitys);
	}

	@Override
	protected void initHead() {
	}

	@Override
	protected void initContent() {
		// Defaults to 9 when the key is absent, so a first launch never logs in automatically;
		// only 0 does. The value is set to 0 by a successful login or password reset, and to 9 for
		// an unchecked account.
		int loginstate = PreferencesUtils.getInt(ApplicationData.context,
				"login_state",9);

		String user_name = PreferencesUtils.getString(ApplicationData.context,
				"user_phone", null);
		String user_psw = PreferencesUtils.getString(ApplicationData.context,
				"user_psw", null);
		// The fields are filled only when both values are stored.
		if (user_name != null && user_psw != null) {
			et_user_name.setText(user_name);
			et_pass__input.setText(user_psw);
		}
		if (loginstate == 0) {
			localityLongin();
		}
		
	}

	@Override
	protected void initLocation() {
		mLayoutUtil.drawViewLayout(iv_hui_daifu_tag, 0.6015f, 0.049f, 0f, 0.238f);
		mLayoutUtil.drawViewLayout(user_name_rl, 0.803f, 0.072f, 0f, 0.352f);
		mLayoutUtil.drawViewLayout(et_user_name, 0.803f, 0.072f, 0.167f, 0f);
		mLayoutUtil.drawViewLayout(pass_word_rl, 0.803f, 0.072f, 0f, 0.017f);
		mLayoutUtil.drawViewLayout(et_pass__input, 0.803f, 0.072f, 0.167f, 0f);
		mLayoutUtil.drawViewLayout(longing_bt, 0.803f, 0.073f, 0f, 0.056f);
		mLayoutUtil.drawViewLayout(regest_iv, 0.225f, 0.022f, 0.1f, 0.037f);
		mLayoutUtil.drawViewlLayout(forget_iv, 0.184f, 0.022f, 0f, 0.098f, 0.037f);
	}

	
	@Override
	protected void initLogic() {
		longing_bt.setOnClickListener(this);
		regest_iv.setOnClickListener(this);
		forget_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.longing_bt: // 登陆

			localityLongin();
			break;
		case R.id.regest_iv: // 注册
			// Both the register and forgot-password links finish this screen.
			// FindPasWordFragmentActivity starts a new LoginActivity when the user goes back.
			intent=new Intent(this,RegisterActivityextends.class);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();
			break;
		case R.id.forget_iv: // 忘记密码
			intent=new Intent(this,FindPasWordFragmentActivity.class);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void destroyClose() {

	}

	@Override
	protected void pauseClose() {
	}

	/**
	 * The name is trimmed but the password is not. Both are saved before the request, so they stay
	 * stored even when login fails.
	 */
	private void localityLongin() {
		username = et_user_name.getText().toString().trim();
		pasword = et_pass__input.getText().toString();
		if (TextUtils.isEmpty(username)) {
			showToast("请输入用户名");
		} else if (TextUtils.isEmpty(pasword)) {
			showToast("请输入密码");
		} else {
			mPb.setVisibility(View.VISIBLE);
			PreferencesUtils.putString(ApplicationData.context, "user_phone",
					username);
			PreferencesUtils.putString(ApplicationData.context, "user_psw",
					pasword);
			final StringBuilder url = new StringBuilder();
			// The server receives the MD5 hash, while preferences keep the raw password, so an
			// automatic login hashes it again.
			final String psw_md5 = MD5Utils.md5(pasword);

			url.append(UrlConstant.API_LOGIN);
			// A new client, built with 5000, replaces the inherited httpUtils field on every
			// attempt.
			httpUtils = new HttpUtils(5000);
			final RequestParams params = new RequestParams();
			params.addBodyParameter("user", username);
			params.addBodyParameter("psw", psw_md5);
			params.addBodyParameter("imei", ApplicationData.imei);
			new Thread() {
				public void run() {
					uploadMethod(params, url.toString());
				};

				private void uploadMethod(RequestParams params, String url) {
					httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
							new RequestCallBack<String>() {
								private UserEntity user_Entity;

								@Override
								public void onStart() {

								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {

								}

								@Override
								public void onSuccess(
										final ResponseInfo<String> responseInfo) {

									// Hidden as soon as any reply arrives, before parsing, so the
									// parse-failure path needs no separate hide.
									mPb.setVisibility(View.GONE);
									
									Gson gson = new Gson();

									LogUtils.i("登陆成功返回的信息"+responseInfo.result);
									try {
										user_Entity = gson.fromJson(
												responseInfo.result,
												UserEntity.class);
										Integer.parseInt(user_Entity.code);// 空内容或code不是数字时按解析失败处理
									} catch (Exception e) {
										Toast.makeText(LoginActivity.this,
												"登录失败", Toast.LENGTH_SHORT)
												.show();

										return;
									}

									new Thread() {
										public void run() {
											Message message = Message.obtain();
											String code = user_Entity.code;
											int codes = Integer.parseInt(code);
											switch (codes) {
											case 200:
												// A 200 reply sets loginType and login_state 0 and
												// stores the entity. An exception from setUserEntity
												// is only printed and does not stop the login.
												ApplicationData.loginType = UserEntity.LOGIN_TYPE_DEFAULT;
												PreferencesUtils.putInt(
														ApplicationData.context,
														"login_state", 0);
												try {
													PreferenceEntity
															.setUserEntity(user_Entity);
												} catch (Exception e) {

													e.printStackTrace();
												}
												message.what = 2001;
												message.obj = user_Entity;
												mhandler.sendMessage(message);
												break;	
											case 300:
												message.what = 300;
												message.obj = user_Entity;
												mhandler.sendMessage(message);
												break;

											default:
												break;
											}
											
										};
									}.start();

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									showToastShort("请检查你的网络！");
									mPb.setVisibility(View.GONE);
								}
							});

				};
			}.start();
		}
	}

	/**
	 * msg.obj is a UserEntity here. For 2001, a data.check of "1" opens the home screen; any other
	 * value opens the audit screen and stores login_state 9, which stops the next initContent from
	 * logging in automatically. isLogin is set true in both branches.
	 */
	public Handler mhandler = new Handler() {
		public UserEntity user_Entity;

		public void handleMessage(Message msg) {

			user_Entity = (UserEntity) msg.obj;
			switch (msg.what) {
			case 300:
				showToastShort(user_Entity.msg);
				mPb.setVisibility(View.GONE);
				break;
			case 2001:
				showToastShort("登录成功");
				mPb.setVisibility(View.GONE);
				if (user_Entity.data.check.equals("1")) {
					PreferencesUtils.putInt(ApplicationData.context,
							"login_state", 0);

					Intent intent = new Intent(LoginActivity.this,
							HomeFragmentActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					LoginActivity.this.finish();
				} else {

					Intent intent = new Intent(LoginActivity.this,
							AuditFrangmentActivty.class);
					startActivity(intent);
					LoginActivity.this.finish();
					PreferencesUtils.putInt(ApplicationData.context,
							"login_state", 9);
				}

				ApplicationData.isLogin = true;
				break;
			}
		}
	};

}
