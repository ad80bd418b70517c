/*
 * The start: does the Unity engine's part under Robolectric (see the README), then Android's part:
 * started activities run and hand back results, a system screen is answered, a dialog is printed.
 */
package dwd.core.android;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Reads everything from system properties: battery, storage, Play services, accounts, the
 * activity, and calls, a semicolon-separated list of a method name, optionally class-qualified,
 * followed by its String arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The last dialog printed, so a dialog that stays up across several calls is printed once.
	 */
	private Dialog printedDialog;

	@Test
	public void run() throws Exception {
		// Unset properties give level 100 over scale 100 and a discharging battery.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
			.putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("batteryLevel", 100))
			.putExtra(BatteryManager.EXTRA_SCALE, 100)
			.putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("batteryStatus", BatteryManager.BATTERY_STATUS_DISCHARGING)));
		if (Boolean.getBoolean("lowStorage"))
			app.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		if (Boolean.getBoolean("playServices")) {
			PackageInfo services = new PackageInfo();
			services.packageName = "com.google.android.gms";
			shadowOf(app.getPackageManager()).installPackage(services);
		}
		addAccount(System.getProperty("account"));

		Activity activity = start(new Intent(app, Class.forName(System.getProperty("activity", "dwd.core.android.MainActivity"))));
		// An unset calls gives one empty name that matches no method, so only the start is
		// printed.
		for (String call : System.getProperty("calls", "").split(";")) {
			// For example "loginGooglePlay k" gives the name loginGooglePlay and the words [k].
			List<String> words = new ArrayList<>(Arrays.asList(call.trim().split("\\s+")));
			String name = words.remove(0);
			int dot = name.lastIndexOf('.');
			// A dotted name such as com.melvibex.cardinal.ObbLoader.Launch names the class before
			// the last dot; a bare name means the started activity's class.
			Class<?> owner = dot < 0 ? activity.getClass() : Class.forName(name.substring(0, dot));
			// Every declared method of that name runs, each overload taking its arguments from the
			// same words; inherited methods are not found.
			for (Method method : owner.getDeclaredMethods()) {
				if (!method.getName().equals(name.substring(dot + 1)))
					continue;
				// text for a String, the running activity for an Activity, a printing proxy for a callback
				Class<?>[] types = method.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++)
					args[i] = types[i] == String.class ? words.remove(0) : types[i].isInterface() ? printingProxy(types[i]) : activity;
				System.out.println("> " + call.trim());
				// An instance method runs on the started activity even when another class was
				// named.
				Object value = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args);
				System.out.println("  returned " + (method.getReturnType() == void.class ? "(void)" : value));
				// Lets the screens and dialogs the call started play out before the next call.
				android(activity);
			}
		}
	}

	private static Object printingProxy(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			System.out.println("  " + type.getSimpleName() + "." + method.getName() + Arrays.toString(args));
			return null;
		});
	}

	/**
	 * The class comes from the intent's component, so the intent must name one.
	 */
	private Activity start(Intent intent) throws ClassNotFoundException {
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		System.out.println("  started " + activity.getClass().getName() + (activity.isFinishing() ? ", which finished" : ""));
		return activity;
	}

	/**
	 * The optional name user data is what the sign-in stub reports as the display name.
	 */
	private void addAccount(String name) {
		if (name != null) {
			Bundle userData = new Bundle();
			if (System.getProperty("accountName") != null)
				userData.putString("name", System.getProperty("accountName"));
			AccountManager.get(app).addAccountExplicitly(new Account(name, "com.google"), null, userData);
		}
	}

	private void android(Activity caller) throws ClassNotFoundException {
		ShadowActivity shadow = shadowOf(caller);
		// Repeats until nothing is left started, since an answered screen can make the activity
		// start another, as an OK resolution does when it retries a sign-in.
		for (boolean more = true; more; ) {
			// Runs posted work first, such as the stub client's connection.
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			more = started != null;
			if (more && started.intent.getComponent() == null) {
				// the system's screen of a resolution: the user adds -DnewAccount once, else cancels
				String account = System.getProperty("newAccount");
				System.clearProperty("newAccount");
				addAccount(account);
				System.out.println("  system screen " + started.intent.getAction() + ": " + (account == null ? "cancelled" : "added " + account));
				shadow.callOnActivityResult(started.requestCode, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
			} else if (more) {
				Activity next = start(started.intent);
				// Request code -1 marks a plain startActivity, so that activity runs but nothing
				// is handed back.
				if (started.requestCode >= 0)
					shadow.receiveResult(started.intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != printedDialog && dialog.isShowing()) {
				printedDialog = dialog;
				// The cast needs an AlertDialog, which the Play services stub's error dialog is.
				System.out.println("  dialog shown: " + shadowOf((AlertDialog) dialog).getMessage());
			}
		}
	}
}
