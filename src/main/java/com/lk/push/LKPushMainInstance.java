/*
 * Bridges calls from the Unity side into the push library. LKSendDeviceToken stores the player's
 * name, game id, VIP level and guild in static fields, picks an API key and starts the push
 * service. LKAllowRemoteNotifications saves the allPush switch into the push_set preferences.
 * LKPushReceiver reads those static fields and that preference later, so LKSendDeviceToken has to
 * run before the bind callback for the record post to carry the player's values.
 */
package com.lk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * 角色名称，行会，VIP等级，游戏ID
 */
public class LKPushMainInstance {
	private String TAG = "LK_Push";
	public static String mUserName;
	public static String mGameId;
	public static String mVipLevel;
	public static String mGuildName;
	
	/**
	 * Returns the manifest meta-data value for key as text, converted with toString so a boolean
	 * true becomes "true". It returns "" when the application has no meta-data, the key is absent
	 * or the package lookup fails, and never null, so callers can compare with equals directly.
	 */
	public static String getMeteDataByKey(Context context, String key) {

		String mvalue="";
		try {
			ApplicationInfo appi = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null!=appi.metaData){

				Object obj=appi.metaData.get(key);
				if(null==obj){
					return "";
				}else{
					mvalue= obj.toString();
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mvalue;
	}
	
	/**
	 * optString stores a missing allPush member as "". The receiver treats "" like any value other
	 * than "false", so messages still show.
	 */
	public void LKAllowRemoteNotifications(String jsonValue) {
		try {
			if (!TextUtils.isEmpty(jsonValue)) {
				JSONObject di = new JSONObject(jsonValue);
				String allPush=di.optString("allPush");

				SharedPreferences.Editor editor = UnityPlayer.currentActivity.getSharedPreferences("push_set", Context.MODE_PRIVATE).edit();
				editor.putString("allPush", allPush);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
public void LKSendDeviceToken(String jsonValue) {
    Log.i(TAG, "userName:" + jsonValue);
		try {
			JSONObject jo = new JSONObject(jsonValue);
			mUserName = jo.optString("userName");
			mGameId = jo.optString("gameId");
			mVipLevel = jo.optString("vipLevel");
			mGuildName = jo.optString("guildName");

			// The key comes from meta-data when BaiDu_Push_Test is "true", and otherwise from
			// lk_push.cfg under the game id. The config lookup can return null, which the isEmpty
			// check below handles the same as empty.
			String baiduApiKey="";
			
			String isTest = getMeteDataByKey(UnityPlayer.currentActivity, "BaiDu_Push_Test");// 读取以开始是否开启了测试环境
			if (isTest.equals("true")) {
				baiduApiKey = getMeteDataByKey(UnityPlayer.currentActivity, "BaiDu_Api_Key");
			} else {
				// 读取lk_push.cfg配置文件中是否存在这个游戏的码头gameid号
		baiduApiKey = LKPushUtil.getConfigValue(UnityPlayer.currentActivity,
						mGameId);
			}
			
			Log.i(TAG, "is test enviroment:" + isTest);
			Log.i(TAG, "baiduApiKey:" + (TextUtils.isEmpty(baiduApiKey) ? "empty" : "set"));
			
			if (TextUtils.isEmpty(baiduApiKey)) {
				Log.i(TAG, "do not exist this api_key to the gameid.");
				return;
			}

    PushManager.startWork(UnityPlayer.currentActivity, 0,  baiduApiKey);
    Log.i(TAG, "end startWork");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
