/*
 * Robolectric tests of MainActivity against the Play services stubs: expansion folder, ObbLoader
 * start, battery and storage from sticky broadcasts, device year, and the Google Play login,
 * silent login and logout flows. Each test gets a fresh activity and a login callback that records
 * into calls. Helpers install the Play services package, add a Google account or run the sign-in
 * screen the activity started, and each login test ends by comparing the whole ordered list of
 * callback calls.
 */
package dwd.core.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.melvibex.cardinal.ObbLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The stub builds tokens from a prefix, the key and the account, so key k gives these two; the
	 * empty second argument is an empty string, since Arrays.toString prints a null as null.
	 */
	private static final String SIGNED_IN = "onSuccess[me@example.com, , id-token:k:me@example.com, auth-code:k:me@example.com]";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shared by every recorder proxy, so login and logout calls land in one ordered list.
	 */
	private final List<String> calls = new ArrayList<>();
	private MainActivity activity;
	private IGooglePlayLoginCallback login;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		login = recorder(IGooglePlayLoginCallback.class);
	}

	/** A callback as the game hands it in: a proxy, here recording each call. */
	private <T> T recorder(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			calls.add(method.getName() + Arrays.toString(args));
			return null;
		}));
	}

	private void playServices() {
		// The availability stub only checks that this package is installed, so a bare PackageInfo
		// makes it report success.
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(services);
	}

	private void account() {
		// com.google is the type the stub sign-in screen searches for; with no user data the
		// account has no display name.
		AccountManager.get(app).addAccountExplicitly(new Account("me@example.com", "com.google"), null, null);
	}

	/** Runs the sign-in screen that the activity started and hands its result back. */
	private void signInScreen() {
		// Needs a call that just started the sign-in screen; the stub screen sets its result in
		// onCreate, and receiveResult hands it to onActivityResult under the request code the
		// activity used.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
		shadowOf(activity).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private void battery(int status) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
			.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
	}

	@Test
	public void expansionFolderIsMadeUnderExternalStorage() {
		activity.CreateObbPath();
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/dwd.core.android", activity.GetObbExpansionPath());
		assertTrue(new File(activity.GetObbExpansionPath()).isDirectory());
	}

	@Test
	public void refreshObbStartsAnObbLoader() {
		activity.RefreshOBB();
		assertEquals(ObbLoader.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void batteryLevelAndChargingComeFromTheStickyBroadcast() {
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
		// 45 over a scale of 100 gives 0.45.
		assertEquals(0.45f, activity.getBatteryLevel(), 1e-6);
		assertFalse(activity.getIsCharging());
		battery(BatteryManager.BATTERY_STATUS_CHARGING);
		assertTrue(activity.getIsCharging());
		// A full battery counts as charging too.
		battery(BatteryManager.BATTERY_STATUS_FULL);
		assertTrue(activity.getIsCharging());
	}

	@Test
	public void deviceYearIsAYearClass() {
		assertTrue(activity.getDeviceYear() >= 2008);
	}

	@Test
	public void lowStorageWhileItsStickyBroadcastExists() {
		assertFalse(activity.hasLowStorage());
		app.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		assertTrue(activity.hasLowStorage());
	}

	@Test
	public void clientIsReusedForTheSameKeyAndRebuiltForANewOne() {
		playServices();
		assertEquals(0, activity.assertGooglePlayServices("k"));
		GoogleApiClient client = activity.googleApiClient;
		activity.assertGooglePlayServices("k");
		assertSame(client, activity.googleApiClient);
		activity.assertGooglePlayServices("other");
		assertNotSame(client, activity.googleApiClient);
	}

	@Test
	public void withoutServicesLoginOnlyShowsTheDialogAndSilentLoginReportsCode4() {
		// Silent login reports code 4, while the logout with a null callback and the cancelled
		// resolution call nothing, as the two-entry list at the end shows.
		activity.silentLoginGooglePlay(login, "k");
		activity.logoutGooglePlay(null, "k");
		activity.onActivityResult(activity.ERROR_RESOLUTION, Activity.RESULT_CANCELED, null);
		activity.loginGooglePlay(login, "k");
		// The interactive login only shows the error dialog; its callback waits for the OK
		// resolution result below, which retries it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		playServices();
		account();
		activity.onActivityResult(activity.ERROR_RESOLUTION, Activity.RESULT_OK, null);
		signInScreen();
		assertEquals(List.of("onError[Google Play services missing, 4]", SIGNED_IN), calls);
	}

	@Test
	public void loginReportsTheAccountWithAMissingNicknameAsEmptyAndAMissingAuthCodeAsNull() {
		playServices();
		account();
		activity.loginGooglePlay(login, "k");
		signInScreen();
		// With a null key the id token is null and the fourth argument is the text Null, not a
		// null reference.
		activity.loginGooglePlay(login, null);
		signInScreen();
		assertEquals(List.of(SIGNED_IN, "onSuccess[me@example.com, , null, Null]"), calls);
	}

	@Test
	public void aCancelledSignInReportsItsStatus() {
		playServices();
		activity.loginGooglePlay(login, "k");
		// Null result data makes the stub answer with its cancelled code 16.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(List.of("onError[Error without resolution, 16]"), calls);
	}

	@Test
	public void aResolutionIsStartedAndOnlyRetriesOnOk() {
		playServices();
		activity.loginGooglePlay(login, "k");
		signInScreen();
		// With no account the stub screen answers code 4 with the add-account screen as
		// resolution, which the activity starts; a cancelled resolution then reports code 0.
		assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(activity).callOnActivityResult(activity.ERROR_RESOLUTION, Activity.RESULT_CANCELED, null);
		activity.loginGooglePlay(login, "k");
		signInScreen();
		shadowOf(activity).getNextStartedActivity();
		account();
		shadowOf(activity).callOnActivityResult(activity.ERROR_RESOLUTION, Activity.RESULT_OK, null);
		signInScreen();
		assertEquals(List.of("onError[Unable to resolve error, 0]", SIGNED_IN), calls);
	}

	@Test
	public void silentLoginReportsLaterWhileConnectingThenAtOnce() {
		playServices();
		account();
		activity.silentLoginGooglePlay(login, "k");
		// Nothing yet: the stub client connects only when the main looper runs, and the silent
		// sign-in waits for that.
		assertEquals(List.of(), calls);
		// With no remembered account the queued silent sign-in then reports code 4.
		shadowOf(Looper.getMainLooper()).idle();
		activity.loginGooglePlay(login, "k");
		signInScreen();
		// The interactive login made the stub remember the account and the client is connected, so
		// this reports at once.
		activity.silentLoginGooglePlay(login, "k");
		assertEquals(List.of("onError[Error without resolution, 4]", SIGNED_IN, SIGNED_IN), calls);
	}

	@Test
	public void logoutSignsOutAndReports() {
		playServices();
		account();
		activity.loginGooglePlay(login, "k");
		signInScreen();
		activity.logoutGooglePlay(recorder(IGooglePlayLogoutCallback.class), "k");
		// The stub's signOut forgets the account and is done at once, reported as true with an
		// empty message and 0.
		shadowOf(Looper.getMainLooper()).idle();
		activity.silentLoginGooglePlay(login, "k");
		assertEquals(List.of(SIGNED_IN, "onResult[true, , 0]", "onError[Error without resolution, 4]"), calls);
	}
}
