/*
 * Builds the personal settings screen: three tappable rows that each open another screen. The
 * constructor gives the base class the setting_fragment layout. initHead looks up each row, its
 * trailing icon and its label; initContent sets the title; initLocation passes fixed layout values
 * to mLayoutUtil; and initLogic registers this activity as the rows' click listener. onClick then
 * maps the tapped row's id to the activity it starts. The two divider images are marked with
 * @ViewInject rather than looked up in initHead.
 */
package com.valrarix.doctor.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrarix.doctor.R;
import com.valrarix.doctor.activity.BaseFragmentActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 个人的设置界面
 */
public class SettingFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private RelativeLayout change_password_rl, my_setting_rl, my_about_rl;
	private LinearLayout lin_more_bottom;
	private TextView change_password_tv, my_setting_tv, my_about_tv;
	private ImageView change_password_iv2, my_setting_iv2, my_about_iv2,
			my_exit;
	private Intent intent;
	private String url2;
	private View title;
	@ViewInject(R.id.person_message_line)
	private ImageView person_message_line;
	@ViewInject(R.id.my_setting_line)
	private ImageView my_setting_line;

	public SettingFragmentActivity() {
		super(R.layout.setting_fragment);
	}

	@Override
	protected void destroyClose() {

	}

	@Override
	protected void initHead() {
		lin_more_bottom = (LinearLayout) view
				.findViewById(R.id.lin_more_bottom);
		change_password_rl = (RelativeLayout) view
				.findViewById(R.id.change_password_rl);
		change_password_tv = (TextView) view
				.findViewById(R.id.change_password_tv);
		change_password_iv2 = (ImageView) view
				.findViewById(R.id.change_password_iv2);
		my_setting_rl = (RelativeLayout) view.findViewById(R.id.my_setting_rl);
		my_setting_tv = (TextView) view.findViewById(R.id.my_setting_tv);
		my_setting_iv2 = (ImageView) view.findViewById(R.id.my_setting_iv2);
		my_about_rl = (RelativeLayout) view.findViewById(R.id.my_about_rl);
		my_about_tv = (TextView) view.findViewById(R.id.my_about_tv);
		my_about_iv2 = (ImageView) view.findViewById(R.id.my_about_iv2);
		title = findViewByIds(R.id.title);
	}

	@Override
	protected void initContent() {
		mTvTitle.setText("个人设置");
	}

	@Override
	protected void initLocation() {

		// Depends on initHead having filled these fields, or the calls receive null views. Each of
		// the three rows, its icon and its label get the same values as the matching views in the
		// other rows, so the rows render alike.
		mLayoutUtil.drawViewLinearLayout(change_password_rl, 0F, 0.088F, 0f, 0F);
		mLayoutUtil.drawViewlLayout(change_password_iv2, 0.028F, 0.028F, 0F,
				0.043F, 0);
		mLayoutUtil.drawViewLayout(change_password_tv, 0F, 0F, 0.042F, 0F);
		mLayoutUtil.drawViewLayout(lin_more_bottom, 0F, 0F, 0F, 0.026F);
		mLayoutUtil.drawViewlLayout(my_setting_line, 0F, 0F, 0.042F, 0.042F, 0F);
		mLayoutUtil.drawViewlLayout(person_message_line, 0F, 0F, 0.042F, 0.042F, 0F);
		mLayoutUtil.drawViewLinearLayout(my_setting_rl, 0F, 0.088F, 0f, 0F);
		mLayoutUtil.drawViewlLayout(my_setting_iv2, 0.028F, 0.028F, 0F, 0.043F,
				0);
		mLayoutUtil.drawViewLayout(my_setting_tv, 0F, 0F, 0.042F, 0F);
		mLayoutUtil.drawViewLinearLayout(my_about_rl, 0F, 0.088F, 0f, 0F);
		mLayoutUtil.drawViewlLayout(my_about_iv2, 0.028F, 0.028F, 0F, 0.043F, 0);
		mLayoutUtil.drawViewLayout(my_about_tv, 0F, 0F, 0.042F, 0F);
	}

	@Override
	protected void initLogic() {
		// Only these three rows are registered, and onClick below handles exactly their ids.
		my_about_rl.setOnClickListener(this);
		change_password_rl.setOnClickListener(this);
		my_setting_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An id outside the three cases falls through the switch and does nothing. The shared
		// intent field is overwritten on every tap.
		switch (v.getId()) {
		case R.id.change_password_rl: // 修改密码点击进入更改密码界面
			intent = new Intent(SettingFragmentActivity.this,
					ChangePasWordFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.my_setting_rl: //点击进入修改个人信息界面
			intent = new Intent(SettingFragmentActivity.this,
					PersonInfosSettingFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.my_about_rl: // 更改手机号码点击进入更改手机号码
			intent = new Intent(SettingFragmentActivity.this,
					ChangePhoneFragmentActivity.class);
			startActivity(intent);
			break;

		}
	}

	@Override
	protected void pauseClose() {

	}

}
