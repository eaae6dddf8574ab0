/*
 * Holds one request's parameter map and the Activity that owns it, and passes them with a method,
 * URL and tag to the shared RequestNetworkController. The result comes back through
 * RequestListener, either as the body and headers or as an error message.
 */
package com.obreno.express;

import android.app.Activity;

import java.util.HashMap;

public class RequestNetwork {
	
	private HashMap<String, Object> params = new HashMap<>();
	private Activity activity;
	
	public RequestNetwork(Activity activity) {
		// The controller uses this Activity to post listener callbacks to its UI thread.
		this.activity = activity;
	}
	
	public void setParams(HashMap<String, Object> params, int requestType) {
		this.params = params;
	}
	
	public HashMap<String, Object> getParams() {
		return params;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public void startRequestNetwork(String method, String url, String tag, RequestListener requestListener) {
		RequestNetworkController.getInstance().execute(this, method, url, tag, requestListener);
	}
	
	public interface RequestListener {
		public void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);
		public void onErrorResponse(String tag, String message);
	}
}
