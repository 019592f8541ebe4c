/*
 * Parses small JSON strings: unpackPair pulls the "value" and "value2" strings into a two-element
 * array, and unpackList appends every element of the "list" array to a list the caller supplies.
 */
package com.pax.posproto.aidl.poslink.callback.utils;

import android.text.TextUtils;

import com.pax.poscomm.utils.CommLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUnpackUtils {

	public static String[] unpackPair(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			// A missing or empty "value2" gives "", and a missing "value" also reads as "" through
			// optString.
			if (jsonObj.has("value2") && !TextUtils.isEmpty(jsonObj.optString("value2"))) {
				return new String[]{jsonObj.optString("value"), jsonObj.optString("value2")};
			} else {
				return new String[]{jsonObj.optString("value"), ""};
			}
		} catch (JSONException e) {
			CommLog.e("Unpack JSON Error, error string: " + json);
			return new String[]{"", ""};
		}
	}
	
	public static <T> void unpackList(String json, List<T> list) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonArray = jsonObj.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i ++) {
				// The cast is unchecked, so elements go in as org.json returns them and a wrong T
				// only fails where they are used.
				list.add((T) jsonArray.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
