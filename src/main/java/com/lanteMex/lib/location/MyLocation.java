/*
 * Gets one location per getLocation() call by listening to the GPS, network and passive providers
 * and to GoogleLocProvider at once, then posts the first result to a LocationResultListener
 * through a Handler. After five seconds, a timer delivers the best cached fix instead.
 * locationGotten lets one result through per call, needClean marks active listeners and a pending
 * timer, and cancel() blocks later results.
 */
package com.lanteMex.lib.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.lanteMex.lib.util.StringUtil;

import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MyLocation {
	private static final String Passive_Provider = "passive";

	protected Context context = null;
	protected Handler handler = null;
	protected LocationManager lm = null;
	protected boolean needClean = false;

	private boolean isCanceled = false;
	protected boolean locationGotten = false;
	protected LocationResultListener resultListener = null;
	protected Timer timeoutTimer = null;
	protected GoogleLocProvider googleLoc = null;
	/**
	 * Shared by every provider, GoogleLocProvider and the timeout task. The first call sets
	 * locationGotten, and later calls are ignored until the next getLocation().
	 */
	protected LocationListener locationListener = new LocationListener() {
		public synchronized void onLocationChanged(final Location location) {
			if (!isCanceled && !locationGotten) {
				locationGotten = true;
				clean();
				if (location != null) {
					// The fix's time becomes the delivery time, converted by
					// StringUtil.localDateTimeToUTC.
					long localDateTimeToUTC = StringUtil.localDateTimeToUTC(System.currentTimeMillis());
					location.setTime(localDateTimeToUTC);
				}
				// Posted so that the result listener runs on the handler's thread, not on a timer,
				// provider or worker thread.
				handler.post(new Runnable() {
					public void run() {
						resultListener.intlGotLocation(location);
					}
				});
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public MyLocation(Context context, Handler h, LocationResultListener l) {
		this.context = context;
		this.handler = h;
		this.resultListener = l;
		this.lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		this.googleLoc = new GoogleLocProvider(this.context, this.locationListener);
		this.timeoutTimer = new Timer();
	}

	/**
	 * Among fixes taken within 1s of the current pick, the lower accuracy value wins; otherwise
	 * the newer fix wins. For example, t=10000 with accuracy 50, then t=10500 with accuracy 20,
	 * picks the second, and a fix at t=20000 then replaces it.
	 */
	private Location calculateLastLocation(Location[] locations) {
		Location last = null;
		for (int i = 0; i < locations.length; i++) {
			Location n = locations[i];
			if (n == null) {
				continue;
			} else if (last == null) {
				last = n;
			} else if (Math.abs(last.getTime() - n.getTime()) < 1000) { // 1s
				if (last.getAccuracy() > n.getAccuracy()) {
					last = n;
				} 
			} else { // last != null && Math.abs(last.getTime() - n.getTime()) >= 1000
				if(last.getTime()<n.getTime()){
					last = n;
				}
			}
		}

		if (last != null) {
			TimeZone td = TimeZone.getDefault();
			long diff = td.getRawOffset(); // milliseconds
			// Platform fixes carry UTC times; only the cached Wi-Fi fix was restamped through
			// StringUtil.localDateTimeToUTC, so it alone gets the raw offset back. A fix older than
			// 60s is dropped, so the timeout may deliver null.
			long fixTime = "wifi-geo".equals(last.getProvider()) ? last.getTime() + diff : last.getTime();
			if ((System.currentTimeMillis() - fixTime) > (60 * 1000)) { // 1min
																						// ago
				last = null;
			}
		}

		return last;
	}

	public synchronized void cancel() {
		this.clean();
		this.isCanceled = true;
	}

	public synchronized void clean() {
		if (this.needClean) {
			// Stops the pending timeout so it cannot deliver after this round ends.
			this.timeoutTimer.cancel();
			this.timeoutTimer.purge();
			// A cancelled Timer cannot be scheduled again
			this.timeoutTimer = new Timer();
			this.lm.removeUpdates(this.locationListener);
			this.googleLoc.clean();
			this.needClean = false;
		}
	}

	public synchronized void getLocation() {
		try {
			// Tears down the listeners and timer of any previous call.
			this.clean();

			Location gpsLoc = null;
			Location netLoc = null;
			Location passiveLoc = null;
			boolean gpsEnabled = this.lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean passiveEnabled = this.lm.isProviderEnabled(Passive_Provider);
			boolean networkEnabled = this.lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			locationGotten = false;

			// Starts the cell and Wi-Fi request before reading the cache, so wifiLoc holds a fix
			// from an earlier request.
			this.googleLoc.update();

			Location wifiLoc = this.googleLoc.getLastLocation();
			if (gpsEnabled) {
				this.lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.locationListener);
				gpsLoc = this.lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (networkEnabled) {
				this.lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.locationListener);
				netLoc = this.lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (passiveEnabled) {
				this.lm.requestLocationUpdates(Passive_Provider, 0, 0, this.locationListener);
				passiveLoc = this.lm.getLastKnownLocation(Passive_Provider);
			}
			// Set once the listeners are registered, so clean() removes them.
			this.needClean = true;
			final Location lastLocation = this.calculateLastLocation(new Location[] { gpsLoc, netLoc, passiveLoc,
					wifiLoc });
			// Delivers the fix chosen now, or null; the listener ignores it if a live update was
			// already delivered.
			this.timeoutTimer.schedule(new TimerTask() {
				public void run() {
					locationListener.onLocationChanged(lastLocation);
				}
			}, 5 * 1000); // 5 seconds later
		} catch (Throwable e) {
			this.locationListener.onLocationChanged(null);
		}
	}
}
