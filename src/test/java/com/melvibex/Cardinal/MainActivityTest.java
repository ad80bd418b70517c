/*
 * Robolectric tests of this package's MainActivity: the expansion folder and its existence check,
 * the low-storage flag, the bundle version, the clipboard, and starting the two ObbLoader
 * activities. Each test gets a fresh activity from start, so no state carries between tests.
 */
package com.melvibex.Cardinal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume before each test.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void expansionFolderIsMadeAndFoundAndLowStorageIsSeen() {
		activity.CreateObbPath();
		String path = activity.GetObbExpansionPath();
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/dwd.core.android", path);
		// DoesObbExist is true for the folder CreateObbPath made and false for a file under it
		// that was never written.
		assertTrue(activity.DoesObbExist(path));
		assertFalse(activity.DoesObbExist(path + "/main.obb"));
		assertFalse(activity.hasLowStorage());
		// The storage-low sticky broadcast alone flips hasLowStorage to true.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		assertTrue(activity.hasLowStorage());
	}

	@Test
	public void bundleVersionIsTheManifestsVersionCode() {
		assertEquals(1, activity.GetBundleVersionNumber());
	}

	@Test
	public void clipboardGivesBackPlainTextOnly() {
		// An empty clipboard gives an empty string, not null.
		assertEquals("", activity.getText());
		activity.setText("hello");
		assertEquals("hello", activity.getText());
	}

	@Test
	public void bothObbLoadersStartOneThatFinishesAtOnce() {
		com.bralerex.pokemontcg.ObbLoader.Launch(activity);
		com.melvibex.cardinal.ObbLoader.Launch(activity);
		Robolectric.buildActivity(com.bralerex.pokemontcg.ObbLoader.class).setup().get().NormalLaunch();
		Robolectric.buildActivity(com.melvibex.cardinal.ObbLoader.class).setup().get().NormalLaunch();
		// Robolectric hands back started activities latest first, so the four starts come back as
		// cardinal, pokemontcg, cardinal, pokemontcg, matching i % 2.
		for (int i = 0; i < 4; i++) {
			Class<? extends Activity> loader = i % 2 == 0 ? com.melvibex.cardinal.ObbLoader.class : com.bralerex.pokemontcg.ObbLoader.class;
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(loader.getName(), intent.getComponent().getClassName());
			assertTrue(Robolectric.buildActivity(loader, intent).setup().get().isFinishing());
		}
	}
}
