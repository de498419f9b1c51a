/*
 * Stand-in for Google Play services' ConnectionResult, on this machine only: the success code.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
