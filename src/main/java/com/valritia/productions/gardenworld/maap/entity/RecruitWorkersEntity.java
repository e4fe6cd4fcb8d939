package com.valritia.productions.gardenworld.maap.entity;

/**
 * A job post (ad_recruit_post row): id, the post's name and its description (the row's note).
 */
public class RecruitWorkersEntity {
	private String id;
	/**
	 * jobInfo maps the row's name and note onto postName and postDescription, so these setters
	 * must stay.
	 */
	private String postName;
	private String postDescription;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getPostDescription() {
		return postDescription;
	}

	public void setPostDescription(String postDescription) {
		this.postDescription = postDescription;
	}
}
