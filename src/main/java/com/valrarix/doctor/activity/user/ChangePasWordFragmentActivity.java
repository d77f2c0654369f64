/*
 * Changes the password. Submitting checks connectivity, validates the three fields in register(),
 * then posts oldpsw and newpsw from a new thread with xUtils HttpUtils, adding the stored login
 * data as headers. A "200" reply sends a message to handler, which opens LoginActivity, saves the
 * new password under "user_psw" and finishes; a "300" reply shows the server's msg. initLocation
 * runs in onResume, so the layout is recomputed each time the screen returns.
 */
package com.valrarix.doctor.activity.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.valrarix.doctor.entity.more.ChangeImageBean;
import com.valrarix.doctor.util.LayoutUtil;
import com.valrarix.doctor.util.NetUtils;
import com.valrarix.doctor.util.PreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

public class ChangePasWordFragmentActivity extends Activity
        implements  DialogInterface.OnClickListener, View.OnClickListener {


    /**
     * This container is only looked up and positioned; no listener is attached to it.
     */
    private RelativeLayout mIv_register_back;
    private EditText mEt_phone_num_register;
    private EditText mEt_verfication_register;
    private EditText mEt_psw_register;

    private Button mBtn_regist;
    private TextView mTitle_txt;
    private ProgressBar mPb;
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 屏幕高度
     */
    private int screenHeight;

    LayoutUtil mLayoutUtil;

    /**
     * 返回按钮
     */
    private Button btn_title_left;
    /**
     * This field and mPb both resolve R.id.register_pb. The request callbacks show and hide the
     * view through this injected field, and findview looks the same view up into mPb.
     */
    @ViewInject(R.id.register_pb)
    public ProgressBar register_pb;// 进度显示
    private static HttpUtils httpUtils;
    /**
     * Holds the confirmed new password after register() returns, because handler reads it later,
     * on success, to store it under "user_psw".
     */
    private String psw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pasword);
        // ViewUtils.inject fills the @ViewInject fields such as register_pb; it comes after
        // setContentView so the ids exist in the inflated layout.
        ViewUtils.inject(this);
        findview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLocation();
    }

    public void findview() {

        btn_title_left = (Button) findViewById(R.id.btn_title_view_left);
        mTitle_txt=(TextView) findViewById(R.id.tv_title_view_title);
        mTitle_txt.setText("修改密码");
        mPb = (ProgressBar) findViewById(R.id.register_pb);
        mIv_register_back = (RelativeLayout) findViewById(R.id.iv_register_back);
        mEt_phone_num_register = (EditText) findViewById(R.id.et_phone_num_register);
        mEt_verfication_register = (EditText) findViewById(R.id.et_verfication_register);
        mEt_psw_register = (EditText) findViewById(R.id.et_psw_register);
        mBtn_regist = (Button) findViewById(R.id.btn_regist);
        btn_title_left.setOnClickListener(this);

        mBtn_regist.setOnClickListener(this);

        onBindListener();

    }

    public void onBindListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_regist:
                // getAPNType returning -1 counts as no network; the request is then never started
                // and only a toast appears.
                if (NetUtils.getAPNType(ApplicationData.context) == -1) {
                    Toast.makeText(ApplicationData.context, R.string.netstate_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                register();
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


    /**
     * 修改密码
     */
    public void register() {
        // Despite the field names, the first box holds the old password, the second the new one
        // and the third its repeat.
        String oldPsw = mEt_phone_num_register.getText().toString();//旧密码
        if (TextUtils.isEmpty(oldPsw)) {
            Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
            return;
        }
        //新密码
        String newPsw = mEt_verfication_register.getText().toString();
        if (TextUtils.isEmpty(newPsw)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        psw = mEt_psw_register.getText().toString();

        // Both new entries must be 6 to 18 characters inclusive; e.g. "abc12" (5) fails and
        // "abc123" passes. Checks stop at the first failure, so a bad length is reported before a
        // mismatch.
        if ((newPsw.length() < 6) || (psw.length() > 18) || (newPsw.length() > 18) || (psw.length() < 6)) {
            Toast.makeText(this, "请输入正确的密码长度！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPsw.equals(psw)) {
            Toast.makeText(this, "两次输入的密码不一样请重新输入！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(psw)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // newPsw equals psw by now, so this rejects setting the new password to the old one.
        if (oldPsw.equals(psw)) {
            Toast.makeText(this, "新密码不能和旧密码一样！", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = UrlConstant.CHANGE_PASSWORD;
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        params.addBodyParameter("oldpsw", oldPsw);
        params.addBodyParameter("newpsw", psw);


        // The saved login data supply the authentication headers; a missing key becomes the text
        // "null", because each value is concatenated with "".
        HashMap map = PreferenceEntity.getLoginData();
        params.addHeader("id", map.get("id") + "");//登录认证
        params.addHeader("user", map.get("user") + "");//登录认证
        params.addHeader("psw", map.get("psw") + "");//登录认证
        params.addHeader("type", map.get("type") + "");//登录认证
        params.addHeader("imei",map.get("imei") + "");// 手机唯一标识
        // The request is started from a background thread, and its callbacks do the UI work.
        // Success reaches handler as a Message whose what is 1, though handleMessage does not look
        // at what.
        new Thread() {
            @Override
            public void run() {
                uploadMethod(params, url);
            }

            private void uploadMethod(RequestParams params, String url) {

                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        register_pb.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        register_pb.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        try {
                            ChangeImageBean json = gson.fromJson(responseInfo.result, ChangeImageBean.class);

                            if (json != null) {
                                // Only "200" and "300" are acted on. Any other code, or a null
                                // parse result, ends silently with the progress bar hidden, and a
                                // body that does not parse as ChangeImageBean is caught and only
                                // logged.
                                if (json.code.equals("200")) {
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                    Toast.makeText(ApplicationData.context, "修改成功！", Toast.LENGTH_SHORT).show();
                                } else if (json.code.equals("300")) {
                                    Toast.makeText(ApplicationData.context, json.msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.i("服务器返回数据格式错误！");
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        register_pb.setVisibility(View.GONE);
                        Toast.makeText(ApplicationData.context, "网络不给力", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }.start();

    }

    /**
     * Created with no explicit Looper while the activity is constructed, so it handles messages on
     * that thread. It opens the login screen, saves psw under "user_psw" so the stored password
     * matches the new one, and finishes.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            Intent intent = new Intent(ChangePasWordFragmentActivity.this, LoginActivity.class);
            startActivity(intent);
            PreferencesUtils.putString(ApplicationData.context,"user_psw",psw);
            finish();

        }
    };


    /**
     * 初始化位置信息
     */
    public void initLocation() {
        // A new LayoutUtil is built on every resume, and all the views are sized and placed again.
        screenWidth = ApplicationData.screenWidth;
        screenHeight = ApplicationData.screenHeight;
        mLayoutUtil = new LayoutUtil();
        mLayoutUtil.drawViewlLayout(mIv_register_back, 0.925f, 0.2147f, 0.0375f, 0.0375f, 0.026f);
        mLayoutUtil.drawViewLayout(mEt_phone_num_register, 0.937f, 0.07f, 0.045f, 0);
        mLayoutUtil.drawViewLayout(mEt_verfication_register, 0.937f, 0.07f, 0.04f, 0);
        mLayoutUtil.drawViewLayout(mEt_psw_register, 0.937f, 0.07f, 0.0375f, 0.003f);
        mLayoutUtil.drawViewLayout(mBtn_regist, 0.925f, 0.073f, 0, 0.0616f);
        mLayoutUtil.drawViewLayout(btn_title_left, 0.0f, 0.0f, 0.044f, 0.0f);

    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

    }


}
