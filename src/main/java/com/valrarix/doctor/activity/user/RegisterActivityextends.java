/*
 * Registration screen: the user enters a phone number, asks for an SMS verification code, then
 * submits the phone, the code and a password typed twice. Both requests are POSTed through one
 * shared HttpUtils from a background thread. A successful reply is parsed into UserEntity, and a
 * further thread turns its code into a Message for the handler, which does the visible work. A
 * code-request success starts a 60-second countdown that locks the code button. A registration
 * success stores the credentials, resets the login state and opens AuditFrangmentActivty.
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

/*
 * 描述:	  注册界面
 * 应用模块:	   注册
 */

public class RegisterActivityextends extends Activity implements
        DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Static, so every instance of this screen shares one client; register and getValidcode each
     * create it lazily the first time it is null.
     */
    private static HttpUtils httpUtils;
    /**
     * Made visible when a request starts and hidden again by the failure callbacks, by a failed
     * parse, or by the handler once a server code arrives.
     */
    private ProgressBar mPb;
    private int screenWidth;
    private int screenHeight;
    LayoutUtil mLayoutUtil;
    private RelativeLayout mIv_register_back;
    private EditText mEt_phone_num_register;
    private EditText mEt_verfication_register;
    private Button mBtnvalidcode_register;
    private EditText mEt_psw_register;
    private EditText mEt_psw_affrim_register;
    private Button mBtn_regist;
    private Button btn_title_left;
    private TextView mTitle_txt;
    /**
     * Built in findview; the handler starts it after a verification code is sent and cancels it
     * when registration succeeds, before the screen finishes.
     */
    private TimeCount mTimeCount;

    /**
     * findview must run after setContentView because every lookup it does reads views from the
     * activity_register layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Layout factors are reapplied on every resume, not only on creation, so each return to
        // the screen rebuilds LayoutUtil and resizes the controls.
        initLocation();
    }

    public void findview() {
        btn_title_left = (Button) findViewById(R.id.btn_title_view_left);
        mTitle_txt = (TextView) findViewById(R.id.tv_title_view_title);
        mTitle_txt.setText("注册");
        mPb = (ProgressBar) this.findViewById(R.id.register_pb);
        mIv_register_back = (RelativeLayout) findViewById(R.id.iv_register_back);
        mEt_phone_num_register = (EditText) findViewById(R.id.et_phone_num_register);
        mEt_verfication_register = (EditText) findViewById(R.id.et_verfication_register);
        mBtnvalidcode_register = (Button) findViewById(R.id.btnvalidcode_register);
        mEt_psw_register = (EditText) findViewById(R.id.et_psw_register);
        mEt_psw_affrim_register = (EditText) findViewById(R.id.et_psw_affrim_register);
        mBtn_regist = (Button) findViewById(R.id.btn_regist);
        // 60000 ms total with 1000 ms ticks, so the button label counts down in whole seconds from
        // about 60 to 1 before onFinish unlocks it.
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
            case R.id.btn_regist: // 注册按钮
                // An APN type of -1 is treated as no network: only a toast is shown and no request
                // is sent.
                if (NetUtils.getAPNType(ApplicationData.context) == -1) {
                    Toast.makeText(ApplicationData.context, R.string.netstate_error, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    register();
                }
                break;
            case R.id.btnvalidcode_register: // 验证码
                if (NetUtils.getAPNType(ApplicationData.context) == -1) {
                    Toast.makeText(ApplicationData.context, R.string.netstate_error, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // 获取手机验证码
                    getValidcode();
                }
                break;
            case R.id.btn_title_view_left:
                // The title's left button returns to LoginActivity and finishes this screen, so it
                // is not left on the back stack.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

    public void registerAgreement() { // 注册协议

    }

    public void registerAgreementCheck() {

    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: phone
     * present, phone valid, code present, password length, confirmation present, passwords equal.
     * Only when all pass is a request sent.
     */
    public void register() { // 注册
        String phone = mEt_phone_num_register.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isMobileNO(phone)) {
            Toast.makeText(this, "请输入合法的手机号", Toast.LENGTH_SHORT).show();
        } else {
            String validcode = mEt_verfication_register.getText().toString();
            if (TextUtils.isEmpty(validcode)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                String psw = mEt_psw_register.getText().toString();
                // Accepted length is 6 to 18 characters inclusive; for example "12345" (5) and a
                // 19-character password are both rejected with the same toast.
                if (psw.length() < 6 || psw.length() > 18) {
                    Toast.makeText(this, "请输入正确的密码长度！", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(psw)) {
                        Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    } else {
                        String psw2 = mEt_psw_affrim_register.getText().toString();
                        if (TextUtils.isEmpty(psw2)) {
                            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!psw.equals(psw2)) {
                                Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                            } else {
                                if (httpUtils == null) {
                                    httpUtils = new HttpUtils();
                                }
                                // Body fields are user, psw, vd (the typed code) and the device
                                // imei from ApplicationData; nick is always sent as an empty
                                // string.
                                RequestParams params = new RequestParams();
                                params.addBodyParameter("user", phone);
                                params.addBodyParameter("psw", psw);
                                params.addBodyParameter("nick", "");
                                params.addBodyParameter("vd", validcode);
                                params.addBodyParameter("imei", ApplicationData.imei);
                                mPb.setVisibility(View.VISIBLE);
                                // The thread only issues httpUtils.send; phone, psw and params are
                                // captured from the enclosing method, so they must stay
                                // effectively final.
                                new Thread() {

                                    @Override
                                    public void run() {
                                        register(params,
                                                UrlConstant.API_REGIST);
                                    }

                                    // This helper shadows the outer register() name, but it takes
                                    // params and url and does nothing except start the POST.
                                    private void register(RequestParams params, String url) {
                                        httpUtils.send(HttpRequest.HttpMethod.POST, // post请求
                                                url, params, new RequestCallBack<String>() {
                                                    private UserEntity user_Entity;

                                                    @Override
                                                    public void onStart() {

                                                    }

                                                    @Override
                                                    public void onLoading(long total, long current,
                                                                          boolean isUploading) {
                                                        }

                                                    @Override
                                                    public void onSuccess(ResponseInfo<String> responseInfo) { // 连接成功
                                                        Gson gson = new Gson();
                                                        System.out.println(responseInfo.result);
                                                        try {
                                                            user_Entity = gson.fromJson(responseInfo.result,
                                                                    UserEntity.class);
                                                            // Once this parse succeeds here, the same parse in
                                                            // the worker thread below cannot throw, so that
                                                            // thread needs no catch of its own.
                                                            Integer.parseInt(user_Entity.code);// 空内容或code不是数字时按解析失败处理
                                                        } catch (Exception e) {
                                                            Toast.makeText(RegisterActivityextends.this,
                                                                    "注册失败", Toast.LENGTH_SHORT).show();
                                                            mPb.setVisibility(View.GONE);
                                                            return;
                                                        }
                                                        // A second thread maps the server code to a Message;
                                                        // all UI changes for a server answer are left to the
                                                        // handler.
                                                        new Thread() {
                                                            public void run() {
                                                                Message msg = Message.obtain();
                                                                String codee = user_Entity.code;
                                                                switch (Integer.parseInt(codee)) {
                                                                    case 200:
                                                                        // The phone and plain password are written to
                                                                        // preferences under user_phone and user_psw before
                                                                        // the handler is notified, so they are saved before
                                                                        // the next screen opens.
                                                                        PreferencesUtils.putString(ApplicationData.context,
                                                                                "user_phone", phone); // 个人信息保存
                                                                        PreferencesUtils.putString(ApplicationData.context,
                                                                                "user_psw", psw); // 个人信息保存
                                                                        // 2001 keeps registration success apart from the 200
                                                                        // that getValidcode posts; the handler uses it to
                                                                        // finish the flow instead of starting the countdown.
                                                                        msg.what = 2001;
                                                                        msg.obj = "注册成功";
                                                                        handler.sendMessage(msg);
                                                                        break;
                                                                    // Code 300 and any other non-200 code are handled
                                                                    // alike: the server's msg text goes to the handler
                                                                    // under what 300, which shows it and hides the
                                                                    // progress bar.
                                                                    case 300:
                                                                        msg.what = 300;
                                                                        msg.obj = user_Entity.msg;
                                                                        handler.sendMessage(msg);
                                                                        break;
                                                                    default:
                                                                        msg.what = 300;
                                                                        msg.obj = user_Entity.msg;
                                                                        handler.sendMessage(msg);
                                                                        break;
                                                                }

                                                            }

                                                            ;
                                                        }.start();

                                                    }

                                                    @Override
                                                    public void onFailure(HttpException error, String arg1) {
                                                        // The progress bar is hidden first; the network is
                                                        // then checked again so that a lost connection gets
                                                        // the network-state message rather than the generic
                                                        // failure toast.
                                                        mPb.setVisibility(View.GONE);
                                                        if (NetUtils.getAPNType(ApplicationData.context) == -1) {
                                                            Toast.makeText(ApplicationData.context,
                                                                    R.string.netstate_error,
                                                                    Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            Toast.makeText(RegisterActivityextends.this,
                                                                    "获取失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                    }

                                }.start();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same phone checks as register, then POSTs only the phone and imei; the countdown
     * is started only after the server answers 200, not on the click.
     */
    public void getValidcode() { // 获取验证码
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
            params.addBodyParameter("imei", ApplicationData.imei);
            mPb.setVisibility(View.VISIBLE);
            new Thread() {

                @Override
                public void run() {
                    uploadMethod(params, UrlConstant.API_VALIDCODE);
                }

                private void uploadMethod(RequestParams params, String url) {
                    httpUtils.send(HttpRequest.HttpMethod.POST, // post请求
                            url, params, new RequestCallBack<String>() {
                                public UserEntity user_Entity;

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {

                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) { // 连接成功
                                    Gson gson = new Gson();
                                    Log.i("TTGS", responseInfo.result);
                                    try {
                                        user_Entity = gson.fromJson(responseInfo.result, UserEntity.class);
                                        Integer.parseInt(user_Entity.code);// 空内容或code不是数字时按解析失败处理
                                    } catch (Exception e) {
                                        Toast.makeText(RegisterActivityextends.this, "获取失败",
                                                Toast.LENGTH_SHORT).show();
                                        mPb.setVisibility(View.GONE);
                                        return;
                                    }
                                    new Thread() {
                                        public void run() {
                                            Message msg = Message.obtain();
                                            String codee = user_Entity.code;
                                            // On 200 the toast text comes from data.msg and
                                            // data.head is stored under KEY_USER_NICK after the
                                            // message is posted; any code other than 200 or 300
                                            // posts nothing to the handler.
                                            switch (Integer.parseInt(codee)) {
                                                case 200:
                                                    msg.what = 200;
                                                    msg.obj = user_Entity.data.msg;
                                                    handler.sendMessage(msg);
                                                    PreferencesUtils.putString(ApplicationData.context,
                                                            "KEY_USER_NICK", user_Entity.data.head); // 个人信息保存
                                                    break;
                                                case 300:
                                                    msg.what = 300;
                                                    msg.obj = user_Entity.msg;
                                                    handler.sendMessage(msg);
                                                    break;
                                                default:
                                                    break;
                                            }

                                        }

                                        ;
                                    }.start();

                                }

                                @Override
                                public void onFailure(HttpException error, String arg1) {
                                    mPb.setVisibility(View.GONE);
                                    if (NetUtils.getAPNType(ApplicationData.context) == -1) {
                                        Toast.makeText(ApplicationData.context, R.string.netstate_error,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(RegisterActivityextends.this, "获取失败",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }

            }.start();
        }
    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that builds the
     * activity. Every message posted here carries a String in obj.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String codee = (String) msg.obj;
            switch (msg.what) {
                // Registration success: stop the countdown, open AuditFrangmentActivty, set
                // login_state to 0 and finish, so back does not return here.
                case 2001:
                    Toast.makeText(RegisterActivityextends.this, codee, Toast.LENGTH_SHORT).show();
                    mPb.setVisibility(View.GONE);
                    mTimeCount.cancel();
                    Intent intent = new Intent(RegisterActivityextends.this,
                            AuditFrangmentActivty.class);
                    startActivity(intent);
                    PreferencesUtils.putInt(ApplicationData.context, "login_state", 0);
                    finish();
                    break;
                // Verification code sent: show the server text and start the 60-second lock on the
                // code button.
                case 200:
                    Toast.makeText(RegisterActivityextends.this, codee, Toast.LENGTH_SHORT).show();
                    mPb.setVisibility(View.GONE);
                    mTimeCount.start();// 开始计时
                    break;
                case 300:
                    Toast.makeText(RegisterActivityextends.this, codee, Toast.LENGTH_SHORT).show();
                    mPb.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Each call builds a new LayoutUtil and applies fixed float factors to every control. Views
     * using the five-argument drawViewlLayout take one more factor than those using
     * drawViewLayout.
     */
    public void initLocation() {
        // ///////////////////////////////////////////////////////////按比例排列控件
        // 获取屏幕的宽
        screenWidth = ApplicationData.screenWidth;
        // 获取屏幕的高
        screenHeight = ApplicationData.screenHeight;
        mLayoutUtil = new LayoutUtil();
        mLayoutUtil.drawViewlLayout(mIv_register_back, (float) 0.925, (float) 0.321,
                (float) 0.0375, (float) 0.0375, (float) 0.026);
        mLayoutUtil.drawViewLayout(mEt_phone_num_register, (float) 0.937, (float) 0.086,
                (float) 0.045, (float) -0.001);
        mLayoutUtil.drawViewLayout(mEt_verfication_register, (float) 0.937, (float) 0.086,
                (float) 0.04, (float) -0.006);
        mLayoutUtil.drawViewlLayout(mBtnvalidcode_register, (float) 0.265, (float) 0.038,
                (float) 0.63125, (float) 0.026, (float) 0.016);
        mLayoutUtil.drawViewLayout(mEt_psw_register, (float) 0.937, (float) 0.086, (float) 0.0375,
                (float) -0.009);
        mLayoutUtil.drawViewLayout(mEt_psw_affrim_register, (float) 0.937, (float) 0.086, (float) 0.0375,
                (float) -0.005);
        mLayoutUtil.drawViewLayout(mBtn_regist, (float) 0.925, (float) 0.073, (float) 0, (float) 0.0616);
        mLayoutUtil.drawViewLayout(btn_title_left, 0, 0, (float) 0.044, 0);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /* 定义一个倒计时的内部类 */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Layout is reapplied before the button is restored to its clickable background with
            // empty text, matching the factors used in initLocation.
            mLayoutUtil.drawViewlLayout(mBtnvalidcode_register, (float) 0.265, (float) 0.038,
                    (float) 0.63125, (float) 0.026, (float) 0.016);
            mBtnvalidcode_register.setText("");
            mBtnvalidcode_register
                    .setBackgroundResource(R.drawable.binding_phoneget_verification_btn_back_too);
            mBtnvalidcode_register.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick disables the button and shows the whole seconds left; for example 45300 ms
            // gives 45300 / 1000 = 45, shown as "剩余45秒".
            mLayoutUtil.drawViewlLayout(mBtnvalidcode_register, (float) 0.265, (float) 0.038,
                    (float) 0.63125, (float) 0.026, (float) 0.016);
            mBtnvalidcode_register.setClickable(false);
            mBtnvalidcode_register
                    .setBackgroundResource(R.drawable.get_verification_again_btn_back);
            mBtnvalidcode_register.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }
    }

}
