/*
 * Backs the withdrawal form. findView binds the name, phone, card, bank and amount fields;
 * initLocation sizes them and puts an icon at the start of each text field; submitAccountFetch
 * validates the input before posting it. The POST carries the form as body parameters and the
 * login values as headers, and runs from a worker thread. Its JSON reply is parsed into
 * mAccountEntity and turned into a Message for mHanlder: 200 shows a success toast, 300 and 310
 * show the server's msg, and a transport failure is toasted only when the device has no network.
 * findView must run before initLocation or a submit, since both use the bound fields.
 */
package com.valrarix.doctor.activity.account;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrarix.doctor.R;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.activity.BaseFragmentActivity;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.entity.account.AccountEntity;
import com.valrarix.doctor.util.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

public class AccountFetchBaseFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
	/** 主界面 */
	public RelativeLayout rel_account_fetch_main;
	/** 个人信息 */
	public RelativeLayout rel_account_fetch_info;
	/** 用户名 */
	public EditText et_accountf_name;
	/** 手机号 */
	public EditText et_accountf_phone;
	/** 银行卡号 */
	public EditText et_accountf_card;
	/** 开户行 */
	public EditText et_accountf_bank;
	/** 提示标题 */
	public RelativeLayout rel_account_fetch_hint;
	/** 最低提现额 */
	public TextView et_accountf_hint1;
	/** 可提现额 */
	public TextView et_accountf_hint2;
	/** 单笔限额 */
	public TextView et_accountf_hint3;
	/** 细线 */
	public ImageView iv_accountf_hint_line;
	/** 提现金额 */
	public RelativeLayout rel_account_fetch_input;
	/** 金额 */
	public TextView et_accountf_input1;
	/** 金额 */
	public EditText et_accountf_input2;
	/** 元 */
	public TextView et_accountf_input3;
	/** 提交 */
	public Button btn_accountf_submit;
	/** 加载进度条 */
	public ProgressBar pb_accountf;
	
	/**
	 * Starts as an empty entity and is replaced by each reply that Gson parses.
	 */
	public AccountEntity mAccountEntity = new AccountEntity();

	public AccountFetchBaseFragmentActivity(int layoutID) {
		super(layoutID);
	}

	public void findView() {
		rel_account_fetch_main = (RelativeLayout) findViewByIds(R.id.rel_account_fetch_main);
		rel_account_fetch_info = (RelativeLayout) findViewByIds(R.id.rel_account_fetch_info);
		et_accountf_name = (EditText) findViewByIds(R.id.et_accountf_name);
		et_accountf_phone = (EditText) findViewByIds(R.id.et_accountf_phone);
		et_accountf_card = (EditText) findViewByIds(R.id.et_accountf_card);
		et_accountf_bank = (EditText) findViewByIds(R.id.et_accountf_bank);
		rel_account_fetch_hint = (RelativeLayout) findViewByIds(R.id.rel_account_fetch_hint);
		et_accountf_hint1 = (TextView) findViewByIds(R.id.et_accountf_hint1);
		et_accountf_hint2 = (TextView) findViewByIds(R.id.et_accountf_hint2);
		et_accountf_hint3 = (TextView) findViewByIds(R.id.et_accountf_hint3);
		iv_accountf_hint_line = (ImageView) findViewByIds(R.id.iv_accountf_hint_line);
		rel_account_fetch_input = (RelativeLayout) findViewByIds(R.id.rel_account_fetch_input);
		et_accountf_input1 = (TextView) findViewByIds(R.id.et_accountf_input1);
		et_accountf_input2 = (EditText) findViewByIds(R.id.et_accountf_input2);
		et_accountf_input3 = (TextView) findViewByIds(R.id.et_accountf_input3);
		btn_accountf_submit = (Button) findViewByIds(R.id.btn_accountf_submit);
		pb_accountf = (ProgressBar) findViewByIds(R.id.pb_accountf);
		// Only the submit button gets a listener here; the subclass's onClick decides what a tap
		// does.
		btn_accountf_submit.setOnClickListener(this);
	}

	@Override
	protected void initLocation() {
		mLayoutUtil.drawViewlLayout(rel_account_fetch_main, 0, 0, 0.037f, 0.037f, 0);
		mLayoutUtil.drawViewLayout(rel_account_fetch_info, 0, 0, 0, 0.026f);
		mLayoutUtil.drawViewLayout(et_accountf_name, 0, 0.072f, 0, 0);
		mLayoutUtil.drawViewLayout(et_accountf_phone, 0, 0.070f, 0, 0);
		mLayoutUtil.drawViewLayout(et_accountf_card, 0, 0.072f, 0, 0);
		mLayoutUtil.drawViewLayout(et_accountf_bank, 0, 0.072f, 0, 0);
		mLayoutUtil.drawViewLayout(rel_account_fetch_hint, 0, 0, 0, 0.020f);
		mLayoutUtil.drawViewLayout(iv_accountf_hint_line, 0, 0, 0, 0.020f);
		mLayoutUtil.drawViewLayout(rel_account_fetch_input, 0, 0.063f, 0, 0.026f);
		mLayoutUtil.drawViewLayout(et_accountf_input2, 0.534f, 0.063f, 0, 0);
		mLayoutUtil.drawViewLayout(btn_accountf_submit, 0.925f, 0.073f, 0, 0.061f);

		// setCompoundDrawables draws with the bounds it is given, so each icon's bounds are set
		// first as a share of screen width and height; all four icons get the same size.
		Drawable icon_account_name = getResources().getDrawable(R.drawable.icon_account_name);
		if (icon_account_name != null) {
			icon_account_name.setBounds(0, 0, (int) (screenWidth * 0.1625f), (int) (screenHeight * 0.0704f));
			et_accountf_name.setCompoundDrawables(icon_account_name, null, null, null);
		}

		Drawable icon_account_phone = getResources().getDrawable(R.drawable.icon_account_phone);
		if (icon_account_phone != null) {
			icon_account_phone.setBounds(0, 0, (int) (screenWidth * 0.1625f), (int) (screenHeight * 0.0704f));
			et_accountf_phone.setCompoundDrawables(icon_account_phone, null, null, null);
		}

		Drawable icon_account_card = getResources().getDrawable(R.drawable.icon_account_card);
		if (icon_account_card != null) {
			icon_account_card.setBounds(0, 0, (int) (screenWidth * 0.1625f), (int) (screenHeight * 0.0704f));
			et_accountf_card.setCompoundDrawables(icon_account_card, null, null, null);
		}

		Drawable icon_account_bank = getResources().getDrawable(R.drawable.icon_account_bank);
		if (icon_account_bank != null) {
			icon_account_bank.setBounds(0, 0, (int) (screenWidth * 0.1625f), (int) (screenHeight * 0.0704f));
			et_accountf_bank.setCompoundDrawables(icon_account_bank, null, null, null);
		}

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initHead() {

	}

	@Override
	protected void initContent() {

	}

	@Override
	protected void initLogic() {

	}

	@Override
	protected void destroyClose() {

	}

	@Override
	protected void pauseClose() {

	}

	/**
	 * 提交账户提现
	 */
	public void submitAccountFetch() {
		// Checks run in order and stop at the first failure with its own toast, so the user sees
		// one problem at a time. The name uses equals("") and the others use TextUtils.isEmpty; on
		// getText().toString() both reject only empty text, so input made only of spaces passes.
		if (et_accountf_name.getText().toString().equals("")) {
			showToast("请输入用户名");
			return;
		} else if (TextUtils.isEmpty(et_accountf_phone.getText().toString())) {
			showToast("请输入手机号");
			return;
		} else if (!StringUtils.isMobileNO(et_accountf_phone.getText().toString())) {
			showToast("请输入合法的手机号");
			return;
		} else if (TextUtils.isEmpty(et_accountf_card.getText().toString())) {
			showToast("请输入银行卡号");
			return;
		} else if (TextUtils.isEmpty(et_accountf_bank.getText().toString())) {
			showToast("请输入开户行");
			return;
		} else if (TextUtils.isEmpty(et_accountf_input2.getText().toString())) {
			showToast("请输入提现金额");
			return;
		} else if (!et_accountf_input2.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")
				|| Float.parseFloat(et_accountf_input2.getText().toString()) <= 0
				|| Float.parseFloat(et_accountf_input2.getText().toString()) > ApplicationData.account_num
				|| Float.parseFloat(et_accountf_input2.getText().toString()) > 5000) {
			// Reached when the amount fails the number pattern, is not above 0, exceeds
			// ApplicationData.account_num or exceeds 5000. The pattern is tested first, so
			// parseFloat only sees digits with at most one dot. Examples: "12." and ".5" match,
			// but "1.2.3" and "-3" do not. "4999.5" passes when account_num is 6000 but fails when
			// it is 100. "6000" fails whatever the balance.
			showToast("请输入正确的提现金额");
			return;
		}
		// Validation has passed; the progress bar stays visible until onSuccess or onFailure hides
		// it.
		pb_accountf.setVisibility(View.VISIBLE);
		final RequestParams params = new RequestParams();
		params.addBodyParameter("name", et_accountf_name.getText().toString());
		params.addBodyParameter("phone", et_accountf_phone.getText().toString());
		params.addBodyParameter("cardno", et_accountf_card.getText().toString());
		params.addBodyParameter("carddeposit", et_accountf_bank.getText().toString());
		// money is sent as the typed text, not the parsed float, so "12." goes out unchanged.
		params.addBodyParameter("money", et_accountf_input2.getText().toString());
		// The URL is POST_ACCOUNT_FETCH alone; nothing is appended to it.
		StringBuilder mBuilder = new StringBuilder();
		mBuilder.append(UrlConstant.POST_ACCOUNT_FETCH);
		String reqeustUrl = mBuilder.toString();
		getAccountListData(params,reqeustUrl);		
	}
	/** 获取服务器数据 */
	private void getAccountListData(final RequestParams params, final String url) {
		Log.i("spoort_list", "账户提现请求的url + :" + url);
		HashMap logindata = PreferenceEntity.getLoginData();
		// Login values are added as headers alongside the body fields; a missing key goes out as
		// the text "null".
		params.addHeader("id",logindata.get("id")+"");
		params.addHeader("user",logindata.get("user")+"");
		params.addHeader("psw",logindata.get("psw")+"");
		params.addHeader("type",logindata.get("type")+"");
		params.addHeader("imei",logindata.get("imei")+"");
		// Created only when no instance exists yet, then reused by later submits.
		if (httpUtils == null) {
			httpUtils = new HttpUtils(5000);// 设置连接超时时间5秒钟
			httpUtils.configCurrentHttpCacheExpiry(1);
		}
		// send is started from a new thread; the reply is handled in the callback below.
		new Thread() {
			@Override
			public void run() {
				uploadMethod(params, url);
				super.run();
			}
			private void uploadMethod(RequestParams params, String url) {
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pb_accountf.setVisibility(View.GONE);
						Log.i("spoort_list", "账户明细列表数据请求结果：" + responseInfo.result.toString());
						Gson gson = new Gson();
						try {
							mAccountEntity = gson.fromJson(responseInfo.result, AccountEntity.class);
							Integer.parseInt(mAccountEntity.code);// 空内容或code不是数字时按解析失败处理
						} catch (Exception e) {
							// An unparsable body, or a non-numeric code, ends here with a format
							// toast. If Gson did parse the body, mAccountEntity already holds that
							// object.
							showToast("服务器返回数据格式错误！");
							return;
						}
						// The code has been checked above; this thread only maps it onto a Message
						// for mHanlder.
						new Thread() {
							public void run() {
								Message message = Message.obtain();
								String code = mAccountEntity.code;
								switch (Integer.parseInt(code)) {
								// 成功
									case 200:
										message.what = 200;
										message.obj = mAccountEntity;
										mHanlder.sendMessage(message);
										break;
									case 300:
										// 直接弹出提示
										message.what = 300;
										message.obj = mAccountEntity;
										mHanlder.sendMessage(message);
										break;
									// 310 reuses what 300, so both show the server's msg. Codes
									// not listed send nothing, and the user sees only the progress
									// bar disappear.
									case 310:
										// 直接弹出提示
										message.what = 300;
										message.obj = mAccountEntity;
										mHanlder.sendMessage(message);
										break;

									default:
										break;
								}
							}

						}.start();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("spoort_list", "AccountBaseFragment 账户提现请求失败" + msg);
						// When checkNetState reports a connection, the failure is only logged,
						// with no toast.
						if (!checkNetState()) {
							showToast("请检查你的网络！");
						}
						pb_accountf.setVisibility(View.GONE);
					}
				});
			}

		}.start();
	}
	/**
	 * Turns reply codes into toasts; a 200 only confirms the request and neither changes
	 * ApplicationData.account_num nor clears the form.
	 */
	public Handler mHanlder = new Handler() {
		public void handleMessage(Message msg) {
			AccountEntity mAccountEntitys = (AccountEntity) msg.obj;
			switch (msg.what) {
			case 300:
				// 提示数据信息错误
				showToast(mAccountEntitys.msg);
				break;
			case 310:
				// 提示数据信息错误
				showToast(mAccountEntitys.msg);
				break;
			case 200:
				showToast("申请成功，请等待审核");
				break;
			default:
				break;
			}
		}

	};

}
