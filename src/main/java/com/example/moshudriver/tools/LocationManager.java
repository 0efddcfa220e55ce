/*
 * Takes the newest last-known position among the enabled providers and posts it with the session
 * to the location charge endpoint. The reply's isopen and lowest values are stored in the
 * location_charge preferences. One shared instance keeps one model and registers itself once, so
 * each refreshLocation call adds a request but no extra listener.
 */
package com.example.moshudriver.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/** 定位: 用设备最后所知的位置向服务器查询该城市是否开通以及最低余额, 存入 location_charge */
public class LocationManager implements BusinessResponse {
	private static LocationManager instance;
	private BaseModel model;

	public static LocationManager getInstance() {
		if (instance == null) {
			instance = new LocationManager();
		}
		return instance;
	}

	public void refreshLocation() {
		Context context = O2OMobile.getInstance();
		// The platform class is fully qualified because this class has the same simple name.
		android.location.LocationManager manager = (android.location.LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			// Without location permission the lookup throws SecurityException and the refresh ends
			// silently. With no fix from any provider, no request is sent.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException e) {
			return;
		}
		if (last == null) {
			return;
		}
		if (model == null) {
			model = new BaseModel(context);
			model.addResponseListener(this);
		}
		model.post(O2OMobileAppConst.SERVER_URL + "/location/charge",
				SESSION.getInstance().params("lat", last.getLatitude(), "lon", last.getLongitude()));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (jo != null && jo.optInt("succeed") == 1) {
			SharedPreferences.Editor editor = O2OMobile.getInstance()
					.getSharedPreferences("location_charge", Context.MODE_PRIVATE).edit();
			// Missing keys fall back to isopen 1 and lowest "0". Failed replies keep the old
			// stored values.
			editor.putInt("isopen", jo.optInt("isopen", 1));
			editor.putString("lowest", jo.optString("lowest", "0"));
			editor.commit();
		}
	}
}
