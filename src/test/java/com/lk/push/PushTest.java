/*
 * Tests the push plugin end to end against the game server started by GameTestBase. signUp clears
 * the server's record queue, sends a device token and returns the form the server recorded, or
 * null after ten seconds. pushMessage broadcasts a message to the app's receiver and returns every
 * notification posted so far, so counts grow across calls within one test. Together they cover the
 * field mapping, where the API key comes from, the notification switch and the utility lookups.
 */
package com.lk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.taldatec.GameTestBase;
import com.taldatec.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends GameTestBase {

	private final LKPushMainInstance push = new LKPushMainInstance();

	private Map<String, String> signUp(String gameId, String guildName) throws Exception {
		// Clearing first makes the next poll return this call's form, not one left from an earlier
		// sign-up.
		GameServer.pushRecords.clear();
		push.LKSendDeviceToken("{\"userName\":\"hero\",\"gameId\":\"" + gameId + "\",\"vipLevel\":\"3\",\"guildName\":\"" + guildName + "\"}");
		shadowOf(Looper.getMainLooper()).idle();
		return GameServer.pushRecords.poll(10, TimeUnit.SECONDS);
	}

	private List<Notification> pushMessage(String message) {
		// The broadcast is limited to the app package so the app's own receiver gets it; idling
		// lets its main-thread work run.
		activity.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE)
				.setPackage(activity.getPackageName()).putExtra("message", message));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns all notifications posted during the test, not only the new ones.
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void deviceTokenSignUpReachesTheRecordServer() throws Exception {
		Map<String, String> form = signUp("1001", "");
		assertNotNull(form);
		assertEquals("hero", form.get("passportName"));
		assertEquals("1001", form.get("gameId"));
		// userId and channelId come from the push registration, so the test checks only that they
		// are present.
		assertFalse(form.get("userId").isEmpty());
		assertFalse(form.get("channelId").isEmpty());
		assertEquals("3", form.get("vipLevel"));
		// An empty guildName arrives as gangName "0"; a non-empty one, including non-ASCII text,
		// arrives unchanged.
		assertEquals("0", form.get("gangName"));
		assertEquals("Red 龙", signUp("1001", "Red 龙").get("gangName"));
	}

	@Test
	public void apiKeyComesFromTheConfigOrInTestFromTheManifest() throws Exception {
		// Without the test flag, gameId 9999 gets no API key, so sending its token broadcasts
		// nothing.
		push.LKSendDeviceToken("{\"gameId\":\"9999\"}");
		assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
		// Setting the BaiDu_Push_Test meta-data to "true" makes the same gameId register and
		// broadcast.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString("BaiDu_Push_Test", "true");
		assertNotNull(signUp("9999", ""));
		assertFalse(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void pushedMessagesBecomeNotificationsUnlessTurnedOff() {
		String message = "{\"data\":[{\"title\":\"Castle\",\"message\":\"Under attack\"}]}";
		push.LKAllowRemoteNotifications("{\"allPush\":\"false\"}");
		assertTrue(pushMessage(message).isEmpty());
		push.LKAllowRemoteNotifications("{\"allPush\":\"true\"}");
		List<Notification> shown = pushMessage(message);
		assertEquals(1, shown.size());
		assertEquals("Castle", shadowOf(shown.get(0)).getContentTitle());
		assertEquals("Under attack", shadowOf(shown.get(0)).getContentText());
		// A second identical message adds a second notification instead of replacing the first, so
		// the total is 2.
		assertEquals(2, pushMessage(message).size());
	}

	@Test
	public void messagesWithoutABodyShowNothing() {
		// An empty body, a missing data array and an empty string all produce no notification and
		// no exception.
		assertTrue(pushMessage("{\"data\":[{\"title\":\"Castle\",\"message\":\"\"}]}").isEmpty());
		assertTrue(pushMessage("{\"title\":\"Castle\"}").isEmpty());
		assertTrue(pushMessage("").isEmpty());
	}

	@Test
	public void utilities() {
		int icon = LKPushUtil.getImageId(activity, "app_icon");
		assertNotEquals(0, icon);
		assertEquals(activity.getApplicationInfo().icon, icon);
		// getImageId returns 0 for an unknown name; app_icon resolves to the application icon.
		assertEquals(0, LKPushUtil.getImageId(activity, "no_such_icon"));
		// getRegisterId reads registration_id from the GcmPreferences preferences and gives an
		// empty string while it is absent.
		assertEquals("", LKPushUtil.getRegisterId(activity));
		activity.getSharedPreferences("GcmPreferences", Context.MODE_PRIVATE).edit().putString("registration_id", "reg-1").commit();
		assertEquals("reg-1", LKPushUtil.getRegisterId(activity));
		// getConfigValue maps a game id to its API key, here 1002 to t3ApiKey1002.
		assertEquals("t3ApiKey1002", LKPushUtil.getConfigValue(activity, "1002"));
	}
}
