package com.valritia.productions.gardenworld.maap.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.entity.NKInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The backend's web service: blocking calls, made off the main thread. Each posts a JSON body to
 * PSSHOST/ws/{op} and gets a WebserviceResponse (Base64 JSON content); an EXCEPTION reply is thrown
 * with its MESSAGE.
 */
public class Webservice {

	public static WebserviceResponse request(String code, Map<String, Object> params) throws Exception {
		JSONObject body = new JSONObject();
		body.put("code", code);
		body.put("params", params);
		return call("request", body);
	}

	/** The kindergarten of the org unit. */
	public static NKInfo getKindergarten(String ouId) throws Exception {
		JSONObject body = new JSONObject();
		body.put("ouid", ouId);
		return call("kindergarten", body).getConcreteDataObject(NKInfo.class);
	}

	public static BindList RetrieveBindList(String entity) throws Exception {
		return RetrieveBindList(entity, (SqlConds) null, null);
	}

	public static BindList RetrieveBindList(String entity, SqlConds conds) throws Exception {
		return RetrieveBindList(entity, conds, null);
	}

	public static BindList RetrieveBindList(String entity, SqlConds conds, SqlSorts sorts) throws Exception {
		Object rows = call("list", query(entity, conds, sorts)).getConcreteDataObject();
		BindList list = new BindList();
		if (rows instanceof JSONArray) {
			for (Object row : (JSONArray) rows) {
				list.add(toItem((JSONObject) row));
			}
		}
		return list;
	}

	public static BindList RetrieveBindList(String entity, String fields, SqlConds conds) throws Exception {
		JSONObject body = query(entity, conds, null);
		body.put("fields", fields);
		Object rows = call("list", body).getConcreteDataObject();
		BindList list = new BindList();
		if (rows instanceof JSONArray) {
			for (Object row : (JSONArray) rows) {
				BindItem item = new BindItem();
				for (String field : fields.split(",")) {
					item.put(field, ((JSONObject) row).get(field));
				}
				list.add(item);
			}
		}
		return list;
	}

	public static BindItem RetrieveBindItem(String entity, SqlConds conds) throws Exception {
		Object row = call("item", query(entity, conds, null)).getConcreteDataObject();
		return row instanceof JSONObject ? toItem((JSONObject) row) : null;
	}

	public static WebserviceResponse SaveData(String entity, BindItem item) throws Exception {
		return SaveData(entity, null, item);
	}

	public static WebserviceResponse SaveData(String entity, String mode, BindItem item) throws Exception {
		JSONObject body = new JSONObject();
		body.put("entity", entity);
		body.put("mode", mode);
		body.put("status", item.getStatus() == null ? null : item.getStatus().name());
		body.put("item", item);
		WebserviceResponse response = call("save", body);
		response.getConcreteDataObject();
		return response;
	}

	private static JSONObject query(String entity, SqlConds conds, SqlSorts sorts) {
		JSONObject body = new JSONObject();
		body.put("entity", entity);
		body.put("conds", conds == null ? null : conds.getConds());
		body.put("sorts", sorts == null ? null : sorts.getSorts());
		return body;
	}

	private static BindItem toItem(JSONObject row) {
		BindItem item = new BindItem();
		item.putAll(row);
		return item;
	}

	private static WebserviceResponse call(String op, JSONObject body) throws Exception {
		body.put("s_id", BaseApplication.getSessionId());
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.PSSHOST + "/ws/" + op).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
		out.close();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("网络请求失败：" + conn.getResponseCode());
			}
			return JSON.parseObject(readAll(conn.getInputStream()), WebserviceResponse.class);
		} finally {
			conn.disconnect();
		}
	}

	public static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
