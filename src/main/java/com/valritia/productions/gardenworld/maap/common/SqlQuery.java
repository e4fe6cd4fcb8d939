package com.valritia.productions.gardenworld.maap.common;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A query sent as text to a REST call: the table and the conditions its rows must meet.
 */
public class SqlQuery {

	private String table;
	private final List<Map<String, Object>> conds = new ArrayList<Map<String, Object>>();

	public void setTable(String table) {
		this.table = table;
	}

	public void addCond(SqlConds sqlConds) {
		conds.addAll(sqlConds.getConds());
	}

	public String toJsonString() {
		JSONObject query = new JSONObject();
		query.put("table", table);
		query.put("conds", conds);
		return query.toJSONString();
	}
}
