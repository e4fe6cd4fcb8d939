// Stand-in for RongCloud's IM library (io.rong.imlib.RongIMClient), whose chat cloud can't be had here:
// only the connect callback and its error codes, as the app uses them with RongIM.connect.
package io.rong.imlib;

public class RongIMClient {

	/** The outcome of RongIM.connect, delivered on the main thread. */
	public abstract static class ConnectCallback {
		/** Connected as the user the token was issued for. */
		public abstract void onSuccess(String userId);

		/** The token names no user. */
		public abstract void onTokenIncorrect();

		public abstract void onError(ErrorCode errorCode);
	}

	/**
	 * This stub has a single code, unlike RongCloud's ErrorCode, which has many.
	 */
	public enum ErrorCode {
		/** connect was called without a token. */
		PARAMETER_ERROR
	}
}
