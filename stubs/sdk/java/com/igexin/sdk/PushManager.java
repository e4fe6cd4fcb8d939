// Stand-in for Getui's push SDK (com.igexin.sdk.PushManager), an outside push service that can't be had here:
// initialize() connects to nothing, so the app runs without the push cloud.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}
}
