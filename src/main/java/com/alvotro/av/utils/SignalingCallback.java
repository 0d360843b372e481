/*
 * Receives incoming raw signaling strings, as decoded by InteractCmd.
 */
package com.alvotro.av.utils;

public interface SignalingCallback {
	public void onRecvSignaling(final String uids_csv); 
}
