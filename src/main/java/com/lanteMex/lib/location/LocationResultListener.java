/*
 * Callback that receives the chosen location, or null when none was found.
 */
package com.lanteMex.lib.location;

import android.location.Location;

public abstract class LocationResultListener {
	public abstract void intlGotLocation(Location localLocation);
}
