/*
 * Loads the signed-in doctor's evaluation list from the server into a pull-to-refresh list, and is
 * the shared base for the evaluation screen. connectRequestData builds a GET URL from the current
 * cursor and passes it to getEvaluateListData. That method sends the stored login values as
 * headers through xUtils HttpUtils, parses the JSON reply with Gson, and posts a message to
 * mHanlder chosen by the reply code. The handler stores the next cursor and prepends or appends
 * rows in the adapter, or shows the server message. findView must run before initLocation and
 * before any request, because every later step touches the views it looks up.
 */
package com.valrarix.doctor.activity.evaluate;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrarix.doctor.R;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.activity.BaseFragmentActivity;
import com.valrarix.doctor.adapter.evaluate.EvaluateAdapter;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.entity.evaluate.EvaluateEntity;
import com.valrarix.doctor.util.TimeUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.com.cctest.view.XListView;

public class EvaluateBaseFragmentActivity extends BaseFragmentActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	// 整体标题栏父布局
	public RelativeLayout rel_evaluate_title;
	public TextView tv_evaluate_title_1;
	public TextView tv_evaluate_title_2;
	public ImageView iv_evaluate_title_line;
	// 标题栏下方的所有布局父布局包裹
	public RelativeLayout rel_evaluate_body;
	public RelativeLayout rel_evaluate_list_title;
	public TextView tv_evaluate_list_title;
	/**
	 * Stays hidden until the first reply arrives: a successful one in mHanlder or a failed one in
	 * onFailure.
	 */
	public XListView xlist_evaluate;
	// 进度条
	public ProgressBar pb_evaluate;

	// 评价适配器
	public EvaluateAdapter mEvaluateAdapter;
	// 用于接收评价数据的实体类
	public static EvaluateEntity mEvaluateEntity;
	// 是否是第一次请求
	public boolean isFirst = true;
	// 评价的ID
	public String evaluateId = "";
	// 第几页
	public int pageindex = 1;
	// 每页数量
	public int pagnum = 10;
	// 游标
	public String cursor = "";

	public EvaluateBaseFragmentActivity(int layoutResID) {
		super(layoutResID);
	}

	@Override
	protected void initHead() {

	}

	@Override
	protected void initContent() {

	}

	@Override
	protected void initLogic() {

	}

	@Override
	protected void destroyClose() {

	}

	@Override
	protected void pauseClose() {

	}

	/*
	 * 初始化控件*******************************************************************
	 */
	public void findView() {
		// 标题栏父布局
		rel_evaluate_title = (RelativeLayout) findViewByIds(R.id.rel_evaluate_title);
		tv_evaluate_title_1 = (TextView) findViewByIds(R.id.tv_evaluate_title_1);
		tv_evaluate_title_2 = (TextView) findViewByIds(R.id.tv_evaluate_title_2);
		iv_evaluate_title_line = (ImageView) findViewByIds(R.id.iv_evaluate_title_line);
		// 标题栏下方的所有布局父布局包裹
		rel_evaluate_body = (RelativeLayout) findViewByIds(R.id.rel_evaluate_body);
		rel_evaluate_list_title = (RelativeLayout) findViewByIds(R.id.rel_evaluate_list_title);
		tv_evaluate_list_title = (TextView) findViewByIds(R.id.tv_evaluate_list_title);
		xlist_evaluate = (XListView) findViewByIds(R.id.xlist_evaluate);
		// The list starts hidden, so during the first load only the progress bar shows.
		xlist_evaluate.setVisibility(View.GONE);
		pb_evaluate = (ProgressBar) findViewByIds(R.id.pb_evaluate);

	}

	/*
	 * 设置布局**********************************************************
	 */
	@Override
	protected void initLocation() {
		// 标题栏父布局
		mLayoutUtil.drawViewLayout(rel_evaluate_title, 0f, 0.114f, 0f, 0f);
		mLayoutUtil.drawViewLayout(tv_evaluate_title_1, 0f, 0f, 0.037f,
				0.036f);
		mLayoutUtil.drawViewLayout(tv_evaluate_title_2, 0f, 0f, 0f, 0f);
		// 标题栏下方的所有布局父布局包裹
		mLayoutUtil.drawViewLayout(rel_evaluate_body, 0f, 0f, 0f, 0f);
		mLayoutUtil.drawViewLayout(rel_evaluate_list_title, 0f, 0.08f, 0f, 0f);
		mLayoutUtil.drawViewLayout(tv_evaluate_list_title, 0f, 0f, 0.08f, 0f);
		mLayoutUtil.drawViewLayout(xlist_evaluate, 0f, 0f, 0f, 0f);
	}

	/*
	 * 请求数据********************************************************************
	 */
	// connecttype 1:刷新 2：加载更多 3：举报请求
	public void connectRequestData(int connecttype) {
		// The spinner shows only for the first load and for report requests. Later refresh and
		// load-more calls rely on the list's own header and footer.
		if (isFirst || connecttype == 3) {
			pb_evaluate.setVisibility(View.VISIBLE);
		}
		// 请求参数
		String param = "?" + "cursor=" + cursor;
		// The cursor is appended as is. When the cursor is empty, the URL ends in "?cursor=".
		String url = UrlConstant.POST_MY_EVALUATE + param;
		getEvaluateListData(url, connecttype);
	}

	/**
	 * 请求我的评价列表数据
	 */
	protected void getEvaluateListData(String url, final int connecttype) {
		Log.i("spoort_list", "我的评价列表请求的url + :" + url);
		// "" + value turns a missing map entry into the text "null" instead of throwing.
		RequestParams params = new RequestParams();
		// 头文件
		HashMap map = PreferenceEntity.getLoginData();
		params.addHeader("id", "" + map.get("id"));// 医生id
		params.addHeader("user", "" + map.get("user"));// 登录的账号
		params.addHeader("psw", "" + map.get("psw"));// 登录密码
		params.addHeader("type", "" + map.get("type"));
		params.addHeader("imei", "" + map.get("imei"));
		// One HttpUtils instance is created on first use and then reused. It has a 5-second
		// timeout and a one-unit cache expiry, so repeated GETs of the same URL are not answered
		// from its cache.
		if (httpUtils == null) {
			httpUtils = new HttpUtils(5 * 1000);
			httpUtils.configCurrentHttpCacheExpiry(1L);
		}
		new Thread() {
			public void run() {
				uploadMethod(params, url);
			};

			private void uploadMethod(final RequestParams params,
					final String url) {
				httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
							}

							// 请求成功
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// The spinner is hidden on every success reply, before parsing, so
								// a reply that fails to parse cannot leave it spinning.
								pb_evaluate.setVisibility(View.GONE);
								Log.i("spoort_list", "我的评价列表数据请求结果："
										+ responseInfo.result.toString());
								Gson gson = new Gson();
								try {
									mEvaluateEntity = gson.fromJson(
											responseInfo.result,
											EvaluateEntity.class);
									Integer.parseInt(mEvaluateEntity.code);// 空内容或code不是数字时按解析失败处理
								} catch (Exception e) {
									// On a parse failure the indicators stop and nothing else
									// changes; on the first load the list stays hidden.
									onLoad();
									return;
								}
								final EvaluateEntity result = mEvaluateEntity;// 本次请求的结果，不受随后的请求改写
								new Thread() {
									public void run() {
										Message message = Message.obtain();
										String code = result.code;
										// Only 200, 300 and 310 post a message; any other code
										// posts nothing. Code 200 carries connecttype in arg1.
										// Codes 300 and 310 both post what=300. For example, 310
										// on a load more moves pageindex from 3 to 2, and the
										// handler then shows the message.
										switch (Integer.parseInt(code)) {
										// 返回代码处理
										case 200:
											message.what = 200;
											message.obj = result;
											message.arg1 = connecttype;
											mHanlder.sendMessage(message);
											break;
										case 300:
											// Undoes the increment onLoadMore made before this
											// request.
											if (connecttype == 2) {
												pageindex--;
											}
											// 错误代码提示
											message.what = 300;
											message.obj = result;
											mHanlder.sendMessage(message);
											break;
										case 310:
											if (connecttype == 2) {
												pageindex--;
											}
											// 错误代码提示
											message.what = 300;
											message.obj = result;
											mHanlder.sendMessage(message);
											break;
										default:
											break;
										}
									};
								}.start();
							}

							// 请求失败
							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.i("spoort_list", "AccountBaseFragment 我的评价请求失败"
										+ msg);
								// A failure also reveals the list, so a first load that failed
								// shows an empty list instead of nothing. isFirst stays true.
								pb_evaluate.setVisibility(View.GONE);
								xlist_evaluate.setVisibility(View.VISIBLE);
								onLoad();
								if (connecttype == 2) {
									pageindex--;
								}
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}
						});
			};
		}.start();
	}

	// 消息处理器
	public Handler mHanlder = new Handler() {
		// Runs on the thread that created the handler, so it can touch views. Example: the first
		// refresh returns 0 rows, so the list is shown, the footer gets state 2, and isFirst stays
		// true. If it returns 5 rows, isFirst becomes false and the rows go to the top.
		public void handleMessage(Message msg) {
			int type = msg.arg1;
			EvaluateEntity mEvaluateEntitys = (EvaluateEntity) msg.obj;
			switch (msg.what) {
			// 成功返回代码
			case 200:
				// A report request that succeeds only shows the server message. The cursor and the
				// rows stay as they are.
				if (type == 3) {
					showToast(mEvaluateEntitys.msg + "");
				} else {
					// Taken from every successful list reply, so the next load more continues
					// after the rows just received.
					cursor = mEvaluateEntitys.data.cursor;
					if (isFirst) {
						xlist_evaluate.setVisibility(View.VISIBLE);
						// An empty first load uses footer state 2. Later empty pages use state 1.
						if (mEvaluateEntitys.data.list.size() == 0) {
							onLoad();
							xlist_evaluate.setLoadMoreText(2);
							break;
						}
						isFirst = false;
					}
					Log.i("spoort_list",
							"AccountBaseFragment mEvaluateEntitys.data.list.size()"
									+ mEvaluateEntitys.data.list.size());
					if (type == 1) {
						if (mEvaluateEntitys.data.list.size() == 0) {
							onLoad();
							xlist_evaluate.setLoadMoreText(1);
							break;
						}
						// Refresh gives the whole data object to the adapter's top. Load more
						// gives it to the adapter's end.
						mEvaluateAdapter.addItemTop(mEvaluateEntitys.data);
						mEvaluateAdapter.notifyDataSetChanged();
						onLoad();
					} else if (type == 2) {
						if (mEvaluateEntitys.data.list.size() == 0) {
							onLoad();
							xlist_evaluate.setLoadMoreText(1); 
							break;
						}
						mEvaluateAdapter.addItemLast(mEvaluateEntitys.data);
						mEvaluateAdapter.notifyDataSetChanged();
						onLoad();
					}
				}
				break;
			// 失败返回代码
			case 300:
				// Covers both server codes 300 and 310, since the dispatch thread posts what=300
				// for each.
				showToast(mEvaluateEntitys.msg);
				onLoad();
				break;
			case 310:
				showToast(mEvaluateEntitys.msg);
				onLoad();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Called on every outcome. It ends both the pull-down and pull-up animations and stamps the
	 * current time as the refresh time.
	 */
	public void onLoad() {
		xlist_evaluate.stopRefresh();
		xlist_evaluate.stopLoadMore();
		xlist_evaluate.setRefreshTime(TimeUtils.getCurrentTimeInString());
	}

	/**
	 * These listener hooks are empty here; the subclass fills them in.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View view) {

	}
}
