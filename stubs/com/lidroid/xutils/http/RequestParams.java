// Stand-in for xUtils 2's RequestParams: the request headers and body parameters that
// HttpUtils.send puts on a request (a File parameter makes the body multipart/form-data).
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestParams {

	private final List<String[]> headers = new ArrayList<String[]>();
	private final List<Object[]> bodyParameters = new ArrayList<Object[]>();

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParameters.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParameters.add(new Object[] { name, file });
	}

	/** For HttpUtils: the headers in the order added, each {name, value}. */
	public List<String[]> getHeaders() {
		return Collections.unmodifiableList(headers);
	}

	/** For HttpUtils: the body parameters in the order added, each {name, String or File}. */
	public List<Object[]> getBodyParameters() {
		return Collections.unmodifiableList(bodyParameters);
	}
}
