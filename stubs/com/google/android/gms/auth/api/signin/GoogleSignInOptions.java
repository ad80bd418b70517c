// Stand-in for Play services' GoogleSignInOptions (not on Maven Central): client ids, or null.
package com.google.android.gms.auth.api.signin;

/**
 * Keeps only the two client ids; Play services' options also carry scopes, which this stub drops.
 */
public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null);

	final String idTokenClientId;
	final String serverClientId;

	private GoogleSignInOptions(String idTokenClientId, String serverClientId) {
		this.idTokenClientId = idTokenClientId;
		this.serverClientId = serverClientId;
	}

	public static final class Builder {
		private String idTokenClientId;
		private String serverClientId;

		public Builder(GoogleSignInOptions options) {
			idTokenClientId = options.idTokenClientId;
			serverClientId = options.serverClientId;
		}

		public Builder requestIdToken(String clientId) {
			idTokenClientId = clientId;
			return this;
		}

		public Builder requestServerAuthCode(String clientId) {
			serverClientId = clientId;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(idTokenClientId, serverClientId);
		}
	}
}
