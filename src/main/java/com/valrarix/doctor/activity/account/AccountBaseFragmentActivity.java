/*
 * Loads the account summary for the account screen. findView binds the header, list and progress
 * views. connectRequestData builds a cursor URL, and getAccountListData sends a GET with login
 * headers from a worker thread. The JSON reply is parsed into the static mAccountEntity and its
 * numeric code is turned into a Message for mHanlder: a 200 stores the next cursor and writes the
 * first entry's money to both the header text and ApplicationData.account_num, while 300 and 310
 * show the server's msg as a toast. Subclasses supply the layout, the lifecycle hooks and the list
 * callbacks, and must call findView before any request, because the callbacks use the bound views.
 */
package com.valrarix.doctor.activity.account;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrarix.doctor.R;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.activity.BaseFragmentActivity;
import com.valrarix.doctor.adapter.account.AccountAdapter;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.entity.account.AccountEntity;
import com.valrarix.doctor.util.TimeUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.com.cctest.view.XListView;

public class AccountBaseFragmentActivity extends BaseFragmentActivity
	implements View.OnClickListener, XListView.IXListViewListener {
	/** 标题 */
	public RelativeLayout rel_account_title;
	/** 可提现金额 */
	public TextView tv_account_title_1;
	/** 金额 */
	public TextView tv_account_title_2;
	/** 元 */
	public TextView tv_account_title_3;
	/** 提现按钮 */
	public Button btn_account_give_money;
	/** 底部细线 */
	public ImageView iv_account_title_line;
	/** 中部 */
	public RelativeLayout rel_account_body;
	/** 账户列表标题 */
	public RelativeLayout rel_account_list_title;
	/** 账户列表文字 */
	public TextView tv_account_list_title;

	/**
	 * Pull-to-refresh list whose refresh and load-more indicators are stopped by onLoad.
	 */
	public XListView xlist_account;

	public AccountBaseFragmentActivity(int layoutResID) {
		super(layoutResID);
	}

	public AccountAdapter mAccountAdapter;

	/**
	 * Static, so the last parsed reply is shared by every instance of this class and its
	 * subclasses; the handler reads the reply from msg.obj rather than from this field.
	 */
	public static AccountEntity mAccountEntity;
	public boolean isFirst = true;
	/** 第几页 */
	public int pageindex = 1;
	/** 每页返回多少条数据 */
	public int pagnum = 10;
	/**
	 * Starts empty, so the first request ends in "?cursor=" with no value; each 200 reply replaces
	 * it with data.cursor, so the next request continues from there.
	 */
	public String cursor = "";

	/** 加载进度条 */
	public ProgressBar account_pb;

	public void findView() {
		rel_account_title = (RelativeLayout) findViewByIds(R.id.rel_account_title);
		tv_account_title_1 = (TextView) findViewByIds(R.id.tv_account_title_1);
		tv_account_title_2 = (TextView) findViewByIds(R.id.tv_account_title_2);
		tv_account_title_3 = (TextView) findViewByIds(R.id.tv_account_title_3);
		btn_account_give_money = (Button) findViewByIds(R.id.btn_account_give_money);
		iv_account_title_line = (ImageView) findViewByIds(R.id.iv_account_title_line);
		rel_account_body = (RelativeLayout) findViewByIds(R.id.rel_account_body);
		rel_account_list_title = (RelativeLayout) findViewByIds(R.id.rel_account_list_title);
		tv_account_list_title = (TextView) findViewByIds(R.id.tv_account_list_title);
		xlist_account = (XListView) findViewByIds(R.id.xlist_account);
		account_pb = (ProgressBar) findViewByIds(R.id.account_pb);
		// The body is hidden once the views are bound; nothing in this class shows it again.
		rel_account_body.setVisibility(View.GONE);
		btn_account_give_money.setOnClickListener(this);
	}

	@Override
	protected void initLocation() {
		mLayoutUtil.drawViewLayout(rel_account_title, 0, 0.114f, 0, 0);

		mLayoutUtil.drawViewLayout(tv_account_title_1, 0, 0, 0.037f, 0.036f);
		mLayoutUtil.drawViewLayout(tv_account_title_2, 0, 0, 00, 00);
		mLayoutUtil.drawViewLayout(tv_account_title_3, 0, 0, 00, 00);

		mLayoutUtil.drawViewlLayout(btn_account_give_money, 0.25f, 0.054f, 0f, 0.037f, 0.029f);

		mLayoutUtil.drawViewLayout(rel_account_body, 0, 0, 0f, 0f);

		mLayoutUtil.drawViewLayout(rel_account_list_title, 0, 0.080f, 00, 00);
		mLayoutUtil.drawViewLayout(tv_account_list_title, 0, 0, 0.080f, 00);

		mLayoutUtil.drawViewLayout(xlist_account, 0, 0, 00, 00);
	}

	@Override
	protected void initHead() {
	}

	@Override
	protected void initContent() {
	}

	@Override
	protected void destroyClose() {
	}

	@Override
	protected void pauseClose() {
	}

	@Override
	protected void initLogic() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 连接服务器请求数据
	 */
	public void connectRequestData(int connecttype) {
		account_pb.setVisibility(View.VISIBLE);
		// Example: with cursor "abc" the URL is POST_ACCOUNT_MANAGE followed by "?cursor=abc".
		// connecttype is passed through only so that reply handling can treat the value 2
		// specially.
		String tempurl = "?cursor=" + cursor;
		String reqeustUrl = UrlConstant.POST_ACCOUNT_MANAGE + tempurl;
		getAccountListData(reqeustUrl, connecttype);
	}

	/** 获取服务器数据 */
	private void getAccountListData(final String url, final int connecttype) {
		Log.i("spoort_list", "账户明细列表请求的url + :" + url);
		final RequestParams params = new RequestParams();
		HashMap logindata = PreferenceEntity.getLoginData();
		// Each header value is concatenated with "", so a missing key is sent as the text "null"
		// rather than left out.
		params.addHeader("id",logindata.get("id")+"");
		params.addHeader("user",logindata.get("user")+"");
		params.addHeader("psw",logindata.get("psw")+"");
		params.addHeader("type",logindata.get("type")+"");
		params.addHeader("imei",logindata.get("imei")+"");
		// Created only when no instance exists yet, then reused by later requests from this
		// activity.
		if (httpUtils == null) {
			httpUtils = new HttpUtils(5000);// 设置连接超时时间5秒钟
			httpUtils.configCurrentHttpCacheExpiry(1);
		}
		// send is started from a new thread; the reply comes back through the callback below.
		new Thread() {

			@Override
			public void run() {
				uploadMethod(params, url);
				super.run();
			}

			private void uploadMethod(RequestParams params, String url) {
				httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						account_pb.setVisibility(View.GONE);
						Log.i("spoort_list", "账户明细列表数据请求结果：" + responseInfo.result.toString());
						Gson gson = new Gson();
						try {
							mAccountEntity = gson.fromJson(responseInfo.result, AccountEntity.class);
							Integer.parseInt(mAccountEntity.code);// 空内容或code不是数字时按解析失败处理
						} catch (Exception e) {
							// A reply that fails to parse, or has a non-numeric code, only stops
							// the list's refresh and load-more indicators; no message is sent and
							// cursor keeps its old value.
							onLoad();
							return;
						}
						// The check above has already confirmed that the code parses; this thread
						// only maps it onto a Message for mHanlder.
						new Thread() {


							public void run() {
								Message message = Message.obtain();
								String code = mAccountEntity.code;
								switch (Integer.parseInt(code)) {
								// 成功
									case 200:
										message.what = 200;
										message.obj = mAccountEntity;
										message.arg1 = connecttype;
										mHanlder.sendMessage(message);
										break;
									// For a 300 or 310 reply with connecttype 2, pageindex is
									// stepped back by one; any code not listed here sends nothing.
									case 300:
										if (connecttype == 2) {
											pageindex--;
										}
										// 直接弹出提示
										message.what = 300;
										message.obj = mAccountEntity;
										mHanlder.sendMessage(message);
										break;
									// 310 is sent with what set to 300, so the handler shows its
									// msg through the same branch as 300.
									case 310:
										if (connecttype == 2) {
											pageindex--;
										}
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
						Log.i("spoort_list", "AccountBaseFragment 账户明细请求失败" + msg);
						account_pb.setVisibility(View.GONE);
						// A failed request leaves cursor unchanged and, for connecttype 2, rolls
						// pageindex back by one; no toast is shown, only a log entry.
						if (connecttype == 2) {
							pageindex--;
						}
					}
				});
			}

		}.start();
	}

	/**
	 * Ends both pull states of the list and stamps it with the current time as the last refresh.
	 */
	public void onLoad() {
		xlist_account.stopRefresh();
		xlist_account.stopLoadMore();
		xlist_account.setRefreshTime(TimeUtils.getCurrentTimeInString());
	}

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
				
				// Storing the cursor here is what lets the next connectRequestData continue from
				// this reply.
				cursor = mAccountEntitys.data.cursor;
				// Only the first list entry's money is used. Example: if that entry has money
				// "120.5", the header shows 120.5 and account_num becomes 120.5f; an empty list
				// shows "0" and sets account_num to 0, which the withdrawal form then uses as its
				// limit.
				if (mAccountEntitys.data.list.size() > 0) {
					tv_account_title_2.setText(mAccountEntitys.data.list.get(0).money+"");
					ApplicationData.account_num = Float.parseFloat(mAccountEntitys.data.list.get(0).money);
				}else{
					ApplicationData.account_num = 0;
					tv_account_title_2.setText("0");
				}
				break;
			default:
				break;
			}
		}

	};

}
