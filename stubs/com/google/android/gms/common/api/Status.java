// Stand-in for Play services' Status (not on Maven Central).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;

public final class Status {
	private final int statusCode;
	private final String statusMessage;
	private final PendingIntent resolution;

	public Status(int statusCode, String statusMessage, PendingIntent resolution) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
		this.resolution = resolution;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public boolean isSuccess() {
		return statusCode == ConnectionResult.SUCCESS;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	/**
	 * Without a resolution this throws here, where Play services' Status starts nothing.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
