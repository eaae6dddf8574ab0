/*
 * Sends HTTP requests for RequestNetwork objects, each on a new background thread, and hands the
 * outcome to the listener on the owning Activity's UI thread. execute takes a snapshot of the
 * parameters, and _encode turns them into a form-encoded string. That string is the query for GET
 * and the request body for any other method. Before the connection opens, _server may swap the
 * URL's origin for one taken from a system property. Any HTTP status reaches onResponse; only a
 * thrown exception reaches onErrorResponse.
 */
package com.obreno.express;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestNetworkController {
	public static final String GET = "GET";
	public static final String POST = "POST";
	
	public static final int REQUEST_PARAM = 0;
	
	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int SOCKET_TIMEOUT = 15000;
	
	private static RequestNetworkController mInstance;
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized RequestNetworkController getInstance() {
		if (mInstance == null) {
			mInstance = new RequestNetworkController();
		}
		return mInstance;
	}
	
	/**
	 * Sends the request on its own thread and hands the answer to the listener on the UI thread.
	 * GET carries the params as query, POST as form fields. The system property "express.server"
	 * (e.g. http://127.0.0.1:8080), when set, replaces scheme and host of every URL.
	 */
	public void execute(final RequestNetwork requestNetwork, final String method, final String url, final String tag, final RequestNetwork.RequestListener requestListener) {
		// The copy is taken at call time, so replacing or changing the params afterwards does not
		// affect this request.
		final HashMap<String, Object> params = new HashMap<>(requestNetwork.getParams());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String query = _encode(params);
					String target = _server(url);
					// Appends with & when the URL already has a query, and with ? otherwise. An
					// empty query adds nothing.
					if (method.equals(GET) && !query.isEmpty()) {
						target = target.concat(target.contains("?") ? "&" : "?").concat(query);
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
					connection.setConnectTimeout(SOCKET_TIMEOUT);
					connection.setReadTimeout(SOCKET_TIMEOUT);
					connection.setRequestMethod(method);
					if (!method.equals(GET)) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
						OutputStream out = connection.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					int code = connection.getResponseCode();
					// A status of 400 or above is read from the error stream, which can be null.
					// In that case the body stays empty.
					InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) != -1; ) {
							body.write(buffer, 0, n);
						}
						in.close();
					}
					final String response = body.toString("UTF-8");
					final HashMap<String, Object> headers = new HashMap<>();
					for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
						// The status line arrives under a null key and is skipped. A header with
						// several values becomes one comma-joined string.
						if (header.getKey() != null) {
							headers.put(header.getKey(), String.join(",", header.getValue()));
						}
					}
					connection.disconnect();
					requestNetwork.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestListener.onResponse(tag, response, headers);
						}
					});
				} catch (final Exception e) {
					requestNetwork.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestListener.onErrorResponse(tag, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
	
	private String _server(String url) {
		String server = System.getProperty("express.server", "");
		if (server.isEmpty()) {
			return url;
		}
		// If url has no "://", indexOf returns -1, so start becomes 2.
		int start = url.indexOf("://") + 3;
		int path = url.indexOf('/', start);
		// Trailing slashes are removed from server, and url's path and query are appended. A url
		// with no slash after its host keeps only the server part.
		return server.replaceAll("/+$", "").concat(path < 0 ? "" : url.substring(path));
	}
	
	private String _encode(HashMap<String, Object> params) throws Exception {
		StringBuilder query = new StringBuilder();
		// Pairs follow HashMap order, not insertion order. Values go through String.valueOf, and
		// an empty map gives "".
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return query.toString();
	}
}
