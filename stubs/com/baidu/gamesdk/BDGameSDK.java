// Stand-in for Baidu's game SDK (sign-in and billing services, not rebuilt here): only the calls
// PlatformState makes. init answers 0 for an app id above 0 and a key, else -10; login answers
// loginAnswer (0 unless a test sets it) and on 0 makes the uid and token; pay answers payAnswer,
// unpaid (-31) unless a test sets it. The session-invalid and change-account listeners are kept
// where a test can call them.
package com.baidu.gamesdk;

import android.app.Activity;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.Random;
import java.util.UUID;

public class BDGameSDK {

	public static int loginAnswer = 0;
	public static int payAnswer = -31;
	public static IResponse<Void> sessionInvalidListener;
	public static IResponse<Void> changeAccountListener;

	private static final Random random = new Random();
	private static String loginUid;
	private static String loginAccessToken;

	public static void oldDKSdkSetting(String appId, String appKey) {
	}

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		boolean valid = setting.appId > 0 && setting.appKey != null && !setting.appKey.isEmpty();
		response.onResponse(valid ? 0 : -10, valid ? "init success" : "init fail", null);
	}

	public static void getAnnouncementInfo(Activity activity) {
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static void login(Activity activity, IResponse<Void> response) {
		if (loginAnswer == 0) {
			loginUid = String.valueOf(Math.abs(random.nextInt()));
			loginAccessToken = UUID.randomUUID().toString();
		}
		response.onResponse(loginAnswer, loginAnswer == 0 ? "login success" : "login fail", null);
	}

	public static String getLoginUid() {
		return loginUid;
	}

	public static String getLoginAccessToken() {
		return loginAccessToken;
	}

	public static void logout() {
		loginUid = null;
		loginAccessToken = null;
	}

	public static void pay(Activity activity, PayOrderInfo info, String notifyUrl, IResponse<PayOrderInfo> response) {
		response.onResponse(payAnswer, payAnswer == 0 ? "paid" : "unpaid", info);
	}

	public static void gameExit(Activity activity, OnGameExitListener listener) {
		listener.onGameExit();
	}

	public static void showFloatView(Activity activity) {
	}

	public static void closeFloatView(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}
}
