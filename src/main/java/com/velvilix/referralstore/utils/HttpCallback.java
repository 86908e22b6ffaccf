package com.velvilix.referralstore.utils;

/**
 * Called on the request's worker thread, not the caller's thread. Only a malformed URL is reported
 * on the caller's thread.
 */
public interface HttpCallback {
	public void onSuccess(String response);
	public void onFailure(String message);
	

}
