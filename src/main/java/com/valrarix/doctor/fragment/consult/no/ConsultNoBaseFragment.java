/*
 * Drives a paged, pull-to-refresh list of unreplied consultations. connectRequestData builds a
 * cursor URL and hands it to mConsultNet, which reports back through the ConsultNet callbacks
 * paddingData or error. paddingData turns the response code into a Message for mHanlder. The
 * handler stores the next cursor, reveals the list and adds the page to mConsultAdapter at the top
 * or bottom. A subclass must set mConsultNet and mConsultAdapter and call findView before the
 * first request.
 */
package com.valrarix.doctor.fragment.consult.no;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.valrarix.doctor.R;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.adapter.consult.ConsultAdapter;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.entity.consult.ConsultEntity;
import com.valrarix.doctor.fragment.BaseFragment;
import com.valrarix.doctor.net.consult.ConsultNet;
import com.valrarix.doctor.net.consult.MyConsultNet;
import com.valrarix.doctor.util.TimeUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.com.cctest.view.XListView;

/**
 * 
 * @Description :未回复进行时
 */
public class ConsultNoBaseFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener,ConsultNet {
	
	public XListView xlist_consult;
	public ProgressBar consult_pb;
	/**
	 * Stays true until a first-load page brings at least one item; while it holds, every request
	 * shows the progress bar again.
	 */
	public boolean isFirst = true;
	public ConsultAdapter mConsultAdapter;
	public  static ConsultEntity mConsultEntity;
	
	/**
	 * Paging position sent to the server; it is empty on the first request and after a refresh,
	 * then replaced with data.cursor from each successful page.
	 */
	public String cursor ="";
	/**
	 * Must be assigned before connectRequestData, which calls it without a null check.
	 */
	public MyConsultNet mConsultNet;
	public ConsultNoBaseFragment(int layoutId) {
		super(layoutId);
	}
	@Override
	protected void initHead() {
	}
	@Override
	protected void initContent() {
		
	}
	/**
	 * Must run before connectRequestData, the handler or onLoad, which all dereference these view
	 * fields.
	 */
	public void findView() 
	{
		xlist_consult = (XListView) findViewByIds(R.id.xlist_consult);
		consult_pb=(ProgressBar) findViewByIds(R.id.consult_pb);
		// Hidden until a page with code 200 or an error arrives.
		xlist_consult.setVisibility(View.GONE);
		// Taps reach onItemClick, which does nothing here.
		xlist_consult.setOnItemClickListener(this);
	}
	@Override
	protected void initLocation() {
		
	}
	@Override
	protected void initLogic() {
		
	}
	/**
	 * @Title: connectRequestData 
	 * @Description: 请求网络
	 * @param @param connecttype 1:重新连接，2：加载
	 * @param @param type 1：未回复的，2：已完成
	 * @return void 
	 */
	public void connectRequestData(int connecttype,String type)  
	{
		if (isFirst) {
			consult_pb.setVisibility(View.VISIBLE);
		}
		// With an empty cursor and type "1" the query is ?cursor=&type=1; if that page returns
		// cursor c, the next call sends ?cursor=c&type=1.
		String params = "?cursor=" + cursor + "&type="+type;
		String url = UrlConstant.GET_CONSULT_LIST + params;
		// connecttype travels with the request and comes back as msg.arg1, where 1 puts the page
		// at the top and 2 appends it.
		mConsultNet.getConsultList(this, url, connecttype);
	}
	private void getConsultListData(String url, final int connecttype) {
		Log.i("spoort_list", "咨询信息列表请求的url + :"+url);
		RequestParams params = new RequestParams(); 
		HashMap sp = PreferenceEntity.getLoginData();
		params.addHeader("id", "" + sp.get("id"));
		params.addHeader("user", "" + sp.get("user"));
		params.addHeader("psw", "" + sp.get("psw"));
		params.addHeader("type", "" + sp.get("type"));
		params.addHeader("imei", "" + sp.get("imei"));
		
		if (httpUtils == null) {
			httpUtils = new HttpUtils(5000); 
			httpUtils.configCurrentHttpCacheExpiry(1L);
		}
		new Thread(){
			public void run() {
				uploadMethod(params, url);
				super.run();
			}

			private void uploadMethod(RequestParams params, final String url) {
				
				httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                        new RequestCallBack<String>() {
						@Override
						public void onStart() {
							
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							consult_pb.setVisibility(View.GONE);
							Log.i("spoort_list", "咨询信息列表数据请求结果："+responseInfo.result.toString());
							Gson gson = new Gson();
							try {
								mConsultEntity = gson.fromJson(responseInfo.result.toString(), ConsultEntity.class);
							} catch (Exception e) {
								onLoad();
								return;
							}
							new Thread() {
								public void run() {
									Message message = Message.obtain();
									String code = mConsultEntity.code;
									switch (Integer.parseInt(code)) {
									case 200: // 加载成功
										message.what = 200;
										message.obj = mConsultEntity;
										message.arg1 = connecttype; // 1：第一次加载，2：上拉或者下拉加载数据
										mHanlder.sendMessage(message);
										break;
									case 300:
										message.what = 300;
										message.obj = mConsultEntity;
										mHanlder.sendMessage(message);
										break;
									case 310:
										message.what = 300;
										message.obj = mConsultEntity;
										mHanlder.sendMessage(message);
										break;
									default:
										break;
									}
								}
							}.start();
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							Log.i("spoort_list", "AccountBaseFragment 咨询信息请求失败" + msg);
							consult_pb.setVisibility(View.GONE);
					}
				});
			};
		}.start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
	public Handler mHanlder = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			// arg1 is set only for code 200; for other messages type is 0 and unused.
			int type = msg.arg1;
			ConsultEntity mConsultEntitys = (ConsultEntity) msg.obj;
			switch (msg.what) {
			case 200:
				// Stored before any size check, so even an empty page moves the paging position.
				cursor = mConsultEntitys.data.cursor;
				if(isFirst)
				{
					xlist_consult.setVisibility(View.VISIBLE);
					// An empty first page keeps isFirst true, sets load-more text 2 and leaves the
					// adapter untouched.
					if(mConsultEntitys.data.list.size()==0){
						onLoad();
						xlist_consult.setLoadMoreText(2);
						break;
					}else{
						isFirst = false;
					}
				}
				// Type 1 (first load or refresh) inserts the page with addItemTop and type 2 (load
				// more) appends it with addItemLast; in both cases an empty page only ends the
				// animations and sets load-more text 1.
				if(type==1)//1:第一次加载进来，2：上拉或者下拉加载数据
				{
					if(mConsultEntitys.data.list.size()==0)
					{
						onLoad();
						xlist_consult.setLoadMoreText(1);
					}
					else
					{
						mConsultAdapter.addItemTop(mConsultEntitys.data);
						mConsultAdapter.notifyDataSetChanged();
						onLoad();
					}
				}else if(type==2)
				{
					if(mConsultEntitys.data.list.size()==0)
					{
						onLoad();
						xlist_consult.setLoadMoreText(1);
					}
					else
					{
						mConsultAdapter.addItemLast(mConsultEntitys.data);
						mConsultAdapter.notifyDataSetChanged();
						onLoad();
					}
				}
				break;
			// Codes 300 and 310 both arrive here, because paddingData sends each with what 300;
			// the server's msg is shown as a toast.
			case 300:
				if("300".equals(mConsultEntitys.code))
				{  
					showToast(mConsultEntitys.msg);
				}
				else
				{
					showToast(mConsultEntitys.msg);
				}
				break;
			case 310:
				showToast(mConsultEntitys.msg);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Ends the pull-down refresh and pull-up load animations and stamps the current time as the
	 * last refresh time.
	 */
	public void onLoad() {
		xlist_consult.stopRefresh();
		xlist_consult.stopLoadMore();
		xlist_consult.setRefreshTime(TimeUtils.getCurrentTimeInString());
	}
	@Override
	protected void pauseClose() {
		
	}
	@Override
	protected void destroyClose() {
		
	}
	/**
	 * Hides the progress bar and posts a Message, so the list work runs in handleMessage on the
	 * looper mHanlder was created with.
	 */
	@Override
	public void paddingData(ConsultEntity mconsultEntity,int connecttype)
	{
		consult_pb.setVisibility(View.GONE);
		Message message = Message.obtain();
		String code = mconsultEntity.code;
		Log.i("spoort_list", "ConsultNoBaseFragment 填充数据"+code);
		// Integer.parseInt throws for a null or non-numeric code; codes other than 200, 300 and
		// 310 post nothing.
		switch (Integer.parseInt(code)) {
		case 200: // 加载成功
			Log.i("spoort_list", "ConsultNoBaseFragment 填充数据成功"+code);
			message.what = 200;
			message.obj = mconsultEntity;
			message.arg1 = connecttype; // 1：第一次加载，2：上拉或者下拉加载数据
			mHanlder.sendMessage(message);
			break;
		case 300:
			message.what = 300;
			message.obj = mconsultEntity;
			mHanlder.sendMessage(message);
			break;
		case 310:
			message.what = 300;
			message.obj = mconsultEntity;
			mHanlder.sendMessage(message);
			break;
		default:
			break;
		}
	}
	/**
	 * Ignores connecttype and leaves cursor and isFirst unchanged; it shows the list and ends any
	 * animation so the user can pull again.
	 */
	@Override
	public void error(String msg,int connecttype)
	{
		consult_pb.setVisibility(View.GONE);
		xlist_consult.setVisibility(View.VISIBLE);
		onLoad();
		Log.i("spoort_list", "ConsultNoBaseFragment 错误"+msg);
	}
}
