package com.valritia.productions.gardenworld.maap.common;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

/**
 * One row of an entity, column name to value.
 */
public class BindItem extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	private StatusType status;

	public StatusType getStatus() {
		return status;
	}

	public void setStatus(StatusType status) {
		this.status = status;
	}

	public String toJsonString() {
		return JSON.toJSONString(this);
	}
}
