package com.valritia.productions.gardenworld.maap.entity;

/**
 * A job post as fastjson fills it from the ad_recruit_post columns id, name and note: the same row
 * as RecruitWorkersEntity.
 */
public class jobInfo extends RecruitWorkersEntity {

	/**
	 * These aliases let fastjson fill name and note directly into the inherited postName and
	 * postDescription.
	 */
	public String getName() {
		return getPostName();
	}

	public void setName(String name) {
		setPostName(name);
	}

	public String getNote() {
		return getPostDescription();
	}

	public void setNote(String note) {
		setPostDescription(note);
	}
}
