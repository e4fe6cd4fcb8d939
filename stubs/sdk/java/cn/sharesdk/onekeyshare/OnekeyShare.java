// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare), an outside share service that
// can't be had here: only the members the app calls. show() shares the title, text and link through
// Android's share sheet (ACTION_SEND) instead of ShareSDK's platform grid.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String notificationTitle;
	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String siteUrl;

	/** The title of the share sheet (the icon is ShareSDK's notification icon, not used here). */
	public void setNotification(int icon, String title) {
		this.notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The link the shared title opens. */
	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The share sheet carries text only: the picture is not shared. */
	public void setImageUrl(String imageUrl) {
	}

	/** The link of the shared content. */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/** Opens the share sheet with the title as subject and the text and link as body. */
	public void show(Context context) {
		String link = url != null ? url : titleUrl != null ? titleUrl : siteUrl;
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		if (link != null) {
			body.append(body.length() > 0 ? "\n" : "").append(link);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, notificationTitle != null ? notificationTitle : title);
		if (!(context instanceof android.app.Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
