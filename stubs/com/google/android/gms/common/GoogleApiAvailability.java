// Stand-in for Play services' GoogleApiAvailability (not on Maven Central): available if installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
	static final int SERVICE_MISSING = 1;
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return SERVICE_MISSING;
		}
	}

	/**
	 * Fewer codes count as resolvable here than in Play services.
	 */
	public boolean isUserResolvableError(int status) {
		return status == SERVICE_MISSING;
	}

	/**
	 * requestCode is ignored and the dialog offers no fix button.
	 */
	public Dialog getErrorDialog(Activity activity, int status, int requestCode) {
		return new AlertDialog.Builder(activity).setTitle("Google Play services").setMessage(getErrorString(status)).create();
	}

	public String getErrorString(int status) {
		switch (status) {
			case ConnectionResult.SUCCESS: return "SUCCESS";
			case SERVICE_MISSING: return "SERVICE_MISSING";
			default: return "UNKNOWN_ERROR_CODE(" + status + ")";
		}
	}
}
