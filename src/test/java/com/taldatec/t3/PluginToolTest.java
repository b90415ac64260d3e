/*
 * Drives PluginTool under Robolectric against the activity and sdcard that GameTestBase provides.
 * The tests cover the font built from asset pieces at Init, staged and direct asset copies, device
 * facts, view intents, dialogs whose buttons send delegate strings to the game, the progress
 * dialog from two threads, a package check, the keep-screen-on flag and vibration patterns. Calls
 * that post to the UI thread are checked only after the main looper drains, either through waitFor
 * or through onGameThread. Tests that reach the window, intents or vibrator call Init first.
 */
package com.taldatec.t3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

import com.taldatec.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PluginToolTest extends GameTestBase {

	/**
	 * JUnit builds a new test instance for each method, so every test starts with its own
	 * PluginTool.
	 */
	private final PluginTool tool = new PluginTool();

	/**
	 * Reads the whole file as UTF-8 text, so copied assets can be compared with plain string
	 * literals.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** Makes the calls on a thread of the game's own, then runs the main looper; returns what they threw. */
	private static Throwable onGameThread(Runnable calls) throws Exception {
		// A one-element array lets the lambda hand back what it caught, because a lambda cannot
		// assign a captured local.
		Throwable[] thrown = new Throwable[1];
		Thread game = new Thread(() -> {
			try {
				calls.run();
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		game.start();
		// Joining first means everything the calls posted is already queued when idle runs the
		// main looper's tasks.
		game.join();
		shadowOf(Looper.getMainLooper()).idle();
		return thrown[0];
	}

	@Test
	public void initInstallsTheFontFromItsPiecesInOrder() throws Exception {
		// A true result goes with font code 0; the low-space test shows false with code 5.
		assertTrue(tool.Init());
		assertEquals(0, tool.GetFontResult());
		ByteArrayOutputStream pieces = new ByteArrayOutputStream();
		// The expected font is assets msyh0 to msyh6 joined in index order, so a missing, extra or
		// reordered piece fails the byte comparison.
		for (int i = 0; i < 7; i++) {
			InputStream in = activity.getAssets().open("msyh" + i);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				pieces.write(buffer, 0, n);
			}
		}
		assertArrayEquals(pieces.toByteArray(), Files.readAllBytes(new File(sdcard, "taldatec/t3/msyh").toPath()));
		assertTrue(tool.HasViberator());
	}

	@Test
	public void initWithTooLittleSpaceFailsWithCodeFiveInADialog() throws Exception {
		// The arguments are 1000 blocks in all with 100 free and 100 available. At Robolectric's
		// 4096-byte block that is 409,600 bytes, well under the 20M the message asks for.
		ShadowStatFs.registerStats(sdcard, 1000, 100, 100);
		assertFalse(tool.Init());
		assertEquals(5, tool.GetFontResult());
		// The dialog is posted to the UI thread, so the test polls for it instead of reading it at
		// once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您的手机SD卡至少需要20M空间才能进行游戏!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No font file exists after the refusal, so the space check runs before any piece is
		// written.
		assertFalse(new File(sdcard, "taldatec/t3/msyh").exists());
	}

	@Test
	public void stagedCopyMakesTheFoldersAndMergesPieces() throws Exception {
		String dest = new File(sdcard, "fresh").getPath() + "/";
		// Three asset entries are counted, and an index equal to the count gives an empty name
		// rather than an exception.
		int total = tool.BeginCopyDataFiles("data");
		assertEquals(3, total);
		assertEquals("data/a.txt", tool.GetNeedCopyFileName(0));
		assertEquals("", tool.GetNeedCopyFileName(total));
		int copies = 0;
		// One CopyAFile call may use several entries when it merges numbered pieces into one file,
		// so done advances by the returned count. A return of 0 would loop forever, which is why
		// each result must be positive.
		for (int done = 0; done < total; done += copies) {
			copies = tool.CopyAFile(dest);
			assertTrue(copies > 0);
		}
		// EndCopyDataFile closes the staged copy before the files are read.
		tool.EndCopyDataFile();
		// The relative asset name is kept under dest, so dest/data is created, and the pieces of x
		// arrive as one file holding first- then second.
		assertEquals("alpha\n", read(new File(dest, "data/a.txt")));
		assertEquals("first-second\n", read(new File(dest, "data/x")));
	}

	@Test
	public void assetCopiesAndChecks() throws Exception {
		File dest = new File(sdcard, "copy");
		// Unlike the staged copy, the folder's files land directly in dest, and a numbered piece
		// such as x.1 stays a separate file with only its own text.
		tool.CopyAssets("data", dest.getPath());
		assertEquals("alpha\n", read(new File(dest, "a.txt")));
		assertEquals("second\n", read(new File(dest, "x.1")));
		// The folders deep/er do not exist yet, so this single-file copy must create the parent
		// folders itself.
		File exact = new File(sdcard, "deep/er/a.copy");
		tool.CopyAFile("data/a.txt", exact.getPath());
		assertEquals("alpha\n", read(exact));
		assertTrue(tool.DataExist("data"));
		assertFalse(tool.DataExist("nothing"));
		assertTrue(tool.FileExist("upload.cfg"));
		assertFalse(tool.FileExist("nothing.cfg"));
	}

	@Test
	public void deviceInfo() {
		assertEquals("com.taldatec.t3", tool.GetBundleId());
		assertEquals("1.0", tool.GetBundleVersion());
		assertEquals(sdcard.getPath(), tool.GetSDCardPath());
		// The expected free size is 50000 blocks of 4096 bytes, which is 204,800,000 bytes.
		assertEquals(50000L * 4096, tool.GetInstallAssetsSDCardSize());
	}

	@Test
	public void installersAndUrlsStartViewIntents() {
		tool.Init();
		tool.InstallApk("/sdcard/a.apk");
		// getNextStartedActivity takes intents in the order they were started, so each one is read
		// right after the call that sent it.
		Intent apk = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals("application/vnd.android.package-archive", apk.getType());
		assertEquals(Uri.fromFile(new File("/sdcard/a.apk")), apk.getData());
		// The flag check uses a bit test, because other flags may also be set on the intent.
		assertTrue((apk.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		tool.InstallApp("/sdcard/b.apk");
		assertEquals(Uri.fromFile(new File("/sdcard/b.apk")), shadowOf(activity).getNextStartedActivity().getData());
		tool.OpenUrl("http://127.0.0.1/news");
		Intent url = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/news"), url.getData());
	}

	@Test
	public void dialogButtonsSendTheirDelegatesToTheGame() throws Exception {
		// The delegate string has colon-separated fields, and the click sends
		// object.method(argument). The fourth field, extra, does not appear in the message.
		tool.Mess("title", "message", "ok", "Menu:onOk:yes:extra");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog mess = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("message", shadowOf(mess).getMessage().toString());
		mess.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(unityGot("Menu.onOk(yes)"));

		tool.MessDoubleButton("title", "sure?", "yes", "no", "Menu:onYes", "Menu:onNo:later");
		// The second dialog is posted asynchronously, so the test waits until the latest dialog
		// differs from the first one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != mess);
		AlertDialog twoButtons = ShadowAlertDialog.getLatestAlertDialog();
		twoButtons.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(unityGot("Menu.onNo(later)"));
		// Only the pressed button's delegate is sent, here Menu.onNo(later), while Menu.onYes()
		// never goes out.
		assertFalse(unitySent("Menu.onYes()"));
	}

	@Test
	public void progressDialogShowsAndCancels() throws Exception {
		tool.Init();
		tool.ShowProgressDialog("wait", "loading");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// On the main thread the cancel takes effect at once, with no looper run needed.
		tool.CancleProgressDialog();
		Dialog first = ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		// A null result means neither call threw on the background thread. The new dialog is
		// hidden once the looper drains, so the cancel does not overtake the show.
		assertNull(onGameThread(() -> {
			tool.ShowProgressDialog("wait", "again");
			tool.CancleProgressDialog();
		}));
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void isTaldatecOnlyWithArthurInstalled() {
		tool.Init();
		assertFalse(tool.IsTaldatec());
		PackageInfo arthur = new PackageInfo();
		arthur.packageName = "com.lk.arthur";
		// IsTaldatec turns true only after this package is added to the shadow package manager.
		shadowOf(activity.getPackageManager()).installPackage(arthur);
		assertTrue(tool.IsTaldatec());
	}

	@Test
	public void lockScreenAndVibration() throws Exception {
		tool.Init();
		// The flag is set only after the main looper has run, even though EnableLockScreen is
		// called off the main thread.
		assertNull(onGameThread(tool::EnableLockScreen));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		tool.Hit();
		// The pattern starts with no delay and then vibrates for 50 ms; HitHard gives 80 ms.
		// getPattern reports the last pattern played.
		assertArrayEquals(new long[] {0, 50}, shadowOf(vibrator).getPattern());
		tool.HitHard();
		assertArrayEquals(new long[] {0, 80}, shadowOf(vibrator).getPattern());
	}
}
