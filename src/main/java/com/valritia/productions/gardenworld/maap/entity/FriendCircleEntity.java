/*
 * Carries one class circle post from whatever loads the feed to whatever draws it. Every field is
 * plain get/set state with no checks. Each setter stores the reference it is given, so the getters
 * hand back the very lists that were stored. Comments nest as FriendCircleCommentEntity objects in
 * listComment.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One class circle post as the feed shows it: sender, text, pictures, voice ("audioPath"), video,
 * likes (agreeShow) and comments.
 */
public class FriendCircleEntity {
	private String exchangeId;
	private String headUrl;
	private String name;
	private String childname;
	private String sender;
	private String type;
	private String content;
	private Date date;
	/**
	 * myself and agree are primitive booleans, so a post built without their setters reads as
	 * neither the viewer's own nor liked.
	 */
	private boolean myself;
	private boolean agree;
	/**
	 * The list fields have no initializer: listComment, imageUrls, audios and agreeShow stay null
	 * until set, so a reader checks for null before iterating.
	 */
	private List<FriendCircleCommentEntity> listComment;
	private String videoUrl;
	private String indexVideo;
	/**
	 * imageUrls is declared as ArrayList rather than List, so its setter accepts only an ArrayList
	 * or a subclass of it.
	 */
	private ArrayList<String> imageUrls;
	/**
	 * Each element of audios is a map from text keys to text values.
	 */
	private List<HashMap<String, String>> audios;
	private List<String> agreeShow;
	/**
	 * newInfoAndNotSave starts false like the other booleans and changes only through its setter.
	 */
	private boolean newInfoAndNotSave;

	public String getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChildname() {
		return childname;
	}

	public void setChildname(String childname) {
		this.childname = childname;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isMyself() {
		return myself;
	}

	public void setMyself(boolean myself) {
		this.myself = myself;
	}

	public boolean isAgree() {
		return agree;
	}

	public void setAgree(boolean agree) {
		this.agree = agree;
	}

	public List<FriendCircleCommentEntity> getListComment() {
		return listComment;
	}

	public void setListComment(List<FriendCircleCommentEntity> listComment) {
		this.listComment = listComment;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getIndexVideo() {
		return indexVideo;
	}

	public void setIndexVideo(String indexVideo) {
		this.indexVideo = indexVideo;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public List<HashMap<String, String>> getAudios() {
		return audios;
	}

	public void setAudios(List<HashMap<String, String>> audios) {
		this.audios = audios;
	}

	public List<String> getAgreeShow() {
		return agreeShow;
	}

	public void setAgreeShow(List<String> agreeShow) {
		this.agreeShow = agreeShow;
	}

	public boolean isNewInfoAndNotSave() {
		return newInfoAndNotSave;
	}

	public void setNewInfoAndNotSave(boolean newInfoAndNotSave) {
		this.newInfoAndNotSave = newInfoAndNotSave;
	}
}
