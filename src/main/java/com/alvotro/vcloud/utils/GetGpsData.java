/*
 * Fetches a coarse location from the network provider into two public fields that callers read
 * later. The constructor starts an update request and immediately seeds the fields from the last
 * known fix. The listener overwrites them when a fresh fix arrives and then unregisters itself.
 */
package com.alvotro.vcloud.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GetGpsData {
  private LocationManager locationManager;
  /**
   * Stays 0 until either the last known location or the first update supplies a value, so a reader
   * cannot tell no fix from a real 0.
   */
  public double latitude = 0;
  public double longitude = 0;
  private LocationListener locationListener = null;
  Activity mAct;

  public GetGpsData(Activity act) {
    mAct = act;
    getGpsData();
  }


  public void getGpsData() {
    try {
      this.locationManager = (LocationManager) mAct
          .getSystemService(Context.LOCATION_SERVICE);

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
          if (location != null) {
            MLog.d("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: "
                + location.getLongitude());

            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Removing the listener after the first non-null fix makes the request one-shot
            // despite the 1000 ms interval.
            locationManager.removeUpdates(locationListener);
          }
        }
      };

      locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
          locationListener);

      Location location = locationManager
          .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

      if (location != null) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();


      }
    } catch (Exception e) {
      // Any failure, such as a SecurityException without location permission, is only logged, and
      // the coordinates keep their previous values.
      MLog.e("Map", e.getMessage());
    }
  }



}
