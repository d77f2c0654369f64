/*
 * Drives a doctor-side chat screen: it loads the conversation with `chat_to` from the server,
 * polls for updates every `msgTime` milliseconds, and sends text or image messages. Requests go
 * out as POSTs on worker threads through the shared `httpUtils`. Each response is parsed into the
 * static `msglistEntity`, copied to a local, and turned into a `Message` for `msgHanlder`. On the
 * main thread that handler either rebuilds or extends the adapter through `initData`, or finishes
 * a send. `findView` must run before any request, because the callbacks touch the views it binds.
 */
package com.valrarix.doctor.activity.consult.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.valrarix.doctor.R;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.activity.BaseActivity;
import com.valrarix.doctor.adapter.consult.chat.MyChatAdapter;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.entity.consult.chat.ChatMsgEntity;
import com.valrarix.doctor.entity.consult.chat.MsgListEntity;
import com.valrarix.doctor.util.TimeUtils;
import com.valrarix.doctor.util.chat.ComBitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.com.cctest.view.XListView;

/**
 * Subclasses supply the layout id and are expected to call `findView`, create `mAdapter` (through
 * an initial load) and wire up clicks; every overridden hook here is left empty for them.
 */
public class ChatBaseActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	public ChatBaseActivity(int intContentViewId) {
		super(intContentViewId);
	}

	public XListView xlist_chat_message_list;
	public ProgressBar chat_detail_pb;
	public RelativeLayout rel_chat_input;
	public EditText et_sendmessage_ci;

	public ImageView iv_chat_send;
	public final int SEND_IMG_ID = 10;
	// ====================接口返回字段解析================
	public static MsgListEntity msglistEntity = new MsgListEntity();

	// 定义一个消息集合类
	public List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	public MyChatAdapter mAdapter;
	public Context mContext;
	
	//定义一个标识，用来区分，是否是第一个进入该页面
	public boolean isFirst  = true;
	//定义一个医生id
	public String doctorId = "";
	/**
	 * Cleared to an empty string by `showImage` when the chosen image file is missing or empty.
	 */
	public String img_url;
	//定义接收的对话人id，名称
	public String chat_to = "",chat_name="";
	public Intent getIntent;
	public Uri uri;
	
	@Override
	protected void initHead() {

	}

	@Override
	protected void initContent() {

	}
	/**
	 * Binds the list, progress bar and input row, and turns the header's right button into an
	 * image-send trigger with the label "图片". Both clickable views route to this activity's
	 * `onClick`, so a subclass that overrides `onClick` receives both.
	 */
	public void findView(){
		getIntent = getIntent();
		
		xlist_chat_message_list = (XListView) findViewByIds(R.id.xlist_chat_message_list);
		chat_detail_pb = (ProgressBar) findViewByIds(R.id.chat_detail_pb);
		rel_chat_input = (RelativeLayout) findViewByIds(R.id.rel_chat_input);
		et_sendmessage_ci = (EditText) findViewByIds(R.id.et_sendmessage_ci);
		iv_chat_send = (ImageView) findViewByIds(R.id.iv_chat_send);
		iv_chat_send.setOnClickListener(this);
		mBtnRight.setText("图片");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(this);
	}
	@Override
	protected void initLogic() {

	}

	/**
	 * Sizes are fractions given to `mLayoutUtil`. The list leaves a bottom band of 0.085, which is
	 * exactly the height given to the input row, so the row sits under the list without overlap.
	 */
	@Override
	protected void initLocation() {
		mLayoutUtil.drawViewRBLayout(xlist_chat_message_list, 0, 0, 0, 0,
				0, 0.085f);
		mLayoutUtil.drawViewLayout(rel_chat_input, 0, 0.085f, 0, 0);
		mLayoutUtil.drawViewRBLayout(et_sendmessage_ci, 0.778f,
				0.061f, 0.037f, 0, 0.012f, 0.012f);
		mLayoutUtil.drawViewlLayout(iv_chat_send, 0.109f, 0.061f, 0,
				0.039f, 0.012f);
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(event.getKeyCode(), event);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {

	}
	/**
	 * Called on every completion path (success, failure, parse error) so the XListView header and
	 * footer never stay in their loading state. It also stamps the current time as the last
	 * refresh time.
	 */
	public void onLoad() {
		xlist_chat_message_list.stopRefresh();
		xlist_chat_message_list.stopLoadMore();
		xlist_chat_message_list.setRefreshTime(TimeUtils.getCurrentTimeInString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	public int sendMsgData(int msg_type, String msg_body) {
		int resultCode = 1;
		String messageType = "";
		String messageBody = "";
		String str = "";
		String messageTime = System.currentTimeMillis()+"";

		// Only 1 (text) and 3 (image) are accepted; any other value returns before an entity is
		// built, so the list stays unchanged.
		switch (msg_type) {
		case 1:
			messageType = "TM_T";

			break;
		case 3:
			messageType = "TM_I";

			break;
		default:
			return -1;
		}
		messageBody = msg_body;
		str += msg_body;

		Log.i("spoort_list", "ChatActivity 发送消息成功" + str);

		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setMsgType(messageType);
		entity.setMsgDate(tranTimes.convert(messageTime, "yy-M-d h:m"));
		entity.setMsgSystemDate(Long.parseLong(messageTime));
		entity.setMsgContent(messageBody);
		entity.setComFromMe(true);
		// Every locally echoed message carries the same id "123", unlike server-loaded messages,
		// which keep their server id.
		entity.setMsgId("123");

		// Posted to the UI thread because `postMsgListData` calls this method from a background
		// thread. `mAdapter` must already exist by then, which means an initial load must have
		// succeeded first.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.addItemLast(entity);
				mAdapter.notifyDataSetChanged();
				xlist_chat_message_list
						.setSelection(xlist_chat_message_list.getCount() - 1);
			}
		});

		return resultCode;

	}
	
	/**
	 * Id of the last message in the most recently parsed list. `initData` updates it, and
	 * `runnable2` passes it on each poll.
	 */
	public String cursor_list = "";
	/**
	 * Has no cases of its own; it only serves as the scheduler that `runnable2` reposts itself on.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};
	/**
	 * Polling period in milliseconds, used both for the first delay and for each reschedule.
	 */
	public int msgTime = 3000;
	/**
	 * Polling task, first scheduled by `msgHanlder` after a successful initial load (arg1 == 1).
	 * When the network is down it skips that round but still reschedules, so polling never stops
	 * on its own.
	 */
	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			// 定时器
			if (!checkNetState()) {
				// 网络不可用，到时再试
			} else {
				Log.i("TAG", "ChatBaseActivity "+"获取聊天记录");
				connectMsgData(3, 1, 1, cursor_list);
			}
			// Reposting unconditionally keeps the 3000 ms cycle going; it ends only if the
			// callbacks are removed from `mHandler`.
			mHandler.postDelayed(this, msgTime);
		}
	};

	/**
	 * `connecttype` chooses how the result is applied later (1 initial, 2 load more, 3 refresh)
	 * and travels as `arg1`. `type` and `returninfo` go into the query string.
	 */
	public void connectMsgData(int connecttype, int type, int returninfo,
			String cursor) {
		// Only the very first request shows the progress bar; every later call, including each
		// 3-second poll, hides it.
		if(isFirst){
			isFirst = false;
			chat_detail_pb.setVisibility(View.VISIBLE);
		}else{
			chat_detail_pb.setVisibility(View.GONE);
		}

		StringBuilder sb_postMsgUrl = new StringBuilder();
		sb_postMsgUrl.append(UrlConstant.GET_DOCTOR_IM);
		// For a refresh (3) the cursor query value is sent empty, so the caller's `cursor` is
		// ignored. For example, a poll produces `...?id=<chat_to>&type=1&returninfo=1&cursor=`.
		if (connecttype == 3) {
			sb_postMsgUrl.append("?id=" + chat_to).append("&type=" + type)
					.append("&returninfo=" + returninfo).append("&cursor=");
		} else {
			sb_postMsgUrl.append("?id=" + chat_to).append("&type=" + type)
					.append("&returninfo=" + returninfo)
					.append("&cursor=" + cursor);
		}
		Log.i("spoort_list", "ChatActivity 聊天记录数据请求url：" + sb_postMsgUrl.toString());
		getMsgListData(sb_postMsgUrl.toString(), connecttype);
	}

	/**
	 * Fetches message history and converts the server's code into a `msgHanlder` message: 200 or
	 * 300 becomes `what`, and `connecttype` becomes `arg1`. Any other code sends nothing at all.
	 */
	public void getMsgListData(final String url, final int connecttype) {
		final RequestParams params = new RequestParams();
		// Login fields are sent as headers. A missing key becomes the text "null" through string
		// concatenation.
		HashMap data = PreferenceEntity.getLoginData();
		params.addHeader("id", data.get("id") + "");
		params.addHeader("user", data.get("user") + "");
		params.addHeader("psw", data.get("psw") + "");
		params.addHeader("type", data.get("type") + "");
		params.addHeader("imei", data.get("imei") + "");
		// Creates the shared client lazily with a 5000 ms timeout and a 1 ms cache expiry, so
		// repeated polls of the same URL are not answered from cache.
		if (httpUtils == null) {
			httpUtils = new HttpUtils(5000);
			httpUtils.configCurrentHttpCacheExpiry(1);
		}

		new Thread() {
			@Override
			public void run() {
				uploadMethod(params,url);
				super.run();
			}

			private void uploadMethod(RequestParams params, String url) {
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Log.i("spoort_list", "消息记录数据请求失败：" + arg1);
								chat_detail_pb.setVisibility(View.GONE);
								onLoad();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Log.i("spoort_list", "ChatActivity 聊天记录数据请求结果："
										+ arg0.result.toString());
								chat_detail_pb.setVisibility(View.GONE);
								Gson gson = new Gson();

								// A JSON error or a non-numeric code ends the request quietly
								// after resetting the list indicators, with no message sent.
								try {
									msglistEntity = gson.fromJson(arg0.result,
											MsgListEntity.class);
									Integer.parseInt(msglistEntity.code);// 空内容或code不是数字时按解析失败处理
								} catch (Exception e) {
									onLoad();
									return;
								}
								final MsgListEntity result = msglistEntity;// 本次请求的结果，不受随后的请求改写
								// The code is switched on again off the callback thread. Because
								// the earlier `parseInt` succeeded, this parse cannot throw.
								new Thread() {
									@Override
									public void run() {
										Message message = Message.obtain();
										String code = result.code;
										switch (Integer.parseInt(code)) {
										case 200:
											message.what = 200;
											message.obj = result;
											message.arg1 = connecttype;
											msgHanlder.sendMessage(message);
											break;
										case 300:
											message.what = 300;
											message.obj = result;
											message.arg1 = connecttype;
											msgHanlder.sendMessage(message);
											break;
										}
									}
								}.start();
							}
						});
			}
		}.start();
	}
	
	/**
	 * Builds the send URL and hands the body to `postMsgListData`. `type` 0 sends `msg_body` as
	 * text, while 1 treats it as an image file path.
	 */
	public void postMsgData(int type, String msg_body) {
		chat_detail_pb.setVisibility(View.VISIBLE);
		
		StringBuilder sb_postMsgUrl = new StringBuilder();
		sb_postMsgUrl.append(UrlConstant.POST_DOCTOR_IM_SEND);
		if(type==0){
			sb_postMsgUrl.append("?id=" + chat_to).append("&type=" + type);
		}else if(type==1){
			// An image is only addressed when the file exists and is non-empty; otherwise only a
			// log line is written here.
			File file = new File(msg_body);
			if(!file.exists()||file.length()<=0){
				Log.i("spoort_list", "ChatActivity 图片文件不存在");
			}else{
				sb_postMsgUrl.append("?id=" + chat_to).append("&type=" + type);
			}
		}
		

		Log.i("spoort_list", "ChatActivity 聊天消息数据发送请求url："
				+ sb_postMsgUrl.toString());

		postMsgListData(sb_postMsgUrl.toString(), msg_body, type);
	}

	/**
	 * Posts one message. Text goes in the `content` body field and an image file in `pic`. On code
	 * 200, the sent message is also echoed locally through `sendMsgData` before the handler
	 * finishes the send.
	 */
	public void postMsgListData(final String url, final String content, final int type) {
		final RequestParams params = new RequestParams();

		HashMap data = PreferenceEntity.getLoginData();
		params.addHeader("id", data.get("id") + "");
		params.addHeader("user", data.get("user") + "");
		params.addHeader("psw", data.get("psw") + "");
		params.addHeader("type", data.get("type") + "");
		params.addHeader("imei", data.get("imei") + "");
		// The same existence check as in `postMsgData` is repeated here, so a missing image adds
		// no `pic` part.
		if(type==1){
			File file = new File(content);
			if(!file.exists()||file.length()<=0){
				Log.i("spoort_list", "ChatActivity 图片文件不存在");
			}else{
				params.addBodyParameter("pic", file);
			}
		}else if(type==0){
			params.addBodyParameter("content", content);
		}
		if (httpUtils == null) {
			httpUtils = new HttpUtils(5000);
			httpUtils.configCurrentHttpCacheExpiry(1);
		}
		
		new Thread() {
			@Override
			public void run() {
				uploadMethod(params,url);
				super.run();
			}

			private void uploadMethod(RequestParams params, String url) {
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Log.i("spoort_list", "聊天消息数据发送失败：" + arg1);
								chat_detail_pb.setVisibility(View.GONE);
								onLoad();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Log.i("spoort_list", "ChatActivity 聊天消息数据发送请求结果："
										+ arg0.result.toString());
								chat_detail_pb.setVisibility(View.GONE);
								Gson gson = new Gson();

								try {
									msglistEntity = gson.fromJson(arg0.result,
											MsgListEntity.class);
									Integer.parseInt(msglistEntity.code);// 空内容或code不是数字时按解析失败处理
								} catch (Exception e) {
									onLoad();
									return;
								}
								final MsgListEntity result = msglistEntity;// 本次请求的结果，不受随后的请求改写
								new Thread() {
									@Override
									public void run() {
										Message message = Message.obtain();
										String code = result.code;
										// Code 200 maps to `what` 2001 and 300 to 3001, so these
										// results never collide with the history codes 200 and 300
										// in `msgHanlder`.
										switch (Integer.parseInt(code)) {
										case 200:
											message.what = 2001;
											message.obj = result;
											if(type==0){
												sendMsgData(1, content);
											}else if(type==1){
												sendMsgData(3, "file:///"+content);
											}
											msgHanlder.sendMessage(message);
											break;
										case 300:
											message.what = 3001;
											message.obj = result;
											msgHanlder.sendMessage(message);
											break;
										}
									}
								}.start();
							}
						});
			}
		}.start();
	}

	/**
	 * Runs on the thread that created the activity, which is why the background threads hand their
	 * results here instead of touching the adapter directly.
	 */
	@SuppressLint("HandlerLeak")
	public Handler msgHanlder = new Handler() {
		public void handleMessage(Message msg) {
			// For history messages `arg1` holds `connecttype`. For send results it is left at
			// `Message.obtain`'s default of 0 and is not read.
			int type = msg.arg1;
			MsgListEntity entityMsg = (MsgListEntity) msg.obj;
			switch (msg.what) {
			case 200:
				onLoad();
				Log.i("spoort_list", "聊天记录一共有" + entityMsg.data.list.size()
						+ "条");
				// Only the initial load (1) records the doctor id and both avatar headers into
				// `ApplicationData`, and starts polling. Results for 2 and 3 only update the list.
				if (type == 1) {
					doctorId = entityMsg.data.doctor.id;
					ApplicationData.myChat_header = entityMsg.data.user.header;
					ApplicationData.dcChat_header = entityMsg.data.doctor.header;

					initData(entityMsg, type);
					mHandler.postDelayed(runnable2, msgTime);// 每隔 msgTime 毫秒执行一次runnable.
				} else if (type == 3 || type == 2) {
					initData(entityMsg, type);
				}

				break;
			// Code 300 means there is no history; only the loading indicators are reset.
			case 300:
				onLoad();
				Log.i("spoort_list", "暂无聊天记录");
				break;
			// Once a send succeeds, the keyboard is hidden and the input is cleared. The local
			// echo was already queued by `postMsgListData`.
			case 2001:
				Log.i("spoort_list", "聊天消息发送成功" + entityMsg.data.msg + "条");
				imm.hideSoftInputFromWindow(et_sendmessage_ci.getWindowToken(), 0); // 强制隐藏键盘
				et_sendmessage_ci.setText("");
				break;
			// Shows the server's own `msg` text to the user as a toast.
			case 3001:
				Log.i("spoort_list", "聊天消息发送失败" + entityMsg.msg);
				showToast(entityMsg.msg);
				break;
			}
		};
	};

	/**
	 * Rebuilds `mDataArrays` from the response, then applies it according to `type`. It also sets
	 * `cursor_list` to the id of the last server item; for example, ids [7, 8, 9] give "9".
	 */
	public void initData(MsgListEntity entityMsg, int type) {
		mDataArrays.clear();
		Log.i("spoort_list", "消息数" + entityMsg.data.list.size());
		// Each server item must carry non-null `content`, `pic`, `type` and a numeric `time`;
		// otherwise `equals` or `Long.parseLong` throws on the main thread.
		for (int i = 0; i < entityMsg.data.list.size(); i++) {
			ChatMsgEntity entity = new ChatMsgEntity();
			String msgId = entityMsg.data.list.get(i).id;
			// 为TM_T（文字消息），表示消息内容；为TM_I（照片），表示图片地址
			String messageType = "";
			String message = "";
			String messageTime = entityMsg.data.list.get(i).time;

			// Text takes priority over an image. An item with both fields empty keeps an empty
			// type and empty content.
			if (!entityMsg.data.list.get(i).content.equals("")) {
				messageType = "TM_T";
				message = entityMsg.data.list.get(i).content;
			} else if (!entityMsg.data.list.get(i).pic.equals("")) {
				messageType = "TM_I";
				message = entityMsg.data.list.get(i).pic;
			}

			// A server type of "1" marks the message as sent by this side; any other value puts it
			// on the other side.
			if (entityMsg.data.list.get(i).type.equals("1")) {
				entity.setComFromMe(true);
			} else {
				entity.setComFromMe(false);
			}
			entity.setMsgType(messageType);
			entity.setMsgSystemDate(Long.parseLong(messageTime));
			entity.setMsgDate(tranTimes.convert(messageTime, "yy-M-d h:m"));
			entity.setMsgContent(message);
			entity.setMsgId(msgId);

			mDataArrays.add(entity);
		}
		Log.i("spoort_list", "解析的消息历史记录后消息的id,cursor_list：" + cursor_list);
		Log.i("spoort_list", "解析的消息历史记录后消息,mDataArrays.size()：" + mDataArrays.size());


		// Load more adds the batch through `addMore` and jumps to the top. An empty batch changes
		// neither the list nor the cursor.
		if (type == 2) {// 下拉加载更多
			if (mDataArrays.size() != 0) {

				mAdapter.addMore(mDataArrays);
				mAdapter.notifyDataSetChanged();
				xlist_chat_message_list.setSelection(0);

				if (entityMsg.data.list.size() > 0) {
					cursor_list = entityMsg.data.list.get((entityMsg.data.list
							.size() - 1)).id;
					Log.i("spoort_list", "解析的消息历史记录最后一条消息的id,cursor_list："
							+ cursor_list);
				}

			}
		} else if (type == 3) { // 刷新
			// A refresh replaces the items through `ReferchItem`. An empty poll result leaves the
			// current list and cursor untouched.
			if (mDataArrays.size() == 0) {
				Log.i("spoort_list", "刷新数据，mDataArrays.size()==0");
			} else {
				mAdapter.ReferchItem(mDataArrays);
				mAdapter.notifyDataSetChanged();

				if (entityMsg.data.list.size() > 0) {
					cursor_list = entityMsg.data.list.get((entityMsg.data.list
							.size() - 1)).id;
					Log.i("spoort_list", "消息类型3刷新消息 解析的消息历史记录最后一条消息的id,cursor_list："
							+ cursor_list);
				}

			}

		} else {
			// For the initial load (and any other type) a new adapter is always created. When
			// there are messages it scrolls to the last one; when there are none the list is
			// simply left empty.
			if (entityMsg.data.list.size() > 0) {
				cursor_list = entityMsg.data.list.get((entityMsg.data.list
						.size() - 1)).id;
				Log.i("spoort_list", "解析的消息历史记录最后一条消息的id,cursor_list："
						+ cursor_list);
				Log.i("spoort_list", "msg.data.list.size()>0");

				mAdapter = new MyChatAdapter(this, mDataArrays);
				xlist_chat_message_list.setAdapter(mAdapter);
				xlist_chat_message_list.setSelection(xlist_chat_message_list
						.getCount() - 1);
			} else {
				Log.i("spoort_list", "!!!!!!msg.data.list.size()>0");

				mAdapter = new MyChatAdapter(this, mDataArrays);
				xlist_chat_message_list.setAdapter(mAdapter);
			}

		}
	}

	@Override
	protected void destroyClose() {
	}

	@Override
	protected void pauseClose() {

	}

	/**
	 * Image-send path: validates the file, downsamples and rotates it, saves a PNG copy named
	 * after the current milliseconds, and then posts that copy. Nothing is sent if decoding or
	 * saving fails.
	 */
	public void showImage(String img_urls) {
		File file = new File(img_urls);
		if(!file.exists()||file.length()<=0){
			img_url = "";
			Log.i("spoort_list", "ChatActivity 图片路径为空");
			return;
		}else{
			Bitmap bitmap = compressImage(img_urls);
			if (bitmap != null) {
				String str_path = saveData(System.currentTimeMillis()+"", bitmap);
				if (str_path == null) {
					Log.i("spoort_list", "ChatActivity 图片保存失败");
					return;
				}
				postMsgData(1, str_path);
				Log.i("spoort_list", "ChatActivity 解析返回的图片数据，解析到的图片地址不为空"+str_path);
			}else{
				Log.i("spoort_list", "ChatActivity 解析返回的图片数据，解析到的图片地址为空");
			}
		}
	}
	/**
	 * Writes the bitmap as a PNG and returns its path, or null if opening, compressing, flushing
	 * or closing fails. The quality value 100 has no effect for PNG, which is lossless.
	 */
	public String saveData(String name,Bitmap bitmap) {
		String path = "mnt/sdcard/valrarix_doc/"+name+".png";
		File fs = new File(path);
		fs.getParentFile().mkdirs();// 清除缓存后目录已不在
		// An error from `createNewFile` is ignored, because opening the stream below creates the
		// file anyway and reports any real failure.
		try {
			fs.createNewFile();
		} catch (IOException e) {
		}
		
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(fs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// The stream is still flushed and closed after a failed compress; only the returned path
		// becomes null.
		if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
			path = null;
		}
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			path = null;
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			path = null;
		}		    
		return path;	    
	}
	
	/**
	 * Returns null when the file cannot be decoded. Otherwise the bitmap is scaled by
	 * `calculateInSampleSize` toward a 480×800 target and then turned by the degree that
	 * `readPictureDegree` reads.
	 */
	public Bitmap compressImage(String img_url) {
		// 第一次采样：inJustDecodeBounds=true ，设置此值后，只解析图片的大小和类型信息，不会真正加载图片
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(img_url, options);

		// 根据图片要显示的大小，计算缩放的比率
		options.inSampleSize = ComBitmapUtils.calculateInSampleSize(options,
				480, 800);

		// 第二次采样：inSampleSize=x表示x倍缩小采样
		options.inJustDecodeBounds = false;
		// With bounds-only decoding switched off, this second decode allocates pixels at the
		// reduced sample size.
		Bitmap bitmap = BitmapFactory.decodeFile(img_url, options);

		if (null == bitmap) {
		} else {
			// 读取图片信息
			int degree = ComBitmapUtils.readPictureDegree(img_url);
			// 将图片方向恢复
			bitmap = ComBitmapUtils.rotateBitmap(bitmap, degree);
		}

		return bitmap;
	}

}
