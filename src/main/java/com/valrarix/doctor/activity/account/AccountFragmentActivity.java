/*
 * Shows the account list in a pull-to-refresh list and opens the withdrawal screen. The first page
 * loads at startup and on refresh with mode 1. Load-more moves to the next page with mode 2. The
 * cursor and pageindex paging state is inherited and shared by both gestures.
 */
package com.valrarix.doctor.activity.account;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.valrarix.doctor.R;
import com.valrarix.doctor.adapter.account.AccountAdapter;
import com.valrarix.doctor.context.ApplicationData;

public class AccountFragmentActivity extends  AccountBaseFragmentActivity{
	

	public AccountFragmentActivity() {
		super(R.layout.account_factivity);
	}

	@Override
	protected void initHead() {
		setTittle("账户管理");
	}

	@Override
	protected void initContent() {
		findView();
	}

	@Override
	protected void initLogic() {
		mAccountAdapter= new AccountAdapter(this);
		xlist_account.setPullLoadEnable(true);
		xlist_account.setXListViewListener(this);
		xlist_account.setAdapter(mAccountAdapter);
		
		// The first load uses the same mode 1 that a refresh uses. The adapter is attached just
		// before, so the request fills a list that already has its adapter.
		connectRequestData(1);
	}

	@Override
	protected void destroyClose() {
		
	}

	@Override
	protected void pauseClose() {
		
	}

	@Override
	public void onRefresh() {
		boolean net_bol = checkNetState();
		if (net_bol) {
			// Clearing the cursor and setting pageindex back to 1 restarts paging. When offline,
			// nothing changes.
			cursor = "";
			pageindex = 1;
			connectRequestData(1);
		}
	}

	@Override
	public void onLoadMore() {
		Log.i("spoort_list", "账户明细加载更多 pageindex" + cursor);
		boolean net_bol = checkNetState();
		if (net_bol) {
			// The page number goes up before the request, so the first load-more asks for page 2.
			// When offline, it stays the same.
			pageindex++;
			connectRequestData(2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_account_give_money:
				// A balance of zero or less only shows a toast and never opens the withdrawal
				// screen.
				if (ApplicationData.account_num<=0) {
					showToast("没有可提现金额");
				}else {
					Intent intent = new Intent(this, AccountFetchFragmentActivity.class);
					startActivity(intent);
				}
				break;
		}
	}
}
