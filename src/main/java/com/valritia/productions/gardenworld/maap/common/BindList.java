package com.valritia.productions.gardenworld.maap.common;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

/**
 * Rows of an entity; its text is the rows' JSON array.
 */
public class BindList extends ArrayList<BindItem> {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
