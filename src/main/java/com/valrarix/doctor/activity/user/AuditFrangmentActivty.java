/*
 * Greets the user by the stored nickname and shows their avatar, with the title-bar back button
 * hidden. Views arrive through @ViewInject; initContent wires the avatar and exit button, and
 * initLocation places them. onResume rereads the nickname and header URL from PreferencesUtils
 * every time the screen comes forward, so changes saved elsewhere show on return. Tapping the
 * avatar opens PersonInfosSettingFragmentActivity only while ApplicationData.isLogin is set. The
 * exit button and the back key both open LoginActivity and finish this screen.
 */
package com.valrarix.doctor.activity.user;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrarix.doctor.R;
import com.valrarix.doctor.activity.BaseFragmentActivity;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.util.PreferencesUtils;
import com.valrarix.doctor.view.CircleImageView;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AuditFrangmentActivty extends BaseFragmentActivity implements
        View.OnClickListener {
    @ViewInject(R.id.ordel_bg)
    public ImageView ordel_bg;
    @ViewInject(R.id.heard_im)
    public CircleImageView heard_im;
    @ViewInject(R.id.doctor_name)
    public TextView doctor_name;
    @ViewInject(R.id.audit_details_tv)
    public TextView audit_details_tv;
    @ViewInject(R.id.emails_rl)
    public RelativeLayout emails_rl;
    @ViewInject(R.id.phone_rl)
    public RelativeLayout phone_rl;
    @ViewInject(R.id.exit_bt)
    public Button exit_bt;
    /**
     * One Intent field serves every navigation; each branch assigns a fresh Intent before starting
     * it.
     */
    private Intent intent;

    public AuditFrangmentActivty() {
        super(R.layout.audit_fragment_activity);
    }

    @Override
    protected void initHead() {
        // mBtnLeft comes from the base class; with it gone, the back key (see onKeyDown) and
        // exit_bt are the ways off this screen.
        mBtnLeft.setVisibility(View.GONE);
    }

    @Override
    protected void initContent() {
        exit_bt.setOnClickListener(this);
        heard_im.setOnClickListener(this);
    }

    @Override
    protected void initLocation() {
        mLayoutUtil.drawViewlLayout(ordel_bg, 0.343f, 0.193f, 0.328f, 0.0f,
                0.074f);
        mLayoutUtil.drawViewlLayout(heard_im, 0.325f, 0.185f, 0.3375f, 0.0f,
                0.074f);
        mLayoutUtil
                .drawViewlLayout(doctor_name, 0.0f, 0.0f, 0.042f, 0.0f, 0.314f);
        mLayoutUtil.drawViewlLayout(audit_details_tv, 0.875f, 0.0f, 0.042f,
                0.0f, 0.355f);
        mLayoutUtil.drawViewlLayout(emails_rl, 0.0f, 0.0f, 0.042f, 0.0f, 0.031f);
        mLayoutUtil.drawViewlLayout(phone_rl, 0.0f, 0.0f, 0.042f, 0.0f, 0.015f);
        mLayoutUtil.drawViewlLayout(exit_bt, 0.925f, 0.073f, 0.042f, 0.0f,
                0.08f);

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // An empty stored nickname, including a key never written, since "" is the default,
            // shows a prompt to complete the profile. Otherwise the nickname is followed by a
            // greeting suffix, e.g. a stored "X" shows "X医生您好".
            if (PreferencesUtils.getString(ApplicationData.context, "KEY_USER_NICK", "").equals("")) {
                doctor_name.setText("请您完善个人资料！");
            } else {
                if (PreferencesUtils.getString(ApplicationData.context, "KEY_USER_NICK", "") != null) {
                    doctor_name.setText(PreferencesUtils.getString(ApplicationData.context, "KEY_USER_NICK", "") + "医生您好");
                }
            }
            // The header URI goes to the image loader even when it is empty. Any exception in this
            // block is swallowed, so a failure skips the remaining updates and leaves those views
            // as they were.
            String heard_uri = PreferencesUtils.getString(ApplicationData.context, "user_header", "");
            imageLoader_base.displayImage(heard_uri, heard_im);
        } catch (Exception e) {
        }


    }

    @Override
    protected void destroyClose() {
    }

    @Override
    protected void pauseClose() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.heard_im:
                if (ApplicationData.isLogin) {
                    intent = new Intent(this,
                            PersonInfosSettingFragmentActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    showToast("您还没有登录！");
                }
                break;
            case R.id.exit_bt:

                // The login screen starts with a fade, and finish() removes this activity, so
                // leaving the login screen does not return here.
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key triggers navigation; the event is still passed to
        // super.onKeyDown afterwards, so this method does not consume it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
        return super.onKeyDown(event.getKeyCode(), event);

    }

}
