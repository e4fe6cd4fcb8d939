package com.valritia.productions.gardenworld.maap.common;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;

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
		try {
			// an EXCEPTION reply is thrown with its MESSAGE
			content = JSON.parseObject(responseString, WebserviceResponse.class).getConcreteOtherDataObject();
		} catch (Exception e) {
			dataHandler.onFailure(String.valueOf(statusCode), e.getMessage());
			return;
		}
		dataHandler.onSuccess(new PssGenericResponse(content == null ? "" : content));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		dataHandler.onFailure(String.valueOf(statusCode), "网络不给力,请稍候重试!");
	}
}
