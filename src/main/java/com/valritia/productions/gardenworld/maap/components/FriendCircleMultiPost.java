/*
 * Publishes a friend-circle post once the superclass has uploaded its files to the CIRLEEXCHANGE
 * base. onPostExecuteSuccess first deletes any paths in lsTemporaryFilePath. It then tags each
 * returned URL by extension and sends s_id, content and the joined list through
 * sendCircleinfoToHttp. The caller's Handler hears back only when the post succeeds, with what set
 * to 2; an upload or post failure only shows a toast.
 */
package com.valritia.productions.gardenworld.maap.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 亲友圈发表说说
 *
 */
public class FriendCircleMultiPost extends AbstractHttpMultipartPost {

	public FriendCircleMultiPost(ArrayList<String> urlStrings,Map<String, Object> dataMap, Handler hd) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.CIRLEEXCHANGE);
		this.dataMap = dataMap;
		this.handler = hd;
	}

	/**
	 * These are deleted before the reply is parsed, so the files go even when the URL list is bad
	 * and nothing is posted.
	 */
	private List<String> lsTemporaryFilePath = new ArrayList<String>(); // 临时文件的路径
	private Handler handler;

	public void sendCircleinfoToHttp(String s_id, String content, String urls) {
		RequestParams params = new RequestParams();
		params.add("s_id", s_id);
		params.add("content", content);
		// In this request the joined list goes under the key urls.
		params.add("urls", urls);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				AppManager.getInstance().getMainActivity(),
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						CommonTools.showShortToast(context, "您的说说发布成功");
						// The message is posted to the caller's Handler and is handled on that
						// Handler's thread.
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(context, "失败，您的说说未能发布成功！");
					}
				}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDN, params,
				responseHandler);
	}

	@Override
	public void onPostExecuteSuccess(String urls) {

		// 消除 图片压缩的临时文件
		if (lsTemporaryFilePath != null && lsTemporaryFilePath.size() > 0) {
			for (String filePath : lsTemporaryFilePath) {
				File temporaryFile = new File(filePath);
				// The boolean from delete is not checked, so a file that cannot be removed is
				// passed over silently.
				temporaryFile.delete(); // 逐个删除
			}
		}

		// 将获取到的网址进行再次区分
		String urlType = "";
		if (StringUtils.isEmpty(urls)) {

		} else {
			List<Object> list = null;
			try {
				// A reply that is not a JSON array shows a toast and returns, so no post is sent.
				list = JSON.parseArray(urls);
			} catch (Exception e) {
				  CommonTools.showShortToast(context, "失败，上传图片返回地址错误！");
				return;
			}
			for (Object urlNotType : list) {
				if (!StringUtils.isEmpty(urlNotType.toString())) {
					// The extension after the last dot decides the tag: "p/v.mp3" adds
					// ",mp3:p/v.mp3", and anything other than mp3 or mp4 adds an img: entry.
					String[] resSplit = urlNotType.toString().split("[.]");
					// 根据后缀名 确定文件类型
					String resType_ = resSplit[resSplit.length - 1];
					if (resType_.equals("mp3")) {
						urlType += ",mp3:" + urlNotType.toString();
						continue;
					} else if (resType_.equals("mp4")) {
						urlType += ",mp4:" + urlNotType.toString();
						continue;
					} else {
						urlType += ",img:" + urlNotType.toString();
						continue;
					}

				}
			}
		}
		// Each added entry is at least six characters, so this is true only when no URL was added.
		if (StringUtils.isEmpty(urlType) || urlType.length() <= 2) {

			sendCircleinfoToHttp((String) dataMap.get("s_id"), (String) dataMap
					.get("content"), "");
		} else {

			// The leading comma is dropped before sending, so ",img:a.jpg" becomes "img:a.jpg".
			sendCircleinfoToHttp((String) dataMap.get("s_id"), (String) dataMap
					.get("content"), urlType.substring(1, urlType.length()));

		}

	}

	@Override
	public void onPostExecutefiled() {
		CommonTools.showShortToast(context, "失败，您的说说未能发布成功！");
	}

	@Override
	public void afterFinishUp(String serverurls) {

	}
}
