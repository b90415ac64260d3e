/*
 * Drives the PlatformState object from getInstance through init, direct and server-checked login,
 * account switch, session end, both pay paths, lifecycle calls, logout and exit. The SDK's answers
 * come from BDGameSDK's static fields, and the server side comes from GameServer URLs written into
 * the app's meta-data. Every listener callback becomes one string in Game.events, which next()
 * takes in arrival order. The tests also read and set the static User.channelUserId, and @Before
 * resets the SDK's answers because they are static.
 */
package com.taltevel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;
import com.taldatec.GameTestBase;
import com.taldatec.server.GameServer;
import com.taltevel.helper.Listener;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.utils.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlatformStateTest extends GameTestBase {

	/** The game's listeners: each callback is written down as one event. */
	static class Game implements Listener.InitListener, Listener.LoginListener, Listener.PayListener,
			Listener.LogoutListener, Listener.ExitListener {
		/**
		 * The list is copy-on-write because callbacks can arrive on other threads while the test
		 * thread reads and removes events.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();
		public void onInitSuccess(InitInfo info) { events.add("init " + info); }
		public void onLogoutSuccess() { events.add("logout"); }
		public void onSwitchAccountSuccess(AuthInfo auth) { events.add("switch " + auth.getUid() + " " + auth.getToken()); }
		public void onSwitchAccountFailed(String reason) { events.add("switchFailed " + reason); }
		public void onLoginSuccess(AuthInfo auth) { events.add("login " + auth.getUid() + " " + auth.getToken()); }
		public void onloginFailed(String reason) { events.add("loginFailed " + reason); }
		public void onLoginCancel() { events.add("loginCancel"); }
		public void onPaySuccess(PayInfo pay) { events.add("pay " + pay.getOrderId()); }
		public void onPayFailed(String reason) { events.add("payFailed " + reason); }
		public void onExitSuccess() { events.add("exit"); }

		String next() throws Exception {
			waitFor(() -> !events.isEmpty());
			// If nothing has arrived once waitFor returns, the method gives "nothing", so the next
			// assertEquals fails with a readable value.
			return events.isEmpty() ? "nothing" : events.remove(0);
		}
	}

	private final Game game = new Game();
	private final PlatformState state = PlatformState.getInstance();

	private void setting(String key, String value) {
		// Writes into the app's manifest meta-data through the shadow package manager. This is how
		// the tests switch TALTEVEL_LOGIN, login_url and pre_pay_url.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString(key, value);
	}

	@Before
	public void startChannel() throws Exception {
		// These fields are static and some tests change them (loginAnswer to -20, payAnswer to 0),
		// so each test starts from 0 and -31.
		BDGameSDK.loginAnswer = 0;
		BDGameSDK.payAnswer = -31;
	}

	private void init(String loginMode) throws Exception {
		// The login mode must be set before state.init, which reports the init event right away.
		setting("TALTEVEL_LOGIN", loginMode);
		state.init(activity, game);
		assertEquals("init {\"autoLogin\":false,\"switchAccount\":true}", game.next());
		state.baiduInit(activity);
		// Draining the main looper lets the work that baiduInit posts finish before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void switchAccountAndSessionEndReachTheInitListener() throws Exception {
		init("direct");
		BDGameSDK.login(activity, (code, desc, none) -> { });
		// The stored change-account listener, answering 0, reports the SDK's current uid and token
		// as a switch and stores the uid as channelUserId.
		BDGameSDK.changeAccountListener.onResponse(0, "", null);
		assertEquals("switch " + BDGameSDK.getLoginUid() + " " + BDGameSDK.getLoginAccessToken(), game.next());
		assertEquals(BDGameSDK.getLoginUid(), User.channelUserId);
		// A failure code is passed on as text, so -21 becomes "switchFailed -21".
		BDGameSDK.changeAccountListener.onResponse(-21, "", null);
		assertEquals("switchFailed -21", game.next());
		// The end of a session reports a logout to the listener, sends PluginInterface.onLogout()
		// to the game and clears channelUserId.
		BDGameSDK.sessionInvalidListener.onResponse(0, "", null);
		assertEquals("logout", game.next());
		assertTrue(unitySent("PluginInterface.onLogout()"));
		assertNull(User.channelUserId);
	}

	@Test
	public void directLoginPassesTheChannelToken() throws Exception {
		init("direct");
		state.login(activity, game);
		String uid = BDGameSDK.getLoginUid();
		// In direct mode the token reaches the game with "<SdkVersion>3.7.2" appended.
		assertEquals("login " + uid + " " + BDGameSDK.getLoginAccessToken() + "<SdkVersion>3.7.2", game.next());
		assertEquals(uid, User.channelUserId);
		// An SDK answer of -20 becomes a cancel, not a failure.
		BDGameSDK.loginAnswer = -20;
		state.login(activity, game);
		assertEquals("loginCancel", game.next());
	}

	@Test
	public void javaLoginIsCheckedByTheServer() throws Exception {
		init("java");
		state.login(activity, game);
		String login = game.next();
		// The server-checked login gives a uid of u followed by digits and a 36-character token.
		// The same pair goes to the game as JSON.
		assertTrue(login, login.matches("login u\\d+ [-0-9a-f]{36}"));
		assertTrue(unityGot("PluginInterface.onLoginSuccess({\"uid\":\"" + login.split(" ")[1] + "\",\"token\":\""
				+ login.split(" ")[2] + "\"})"));
		assertEquals(login.split(" ")[1], User.channelUserId);

		// The /sign reply is JSON without ret_status, so the login fails with the text "loginAuth
		// is fail", which contains a double space.
		setting("login_url", "http://127.0.0.1:" + GameServer.PORT + "/sign");
		state.login(activity, game);
		assertEquals("loginFailed loginAuth  is fail", game.next());
		assertTrue(unityGot("PluginInterface.onLoginFailed(loginAuth  is fail)"));

		// a reply that is not JSON fails the login and the switch
		setting("login_url", "http://127.0.0.1:" + GameServer.PORT + "/recordAppPushInfo");
		state.login(activity, game);
		assertEquals("loginFailed loginAuth  is fail", game.next());
		// In java mode a switch is also checked by the server, so the same non-JSON reply fails it
		// as well.
		BDGameSDK.changeAccountListener.onResponse(0, "", null);
		assertEquals("switchFailed loginAuth  is fail", game.next());
	}

	@Test
	public void bothPayPathsFailUnpaidAndSucceedPaid() throws Exception {
		init("java");
		// A user id is set here because these pay calls are made without a login first.
		User.channelUserId = "u1";
		state.payWithJava(activity, "Gem", "p1", "info", "6", "10", game);
		assertEquals("payFailed -31", game.next());
		state.payWithPhp(activity, "Gem", "p1", "info", "6", "10", game);
		assertEquals("payFailed -31", game.next());
		assertTrue(unityGot("PluginInterface.onPayFailed(-31)"));

		BDGameSDK.payAnswer = 0;
		state.payWithJava(activity, "Gem", "p1", "info", "6", "10", game);
		String paid = game.next();
		assertTrue(paid.matches("pay \\d+"));
		assertTrue(unitySent("PluginInterface.onPaySuccess({\"amount\":\"6\",\"productId\":\"p1\",\"productName\":\"Gem\","
				+ "\"orderId\":\"" + paid.substring(4) + "\",\"goodsNum\":\"10\"})"));
		state.payWithPhp(activity, "Gem", "p1", "info", "6", "10", game);
		// The PHP path reports an order id of 32 hex digits, while the java path's id is all
		// digits.
		assertTrue(game.next().matches("pay [0-9a-f]{32}"));

		// An info text of 33 characters yields no callback at all, even after the looper drains.
		state.payWithPhp(activity, "Gem", "p1", "123456789012345678901234567890123", "6", "10", game);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.events.isEmpty());

		// no answer after a paid order, then an answer that is not JSON: neither goes on to pay
		setting("pre_pay_url", "http://127.0.0.1:" + GameServer.PORT + "/none");
		state.payWithJava(activity, "Gem", "p1", "info", "6", "10", game);
		// Neither reply carries a code or order id. Each one leaves one empty prepay log line and
		// sends no pay, so the count goes 1 and then 2.
		assertTrue(waitFor(() -> emptyPrepays() == 1));
		setting("pre_pay_url", "http://127.0.0.1:" + GameServer.PORT + "/recordAppPushInfo");
		state.payWithJava(activity, "Gem", "p1", "info", "6", "10", game);
		assertTrue(waitFor(() -> emptyPrepays() == 2));
		assertTrue(game.events.isEmpty());
	}

	/**
	 * Counts the TalteVel log lines that show an empty code and order id, which is the trace of an
	 * unusable prepay answer.
	 */
	private static int emptyPrepays() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalteVel")) {
			if (item.msg.equals("code  : ,orderId:")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void logoutAndExitReachTheirListeners() throws Exception {
		init("java");
		// The lifecycle calls must not throw or report any event, so the next event taken is the
		// logout.
		state.onResume(activity);
		state.onPause(activity);
		state.onStop();
		state.onDestroy();
		User.channelUserId = "u1";
		state.logout(activity, game);
		assertEquals("logout", game.next());
		assertNull(User.channelUserId);
		state.exit(activity, game);
		assertEquals("exit", game.next());
	}
}
