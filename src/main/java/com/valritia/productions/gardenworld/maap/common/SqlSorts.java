package com.valritia.productions.gardenworld.maap.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sort order of a query.
 */
public class SqlSorts {

	private final List<Map<String, Object>> sorts = new ArrayList<Map<String, Object>>();

	public void add(String field, String order) {
		Map<String, Object> sort = new LinkedHashMap<String, Object>();
		sort.put("field", field);
		sort.put("asc", !"desc".equalsIgnoreCase(order));
		sorts.add(sort);
	}

	public void addAsc(String field) {
		add(field, "asc");
	}

	public List<Map<String, Object>> getSorts() {
		return sorts;
	}
}
