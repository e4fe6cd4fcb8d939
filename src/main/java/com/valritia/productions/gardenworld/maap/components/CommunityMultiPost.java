/*
 * Posts a community entry after its files are uploaded. The superclass sends the files to the
 * CIRLEEXCHANGE base, then calls onPostExecuteSuccess with the returned URLs or onPostExecutefiled
 * on failure. The success path tags each URL by its extension and joins them into one comma list.
 * It passes that list, with the text fields from dataMap, to sendCircleinfoToHttp, whose
 * asynchronous reply only shows a toast.
 */
package com.valritia.productions.gardenworld.maap.components;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发表帖子
 *
 */
public class CommunityMultiPost extends AbstractHttpMultipartPost {

	/**
	 * dataMap must carry the String values s_id, child_id, content and cateid that
	 * onPostExecuteSuccess reads back.
	 */
	public CommunityMultiPost(ArrayList<String> urlStrings,
			Map<String, Object> dataMap) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.CIRLEEXCHANGE);
		// Stored in the inherited field that onPostExecuteSuccess reads back.
		this.dataMap = dataMap;
	}

	@Override
	public void onPostExecuteSuccess(String urls) {
		// 将获取到的网址进行再次区分
		String urlType = "";
		// No URLs leaves urlType empty, so the entry is still posted, without attachments.
		if (StringUtils.isEmpty(urls)) {
		} else {
			List<Object> list = null;
			try {
				// A reply that is not a JSON array stops here with a toast, and nothing is posted.
				list = JSON.parseArray(urls);
			} catch (Exception e) {
				CommonTools.showShortToast(context, "失败，上传图片返回地址错误！");
				return;
			}
			for (Object urlNotType : list) {
				if (!StringUtils.isEmpty(urlNotType.toString())) {
					// The text after the last dot picks the tag, case-sensitively: "a/b.mp4" gives
					// ",mp4:a/b.mp4", while "a/b.MP3" or a URL with no dot falls to img.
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
		// Every added entry is at least six characters long, so this branch runs only when no URL
		// was added.
		if (StringUtils.isEmpty(urlType) || urlType.length() <= 2) {

			sendCircleinfoToHttp((String) dataMap.get("s_id"),(String) dataMap
					.get("child_id"), (String) dataMap.get("content"), ""
					, (String) dataMap.get("cateid"));
		} else {
			// substring(1) drops the leading comma, so ",img:a.jpg,mp3:b.mp3" is sent as
			// "img:a.jpg,mp3:b.mp3".
			sendCircleinfoToHttp((String) dataMap.get("s_id"),(String) dataMap
					.get("child_id"), (String) dataMap.get("content"),
					urlType.substring(1, urlType.length()),(String) dataMap.get("cateid"));
		}
	}

	@Override
	public void onPostExecutefiled() {
		CommonTools.showShortToast(context, "发帖失败");
	}

	@Override
	public void afterFinishUp(String serverurls) {

	}

	/**
	 * Builds the form fields and posts them to ADD_COMMUNITY; tag is always "xylm".
	 */
	public void sendCircleinfoToHttp(String s_id,String child_id, String content, String urls,
			String  cateid) {
		RequestParams params = new RequestParams();
		params.add("s_id", s_id);
		params.add("content", content);
		params.add("url", urls);
		params.add("cateid", cateid);
		params.add("tag", "xylm");
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				AppManager.getInstance().getMainActivity(),
				new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						CommonTools.showShortToast(context, "发帖成功");
					}

					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(context, "发帖失败");
					}
				}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_COMMUNITY, params,
				responseHandler);
	}
}
