package com.valritia.productions.gardenworld.maap.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conditions of a query: each column must equal its value.
 */
public class SqlConds {

	private final List<Map<String, Object>> conds = new ArrayList<Map<String, Object>>();

	public void add(String field, Object value) {
		Map<String, Object> cond = new LinkedHashMap<String, Object>();
		cond.put("field", field);
		cond.put("value", value);
		conds.add(cond);
	}

	public List<Map<String, Object>> getConds() {
		return conds;
	}
}
