/*
 * Collects the serving and neighbouring cell towers and the visible Wi-Fi access points, posts
 * them as JSON to a remote geolocation endpoint on a background thread, and reports the resulting
 * fix to a LocationListener. update() drives one round: it clears state, gathers cell data,
 * records the connected BSSID and starts a Wi-Fi scan. The scan-results receiver then adds the
 * scanned BSSIDs and calls updateLocation(); update() calls it directly when no scan started. The
 * collected NetwrokData, the BSSID and the registration flag are shared by update(), the receiver
 * and the worker thread, and the last fix sits in a static field shared by every instance.
 */
package com.lanteMex.lib.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.lanteMex.lib.util.MLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class GoogleLocProvider {
	/**
	 * Last fix parsed from a server response. It is static, so every instance sees it; it is null
	 * until a request succeeds, and clean() never resets it.
	 */
	private static Location lastLocation = null;

	/**
	 * Sends strPostData as a form-encoded body with a new client per call. BasicResponseHandler
	 * returns the body as a string and throws on a status of 300 or above, which the worker
	 * thread's catch logs.
	 */
	private static String doPost(String url, String strPostData)
			throws ClientProtocolException, IOException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(url);

		httpost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		HttpEntity strEntity = new StringEntity(strPostData);
		httpost.setEntity(strEntity);

		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		return (String) NBSInstrumentation.execute(httpclient, httpost, responseHandler);
	}

	/**
	 * BSSID of the connected access point, kept so the scan receiver does not add it a second
	 * time; null between rounds.
	 */
	private String bssid = null;
	private Context context = null;
	private LocationListener locationListener = null;
	private NetwrokData netwrokData = null;
	private TelephonyManager telephonyManager = null;
	private WifiManager wifiManager = null;
	private WifiScanReceiver wifiScanReceiver = null;
	/**
	 * True only between registerReceiver and unregisterReceiver. It prevents a double registration
	 * and an unregister of a receiver that is not registered, which the platform rejects with an
	 * exception.
	 */
	private boolean wifiScanReceiverRegistered = false;
	/**
	 * Incremented by each update(); a worker thread only cleans up when its round is still current.
	 */
	private volatile int round = 0;

	public GoogleLocProvider(Context context, LocationListener listenter) {
		this.context = context;
		this.locationListener = listenter;
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		this.wifiScanReceiver = new WifiScanReceiver();
		this.netwrokData = new NetwrokData();
	}

	/**
	 * Drops the BSSID and the collected cells and Wi-Fi, and stops listening for scan results. It
	 * runs at the start of each update(), in the worker thread after its request, and from
	 * MyLocation.clean().
	 */
	public synchronized void clean() {
		this.bssid = null;
		this.netwrokData.clear();
		this.unregisterWifiReceiver();
	}

	private synchronized void unregisterWifiReceiver() {
		if (this.wifiScanReceiverRegistered) {
			MLog.i("GoogleLocProvider", "To UN-Reigster Wifi scan receiver.");
			this.context.unregisterReceiver(this.wifiScanReceiver);
			this.wifiScanReceiverRegistered = false;
		}
	}

	/**
	 * Builds the serving cell from a CDMA location: base station id as cell id, network id as area
	 * code, the first three operator characters as MCC, and the system id as MNC. It returns null
	 * when there is no location or the base station id is not positive.
	 */
	private NetwrokData.CellInfo getCdmaCellInfo(TelephonyManager telephonyManager) {
		NetwrokData.CellInfo cellInfo = null;
		CdmaCellLocation cellLocation = (CdmaCellLocation) telephonyManager.getCellLocation();
		if (cellLocation != null && cellLocation.getBaseStationId() > 0) {
			cellInfo = new NetwrokData.CellInfo();
			cellInfo.setCellId(cellLocation.getBaseStationId());
			cellInfo.setLocationAreaCode(cellLocation.getNetworkId());
			String networkOp = telephonyManager.getNetworkOperator();
			// The length check keeps substring(0, 3) from throwing on a short operator string; for
			// "12345" the MCC is "123".
			if (TextUtils.isEmpty(networkOp) == false && networkOp.length() >= 3) {
				String mcc = telephonyManager.getNetworkOperator().substring(0, 3);
				cellInfo.setMobileCountryCode(mcc);
			}
			String mnc = String.valueOf(cellLocation.getSystemId());
			cellInfo.setMobileNetworkCode(mnc);
		}
		return cellInfo;
	}

	/**
	 * Mirrors the CDMA path using cid and lac, with both MCC and MNC split from the operator
	 * string. It returns null when there is no location or the cid is not positive.
	 */
	private NetwrokData.CellInfo getGsmCellInfo(TelephonyManager telephonyManager) {
		NetwrokData.CellInfo cellInfo = null;
		GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
		if (location != null && location.getCid() > 0) {
			cellInfo = new NetwrokData.CellInfo();
			cellInfo.setCellId(location.getCid());
			cellInfo.setLocationAreaCode(location.getLac());

			String networkOp = telephonyManager.getNetworkOperator();
			if (TextUtils.isEmpty(networkOp) == false && networkOp.length() >= 3) {
				String mcc = telephonyManager.getNetworkOperator().substring(0, 3);
				cellInfo.setMobileCountryCode(mcc);
				// Everything after the first three characters is the MNC, so "12345" gives "45"
				// and a three-character string gives "".
				String mnc = telephonyManager.getNetworkOperator().substring(3);
				cellInfo.setMobileNetworkCode(mnc);
			}
		}
		return cellInfo;
	}

	/**
	 * Neighbours carry only a cid here, so each one copies the serving cell's area code, MCC and
	 * MNC. A null list from the platform adds nothing.
	 */
	private void getNeighboringCellInfos(NetwrokData.CellInfo cellInfo) {
		List<NeighboringCellInfo> neighboringCellInfo = this.telephonyManager.getNeighboringCellInfo();
		if(neighboringCellInfo==null){
			return;
		}
		int currentCellId = cellInfo.getCellId();
		int lac = cellInfo.getLocationAreaCode();
		String mcc = cellInfo.getMobileCountryCode();
		String mnc = cellInfo.getMobileNetworkCode();
		Iterator<NeighboringCellInfo> allNeighbors = neighboringCellInfo.iterator();
		while (allNeighbors.hasNext()) {
			NeighboringCellInfo item = allNeighbors.next();
			int neighboringCellId = item.getCid();
			// -1 marks an unknown cid. Skipping the serving cell's id keeps it from being sent
			// twice.
			if (neighboringCellId != -1 && neighboringCellId != currentCellId) {
				NetwrokData.CellInfo neighborCell = new NetwrokData.CellInfo();
				neighborCell.setCellId(neighboringCellId);
				neighborCell.setLocationAreaCode(lac);
				neighborCell.setMobileCountryCode(mcc);
				neighborCell.setMobileNetworkCode(mnc);
				this.netwrokData.addCellInfo(neighborCell);
			}
		}
	}

	/**
	 * Adds the serving cell for GSM or CDMA phones, then its neighbours. Any other phone type adds
	 * no cell data, and neighbours are read only when a serving cell exists, since they borrow its
	 * codes.
	 */
	private void getTelephonyInfos() {
		if (this.telephonyManager != null) {
			NetwrokData.CellInfo cellInfo = null;
			int type = this.telephonyManager.getPhoneType();
			if (TelephonyManager.PHONE_TYPE_GSM == type) {
				cellInfo = this.getGsmCellInfo(this.telephonyManager);
			} else if (TelephonyManager.PHONE_TYPE_CDMA == type) {
				cellInfo = this.getCdmaCellInfo(this.telephonyManager);
			}

			if (cellInfo != null) {
				this.netwrokData.addCellInfo(cellInfo);
				this.getNeighboringCellInfos(cellInfo);
			}
		}
	}

	/**
	 * Returns true only when Wi-Fi is on and startScan() accepted the request. False tells
	 * update() not to wait for a scan-results broadcast.
	 */
	private boolean getWifiInfos(Context context) {
		boolean wifiScanned = false;
		if (this.wifiManager.isWifiEnabled()) {
			// Get current WIFI
			this.bssid = this.wifiManager.getConnectionInfo().getBSSID();
			// getBSSID() can be null or empty when not connected, so only a real value is sent.
			if (TextUtils.isEmpty(this.bssid) == false) {
				NetwrokData.WifiInfo localWifiInfo = new NetwrokData.WifiInfo();
				localWifiInfo.setBssid(this.bssid);
				this.netwrokData.addWifiInfo(localWifiInfo);
			}

			// Register and listen to the Wifi scan results
			if (!this.wifiScanReceiverRegistered) {
				MLog.i("GoogleLocProvider", "To reigster Wifi scan receiver.");
				IntentFilter i = new IntentFilter();
				i.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				context.registerReceiver(this.wifiScanReceiver, i);
				this.wifiScanReceiverRegistered = true;
			}
			// Initiate a scan
			wifiScanned = this.wifiManager.startScan();
		}
		return wifiScanned;
	}

	/**
	 * The round is bumped before clean(). A worker from an earlier round that finishes later then
	 * sees a stale round and leaves this round's data alone.
	 */
	public synchronized void update() {
		this.round++;
		this.clean();
		this.getTelephonyInfos();
		boolean foundWifi = this.getWifiInfos(this.context);
		// Without a running scan the receiver never fires, so query right away
		if (!foundWifi) {
			this.updateLocation();
		}
	}

	/**
	 * Returns the static cached fix, which may come from an earlier round or another instance, or
	 * null.
	 */
	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * Requests a fix only when at least one cell or Wi-Fi entry was collected; otherwise nothing
	 * is sent and the listener is not called from here. The captured round lets the thread detect
	 * a newer update().
	 */
	private void updateLocation() {
		if (!this.netwrokData.isCellInfoEmpty() || !this.netwrokData.isWifiInfoEmpty()) {
			final int requestRound = this.round;
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						// Reads the shared netwrokData when the thread runs, not a copy taken at
						// start.
						String networkDataInJson = JsonUtil.netwrokDataToJsonString(netwrokData);
						String resp = doPost("https://www.google.com/loc/json", networkDataInJson);
						if (resp != null) {
							Map<String, String> localMap = JsonUtil.getLocationResult(resp);
							// MyLocation recognises this fix by the provider name "wifi-geo" when
							// it adjusts the timestamp.
							Location localLocation = new Location("wifi-geo");
							// A missing key or a non-numeric value throws here and is caught
							// below, so the listener is not called for that response.
							double d = Double.parseDouble(localMap.get("latitude"));
							localLocation.setLatitude(d);
							d = Double.parseDouble(localMap.get("longitude"));
							localLocation.setLongitude(d);
							float f = Float.parseFloat(localMap.get("accuracy"));
							localLocation.setAccuracy(f);
							// Cached before the listener runs, so getLastLocation() returns it
							// even if the listener then cleans this provider.
							lastLocation = localLocation;
							locationListener.onLocationChanged(localLocation);
						}
					} catch (Exception e) {
						MLog.e("GoogleLocProvider", e.getMessage(), e);
					}finally{
						// Locking the outer instance makes this check and clean() atomic with
						// update(), which is synchronized on the same object.
						synchronized (GoogleLocProvider.this) {
							// When update() has started a newer round, its fresh data must not be
							// cleared, so the cleanup is skipped.
							if (requestRound == round) {
								clean();
							}
						}
					}
				}
			};
			t.start();
		}
	}

	/**
	 * The first broadcast after registration unregisters the receiver, adds every scanned BSSID
	 * except the connected one, and starts the request.
	 */
	class WifiScanReceiver extends BroadcastReceiver {
		@Override
		synchronized public void onReceive(Context context, Intent intent) {
			// Ignores a broadcast delivered after the flag was cleared.
			if (wifiScanReceiverRegistered) {
				unregisterWifiReceiver();
				List<ScanResult> allScanedWifi = wifiManager.getScanResults();
				Iterator<ScanResult> iterator = allScanedWifi.iterator();
				while (iterator.hasNext()) {
					ScanResult localScanResult = iterator.next();
					String scanWifiBSSID = localScanResult.BSSID;
					// TextUtils.equals handles a null bssid, so with no connected network every
					// scanned BSSID is added.
					if (!TextUtils.equals(scanWifiBSSID, bssid)) {
						NetwrokData.WifiInfo wifi = new NetwrokData.WifiInfo();
						wifi.setBssid(scanWifiBSSID);
						netwrokData.addWifiInfo(wifi);
					}
				}
				updateLocation();
			}
		}
	}
}
