// Stand-in for Play services' ConnectionResult (not on Maven Central).
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;

	private ConnectionResult() {}
}
