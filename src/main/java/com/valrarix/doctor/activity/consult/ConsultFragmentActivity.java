/*
 * Consultation screen that sets its title and then calls the inherited findView during header
 * setup.
 */
package com.valrarix.doctor.activity.consult;

import com.valrarix.doctor.R;

/**
 * 我的咨询界面：未回复和已回复两页
 */
public class ConsultFragmentActivity extends ConsultBaseFragmentActivity {

	public ConsultFragmentActivity() {
		super(R.layout.consult_activity);
	}

	@Override
	protected void initHead() {
		setTittle("我的咨询");
		findView();
	}
}
