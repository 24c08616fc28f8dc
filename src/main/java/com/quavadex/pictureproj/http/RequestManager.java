/*
 * performRequest queues a Request on a cached thread pool. There, execute calls send, which opens
 * an HttpURLConnection, writes a form or multipart body for POST and lets the request's ICallback
 * parse the response. execute then passes the result through callback.postRequest, retries network
 * failures up to maxRetryCount, and posts either onSuccess or onFailure to the main thread.
 * Progress updates are posted to the main thread as well, with a percentage computed here.
 */
package com.quavadex.pictureproj.http;

import android.os.Handler;
import android.os.Looper;

import com.quavadex.pictureproj.http.entities.FileEntity;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.http.interfaces.ICallback;
import com.quavadex.pictureproj.http.interfaces.OnProgressUpdatedListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a thread pool and delivers the callbacks on the main thread.
 */
public class RequestManager {

	/**
	 * Created lazily on the first getInstance call; synchronized so concurrent first calls still
	 * get one instance.
	 */
	private static RequestManager manager;
	/**
	 * A cached pool starts a new thread when none is idle, so many requests at once run in
	 * parallel instead of waiting in a queue.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper, so every callback below runs on the UI thread whichever worker
	 * sent the request.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized RequestManager getInstance() {
		if (manager == null) {
			manager = new RequestManager();
		}
		return manager;
	}

	public void performRequest(final Request request) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				execute(request);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void execute(final Request request) {
		final ICallback callback = request.callback;
		Object result = null;
		AppException error = null;
		// i counts tries: with maxRetryCount 2, tries happen at i = 0, 1 and 2, and a network
		// failure at i = 2 becomes the final error.
		for (int i = 0; ; i++) {
			try {
				// Both parsing in send and postRequest run on the worker thread, so postRequest
				// can do slow work before the result reaches the UI.
				result = callback.postRequest(send(request));
				break;
			} catch (AppException e) {
				// only network errors and timeouts are tried again
				if (!(e.getCause() instanceof IOException) || i >= request.maxRetryCount) {
					error = e;
					break;
				}
			}
		}
		// Copied into finals so the main-thread Runnable can capture the outcome of the loop.
		final Object t = result;
		final AppException e = error;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (e != null) {
					callback.onFailure(e);
				} else {
					callback.onSuccess(t);
				}
			}
		});
	}

	private Object send(Request request) throws AppException {
		final ICallback callback = request.callback;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.url).openConnection();
			// Timeouts are 15 s to connect and 30 s to read; a timeout is an IOException and so
			// counts as a retryable network error.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(request.method.name());
			boolean multipart = request.fileEntities != null && !request.fileEntities.isEmpty();
			// Set before the custom headers are copied, so a caller's own Content-Type header
			// replaces this default.
			if (request.method == Request.RequestMethod.POST && !multipart) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			}
			for (Map.Entry<String, String> header : request.headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (request.method == Request.RequestMethod.POST) {
				// Required before getOutputStream, which is what writes a request body.
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				if (multipart) {
					writeMultipart(out, request);
				} else {
					writeForm(out, request.formContent);
				}
				out.close();
			}
			// Without progress the callback's plain parse is used and no progress updates are
			// posted.
			if (!request.progressEnabled) {
				return callback.parse(conn);
			}
			return callback.parse(conn, new OnProgressUpdatedListener() {
				@Override
				public void onProgressUpdated(final int count, final int current) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Percent uses long arithmetic so large byte counts cannot overflow:
							// count 2000 and current 500 give 25; a count of 0 or less gives 0.
							callback.onProgressUpdated(count > 0 ? (int) (current * 100L / count) : 0, count, current);
						}
					});
				}
			});
		} catch (IOException e) {
			// The original IOException is kept as the cause, which is what execute checks before
			// retrying.
			throw new AppException(e.getMessage(), e);
		} finally {
			if (conn != null) {
				// Runs after parse returns, so parse has to finish reading the response before it
				// returns.
				conn.disconnect();
			}
		}
	}

	private void writeForm(OutputStream out, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Keys and values are encoded separately, so '=' and '&' inside them cannot split a
			// field.
			body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		out.write(body.toString().getBytes("UTF-8"));
	}

	private void writeMultipart(OutputStream out, Request request) throws IOException {
		String contentType = request.headers.get("Content-Type");
		// Expects the caller to have set a Content-Type header containing "boundary=";
		// "multipart/form-data; boundary=abc" gives "abc".
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		for (FileEntity entity : request.fileEntities) {
			// Every file is sent as a part named "file", each with its own file name and content
			// type.
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + entity.getFileName() + "\"\r\n"
					+ "Content-Type: " + entity.getFileType() + "\r\n\r\n";
			out.write(head.getBytes("UTF-8"));
			InputStream in = new FileInputStream(entity.getFilePath());
			// The file is copied in 4 KB chunks.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter adds "--" after the boundary to end the multipart body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}
}
