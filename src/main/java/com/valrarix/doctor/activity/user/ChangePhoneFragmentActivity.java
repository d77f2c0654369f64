/*
 * Lets a logged-in user replace their phone number. It checks the entered number, asks the server
 * for an SMS verification code, then submits the number and code with the stored login credentials
 * as request headers. Both requests are posted through one shared static HttpUtils from a worker
 * thread. Each JSON reply is parsed into UserEntity, and its numeric code is turned into a Message
 * for the main-thread handler. The handler shows the server text, hides the progress bar, and
 * either starts the 60-second resend countdown (what 200) or, after a successful change (what
 * 2001), stops it and opens LoginActivity. initLocation runs in onResume and creates the
 * LayoutUtil that the countdown later uses to redraw the code button.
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
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.entity.PreferenceEntity;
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

import java.util.HashMap;

/**
 * 修改手机号
 * 
 */
public class ChangePhoneFragmentActivity extends Activity implements
		View.OnClickListener, android.content.DialogInterface.OnClickListener {
	/**
	 * Copied from ApplicationData in initLocation; nothing else in this class reads these values.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Countdown for the verification-code button. It is built once in findview and started only
	 * when the code request returns 200.
	 */
	private TimeCount mTimeCount;
	private EditText mEt_phone_num_register;
	private EditText mEt_verfication_register;
	private Button mBtn_regist;
	private RelativeLayout mIv_register_back;
	private Button btn_title_left;
	private TextView mTitle_txt;
	/**
	 * Static, so every instance shares one client. register and getValidcode each create it lazily
	 * if it is still null.
	 */
	private static HttpUtils httpUtils;
	LayoutUtil mLayoutUtil;
	private Button mBtnvalidcode_register;
	/**
	 * Set by register and read later by the success thread, which saves it as "user_phone".
	 * getValidcode uses its own local variable of the same name, so it never changes this field.
	 */
	private String phone;
	private ProgressBar mPb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		// Must follow setContentView, because findview looks up views in the layout that call
		// inflates.
		findview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the LayoutUtil and view sizes are rebuilt each time the screen
		// comes back.
		initLocation();
	}

	public void findview() {
		btn_title_left = (Button) findViewById(R.id.btn_title_view_left);
		mTitle_txt = (TextView) findViewById(R.id.tv_title_view_title);
		mTitle_txt.setText("修改手机号");
		mPb = (ProgressBar) findViewById(R.id.register_pb);
		mIv_register_back = (RelativeLayout) findViewById(R.id.iv_register_back);
		mEt_phone_num_register = (EditText) findViewById(R.id.et_phone_num_register);
		mEt_verfication_register = (EditText) findViewById(R.id.et_verfication_register);
		mBtnvalidcode_register = (Button) findViewById(R.id.btnvalidcode_register);
		mBtn_regist = (Button) findViewById(R.id.btn_regist);
		// 60000 ms in total with a tick every 1000 ms, so the button shows about 60 countdown
		// steps before it can be pressed again.
		mTimeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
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
		case R.id.btn_regist:
			// An APN type of -1 is treated as no network, so a toast is shown and no request is
			// sent.
			if (NetUtils.getAPNType(ApplicationData.context) == -1) {
				Toast.makeText(ApplicationData.context,
						R.string.netstate_error, Toast.LENGTH_SHORT).show();
			} else {
				register();
			}
			break;
		case R.id.btnvalidcode_register:
			if (NetUtils.getAPNType(ApplicationData.context) == -1) {
				Toast.makeText(ApplicationData.context,
						R.string.netstate_error, Toast.LENGTH_SHORT).show();
			} else {
				getValidcode();
			}
			break;
		case R.id.btn_title_view_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	public void registerAgreement() {

	}

	public void registerAgreementCheck() {
	}

	// 提交修改手机号
	public void register() {
		// Checks run in order (empty number, then NetUtils-style format check via
		// StringUtils.isMobileNO, then empty code), and only the first failing check shows a
		// toast.
		phone = mEt_phone_num_register.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.isMobileNO(phone)) {
			Toast.makeText(this, "请输入合法的手机号", Toast.LENGTH_SHORT).show();
		} else {
			String validcode = mEt_verfication_register.getText().toString();
			if (TextUtils.isEmpty(validcode)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				if (httpUtils == null) {
					httpUtils = new HttpUtils();
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", phone);
				params.addBodyParameter("vd", validcode);
				// 请求头
				HashMap map = PreferenceEntity.getLoginData();
				System.out.println(map.get("user"));
				params.addHeader("id", map.get("id") + "");
				params.addHeader("user", map.get("user") + "");
				params.addHeader("psw", map.get("psw") + "");
				params.addHeader("type", map.get("type") + "");
				params.addHeader("imei", map.get("imei") + "");
				// Shown before the request. It is hidden by the handler for what 300 or 2001, or
				// here on a parse or network failure. Other reply codes leave it visible.
				mPb.setVisibility(View.VISIBLE);
				// The send call is started from a new thread. The reply is then passed to the main
				// thread through handler messages.
				new Thread() {
					@Override
					public void run() {
						register(params, UrlConstant.CHANGE_PHONE);

					}

					private void register(final RequestParams params,
							String upLoadUrl) {
						httpUtils.send(HttpRequest.HttpMethod.POST, upLoadUrl,
								params, new RequestCallBack<String>() {
									private UserEntity user_Entity;

									@Override
									public void onStart() {

									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {

									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										Gson gson = new Gson();
										Log.i("TTGS", responseInfo.result
												.toString());
										// A null result from Gson (for example an empty body)
										// throws NullPointerException on .code, and a non-numeric
										// code throws NumberFormatException. Both reach the catch,
										// so the later parse in the worker thread cannot fail.
										try {
											user_Entity = gson.fromJson(
													responseInfo.result,
													UserEntity.class);
											Integer.parseInt(user_Entity.code);// 空内容或code不是数字时按解析失败处理
										} catch (Exception e) {
											Toast.makeText(
													ChangePhoneFragmentActivity.this,
													"修改手机号失败！",
													Toast.LENGTH_SHORT).show();
											;
											mPb.setVisibility(View.GONE);
											return;
										}
										// The numeric code is mapped to a Message on another
										// thread. Only the handler, which runs on the main thread,
										// touches the views.
										new Thread() {
											public void run() {
												Message message = Message
														.obtain();
												String code = user_Entity.code;
												switch (Integer.parseInt(code)) {
												case 200:
													// Uses 2001 instead of 200 because the handler
													// already uses what 200 for the verification-code
													// reply, which starts the countdown instead of
													// leaving the screen.
													message.what = 2001;
													message.obj = "修改成功";
													handler.sendMessage(message);
													// The new number is saved only after the success
													// message is queued, and only for code 200.
													PreferencesUtils
															.putString(
																	ApplicationData.context,
																	"user_phone",
																	phone);
													break;
												case 300:
													message.what = 300;
													message.obj = user_Entity.msg;
													handler.sendMessage(message);
													break;
												default:
													break;
												}
											}
										}.start();
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										// 网络错误
										mPb.setVisibility(View.GONE);
										if (NetUtils
												.getAPNType(ApplicationData.context) == -1) {
											Toast.makeText(
													ApplicationData.context,
													R.string.netstate_error,
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													ChangePhoneFragmentActivity.this,
													"获取失败", Toast.LENGTH_SHORT)
													.show();
										}
									}
								});

					}
				}.start();
			}
		}

	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the main
	 * thread and may update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj always holds the text to show: the server msg for 300, the fixed success
			// text for 2001, or data.msg for 200.
			String code = (String) msg.obj;
			switch (msg.what) {
			case 300:
				Toast.makeText(ChangePhoneFragmentActivity.this, code,
						Toast.LENGTH_SHORT).show();
				mPb.setVisibility(View.GONE);
				break;
			case 2001:
				Toast.makeText(ChangePhoneFragmentActivity.this, code,
						Toast.LENGTH_SHORT).show();
				mPb.setVisibility(View.GONE);
				// Stops any running countdown so it does not keep ticking while the activity
				// finishes.
				mTimeCount.cancel();
				// 返回登陆界面
				Intent intent = new Intent(ChangePhoneFragmentActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 200:
				Toast.makeText(ChangePhoneFragmentActivity.this, code,
						Toast.LENGTH_SHORT).show();
				mPb.setVisibility(View.GONE);
				// Starts the countdown only after the server confirms that the code was sent. A
				// failed request leaves the button clickable.
				mTimeCount.start();
				break;
			}
		};
	};

	/* 定义一个倒计时的内部类 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Depends on mLayoutUtil, which initLocation sets in onResume, so the timer must not
			// tick before that has run.
			mLayoutUtil.drawViewlLayout(mBtnvalidcode_register, 0.265f, 0.038f,
					0.63125f, 0.026f, 0.016f);
			mBtnvalidcode_register.setText("");
			mBtnvalidcode_register
					.setBackgroundResource(R.drawable.binding_phoneget_verification_btn_back_too);
			// Makes the button clickable again when time runs out. onTick turned clicking off.
			mBtnvalidcode_register.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mLayoutUtil.drawViewlLayout(mBtnvalidcode_register, 0.265f, 0.038f,
					0.63125f, 0.026f, 0.016f);
			mBtnvalidcode_register.setClickable(false);
			mBtnvalidcode_register
					.setBackgroundResource(R.drawable.get_verification_again_btn_back);
			mBtnvalidcode_register.setText("剩余" + millisUntilFinished / 1000
					+ "秒");
		}
	}

	// 获取验证码
	public void getValidcode() {
		// Local variable only, so asking for a code does not change the phone field that register
		// later saves.
		String phone = mEt_phone_num_register.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.isMobileNO(phone)) {
			Toast.makeText(this, "请输入合法的手机号", Toast.LENGTH_SHORT).show();
		} else {
			if (httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phone);
			// This request sends the device IMEI from ApplicationData in the body. It does not
			// send the login headers that register adds.
			params.addBodyParameter("imei", ApplicationData.imei);
			mPb.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					uploadMethod(params,
							UrlConstant.API_VALIDCODE);

				}

				private void uploadMethod(final RequestParams params,
						String upLoadUrl) {
					httpUtils.send(HttpRequest.HttpMethod.POST, upLoadUrl,
							params, new RequestCallBack<String>() {
								private UserEntity user_Entity;

								@Override
								public void onStart() {

								}

								@Override
								public void onLoading(long total,
										long current, boolean isUploading) {

								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									Gson gson = new Gson();
									Log.i("TTGS", responseInfo.result);
									try {
										user_Entity = gson.fromJson(
												responseInfo.result,
												UserEntity.class);
										Integer.parseInt(user_Entity.code);// 空内容或code不是数字时按解析失败处理
									} catch (Exception e) {
										Toast.makeText(
												ChangePhoneFragmentActivity.this,
												"获取失败", Toast.LENGTH_SHORT)
												.show();
										;
										mPb.setVisibility(View.GONE);
										return;
									}
									new Thread() {
										public void run() {
											Message message = Message
													.obtain();
											String code = user_Entity.code;
											switch (Integer.parseInt(code)) {
											case 200:
												message.what = 200;
												// For 200 the text comes from the nested data.msg.
												// For 300 it comes from the top-level msg.
												message.obj = user_Entity.data.msg;
												handler.sendMessage(message);
												break;
											case 300:
												message.what = 300;
												message.obj = user_Entity.msg;
												handler.sendMessage(message);
												break;
											default:
												break;
											}
										}
									}.start();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// 网络错误
									mPb.setVisibility(View.GONE);
									if (NetUtils
											.getAPNType(ApplicationData.context) == -1) {
										Toast.makeText(
												ApplicationData.context,
												R.string.netstate_error,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												ChangePhoneFragmentActivity.this,
												"获取失败", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});

				}
			}.start();
		}
	}

	/**
	 * Lays out the views with fractions passed to LayoutUtil. It must run before the countdown
	 * ticks, because TimeCount reuses mLayoutUtil.
	 */
	public void initLocation() {
		screenWidth = ApplicationData.screenWidth;
		screenHeight = ApplicationData.screenHeight;
		mLayoutUtil = new LayoutUtil();
		mLayoutUtil.drawViewlLayout(mIv_register_back, 0.925f, 0.14f, 0.0375f,
				0.0375f, 0.026f);
		mLayoutUtil
				.drawViewLayout(mEt_phone_num_register, 0.937f, 0.07f, 0.045f,
						0);
		mLayoutUtil.drawViewLayout(mEt_verfication_register, 0.937f, 0.07f,
				0.04f, 0);
		mLayoutUtil.drawViewlLayout(mBtnvalidcode_register, 0.265f, 0.038f,
				0.63125f, 0.026f, 0.016f);
		mLayoutUtil.drawViewLayout(mBtn_regist, 0.925f, 0.073f, 0, 0.0616f);
		mLayoutUtil.drawViewLayout(btn_title_left, 0, 0, 0.044f, 0);
	}

	/**
	 * Needed to satisfy DialogInterface.OnClickListener. It has no body, so dialog clicks do
	 * nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
