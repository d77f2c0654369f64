// Stand-in for xUtils 2's ResponseInfo: what HttpUtils hands to onSuccess, the body as result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** The response body (a String: the body read as UTF-8 text). */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
