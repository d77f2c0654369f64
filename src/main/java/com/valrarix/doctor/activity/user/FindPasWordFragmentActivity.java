/*
 * Drives a two-step password reset: the code button posts the phone number to API_FINDPSW1, and
 * the submit button posts the phone, new password, code and IMEI to API_FINDPSW2. Each request is
 * sent from a new thread through one static HttpUtils. The JSON reply is parsed into UserEntity,
 * and its numeric code becomes a Message for handler. The handler hides the progress bar and shows
 * the server text; after a code request it starts the 60-second countdown, and after a reset it
 * sets login_state to 0 and returns to LoginActivity. TimeCount's callbacks use the LayoutUtil
 * that initLocation creates in onResume.
 */
package com.valrarix.doctor.activity.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrarix.doctor.R;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.more.UserEntity;
import com.valrarix.doctor.util.LayoutUtil;
import com.valrarix.doctor.util.NetUtils;
import com.valrarix.doctor.util.PreferencesUtils;
import com.valrarix.doctor.util.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class FindPasWordFragmentActivity extends Activity implements
		DialogInterface.OnClickListener, View.OnClickListener {

	private EditText mEt_phone_num_register;
	private EditText mEt_verfication_register;
	private Button mBtnvalidcode_register;
	private EditText mEt_psw_register;
	private Button mBtn_regist;
	private RelativeLayout mIv_register_back;
	LayoutUtil mLayoutUtil;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Locks the code button after the server accepts a code request. A successful reset cancels
	 * it.
	 */
	private TimeCount mTimeCount;
	private Button btn_title_left;
	private TextView mTitle_txt;
	/**
	 * Static, so every instance of this activity shares one client. register or getValidcode
	 * creates it lazily, and it is reused after that.
	 */
	private static HttpUtils httpUtils;
	private ProgressBar mPb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_find_pasword);
		findview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initLocation();
	}

	public void findview() {
		btn_title_left = (Button) findViewById(R.id.btn_title_view_left);
		mTitle_txt = (TextView) findViewById(R.id.tv_title_view_title);
		mTitle_txt.setText("找回密码");

		mPb = (ProgressBar) findViewById(R.id.register_pb);
		mIv_register_back = (RelativeLayout) findViewById(R.id.iv_register_back);
		mEt_phone_num_register = (EditText) findViewById(R.id.et_phone_num_register);
		mEt_verfication_register = (EditText) findViewById(R.id.et_verfication_register);
		mBtnvalidcode_register = (Button) findViewById(R.id.btnvalidcode_register);
		mEt_psw_register = (EditText) findViewById(R.id.et_psw_register);
		mBtn_regist = (Button) findViewById(R.id.btn_regist);
		// 60000 ms in total with a 1000 ms step, so onTick fires about once a second for one
		// minute.
		mTimeCount = new TimeCount(60000, 1000);

		btn_title_left.setOnClickListener(this);
		mBtnvalidcode_register.setOnClickListener(this);
		mBtn_regist.setOnClickListener(this);
		onBindListener();
	}

	public void onBindListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist:// 提交新密码
			// An APN type of -1 is treated as having no network, so only a toast appears and no
			// request is sent.
			if (NetUtils.getAPNType(ApplicationData.context) == -1) {
				Toast.makeText(ApplicationData.context, R.string.netstate_error,
						Toast.LENGTH_SHORT).show();
			} else {
				register();
			}
			break;
		case R.id.btnvalidcode_register:// 获取验证码
			if (NetUtils.getAPNType(ApplicationData.context) == -1) {
				Toast.makeText(ApplicationData.context, R.string.netstate_error,
						Toast.LENGTH_SHORT).show();
			} else {
				getValidcode();
			}
			break;
		case R.id.btn_title_view_left:
			// Starts LoginActivity explicitly and finishes this screen, instead of relying on the
			// back stack.
			Intent intent = new Intent(FindPasWordFragmentActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	public void registerAgreement() {

	}

	public void registerAgreementCheck() {

	}

	/**
	 * Checks run in this order: phone empty, phone format, code empty, password length. The first
	 * failure shows a toast and returns before any request. The length rule accepts 6 to 18
	 * characters inclusive, so "abc12" (5) is rejected and an 18-character password passes.
	 */
	public void register() {

		// 判断手机号
		String phonenum = mEt_phone_num_register.getText().toString();
		if (TextUtils.isEmpty(phonenum)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		} else if (!StringUtils.isMobileNO(phonenum)) {
			Toast.makeText(this, "请输入合法的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// 判断验证码
		String verfication = mEt_verfication_register.getText().toString();
		if (TextUtils.isEmpty(verfication)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		// 判断密码
		String psw = mEt_psw_register.getText().toString();
		if (psw.length() < 6 || psw.length() > 18) {
			Toast.makeText(this, "请输入正确的密码长度！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(psw)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// 验证完毕 准备提交

		StringBuilder url = new StringBuilder();
		String registerusername = phonenum;
		String registeruserpsw = psw;
		url.append(UrlConstant.API_FINDPSW2);
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", registerusername);
		params.addBodyParameter("psw", registeruserpsw);
		params.addBodyParameter("nick", "");
		params.addBodyParameter("vd", verfication);
		params.addBodyParameter("imei", ApplicationData.imei);
		// Shown before the request. The parse-failure path, onFailure and the handler's 300 and
		// 2001 cases hide it again.
		mPb.setVisibility(View.VISIBLE);
		// This thread only calls httpUtils.send and then ends. Results arrive later through the
		// RequestCallBack.
		new Thread() {
			public void run() {
				register(params, url.toString());
			};

			private void register(RequestParams params, String url) {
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
							public void onSuccess(ResponseInfo<String> responseInfo) {

								Gson gson = new Gson();

								Log.i("TTGS", responseInfo.result.toString());
								try {
									user_Entity = gson.fromJson(
											responseInfo.result,
											UserEntity.class);
									// Called here only to validate. If the body is empty or code
									// is not numeric, the catch shows the failure toast, so the
									// worker thread below can parse code without its own check.
									Integer.parseInt(user_Entity.code);// 空内容或code不是数字时按解析失败处理
								} catch (Exception e) {
									Toast.makeText(
											FindPasWordFragmentActivity.this,
											"找回密码失败！", Toast.LENGTH_SHORT)
											.show();
									mPb.setVisibility(View.GONE);
									return;
								}

								// The outcome goes to handler as a Message. The Handler is created
								// during field initialisation on the activity's thread, so the UI
								// changes in handleMessage run on that thread.
								new Thread() {
									public void run() {
										Message message = Message.obtain();
										String string = user_Entity.code;
										int code = Integer.parseInt(string);
										switch (code) {
										case 200:
											// Saves the phone and new password under the same
											// user_phone and user_psw keys that
											// LoginActivity.initContent reads to prefill its
											// fields.
											PreferencesUtils.putString(ApplicationData.context, "user_phone",
													phonenum);
											PreferencesUtils.putString(ApplicationData.context, "user_psw", psw);
											// Uses 2001 rather than 200 so handleMessage can tell
											// a completed reset apart from an accepted code
											// request.
											message.what = 2001;
											message.obj = "修改成功";
											handler.sendMessage(message);
											break;
										case 300:
											message.what = 300;
											message.obj = user_Entity.msg;
											handler.sendMessage(message);
											break;
										}
									};
								}.start();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Re-checks the network to choose between the offline message and
								// a generic failure toast.
								mPb.setVisibility(View.GONE);
								if (NetUtils.getAPNType(ApplicationData.context) == -1) {

									Toast.makeText(ApplicationData.context,
											R.string.netstate_error,
											Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(
											FindPasWordFragmentActivity.this,
											"获取失败", Toast.LENGTH_SHORT)
											.show();
								}
								
							}
						});

			};
		}.start();
	}

	/**
	 * Validates only the phone number (empty, then format), then posts the phone and IMEI. On code
	 * 200 the handler starts the countdown.
	 */
	public void getValidcode() {
		// 获得手机号码
		String registerusername = mEt_phone_num_register.getText().toString();

		if (TextUtils.isEmpty(registerusername)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!StringUtils.isMobileNO(registerusername)) {
			Toast.makeText(this, "请输入合法的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder url = new StringBuilder();

		url.append(UrlConstant.API_FINDPSW1);
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", registerusername);
		params.addBodyParameter("imei", ApplicationData.imei);
		mPb.setVisibility(View.VISIBLE);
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
							public void onSuccess(ResponseInfo<String> responseInfo) {

								Gson gson = new Gson();

								Log.i("TTGS", responseInfo.result);
								try {
									user_Entity = gson.fromJson(
											responseInfo.result,
											UserEntity.class);
									Integer.parseInt(user_Entity.code);// 空内容或code不是数字时按解析失败处理
								} catch (Exception e) {
									Toast.makeText(
											FindPasWordFragmentActivity.this,
											"获取失败", Toast.LENGTH_SHORT).show();
									mPb.setVisibility(View.GONE);
									return;
								}

								new Thread() {
									public void run() {
										Message message = Message.obtain();
										String string = user_Entity.code;
										int code = Integer.parseInt(string);
										switch (code) {
										case 200:
											message.what = 200;
											// A 200 reply takes its text from data.msg, while a
											// 300 reply uses the top-level msg.
											message.obj = user_Entity.data.msg;
											handler.sendMessage(message);

											break;
										case 300:
											message.what = 300;
											message.obj = user_Entity.msg;
											handler.sendMessage(message);
											break;
										}

									};
								}.start();

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								mPb.setVisibility(View.GONE);
								if (NetUtils.getAPNType(ApplicationData.context) == -1) {

									Toast.makeText(ApplicationData.context,
											R.string.netstate_error,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											FindPasWordFragmentActivity.this,
											"获取失败", Toast.LENGTH_SHORT).show();
								}

							}
						});
			}
		}.start();

	}

	/**
	 * msg.obj is always a String here. Case 200 starts the countdown. Case 2001 cancels it and
	 * stores login_state 0, so LoginActivity.initContent logs in at once with the credentials
	 * saved in register.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String toast = (String) msg.obj;
			switch (msg.what) {
			case 200:
				Toast.makeText(FindPasWordFragmentActivity.this, toast,
						Toast.LENGTH_SHORT).show();
				mPb.setVisibility(View.GONE);
				mTimeCount.start();
				break;
			case 300:
				Toast.makeText(FindPasWordFragmentActivity.this, toast,
						Toast.LENGTH_SHORT).show();
				mPb.setVisibility(View.GONE);
				break;
			case 2001:
				Toast.makeText(FindPasWordFragmentActivity.this, toast,
						Toast.LENGTH_SHORT).show();
				mPb.setVisibility(View.GONE);
				mTimeCount.cancel();
				PreferencesUtils.putInt(ApplicationData.context, "login_state",
						0);
				Intent intent = new Intent(FindPasWordFragmentActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;

			}
		};
	};

	/* 定义一个倒计时的内部类 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Restores the layout and background, clears the label, and makes the button clickable
		 * again.
		 */
		public void onFinish() {// 计时完毕时触发
			mLayoutUtil.drawViewlLayout(mBtnvalidcode_register, 0.265f, 0.038f,
					0.63125f, 0.026f, 0.016f);
			mBtnvalidcode_register.setText("");
			mBtnvalidcode_register
					.setBackgroundResource(R.drawable.binding_phoneget_verification_btn_back_too);
			mBtnvalidcode_register.setClickable(true);
		}

		/**
		 * Keeps the button unclickable and shows the remaining whole seconds. Integer division
		 * truncates, so 42300 ms left shows 剩余42秒.
		 */
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mLayoutUtil.drawViewlLayout(mBtnvalidcode_register, 0.265f, 0.038f,
					0.63125f, 0.026f, 0.016f);
			mBtnvalidcode_register.setClickable(false);
			mBtnvalidcode_register
					.setBackgroundResource(R.drawable.get_verification_again_btn_back);
			mBtnvalidcode_register.setText("剩余"
					+ millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Runs on every onResume. It copies the screen size from ApplicationData and builds a new
	 * LayoutUtil before positioning the views.
	 */
	public void initLocation() {
		screenWidth = ApplicationData.screenWidth;
		screenHeight = ApplicationData.screenHeight;
		mLayoutUtil = new LayoutUtil();
		mLayoutUtil.drawViewlLayout(mIv_register_back, 0.925f, 0.2147f, 0.0375f,
				0.0375f, 0.026f);
		mLayoutUtil.drawViewLayout(mEt_phone_num_register, 0.937f, 0.07f,
				0.045f, 0.001f);
		mLayoutUtil.drawViewLayout(mEt_verfication_register, 0.937f, 0.07f,
				0.040f, 0f);
		mLayoutUtil.drawViewlLayout(mBtnvalidcode_register, 0.265f, 0.038f,
				0.63125f, 0.026f, 0.016f);
		mLayoutUtil.drawViewLayout(mEt_psw_register, 0.937f, 0.07f, 0.0375f,
				0.003f);
		mLayoutUtil.drawViewLayout(mBtn_regist, 0.925f, 0.073f, 0f, 0.0616f);
		mLayoutUtil.drawViewLayout(btn_title_left, 0f, 0f, 0.044f, 0f);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
