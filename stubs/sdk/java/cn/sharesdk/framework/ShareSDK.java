// Stand-in for ShareSDK (cn.sharesdk.framework), an outside share service that can't be had here:
// only the call the app makes. OnekeyShare hands the share to Android's own share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** Nothing to register: the share sheet OnekeyShare uses needs no app key. */
	public static void initSDK(Context context) {
	}
}
