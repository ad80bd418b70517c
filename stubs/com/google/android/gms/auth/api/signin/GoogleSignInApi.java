// Stand-in for Play services' sign-in API (not on Maven Central): SignInActivity signs in the
// device's first Google account, remembered until signOut; tokens are made from key and account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

/**
 * A class here, where Play services declares GoogleSignInApi as an interface.
 */
public class GoogleSignInApi {
	static final String ACCOUNT_TYPE = "com.google";
	static final int SIGN_IN_REQUIRED = 4;
	static final int CANCELED = 16;

	public Intent getSignInIntent(GoogleApiClient client) {
		GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions(Auth.GOOGLE_SIGN_IN_API);
		return new Intent(client.getContext(), SignInActivity.class)
			.putExtra("idTokenClientId", options.idTokenClientId)
			.putExtra("serverClientId", options.serverClientId);
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		Status status = data == null ? new Status(CANCELED, "Sign-in cancelled", null)
			: new Status(data.getIntExtra("status", CANCELED), data.getStringExtra("message"), data.getParcelableExtra("resolution"));
		return new GoogleSignInResult(!status.isSuccess() ? null : new GoogleSignInAccount(data.getStringExtra("id"),
			data.getStringExtra("name"), data.getStringExtra("idToken"), data.getStringExtra("serverAuthCode")), status);
	}

	public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
		preferences(client.getContext()).edit().remove("account").apply();
		OptionalPendingResult<Status> result = new OptionalPendingResult<>();
		result.setResult(new Status(ConnectionResult.SUCCESS, null, null));
		return result;
	}

	/**
	 * Never done before the client connects, even for a remembered account, whereas Play services'
	 * result can be done at once from a cached sign-in.
	 */
	public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
		OptionalPendingResult<GoogleSignInResult> result = new OptionalPendingResult<>();
		client.runWhenConnected(() -> {
			Context context = client.getContext();
			String name = preferences(context).getString("account", null);
			Intent data = name == null ? null : signIn(context, new Account(name, ACCOUNT_TYPE), getSignInIntent(client));
			result.setResult(data == null
				? new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED, "Sign-in required", null))
				: getSignInResultFromIntent(data));
		});
		return result;
	}

	/** Remembers the account and gives the answer of a successful sign-in. */
	static Intent signIn(Context context, Account account, Intent request) {
		preferences(context).edit().putString("account", account.name).apply();
		String idTokenClientId = request.getStringExtra("idTokenClientId");
		String serverClientId = request.getStringExtra("serverClientId");
		return new Intent()
			.putExtra("status", ConnectionResult.SUCCESS)
			.putExtra("id", account.name)
			.putExtra("name", AccountManager.get(context).getUserData(account, "name"))
			.putExtra("idToken", idTokenClientId == null ? null : "id-token:" + idTokenClientId + ":" + account.name)
			.putExtra("serverAuthCode", serverClientId == null ? null : "auth-code:" + serverClientId + ":" + account.name);
	}

	static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("google-sign-in", Context.MODE_PRIVATE);
	}
}
