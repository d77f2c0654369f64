// Stand-in for xUtils 2's HttpRequest: only its HttpMethod enum, which names the request
// methods that HttpUtils.send knows.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * Just GET and POST, where the library's enum also has PUT, DELETE, HEAD and other
		 * methods.
		 */
		GET, POST
	}
}
