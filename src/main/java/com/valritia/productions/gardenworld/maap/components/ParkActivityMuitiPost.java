/*
 * Submits park details after the superclass uploads any new photos to the CIRLEEXCHANGE base.
 * onPostExecuteSuccess merges the new upload URLs with the stored ones in IntentImg into one comma
 * list. sendCircleinfoToHttp wraps that list and the form fields into a ParkEntityPost and sends
 * it as JSON to POSTPARK. Results reach the caller's Handler as what codes: 1 when the post
 * succeeds, 2 when the upload or the post fails, and 4 when the upload reply cannot be parsed.
 */
package com.valritia.productions.gardenworld.maap.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.ParkEntityPost;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交公园信息
 */
public class ParkActivityMuitiPost extends AbstractHttpMultipartPost {
	ArrayList<String> urlStrings;

	public ParkActivityMuitiPost(ArrayList<String> urlStrings, String name,
			String phone, String site, String introduce,
			ArrayList<String> intentImg, Context context, Handler handler) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.CIRLEEXCHANGE);
		this.name = name;
		this.phone = phone;
		this.site = site;
		this.introduce = introduce;
		// IntentImg holds full URLs; only the part from "client/" onward is sent back.
		IntentImg = intentImg;
		// This class's own context field, set here, is the one the parse-failure toast uses.
		this.context = context;
		this.handler = handler;
	}

	private String name;
	private String phone;
	private String site;
	private String introduce;
	private ArrayList<String> IntentImg;
	private Context context;
	private Handler handler;

	@Override
	public void onPostExecuteSuccess(String urls) {

		// 将获取到的网址进行再次区分
		String urlType = "";
		if (StringUtils.isEmpty(urls)) {

		} else {
			List<Object> list = null;
			try {
				list = JSON.parseArray(urls);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 4;
				ToastUtil.showShortToast(context, "存入失败");
				handler.sendMessage(msg);
				return;
			}
			for (Object urlNotType : list) {
				if (!StringUtils.isEmpty(urlNotType.toString())) {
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
						// New uploads other than mp3 or mp4 are added with no type tag in this
						// class.
						urlType += "," + urlNotType.toString();
						continue;
					}
				}
			}
		}
		String str = IntentImg.toString();
		// The list's toString is "[a, b]"; stripping the brackets and splitting on commas gives
		// "a" and " b", and cutting at "client/" later drops the leading space.
		String[] keptUrls = str.substring(1, str.length() - 1).split(",");
		// With none of the server's photos kept there is nothing to cut.
		for (int i = 0; !IntentImg.isEmpty() && i <= keptUrls.length - 1; i++) {
			String path = keptUrls[i].substring(
					keptUrls[i].indexOf("client/"), keptUrls[i].length());
			if ("mp3".equals(path.substring(path.length() - 3, path.length()))) {
				urlType += ",mp3:" + path;continue;
			}else{
				urlType += "," + path;continue;
			}
		}
		// The leading comma is cut; a page without photos sends none.
		sendCircleinfoToHttp(
				name,
				phone,
				site,
				introduce,
				urlType.isEmpty() ? "" : urlType.substring(1, urlType.length()));
	}

	@Override
	public void onPostExecutefiled() {
		// An upload failure sends code 2, the same code as a failed post.
		handler.sendEmptyMessage(2);
	}

	@Override
	public void afterFinishUp(String serverurls) {

	}

	public void sendCircleinfoToHttp(String contacts, String phone, String addr,
			String introduction, String img) {

		ParkEntityPost entity = new ParkEntityPost();
		entity.setIntroduction(introduction); // 介绍
		entity.setImg(img); // 图片
		entity.setPhone(phone); // 手机号码
		entity.setAddr(addr); // 所在地
		entity.setContacts(contacts); // 联系人
		// ouid, like the session id sent as sid, comes from BaseApplication rather than from the
		// constructor.
		entity.setOuid(BaseApplication.getOuId()); // 幼儿园Id

		RequestParams params = new RequestParams();
		params.add("sid", BaseApplication.getSessionId());
		// The whole entity goes as one JSON string under data.
		params.add("data", JSON.toJSONString(entity));
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				AppManager.getInstance().getMainActivity(),
				new LoadDatahandler() {
					// Success sends what 1 and failure what 2 to the caller's Handler; no toast is
					// shown here.
					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.POSTPARK, params,
				responseHandler);
	}

}
