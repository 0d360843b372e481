/*
 * Keeps the latest network-provider coordinates in static fields. The first getInstance call
 * builds the singleton, which registers a listener for updates and seeds the values from the last
 * known location. The first update received stores its coordinates and unregisters the listener,
 * so tracking is one-shot. The static getters read those values without needing an instance.
 */
package com.alvotro.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.alvotro.vcloud.utils.MLog;

public class GpsDataHolder {
	private static GpsDataHolder gpsDataHolder;
	Context mContext;
	private LocationManager			locationManager;
	private LocationListener		locationListener	= null;
	/**
	 * Both stay 0 until a location arrives, so a reading of 0,0 looks the same as no fix.
	 */
	private static double				latitude			= 0;
	private static double				longitude			= 0;

	private GpsDataHolder(Context context) {
		mContext = context;
		getGpsData();
	}

	/**
	 * Later calls ignore their context and return the first instance.
	 */
	public static GpsDataHolder getInstance(Context context) {
		if (gpsDataHolder != null) {
			return gpsDataHolder;
		} else {
			gpsDataHolder = new GpsDataHolder(context);
			return gpsDataHolder;
		}
	}

	public void getGpsData() {
		try {
			locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			locationListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					MLog.d("Map", provider);
				}

				@Override
				public void onProviderEnabled(String provider) {
					MLog.d("Map", provider);
				}

				@Override
				public void onProviderDisabled(String provider) {
					MLog.d("Map", provider);
				}

				@Override
				public void onLocationChanged(Location location) {
					// Called when a new location is found by the network location provider.
					if (location != null) {
						MLog.d("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						// Unregisters after the first non-null fix, so later movement is not
						// tracked.
						locationManager.removeUpdates(locationListener);
					}
				}
			};
			// Register the listener with the Location Manager to receive location
			// updates
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
			// The cached location gives values at once; a later update overwrites them.
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} catch (Exception e) {
			// Failures such as a missing permission or provider are logged, leaving the
			// coordinates unchanged.
			MLog.e("Map", e.getMessage());
		}

	}

	public static double getLatitude() {
		return latitude;
	}

	public static double getLongitude() {
		return longitude;
	}
}
