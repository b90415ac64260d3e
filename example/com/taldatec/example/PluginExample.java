/*
 * Exercises every plugin entry point in one Robolectric run and prints the results, in the order
 * tool, head image, push, voice codec and channel. printTold keeps a cursor, told, into the log
 * lines tagged "Unity", so each section prints only the game messages that arrived since the last
 * print. The events counter is bumped by the channel listeners, and await idles the main looper
 * until it reaches a running total. Later sections rely on state the earlier ones leave behind:
 * the upload authorization, the launcher activity and the game server's record queue.
 */
package com.taldatec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.gamesdk.BDGameSDK;
import com.lk.push.LKPushMainInstance;
import com.taldatec.GameTestBase;
import com.taldatec.server.GameServer;
import com.taldatec.t3.ClipImageActivity;
import com.taldatec.t3.ControlPhoto;
import com.taldatec.t3.PluginTool;
import com.taldatec.t3.SelectPhoto;
import com.taldatec.voice.core.Speex;
import com.taltevel.channel.PlatformState;
import com.taltevel.helper.Listener;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.tencent.upload.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays the game's part. GameTestBase has started the game server and the launcher
 * activity on a device with a mounted card; this calls each entry class as the game's scripts
 * would and prints what came back and what the game was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample extends GameTestBase {

	/**
	 * Index of the first "Unity" log line not yet printed; printTold moves it forward, and the
	 * tool section jumps it past PluginTool's own lines.
	 */
	private int told;
	/**
	 * Channel callbacks seen so far. The counts 1 to 4 passed to await must match the callbacks in
	 * the order they arrive.
	 */
	private int events;

	/** Prints the messages the game objects were sent since the last call. */
	private void printTold() {
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
		for (; told < sent.size(); told++) {
			System.out.println("  game was sent: " + sent.get(told).msg);
		}
	}

	/**
	 * Uses waitFor's looper idling and ignores its result, so after ten seconds without the
	 * callback it returns anyway and the gap shows only as missing output.
	 */
	private void await(int count) throws Exception {
		waitFor(() -> events >= count);
	}

	@Test
	public void run() throws Exception {
		System.out.println("== PluginTool");
		PluginTool tool = new PluginTool();
		System.out.println("Init() = " + tool.Init() + ", GetFontResult() = " + tool.GetFontResult());
		System.out.println("GetBundleVersion() = " + tool.GetBundleVersion());
		tool.ShowProgressDialog("wait", "loading");
		tool.CancleProgressDialog();
		tool.EnableLockScreen();
		// Runs anything those calls posted to the main thread before the dialog state and window
		// flags are read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("progress dialog showing after cancel: " + ShadowDialog.getLatestDialog().isShowing()
				+ ", screen kept on: " + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
		int total = tool.BeginCopyDataFiles("data");
		int copied = 0;
		// copies starts at 0 so the first call happens; each CopyAFile result is added to copied,
		// and the loop ends once copied reaches total or a call returns a negative count.
		for (int copies = 0; copied < total && copies >= 0; copied += copies) {
			copies = tool.CopyAFile(sdcard.getPath() + "/staged/");
		}
		tool.EndCopyDataFile();
		System.out.println("staged copy: " + copied + " of " + total + " asset files");
		// PluginTool logs its own lines under the game's tag; they are not messages to the game
		told = ShadowLog.getLogsForTag("Unity").size();

		System.out.println("== Head image");
		SelectPhoto select = new SelectPhoto("HeadImage");
		// Waits up to ten seconds for UploadManager to report authorized; the next line prints
		// whether that happened.
		waitFor(UploadManager::isAuthorized);
		System.out.println("authorized by the sign server: " + UploadManager.isAuthorized());
		select.QCloudInit();
		select.StartUploadHeadImage(false, "1001");
		// The launcher only records the intent it started, so the clip activity is built by hand
		// from it, and its gallery request is answered with a 64x48 PNG written to the card.
		Intent started = shadowOf(activity).getNextStartedActivity();
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, started).setup().get();
		ShadowActivity.IntentForResult gallery = shadowOf(clip).getNextStartedActivityForResult();
		File picture = new File(sdcard, "picture.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(clip).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		((ViewGroup) ((ViewGroup) clip.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		// finish runs through runOnUiThread after the upload listener fires, so the main looper
		// has to be idled until then.
		waitFor(clip::isFinishing);
		printTold();
		// isExit looks for the saved <fileId>.jpg; HeadImageTest expects the file name when it
		// exists and an empty string when it does not.
		System.out.println("ControlPhoto.isExit(\"1001\") = " + new ControlPhoto("HeadImage").isExit("1001"));
		select.DeleteHeadImage("1001");
		// Waits for at least one new game message, the delete result, before printing it.
		waitFor(() -> ShadowLog.getLogsForTag("Unity").size() > told);
		printTold();

		System.out.println("== Push");
		// PushTest shows these fields reach the record server as passportName, gameId, vipLevel
		// and gangName.
		new LKPushMainInstance().LKSendDeviceToken("{\"userName\":\"hero\",\"gameId\":\"1001\",\"vipLevel\":\"3\",\"guildName\":\"lions\"}");
		shadowOf(Looper.getMainLooper()).idle();
		// poll blocks up to ten seconds for the recorded sign-up form and prints null if none
		// arrives.
		System.out.println("record server got: " + GameServer.pushRecords.poll(10, TimeUnit.SECONDS));

		System.out.println("== Speex");
		Speex.init(0);
		// A sine tone with amplitude 8000, well inside the short range, and a period of about 31
		// samples (2π × 5).
		short[] frame = new short[Speex.FRAME_SIZE];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (short) (8000 * Math.sin(i / 5.0));
		}
		// 200 bytes is the room given for one encoded frame; encode returns the number of bytes
		// written, and decode is given exactly that many.
		byte[] encoded = new byte[200];
		int bytes = Speex.getInstance().encode(frame, 0, encoded, frame.length);
		System.out.println("encode() = " + bytes + " bytes, decode() = "
				+ Speex.getInstance().decode(encoded, new short[Speex.FRAME_SIZE], bytes) + " samples");
		// The same frame is encoded again after reopen(10), so the two printed sizes can be
		// compared.
		Speex.reopen(10);
		System.out.println("after reopen(10), encode() = " + Speex.getInstance().encode(frame, 0, encoded, frame.length) + " bytes");
		Speex.release();

		System.out.println("== Channel");
		PlatformState state = PlatformState.getInstance();
		// Every callback that ends a step increments events; onLogoutSuccess does not, so a logout
		// never satisfies an await.
		state.init(activity, new Listener.InitListener() {
			public void onInitSuccess(InitInfo initInfo) { System.out.println("onInitSuccess " + initInfo); events++; }
			public void onLogoutSuccess() { System.out.println("onLogoutSuccess"); }
			public void onSwitchAccountSuccess(AuthInfo authInfo) { System.out.println("onSwitchAccountSuccess " + authInfo); events++; }
			public void onSwitchAccountFailed(String reason) { System.out.println("onSwitchAccountFailed " + reason); events++; }
		});
		// init has to report back before baiduInit and login are called, and each await keeps the
		// next step from starting early.
		await(1);
		state.baiduInit(activity);
		state.login(activity, new Listener.LoginListener() {
			public void onLoginSuccess(AuthInfo authInfo) { System.out.println("onLoginSuccess " + authInfo); events++; }
			public void onloginFailed(String reason) { System.out.println("onloginFailed " + reason); events++; }
			public void onLoginCancel() { System.out.println("onLoginCancel"); events++; }
		});
		await(2);
		state.payWithJava(activity, "Gem", "gem1", "order note", "6", "10", new Listener.PayListener() {
			public void onPaySuccess(PayInfo payInfo) { System.out.println("onPaySuccess " + payInfo); events++; }
			public void onPayFailed(String reason) { System.out.println("onPayFailed " + reason); events++; }
		});
		await(3);
		// the player switches account in Baidu's float window
		BDGameSDK.changeAccountListener.onResponse(0, "", null);
		await(4);
		printTold();
	}
}
