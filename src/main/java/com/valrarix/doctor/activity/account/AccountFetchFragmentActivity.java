/*
 * Concrete withdrawal screen: it supplies the layout and title, binds the views in initContent,
 * shows the withdrawable amount and routes the submit button to submitAccountFetch.
 */
package com.valrarix.doctor.activity.account;

import android.view.View;

import com.valrarix.doctor.R;
import com.valrarix.doctor.context.ApplicationData;

public class AccountFetchFragmentActivity extends AccountFetchBaseFragmentActivity{

	public AccountFetchFragmentActivity() {
		super(R.layout.account_fetch_activity);
	}

	@Override
	protected void initHead() {
		setTittle("提现申请");
	}

	@Override
	protected void initContent() {
		findView();
	}

	/**
	 * Shows the balance capped at 5000, matching the cap in the submit check; for example, 7200
	 * shows "5000.0" and 320.5 shows "320.5".
	 */
	@Override
	protected void initLogic() {
		// 可提现金额
		if (ApplicationData.account_num > 5000) {
			et_accountf_hint2.setText("5000.0");
		} else {
			et_accountf_hint2.setText(ApplicationData.account_num + "");
		}
	}

	@Override
	protected void destroyClose() {

	}

	@Override
	protected void pauseClose() {
		// Hides the soft keyboard when the screen pauses.
		imm.hideSoftInputFromWindow(et_accountf_name.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_accountf_submit:
			/** 提交账户提现 */
			submitAccountFetch();
			break;
		default:
			break;
		}
	}

}
