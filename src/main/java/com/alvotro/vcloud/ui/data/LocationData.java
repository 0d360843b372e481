/*
 * Plain holder for a latitude and longitude pair, stored as doubles.
 */
package com.alvotro.vcloud.ui.data;

public class LocationData
{
	public double latitude;
	public double longitude;
};
