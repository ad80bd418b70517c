/*
 * Told the outcome of logoutGooglePlay; the game hands in its implementation.
 */
package dwd.core.android;

public interface IGooglePlayLogoutCallback {
	void onResult(boolean success, String message, int status);
}
