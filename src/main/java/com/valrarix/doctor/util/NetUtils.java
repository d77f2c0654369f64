/*
 * Reports the type of the active connection as a small integer code taken from
 * ConnectivityManager.
 */
package com.valrarix.doctor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtils {

	private static final int	NONE	= -1;	// 没有网络
	private static final int	WIFI	= 1;	// wifi
	private static final int	CMWAP	= 2;	// 手机网络 wap
	private static final int	CMNET	= 3;	// 手机网络 net
	private static final int	OTHER	= 4;	// 其他网络（以太网等）

	private NetUtils() {
	}

	/**
	 * 当前网络类型：-1 没有网络，1 wifi，2 手机 wap，3 手机 net，4 其他
	 */
	public static int getAPNType(Context context) {
		// A missing context, a missing service or no connected network all give NONE (-1).
		if (context == null) {
			return NONE;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return NONE;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI :
				return WIFI;
			case ConnectivityManager.TYPE_MOBILE :
				String extra = info.getExtraInfo();
				// Mobile connections are split by the access point name in the extra info: "cmnet"
				// in any case gives CMNET, and any other value, including none, gives CMWAP.
				if (extra != null && extra.toLowerCase().equals("cmnet")) {
					return CMNET;
				}
				return CMWAP;
			default :
				// Any other connected type, such as Ethernet, gives OTHER (4).
				return OTHER;
		}
	}
}
