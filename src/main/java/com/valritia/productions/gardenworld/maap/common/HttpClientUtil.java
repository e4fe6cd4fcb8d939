package com.valritia.productions.gardenworld.maap.common;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * The REST calls to the backend, posted as forms; the reply goes to the handler on the main thread.
 */
public class HttpClientUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void asyncPost(String url, RequestParams params, GenericResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
