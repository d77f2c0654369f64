/*
 * Builds the "more" screen from the more_fragment layout. Its rows start a version check, delete a
 * cache directory, open the about screen or log out, and the title bar's left button goes back
 * home. The init overrides look up views, set the title, size those views and route every click to
 * onClick, so initLocation and initLogic depend on the fields initHead fills. The version check
 * posts from a new thread and stores version, desc and url22 from a 200 reply, then signals
 * mhandler. mhandler compares that with the installed version and either offers a browser download
 * or shows a toast.
 */
package com.valrarix.doctor.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrarix.doctor.R;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.activity.BaseFragmentActivity;
import com.valrarix.doctor.activity.home.HomeFragmentActivity;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.entity.UserInfo;
import com.valrarix.doctor.util.FileUtils;
import com.valrarix.doctor.util.PreferencesUtils;
import com.valrarix.doctor.util.VsersionUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

/**
 * 更多fragment页面
 */
public class MoreFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
	private LinearLayout lin_more_bottom;
	private RelativeLayout change_password_rl;
	private TextView change_password_tv;
	private ImageView change_password_iv2;
	private RelativeLayout my_setting_rl;
	private TextView my_setting_tv;
	private ImageView my_setting_iv2;
	private RelativeLayout my_about_rl;
	private TextView my_about_tv;
	private ImageView my_about_iv2;
	private Button exit_bt;
	private View title;
	private Intent intent;
	/**
	 * desc, url22 and version are written only by the request callback and read later by mhandler
	 * and the dialog, so they stay null until a 200 reply arrives.
	 */
	public String desc;
	public String url22;
	private ImageView my_exit;
	private AlertDialog dialog;
	private HttpUtils httpUtils;
	private String url2;
	public String version;
	/**
	 * These three lines are never assigned in this class; the xUtils ViewInject annotation marks
	 * them for injection, and initLocation uses them.
	 */
	@ViewInject(R.id.my_setting_line)
	private ImageView my_setting_line;
	@ViewInject(R.id.person_message_line)
	private ImageView person_message_line;
	@ViewInject(R.id.my_about_line)
	private ImageView my_about_line;
	/**
	 * Passes the layout id to the base constructor; every findViewById below searches inside the
	 * base field view.
	 */
	public MoreFragmentActivity() {
		super(R.layout.more_fragment);
	}

	@Override
	protected void initHead() {
		lin_more_bottom = (LinearLayout) view.findViewById(R.id.lin_more_bottom);
		change_password_rl = (RelativeLayout) view.findViewById(R.id.change_password_rl);
		change_password_tv = (TextView) view.findViewById(R.id.change_password_tv);
		change_password_iv2 = (ImageView) view.findViewById(R.id.change_password_iv2);
		my_setting_rl = (RelativeLayout) view.findViewById(R.id.my_setting_rl);
		my_setting_tv = (TextView) view.findViewById(R.id.my_setting_tv);
		my_setting_iv2 = (ImageView) view.findViewById(R.id.my_setting_iv2);
		my_about_rl = (RelativeLayout) view.findViewById(R.id.my_about_rl);
		my_about_tv = (TextView) view.findViewById(R.id.my_about_tv);
		my_about_iv2 = (ImageView) view.findViewById(R.id.my_about_iv2);
		title = findViewByIds(R.id.title);
		exit_bt = (Button) view.findViewById(R.id.exit_bts);
	}

	@Override
	protected void initContent() {
		mTvTitle.setText("更多");
	}

	@Override
	protected void initLocation() {
		// The three rows get identical arguments (0.088 for the row, 0.028 twice for the arrow,
		// 0.042 for the text), so they render alike.
		mLayoutUtil.drawViewLinearLayout(change_password_rl, 0, 0.088f, 0, 0);
		mLayoutUtil.drawViewlLayout(change_password_iv2, 0.028f, 0.028f, 0, 0.043f, 0);
		mLayoutUtil.drawViewLayout(change_password_tv, 0, 0, 0.042f, 0);
		mLayoutUtil.drawViewLayout(lin_more_bottom, 0, 0, 0, 0.026f);
		mLayoutUtil.drawViewlLayout(my_setting_line, 0, 0, 0.042f, 0.042f, 0);
		mLayoutUtil.drawViewlLayout(person_message_line, 0, 0, 0.042f, 0.042f, 0);
		mLayoutUtil.drawViewLinearLayout(my_setting_rl, 0, 0.088f, 0, 0);
		mLayoutUtil.drawViewlLayout(my_setting_iv2, 0.028f, 0.028f, 0, 0.043f, 0);
		mLayoutUtil.drawViewLayout(my_setting_tv, 0, 0, 0.042f, 0);
		mLayoutUtil.drawViewLinearLayout(my_about_rl, 0, 0.088f, 0, 0);
		mLayoutUtil.drawViewlLayout(my_about_iv2, 0.028f, 0.028f, 0, 0.043f, 0);
		mLayoutUtil.drawViewLayout(my_about_tv, 0, 0, 0.042f, 0);
		mLayoutUtil.drawViewlLayout(exit_bt, 0.925f, 0.073f, 0, 0, 0.061f);
	}

	@Override
	protected void initLogic() {
		// All clicks land in onClick, which dispatches on view id; mBtnLeft reaches the home case
		// only if its id is btn_title_view_left.
		my_about_rl.setOnClickListener(this);
		change_password_rl.setOnClickListener(this);
		my_setting_rl.setOnClickListener(this);
		exit_bt.setOnClickListener(this);
		mBtnLeft.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_password_rl:
			// The change-password row does not open a screen; it runs the version check with type
			// "0".
			GetVersion("0");	
			break;
		case R.id.my_setting_rl:
			// The toast depends on deleteFile's result; on false nothing is shown.
			boolean b = FileUtils.deleteFile("mnt/sdcard/valrarix_doc");
			if(b){
				showToast("清除缓存成功");
			}
			break;
		case R.id.my_about_rl:
			intent = new Intent(MoreFragmentActivity.this, AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.exit_bts:
			// Writes 10 under "login_state" before starting the login screen and finishing this
			// one.
			PreferencesUtils.putInt(ApplicationData.context, "login_state", 10);
			Intent intent = new Intent(MoreFragmentActivity.this, LoginActivity.class);
			startActivity(intent);
			MoreFragmentActivity.this.finish();
			break;
		case R.id.btn_title_view_left:
			 // A switch body is one scope, so this assigns the local intent declared in the
			 // exit_bts case, not the field.
			 intent = new Intent(MoreFragmentActivity.this, HomeFragmentActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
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
	 * 获取版本信息
	 */
	private void GetVersion(String type) {
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Appending "" turns each header value into a string, so a missing key is sent as the text
		// "null" instead of failing.
		HashMap userInfo =  PreferenceEntity.getLoginData();
		params.addBodyParameter("type", type);
		// 添加请求头信息(id,user,psw,type,imei)
		params.addHeader("id", userInfo.get("id") + "");
		params.addHeader("user", userInfo.get("user") + "");
		params.addHeader("psw", userInfo.get("psw") + "");
		params.addHeader("type", userInfo.get("type") + "");
		params.addHeader("imei", userInfo.get("imei") + "");
		// The request runs on a new thread, and its results return through mhandler; params must
		// stay effectively final because the anonymous thread captures it.
		new Thread() {	
			@Override
			public void run() {
				uploadMethod(params, UrlConstant.GET_VERSION);
			}
			private void uploadMethod(RequestParams params, String method) {
				httpUtils.send(HttpRequest.HttpMethod.POST, method, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						UserInfo json = gson.fromJson(responseInfo.result, UserInfo.class);
						if (json != null) {
							// Only code "200" fills the fields and signals the handler. "300"
							// shows the server's msg, and any other code or a null parse result
							// does nothing.
							if (json.code.equals("200")) {
								version = json.data.version;
								desc = json.data.desc;
								url22 = json.data.url;
								// Message 0 is the only one ever sent, and handleMessage ignores
								// what.
								mhandler.sendEmptyMessage(0);
							} else if (json.code.equals("300")) {
								showToast(json.msg+"");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("请检查您的网络！");
					}
				});
			}
		}.start();
	}
	public Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			// This is a plain string inequality, so any difference counts as an update: an
			// installed "1.2" against a server "1.1" still opens the dialog.
			if (!VsersionUtils.getVersion().equals(version)) {
				showUpdataDialog();
			} else {
				showToast("已经是最新版本！");
			}
		}
	};
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage("发现新版本！");
		// 点确定按钮时用浏览器打开新版本的下载地址
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The scheme is added here, so the server's url value is used as host and path
				// only.
				String url = "http://" + url22;
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setData(Uri.parse(url));
				startActivity(it);
			}
		});
		// 点取消按钮时关闭对话框
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog field keeps only the most recently created dialog.
		dialog = builer.create();
		dialog.show();
	}
}
