package com.valritia.productions.gardenworld.maap.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

/**
 * Asks the backend for the app's latest version (UPDATE_ANDROID) and, when it is newer than the
 * installed one, offers to fetch it.
 */
public class UpdateManager {

	private final Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		HttpClientUtil.asyncPost(PssUrlConstants.UPDATE_ANDROID, params, new GenericResponseHandler(context, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				if (StringUtils.isEmpty(data.getDataContent())) {
					return;
				}
				JSONObject version = JSON.parseObject(data.getDataContent());
				if (version.getIntValue("versionCode") > currentVersionCode()) {
					showNoticeDialog(version.getString("versionName"), version.getString("note"), version.getString("url"));
				}
			}

			@Override
			public void onFailure(String error, String message) {
			}
		}, false));
	}

	private int currentVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private void showNoticeDialog(String versionName, String note, final String url) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + versionName)
				.setMessage(note)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
