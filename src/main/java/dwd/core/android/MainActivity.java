/*
 * Extends the Unity player activity with device queries and a Google Sign-In flow. The queries for
 * the expansion folder, battery, device year and low storage are independent; battery and storage
 * state come from sticky broadcasts read without a receiver. Login and silent login first store
 * the caller's callback, then assertGooglePlayServices checks availability and builds or reuses
 * the API client. The sign-in screen's result comes back through onActivityResult, which either
 * starts a resolution and retries the login or reports through notifyLoginCallback, which clears
 * the stored callback. At most one login can be pending at a time, because a single field holds
 * the callback.
 */
package dwd.core.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.BatteryManager;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.facebook.device.yearclass.YearClass;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.melvibex.cardinal.ObbLoader;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Holds the key of the last check; it is compared to detect a changed key and reused when a
	 * login is retried after a resolution.
	 */
	String clientId;
	GoogleApiClient googleApiClient;
	/**
	 * Set at the start of each login and cleared after each report; notifyLoginCallback calls it
	 * without a null check.
	 */
	IGooglePlayLoginCallback savedGooglePlayLoginCallback;

	/**
	 * Both request codes are matched in onActivityResult; ERROR_RESOLUTION is used both by the
	 * availability error dialog and by sign-in status resolutions.
	 */
	final int REQUEST_LOGIN = 1000001;
	final int ERROR_RESOLUTION = 1000002;
    
	public void CreateObbPath()
	{
		File file = new File(GetObbExpansionPath());
		file.mkdirs();
	}

	public String GetObbExpansionPath()
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + this.getPackageName();
	}

	public void RefreshOBB(){

		this.startActivity(new Intent(this, ObbLoader.class));
	}

	/**
	 * Returns the raw availability status. On success, the client is rebuilt only if none exists
	 * or the key differs: two calls with the same key reuse one client, and a new key disconnects
	 * the old one first. The clientId.equals call only runs when a client exists, and clientId is
	 * always set when a client is built.
	 */
	public int assertGooglePlayServices(String key) {
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (status == ConnectionResult.SUCCESS) {
			// no client yet, or clientId has changed, so the Google Play services credential is no longer valid
			if (googleApiClient == null || !clientId.equals(key)) {
				clientId = key;
				// disconnect and clear the old client and credential
				if (googleApiClient != null) {
					googleApiClient.disconnect();
					googleApiClient = null;
				}
				// recreate the new API client
				GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(clientId)
					.requestServerAuthCode(clientId)
					.build();
				googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
					.build();
				// connect is asynchronous, so the client may still be connecting when callers use
				// it right after this returns.
				googleApiClient.connect();
			}
		} else {
			// Only user-resolvable errors show a dialog; its outcome returns to onActivityResult
			// under ERROR_RESOLUTION.
			if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
				GoogleApiAvailability.getInstance().getErrorDialog(this, status, ERROR_RESOLUTION).show();
			}
			clientId = key;
			// disconnect and clear the API client
			if (googleApiClient != null) {
				googleApiClient.disconnect();
				googleApiClient = null;
			}
		}
		return status;
	}
	
	/**
	 * Returns a fraction of the full charge: for example, a level of 45 on a scale of 100 gives
	 * 0.45.
	 */
	public float getBatteryLevel() {
	    Intent batteryIntent = registerReceiver(null, batteryFilter);
	    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

	    return ((float)level / scale);
	}

	public int getDeviceYear() {
	    return YearClass.get(this.getApplicationContext());
	}

	public boolean getIsCharging() {
		Intent batteryIntent = registerReceiver(null, batteryFilter);
    	int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A full battery also counts as charging; if the status extra is missing, the default of
		// -1 gives false.
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
	}

	public boolean hasLowStorage() {
		
		Intent storageStatus = registerReceiver(null, new IntentFilter(android.content.Intent.ACTION_DEVICE_STORAGE_LOW));
		// The sticky low-storage broadcast exists only while storage is low, so a non-null result
		// means low storage.
		return storageStatus != null;
	}
	
	public void loginGooglePlay(IGooglePlayLoginCallback googlePlayLoginCallback, String key) {
		if (googlePlayLoginCallback == null)
			throw new IllegalArgumentException("googlePlayLoginCallback");
		// The callback is stored before the check so that error paths and the later activity
		// result can reach it.
		savedGooglePlayLoginCallback = googlePlayLoginCallback;
		int status = assertGooglePlayServices(key);
		if (status == ConnectionResult.SUCCESS) {
			Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
			startActivityForResult(intent, REQUEST_LOGIN);
		} else {
			if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
				// assertGooglePlayServices showed the dialog; onActivityResult reports its outcome.
			} else {
				notifyLoginCallback(GoogleApiAvailability.getInstance().getErrorString(status), status);
			}
		}	
	}

	/**
	 * If services are unavailable, nothing further happens and logoutCallback is never called; a
	 * null status message is passed on as an empty string.
	 */
	public void logoutGooglePlay(IGooglePlayLogoutCallback logoutCallback, String key) {
		int status = assertGooglePlayServices(key);
		if (status == ConnectionResult.SUCCESS) {
			Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
				@Override
			    public void onResult(@NonNull Status status) {
					String message = status.getStatusMessage();
				    boolean success = status.isSuccess();
					logoutCallback.onResult(success, (message == null) ? "" : message, status.getStatusCode());
				}
			});
		}		
	}

	/**
	 * On success, a null nickname becomes an empty string and a null auth code becomes the text
	 * Null, while the id token is passed as it is. The stored callback is cleared on every path.
	 */
	void notifyLoginCallback(GoogleSignInResult result) {
		if (result.isSuccess()) {
			GoogleSignInAccount signInAccount = result.getSignInAccount();
			if (signInAccount != null) {
				String userId = signInAccount.getId();
				String userNickname = signInAccount.getDisplayName();
				String idToken = signInAccount.getIdToken();
				String authCode = signInAccount.getServerAuthCode();
				savedGooglePlayLoginCallback.onSuccess(userId, (userNickname == null) ? "" : userNickname, idToken, (authCode == null) ? "Null" : authCode);
			} else {
				savedGooglePlayLoginCallback.onError("GoogleSignInAccount is null", result.getStatus().getStatusCode());
			}
		} else {
			savedGooglePlayLoginCallback.onError("Error without resolution", result.getStatus().getStatusCode());
		}
		savedGooglePlayLoginCallback = null;
	}

	void notifyLoginCallback(String description, int status) {
		savedGooglePlayLoginCallback.onError(description, status);
		savedGooglePlayLoginCallback = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An unsuccessful result that has a resolution starts that resolution, whose outcome comes
		// back under ERROR_RESOLUTION. Any other result, successful or not, goes to
		// notifyLoginCallback.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (!result.isSuccess() && result.getStatus().hasResolution()) {
				Status status = result.getStatus();
				if (status.hasResolution()) {
					try {
						status.startResolutionForResult(this, ERROR_RESOLUTION);
					} catch (IntentSender.SendIntentException e) {
						notifyLoginCallback("Unable to start resolution", status.getStatusCode());
					}
				}
			} else {
				notifyLoginCallback(result);
			}
		} else if (requestCode == this.ERROR_RESOLUTION && savedGooglePlayLoginCallback != null) {
			// With a stored callback, RESULT_OK retries the full login with it and the last key;
			// any other result code is reported as the error status.
			if (resultCode == Activity.RESULT_OK) {
				// try login again
				loginGooglePlay(savedGooglePlayLoginCallback, clientId);
			} else {
				notifyLoginCallback("Unable to resolve error", resultCode);
			}
		}
	}
	
	/**
	 * Unlike the interactive login, this either gets a result at once, and then reports it
	 * synchronously, or gets it later through the callback.
	 */
	public void silentLoginGooglePlay(IGooglePlayLoginCallback googlePlayLoginCallback, String key) {
		if (googlePlayLoginCallback == null) 
			throw new IllegalArgumentException("googlePlayLoginCallback");
		savedGooglePlayLoginCallback = googlePlayLoginCallback;
		int status = assertGooglePlayServices(key);
		if (status == ConnectionResult.SUCCESS) {						
			OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
			if (pendingResult.isDone()) {
				notifyLoginCallback(pendingResult.get());
			} else {
				pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
					@Override
					public void onResult(@NonNull GoogleSignInResult result) {
						notifyLoginCallback(result);
					}
				});
			}
		} else {
			// Reports the fixed code 4 instead of the status that assertGooglePlayServices
			// returned.
			notifyLoginCallback("Google Play services missing", 4);
		}
	}

	// Intent Filter for checking battery status etc.
	IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
}
