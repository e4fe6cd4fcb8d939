/*
 * Sends a notice after the superclass uploads its attachments to the IMMESSAGE base.
 * onPostExecuteSuccess splits the returned URLs into a comma list of images and one voice file.
 * sendNotificationHttp then calls Webservice.request on a new thread, with the request code and
 * fields chosen by flag. Every outcome, including a failed upload, reaches the caller's Handler as
 * a Message with arg1 set to 3 and a text in obj.
 */
package com.valritia.productions.gardenworld.maap.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *发送通知时的上传文件网络操作类
 */
public class SendNotificationMultiPost extends AbstractHttpMultipartPost{
	
	private Handler mHandler;
	/**
	 * Compared with "teacher" in sendNotificationHttp; any other value takes the second request,
	 * and a null flag would fail at that equals call.
	 */
	private  String flag;
	private String userId;
	
	public SendNotificationMultiPost(ArrayList<String> urlStrings,Map<String,Object> dataMap,Handler hd,String flag,String userId) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.IMMESSAGE);
		this.dataMap = dataMap;
		this.mHandler = hd;
		this.flag=flag;
		this.userId=userId;
	}

	
	public void sendNotificationHttp(final ArrayList<String> childIds, final String title,final String content,final String imgUrl,final String voiceUrl, final String otherTeacher, final String otherLeader){
		new Thread(){
			
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("msgsubject", title); //标题
				params.put("msgcontent", content); //内容
				params.put("sendAddr", userId);
				
				if(!StringUtils.isEmpty(imgUrl)){
					// imgUrl arrives as ",a.jpg,b.jpg", so substring(1) drops the leading comma.
					params.put("msgimgs", imgUrl.substring(1,imgUrl.length()));
				}
				
				if(!StringUtils.isEmpty(voiceUrl)){
					// voiceUrl arrives as "mp3:x.mp3", so substring(4) drops the four-character
					// prefix and sends "x.mp3".
					params.put("msgvoices", voiceUrl.substring(4,voiceUrl.length()));
				}
				
				String  str ;
				if(flag.equals("teacher")){
					params.put("empid", childIds);
					try {
							// The decoded reply text, or the exception text when the server
							// answers with an error, goes back to the Handler's thread in obj.
							str= Webservice.request("161", params).getConcreteOtherDataObject();
							Message msg = new Message();
							msg.obj = str;
							msg.arg1 = 3;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.obj = e.getMessage();
						msg.arg1 = 3;
						mHandler.sendMessage(msg);
					}
				}else{
					// This branch sends the ids as gcid, with an empty childid list and the two
					// extra recipient fields.
					params.put("childid", new ArrayList<String>());
					params.put("gcid", childIds);
					params.put("otherteacher", otherTeacher);
					params.put("otherleader", otherLeader);
					try {
						str= Webservice.request("173", params).getConcreteOtherDataObject();
						Message msg = new Message();
						msg.obj = str;
						msg.arg1 = 3;
					mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.obj = e.getMessage();
						msg.arg1 = 3;
						mHandler.sendMessage(msg);
					}
					
				}
				
			}
		}.start();
	}
	
	

	@Override
	public void onPostExecuteSuccess(String urls) {
		String imgUrl_="";
		String voiceUrl_="";
		
		if(!StringUtils.isEmpty(urls)){
			// urls is the JSON array the upload built; a reply that is not one ends in
			// onPostExecutefiled.
			List<Object> urlNotTypes = JSON.parseArray(urls);
			for (Object urlNotType : urlNotTypes) {
				// Only the last four characters are compared, and each mp3 overwrites the one
				// before, so one voice file is kept: "v1.mp3" then "v2.mp3" leaves "mp3:v2.mp3".
				if(urlNotType.toString().substring(urlNotType.toString().length()-4,urlNotType.toString().length()).equals(".mp3")){
					voiceUrl_ = "mp3:"+urlNotType.toString();
				}else{
					imgUrl_ += ","+urlNotType.toString();
				}
			}
			}
		
		// dataMap must hold childid as an ArrayList<String> and msgsubject, msgcontent, ct and cl
		// as Strings, or these casts fail.
		sendNotificationHttp((ArrayList<String>)(dataMap.get("childid")), (String)dataMap.get("msgsubject"), (String)dataMap.get("msgcontent"),imgUrl_,voiceUrl_,(String)dataMap.get("ct"),(String)dataMap.get("cl"));
	}

	/** A failed upload is reported to hd like a failed send, with the error text in obj. */
	@Override
	public void onPostExecutefiled() {
		Message msg = new Message();
		msg.obj = "上传失败";
		msg.arg1 = 3;
		mHandler.sendMessage(msg);
	}


	@Override
	public void afterFinishUp(String serverurls) {
		 
	}

}
