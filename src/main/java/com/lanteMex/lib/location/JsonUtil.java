/*
 * Turns collected cell and Wi-Fi data into the JSON request body, and reads latitude, longitude
 * and accuracy back from the JSON response.
 */
package com.lanteMex.lib.location;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Builds a version "1.1.0" request with request_address 0, one cell_towers object per cell and
	 * one wifi_towers object per BSSID. Empty lists give empty arrays.
	 */
	public static String netwrokDataToJsonString(NetwrokData networkData) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("version", "1.1.0");
		jsonObj.put("request_address", 0);

		JSONArray cellInfosInJson = new JSONArray();
		NetwrokData.CellInfo[] allCellInfos = networkData.getCellInfoList();
		for (int i = 0; i < allCellInfos.length; i++) {
			NetwrokData.CellInfo cellInfo = allCellInfos[i];
			JSONObject json = new JSONObject();
			json.put("cell_id", cellInfo.getCellId());
			json.put("location_area_code", cellInfo.getLocationAreaCode());
			// A null MCC or MNC, as when the operator string was short, drops the key, because
			// JSONObject.put removes a key on a null value.
			json.put("mobile_country_code", cellInfo.getMobileCountryCode());
			json.put("mobile_network_code", cellInfo.getMobileNetworkCode());
			cellInfosInJson.put(json);
		}
		jsonObj.put("cell_towers", cellInfosInJson);

		JSONArray wifiInfosInJson = new JSONArray();
		NetwrokData.WifiInfo[] allWifiInfos = networkData.getWifiInfoList();
		for (int i = 0; i < allWifiInfos.length; i++) {
			NetwrokData.WifiInfo wifiInfo = allWifiInfos[i];
			JSONObject json = new JSONObject();
			json.put("mac_address", wifiInfo.getBssid());
			wifiInfosInJson.put(json);
		}
		jsonObj.put("wifi_towers", wifiInfosInJson);

		return NBSJSONObjectInstrumentation.toString(jsonObj);
	}

	/**
	 * Reads the nested location object. A missing object or field throws JSONException, which the
	 * caller's catch handles. Values stay strings for the caller to parse.
	 */
	public static Map<String, String> getLocationResult(String responseContent) throws JSONException {
		Map<String, String> localHashMap = new HashMap<String, String>();
		JSONObject localJSONObject1 = NBSJSONObjectInstrumentation.init(responseContent).getJSONObject("location");
		localHashMap.put("latitude", localJSONObject1.getString("latitude"));
		localHashMap.put("longitude", localJSONObject1.getString("longitude"));
		localHashMap.put("accuracy", localJSONObject1.getString("accuracy"));
		return localHashMap;
	}
}
