/*
 * Shows the "my evaluations" list: it sets the title, looks up the views, connects XListView to
 * the adapter and listeners, and starts the first load at once. Pulling down resets the cursor and
 * page and refreshes. Pulling up advances the page and loads more. Tapping a row remembers its
 * qaid and opens the report screen for a result. A confirm reply then sends a report request
 * through the same request path with type 3.
 */
package com.valrarix.doctor.activity.evaluate;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valrarix.doctor.R;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.adapter.evaluate.EvaluateAdapter;
import com.valrarix.doctor.entity.evaluate.EvaluateEntity;

public class EvaluateFragmentActivity extends EvaluateBaseFragmentActivity {

	public EvaluateFragmentActivity() {
		super(R.layout.evaluate_factivity);
	}

	@Override
	protected void initHead() {
		setTittle("我的评价");
	}

	@Override
	protected void initContent() {
		findView();
	}

	@Override
	protected void initLogic() {
		// 设置适配器
		mEvaluateAdapter = new EvaluateAdapter(this);
		xlist_evaluate.setPullLoadEnable(true);
		xlist_evaluate.setXListViewListener(this); // 设置上拉下滑动刷新
		xlist_evaluate.setOnItemClickListener(this); // 设置item点击监听
		// The adapter must exist before any reply, because mHanlder writes into it. That is why
		// the first request is sent only after this line.
		xlist_evaluate.setAdapter(mEvaluateAdapter);
		// 访问网络
		connectRequestData(1); // 此时进行第一次网络请求
	}

	/*
	 * 监听*******************************************************************************
	 */
	// XListView
	@Override
	public void onRefresh() {
		boolean net_bol = checkNetState();
		if (net_bol) { // 如果网络正常
			cursor = ""; // 第一次请求时参数为空
			pageindex = 1; // 刷新时将页面直接置为1
			// 访问网络
			connectRequestData(1);
		}
	}

	@Override
	public void onLoadMore() {
		Log.i("spoort_list", "账户明细加载更多 pageindex" + cursor);
		// The footer shows load-more progress, so the spinner is kept hidden.
		pb_evaluate.setVisibility(View.GONE);
		boolean net_bol = checkNetState();
		if (net_bol) { // 如果网络正常
			// Incremented before the request. The base class decrements it again if the request
			// fails or the server returns 300 or 310.
			pageindex++;
			// 访问网络
			connectRequestData(2);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	/*
	 * 添加具体点击监听事件****************************************************************
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition goes through the list's own adapter, so header rows are counted in
		// position.
		EvaluateEntity.Data.Evaluate evaluate = (EvaluateEntity.Data.Evaluate) xlist_evaluate.getItemAtPosition(position);
		evaluateId = evaluate.qaid;
		Intent intent = new Intent(this,EvaluateReportFragmentActivity.class);
		// Request code 10 is the one onActivityResult checks.
		startActivityForResult(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//界面跳转结果处理
		switch (requestCode) {
		case 10:
			// The report screen sets 101 for both of its buttons. Leaving it with Back gives
			// RESULT_CANCELED and no data, so that case skips the getExtras call. Example: confirm
			// on qaid "7" sends is_report 0, which requests POST_MY_EVALUATE_REPORT?id=7 as type
			// 3.
			if(resultCode==101){
				int isreport = data.getExtras().getInt("is_report");
				if(isreport==0&&!evaluateId.equals("")){
					pb_evaluate.setVisibility(View.VISIBLE);
					// 请求参数
					String param = "?" + "id=" + evaluateId;
					String url = UrlConstant.POST_MY_EVALUATE_REPORT + param;
					getEvaluateListData(url,3);
				}
			}
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void destroyClose() {
	}

	@Override
	protected void pauseClose() {
	}
}
