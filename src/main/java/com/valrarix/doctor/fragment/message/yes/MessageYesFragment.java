/*
 * Shows the paged list of already-read messages. Each request posts a page number and the stored
 * login fields to the server and keeps only entries whose isread equals this page's value, then
 * sends message 1 to mhandler, which builds or extends the list adapter and toggles the empty
 * view. Pulling down resets to page 1 and reloads, and pulling up asks for the next page. Tapping
 * a row writes its chat fields into ApplicationData and opens ChatActivity. A swipe delete posts
 * the message id, and on success message 2 makes the handler reload from page 1.
 */
package com.valrarix.doctor.fragment.message.yes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.valrarix.doctor.R;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.activity.consult.chat.ChatActivity;
import com.valrarix.doctor.adapter.message.ReadMesasageAdputer;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.context.ContextConstant;
import com.valrarix.doctor.entity.MessageBean;
import com.valrarix.doctor.entity.MessageEntity;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.fragment.BaseFragment;
import com.valrarix.doctor.view.PullToRefreshView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已读MessageFragment
 */
public class MessageYesFragment extends BaseFragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	public SwipeMenuListView mListView;
	private MessageBean mMessageBean;
	/**
	 * Page most recently requested. It starts at 1, the footer pull increments it, and header
	 * refresh and a successful delete reset it to 1.
	 */
	public int pageindex = 1;
	/**
	 * When true, the next batch the handler gets creates a fresh adapter, and the request shows
	 * the progress bar in onStart.
	 */
	public boolean isFirst = true;
	/**
	 * Counts the entries matched in a single response only: it is cleared after every response, so
	 * it is empty only when that page held no entries with a matching isread.
	 */
	public ArrayList<MessageBean> mMessageList = new ArrayList<MessageBean>();
	/**
	 * Every matched entry since the last reset. It backs the adapter, and item taps and swipe
	 * deletes index into it by row position.
	 */
	public ArrayList<MessageBean> mNoMessageList = new ArrayList<MessageBean>();
	public ProgressBar prog_bar;
	public int postions;
	/**
	 * 本页列出的消息的isread值："1"已读，未读页MessageNoFragment为"0"
	 */
	protected String isread = "1";
	/**
	 * what 1 means a response was processed and what 2 means a delete succeeded. readadputer lives
	 * inside the handler so that later batches reuse the same adapter instance.
	 */
	public Handler mhandler = new Handler() {
		private ReadMesasageAdputer readadputer;
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// nomar_tv serves as the empty-state view: it shows only while no matched entries
				// have been collected.
				if(mNoMessageList.size()==0){
					ContextConstant.nomar_tv.setVisibility(View.VISIBLE);
				}else{
					ContextConstant.nomar_tv.setVisibility(View.GONE);
				}
				// isread is "1" here, so this badge update runs only where isread has been set to
				// "0".
				if (isread.equals("0")) {
					// 有未读消息时显示未读标记
					ContextConstant.bton.setVisibility(mNoMessageList.size() == 0 ? View.GONE : View.VISIBLE);
				}
				// After the first batch, new pages go through addItemLast on the existing adapter
				// instead of replacing it.
				if (isFirst) {
					readadputer = new ReadMesasageAdputer(mLayoutUtil,
							mNoMessageList);
					mListView.setAdapter(readadputer);
					isFirst = false;
				} else {
					readadputer.addItemLast(mNoMessageList);
					readadputer.notifyDataSetChanged();
				}
				break;
			case 2:
				// Same reset as a header pull, but with no delay: clear both lists, reload page 1,
				// and mark the next batch as a first load so a new adapter is built.
				pageindex = 1;
				mMessageList.clear();
				mNoMessageList.clear();
				getReaMessage("1");
				isFirst = true;
				break;
			default:
				break;
			}

		};
	};

	public MessageYesFragment() {
		super(R.layout.no_message_fragment);
	}

	@Override
	protected void initHead() {
		// 头
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
		mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
		prog_bar = (ProgressBar) view.findViewById(R.id.prog_bar);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mMessageBean = new MessageBean();

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Menu图标
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						ApplicationData.context);
				// The swipe menu has one red item 90dp wide, which the menu listener treats as
				// index 0 (delete).
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				// The chat id (qatext), avatar URL and name go to ChatActivity through static
				// fields on ApplicationData, not through Intent extras.
				ApplicationData.myChat_id = mNoMessageList.get(postion)
						.getQatext();
				ApplicationData.myChatFriend_headerAddress = mNoMessageList
						.get(postion).getHeadUrl();
				ApplicationData.myChatFriend_name = mNoMessageList.get(postion)
						.getName();
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				startActivity(intent);
			}
		});

		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					postions = position;
					// Only the message id is sent. The list itself is rebuilt by the handler's
					// case 2 once the server answers 200.
					DelectMessage(mNoMessageList.get(position).getId());
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void initLocation() {
		getReaMessage("1");
	}

	@Override
	protected void initContent() {

	}

	@Override
	protected void initLogic() {

	}

	@Override
	protected void pauseClose() {

	}

	@Override
	protected void destroyClose() {

	}

	// 刷新监听
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 下拉刷新监听器
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 1000 ms after the pull, and the header is marked complete at once, without
				// waiting for the network reply.
				pageindex = 1;
				mMessageList.clear();
				mNoMessageList.clear();
				getReaMessage("1");
				isFirst = true;
				mPullToRefreshView.onHeaderRefreshComplete();

			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 上拉刷新监听器
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// For example, after page 1 the first pull-up requests "2" and the next one
				// requests "3". Nothing here stops the count when the server runs out of pages.
				pageindex += 1;
				getReaMessage(pageindex + "");
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Converts density-independent pixels with the display metrics, e.g. 90dp at density 2.0 gives
	 * 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	// 获取已读消息
	public void getReaMessage(final String pageindex) {

		// 网络处理部分
		final HttpUtils httpUtils = new HttpUtils();
		final RequestParams params = new RequestParams();
		// The method's parameter hides the field of the same name, so the page sent is the string
		// passed in, with a page size of 10.
		params.addBodyParameter("pageindex", pageindex);
		params.addBodyParameter("pagecount", "10");
		HashMap login_entity = PreferenceEntity.getLoginData();
		// The same five login fields go as headers on both list and delete requests. The "" +
		// prefix turns a missing map entry into the text "null" rather than a null header.
		params.addHeader("id", "" + login_entity.get("id"));
		params.addHeader("user",
				"" + login_entity.get("user"));
		params.addHeader("psw",
				"" + login_entity.get("psw"));
		params.addHeader("type",
				"" + login_entity.get("type"));
		params.addHeader("imei",
				"" + login_entity.get("imei"));
		// The request is started from a new thread, and its callback updates prog_bar and posts to
		// mhandler.
		new Thread() {
			@Override
			public void run() {
				uploadMethod(params, UrlConstant.GET_MESSAGE);
			}

			private void uploadMethod(RequestParams params, String uri) {
				httpUtils.send(HttpRequest.HttpMethod.POST, uri, params,
						new RequestCallBack<String>() {

							private MessageEntity json;

							@Override
							public void onStart() {
								if (isFirst) {
									prog_bar.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							@Override
							public void onSuccess(
									final ResponseInfo<String> responseInfo) {
								// 请求成功
								prog_bar.setVisibility(View.GONE);

								Gson gson = new Gson();
								try {
									// On unparsable JSON the response is dropped after logging.
									// The progress bar was already hidden above, and no message is
									// sent.
									json = gson.fromJson(responseInfo.result,
											MessageEntity.class);
								} catch (Exception e) {
									LogUtils.i("服务器返回数据格式错误！");
									return;
								}
								if (json != null) {
									if (json.code.equals("200")) {
										Message message = Message.obtain();
										message.what = 1;
										// For example, items with isread "1","0","1" add two beans
										// to both lists. The "0" item only sets isread on a bean
										// that is then thrown away.
										if (json.data.list.size() > 0) {
											for (int i = 0; i < json.data.list
													.size(); i++) {
												mMessageBean
														.setIsread(json.data.list
																.get(i).isread);
												if (json.data.list.get(i).isread
														.equals(isread)) {
													mMessageBean
															.setContent(json.data.list
																	.get(i).content);
													mMessageBean
															.setQatext(json.data.list
																	.get(i).qatext);
													mMessageBean
															.setTime(json.data.list
																	.get(i).time);
													mMessageBean
															.setId(json.data.list
																	.get(i).id);
													mMessageBean
															.setCustId(json.data.list
																	.get(i).custId);
													mMessageBean
															.setName(json.data.list
																	.get(i).name);
													mMessageBean
															.setHeadUrl(json.data.list
																	.get(i).headUrl);
													mNoMessageList
															.add(mMessageBean);
													mMessageList
															.add(mMessageBean);
												}
												// A new bean after every item keeps each added list
												// entry a separate object rather than one shared
												// instance that is overwritten.
												mMessageBean = new MessageBean();
											}
										}
										// An empty counter means this page brought no read
										// messages, whether the server list was empty or none
										// matched.
										if (mMessageList.size() == 0) {
											showToast("没有数据了！");
										}
										mMessageList.clear();
										mhandler.sendMessage(message);
										prog_bar.setVisibility(View.GONE);
									} else if (json.code.equals("300")) {
										Toast.makeText(
												ApplicationData.context, "获取信息失败!",
												Toast.LENGTH_SHORT).show();
										prog_bar.setVisibility(View.GONE);
									}

								}

							}

							@Override
							public void onFailure(HttpException error, String msg) {
								prog_bar.setVisibility(View.GONE);
								Toast.makeText(ApplicationData.context, "网络不给力",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}.start();
	}

	// 删除单条消息

	public void DelectMessage(String id) {

		// 网络处理部分
		final HttpUtils http = new HttpUtils();
		final RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		HashMap login_entity = PreferenceEntity.getLoginData();
		params.addHeader("id", "" + login_entity.get("id"));
		params.addHeader("user",
				"" + login_entity.get("user"));
		params.addHeader("psw",
				"" + login_entity.get("psw"));
		params.addHeader("type",
				"" + login_entity.get("type"));
		params.addHeader("imei",
				"" + login_entity.get("imei"));
		// 开始网络连接上传
		new Thread() {
			@Override
			public void run() {
				uploadMethod(params, UrlConstant.DELECT_MESSAGE);
			}

			private void uploadMethod(RequestParams params, String uri) {
				http.send(HttpRequest.HttpMethod.POST, uri, params,
						new RequestCallBack<String>() {
							private MessageEntity json;
							private MessageEntity mjson;

							@Override
							public void onStart() {
								prog_bar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							// uri上传成功执行的代码逻辑处理
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								Gson gson = new Gson();
								android.os.Message message = android.os.Message
										.obtain();
								// what 2 makes the handler clear everything and reload page 1, so
								// the deleted row disappears.
								message.what = 2;
								try {
									mjson = gson.fromJson(responseInfo.result,
											MessageEntity.class);
								} catch (Exception e) {
									LogUtils.i("服务器返回数据格式错误！");
									showToastShort("服务器返回数据格式错误！");
									prog_bar.setVisibility(View.GONE);
									return;
								}
								// Only code 200 triggers the reload. Code 300 shows the server's
								// msg and leaves the list as it is.
								if (mjson.code.equals("200")) {
									mhandler.sendMessage(message);
								}
								if (mjson.code.equals("300")) {
									showToastShort(mjson.msg);
								}
								prog_bar.setVisibility(View.GONE);
							}

							// 网络连接失败的回调
							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(ApplicationData.context,
										"网络不给力！", Toast.LENGTH_SHORT).show();
								prog_bar.setVisibility(View.GONE);
							}
						});
			}
		}.start();
	}
}
