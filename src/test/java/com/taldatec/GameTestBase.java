/*
 * Sets up each test in order: marks external storage as mounted, registers disk stats for it,
 * builds the Unity launcher activity through its full lifecycle, then starts the game server.
 * Storage is prepared before the activity is built, so anything the activity does on start already
 * sees a mounted card. waitFor polls on the test thread while idling the main looper, which lets
 * work from background threads run. unityGot and unitySent search the log lines under the "Unity"
 * tag.
 */
package com.taldatec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.taldatec.server.GameServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

/** The game's side: the launcher activity on a device with a mounted card, and the game server. */
public abstract class GameTestBase {

	protected UnityPlayerActivity activity;
	protected File sdcard;

	@Before
	public void startGame() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sdcard = Environment.getExternalStorageDirectory();
		// Gives the card path 100000 blocks, 50000 free and 50000 available, so StatFs queries on
		// it return fixed numbers.
		ShadowStatFs.registerStats(sdcard, 100000, 50000, 50000);
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		GameServer.start();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds with a 20 ms sleep make up the ten seconds. The condition is checked right
		// after each idle, so one that already holds returns on the first round without sleeping.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Whether the game object was sent that message ("object.method(message)") within the wait. */
	protected static boolean unityGot(String line) throws Exception {
		return waitFor(() -> unitySent(line));
	}

	/** Whether the game object has been sent that message by now. */
	protected static boolean unitySent(String line) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Compares whole lines for equality, not substrings.
			if (item.msg.equals(line)) {
				return true;
			}
		}
		return false;
	}
}
