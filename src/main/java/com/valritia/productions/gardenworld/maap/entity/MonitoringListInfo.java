/*
 * Two static lists shared across the whole process; both stay null until some caller assigns them.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.util.List;
import java.util.Map;

public class MonitoringListInfo {

	public static List<Map<String, Object>> datas;

	public static List<Object> obj;

}
