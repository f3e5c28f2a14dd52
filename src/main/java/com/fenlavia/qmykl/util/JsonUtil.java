/*
 * Reads one top-level value out of a JSON text, parsing the whole string again with org.json on
 * every call. A parse failure is printed and the method returns its starting value instead: -1 for
 * getInt, 0 for getDouble and getLong, null for the object and array getters, and an empty string
 * for getString.
 */
package com.fenlavia.qmykl.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json帮助类
 */
public class JsonUtil {
	
	public static int getInt(String json, String key){
		int value = -1;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			// optInt gives 0 when the key is missing or not numeric, so -1 comes back only when
			// the text itself fails to parse.
			value = jsonObject.optInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static double getDouble(String json, String key){
		double value = 0;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			// optDouble gives NaN for a missing key, so callers see NaN rather than 0 in that
			// case.
			value = jsonObject.optDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static JSONObject getJsonObject(String json, String key){
		JSONObject jsonObject = null;
		try {
			JSONObject obj = new JSONObject(json);
			// getJSONObject throws when the key is missing or its value isn't an object; the
			// exception is caught, so null covers that case as well as unparsable text.
			jsonObject = obj.getJSONObject(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONArray getJsonArray(String json, String key){
		JSONArray jsonArray = null;
		try {
			JSONObject obj = new JSONObject(json);
			jsonArray = obj.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	public static long getLong(String json, String key){
		long value = 0;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			value = jsonObject.optLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String getString(String json, String key){
		String value = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			// optString yields an empty string for a missing key; trim strips surrounding
			// whitespace from found values.
			value = jsonObject.optString(key).trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
}
