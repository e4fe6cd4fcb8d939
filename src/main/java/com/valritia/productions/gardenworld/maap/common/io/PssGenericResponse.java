package com.valritia.productions.gardenworld.maap.common.io;

import com.alibaba.fastjson.JSON;

/**
 * A successful reply of a REST call: its content is JSON text.
 */
public class PssGenericResponse {

	private final String dataContent;

	public PssGenericResponse(String dataContent) {
		this.dataContent = dataContent;
	}

	public String getDataContent() {
		return dataContent;
	}

	public Object getConcreteDataObject() {
		return dataContent == null || dataContent.length() == 0 ? null : JSON.parse(dataContent);
	}
}
