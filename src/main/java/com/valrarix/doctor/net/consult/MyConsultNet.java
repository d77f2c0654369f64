/*
 * Fetches the consult list with a GET request that carries the saved login fields as headers,
 * parses the JSON reply into a ConsultEntity with Gson and reports it to a ConsultNet listener.
 * getConsultList stores the listener and starts a request only when it is not null. Each request
 * keeps its own listener and connecttype, so replies reach the caller that made them. The
 * HttpUtils client and the last parsed result are static and shared by every instance.
 */
package com.valrarix.doctor.net.consult;

import android.util.Log;

import com.google.gson.Gson;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.entity.consult.ConsultEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

public class MyConsultNet {
	
	public static HttpUtils httpUtils;
	/**
	 * Overwritten by every successful parse, whichever instance sent the request.
	 */
	public static ConsultEntity mConsultEntity;
	public ConsultNet mConsultNet;
	
	public void getConsultList(ConsultNet mConsultNet, String url, final int connecttype) {
		this.mConsultNet = mConsultNet;
		// With a null listener nothing is sent and no callback fires.
		if (this.mConsultNet != null) {
			getConsultListData(url, connecttype);
		}
	}
	
	private void getConsultListData(final String url,final int connecttype) {
		final ConsultNet listener = mConsultNet;// 本次请求的监听，不受随后的请求改写
		final RequestParams params = new RequestParams();// 创建请求参数
		HashMap map = PreferenceEntity.getLoginData();
		// A missing key becomes the header text "null", because concatenating null yields "null".
		params.addHeader("id", "" + map.get("id"));
		params.addHeader("user", "" + map.get("user"));
		params.addHeader("psw", "" + map.get("psw"));
		params.addHeader("type", "" + map.get("type"));
		params.addHeader("imei", "" + map.get("imei"));
		// The client is created once, with a 5000 ms timeout, and reused by every later request.
		if (httpUtils == null) {
			httpUtils = new HttpUtils(5000);
			httpUtils.configCurrentHttpCacheExpiry(1L);
		}
		new Thread() {
			public void run() {
				uploadMethod(params, url);
				super.run();
			};

			private void uploadMethod(RequestParams params, String url) {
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
								Log.i("spoort_list", "咨询信息列表数据请求结果："
										+ responseInfo.result.toString());
								Gson gson = new Gson();
								// A Gson parse failure and an exception thrown by paddingData both
								// end up in error.
								try {
									mConsultEntity = gson.fromJson(
											responseInfo.result,
											ConsultEntity.class);
									listener.paddingData(mConsultEntity,connecttype);
								} catch (Exception e) {
									Log.i("spoort_list", "咨询信息列表数据请求有误");
									listener.error(e.toString(), connecttype);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.i("spoort_list",
										"AccountBaseFragment 咨询信息请求失败" + msg);
								// On a network failure the listener gets the library's message
								// together with the same connecttype.
								listener.error(msg,connecttype);
							}

						});
			}
		}.start();

	}
	
}
