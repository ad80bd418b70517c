// Stand-in for Play services' sign-in screen (not on Maven Central): answers with the device's first
// Google account, else with "sign-in required" and the add-account screen as resolution.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

public class SignInActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account[] accounts = AccountManager.get(this).getAccountsByType(GoogleSignInApi.ACCOUNT_TYPE);
		if (accounts.length > 0) {
			setResult(RESULT_OK, GoogleSignInApi.signIn(this, accounts[0], getIntent()));
		} else {
			Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
				.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {GoogleSignInApi.ACCOUNT_TYPE});
			setResult(RESULT_CANCELED, new Intent()
				.putExtra("status", GoogleSignInApi.SIGN_IN_REQUIRED)
				.putExtra("message", "Sign-in required")
				.putExtra("resolution", PendingIntent.getActivity(this, 0, addAccount, PendingIntent.FLAG_IMMUTABLE)));
		}
		finish();
	}
}
