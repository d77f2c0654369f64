// Stand-in for xUtils 2's HttpException: the error HttpUtils passes to onFailure (a connection
// error, or a status outside 2xx).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
