// Stand-in for xUtils 2's HttpUtils: send makes the request with java.net.HttpURLConnection on
// a background thread and posts every callback to the main thread. GET sends no body; POST
// sends the body parameters form-urlencoded (UTF-8), or multipart/form-data when one is a File.
// Nothing is cached. A connection error or a status outside 2xx goes to onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});

	private final int timeoutMillis;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	/** timeoutMillis bounds both the connect and each read. */
	public HttpUtils(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/** The stand-in keeps no cache, so there is nothing to expire. */
	public void configCurrentHttpCacheExpiry(long expiryMillis) {
	}

	/** callBack's T must be String: the result is the body as text. params may be null. */
	@SuppressWarnings("unchecked")
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		// send returns nothing here, where the library returns an HttpHandler through which the
		// request can be cancelled.
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> callBack.onStart());
		// onLoading is never called, unlike the library, which reports upload and download
		// progress through it.
		EXECUTOR.execute(() -> {
			try {
				final ResponseInfo<T> info = new ResponseInfo<T>((T) request(method, url, params));
				main.post(() -> callBack.onSuccess(info));
			} catch (final HttpException e) {
				main.post(() -> callBack.onFailure(e, e.getMessage()));
			}
		});
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			conn.setUseCaches(false);
			conn.setRequestMethod(method.name());
			if (params != null) {
				for (String[] header : params.getHeaders()) {
					conn.addRequestProperty(header[0], String.valueOf(header[1]));
				}
			}
			if (method == HttpRequest.HttpMethod.POST) {
				byte[] body = new byte[0];
				if (params != null && !params.getBodyParameters().isEmpty()) {
					List<Object[]> fields = params.getBodyParameters();
					if (hasFile(fields)) {
						String boundary = "----HttpUtils" + UUID.randomUUID().toString().replace("-", "");
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						body = multipart(fields, boundary);
					} else {
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						body = formEncode(fields);
					}
				}
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				String reason = conn.getResponseMessage();
				throw new HttpException("HTTP " + code + (reason != null ? " " + reason : ""));
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(readAll(in), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static boolean hasFile(List<Object[]> fields) {
		for (Object[] field : fields) {
			if (field[1] instanceof File) {
				return true;
			}
		}
		return false;
	}

	/** A null value goes as the text "null", as the app's own string joins do. */
	private static byte[] formEncode(List<Object[]> fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Object[] field : fields) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(String.valueOf(field[0]), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(field[1]), "UTF-8"));
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] multipart(List<Object[]> fields, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object[] field : fields) {
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(field[0]).append('"');
			if (field[1] instanceof File) {
				File file = (File) field[1];
				String type = URLConnection.guessContentTypeFromName(file.getName());
				head.append("; filename=\"").append(file.getName()).append("\"\r\n");
				head.append("Content-Type: ")
						.append(type != null ? type : "application/octet-stream").append("\r\n\r\n");
				out.write(head.toString().getBytes(StandardCharsets.UTF_8));
				InputStream in = new FileInputStream(file);
				try {
					out.write(readAll(in));
				} finally {
					in.close();
				}
			} else {
				head.append("\r\n\r\n").append(String.valueOf(field[1]));
				out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
