/*
 * Told the outcome of loginGooglePlay and silentLoginGooglePlay; the game hands in its implementation.
 */
package dwd.core.android;

public interface IGooglePlayLoginCallback {
	void onSuccess(String userId, String nickname, String idToken, String authCode);

	void onError(String description, int status);
}
