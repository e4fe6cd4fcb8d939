package com.valritia.productions.gardenworld.maap.common;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valritia.productions.gardenworld.maap.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

/**
 * Reads the backend's reply (DATA_TYPE and Base64 DATA_CONTENT) and hands it to a LoadDatahandler:
 * onSuccess with the decoded content, or onFailure with the reply's MESSAGE. With showDialog a
 * loading dialog stays up while the call runs.
 */
public class GenericResponseHandler extends TextHttpResponseHandler {

	private final Context context;
	private final LoadDatahandler dataHandler;
	private final boolean showDialog;
	private FlippingLoadingDialog loadingDialog;

	public GenericResponseHandler(Context context, LoadDatahandler dataHandler) {
		this(context, dataHandler, false);
	}

	public GenericResponseHandler(Context context, LoadDatahandler dataHandler, boolean showDialog) {
		this.context = context;
		this.dataHandler = dataHandler;
		this.showDialog = showDialog;
	}

	@Override
	public void onStart() {
		if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
			loadingDialog = new FlippingLoadingDialog(context, "数据加载中");
			loadingDialog.show();
		}
	}

	@Override
	public void onFinish() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		String content;
		JSONObject reply;
		try {
			reply = JSON.parseObject(responseString);
			String data = reply.getString("DATA_CONTENT");
			content = StringUtils.isEmpty(data) ? "" : Base64Util.decode(data);
		} catch (Exception e) {
			dataHandler.onFailure(String.valueOf(statusCode), "数据解析失败");
			return;
		}
		if (GenericIoDataType.EXCEPTION.name().equals(reply.getString("DATA_TYPE"))) {
			JSONObject error = JSON.parseObject(content);
			dataHandler.onFailure(GenericIoDataType.EXCEPTION.name(), error == null ? "" : error.getString("MESSAGE"));
		} else {
			dataHandler.onSuccess(new PssGenericResponse(content));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		dataHandler.onFailure(String.valueOf(statusCode), "网络不给力,请稍候重试!");
	}
}
