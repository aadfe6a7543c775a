package com.midenor.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String map passed between Unity and the game shell. serialize() gives a JSON object, and
 * MsgDataStruct(String) builds the map back from it.
 */
public class MsgDataStruct {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public MsgDataStruct() {
	}

	/**
	 * An empty or unreadable string gives an empty map; every value is read as a string.
	 */
	public MsgDataStruct(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				values.put(key, json.optString(key));
			}
		} catch (JSONException e) {
			Logger.Exception(e);
		}
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	public String getValue(String key, String defaultValue) {
		String value = values.get(key);
		return value == null ? defaultValue : value;
	}

	public String serialize() {
		return new JSONObject(values).toString();
	}
}
