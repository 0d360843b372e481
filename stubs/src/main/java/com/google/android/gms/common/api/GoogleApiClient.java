/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services): the app
 * only declares a field of this type and never builds or connects one.
 */
package com.google.android.gms.common.api;

/**
 * Declares none of Play services' members, such as connect, disconnect or Builder.
 */
public abstract class GoogleApiClient {
}
