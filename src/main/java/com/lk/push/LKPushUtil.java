/*
 * Static helpers for the push code. getConfigValue reads a key from the lk_push.cfg properties
 * asset, which LKPushMainInstance uses to map a game id to an API key. The other two look up a
 * drawable id by name and a stored registration id.
 */
package com.lk.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.util.Properties;

public class LKPushUtil {
	
	public static final String TAG = "LK_Push";

	public static String getConfigValue(Activity activity, String keyName) {
		// Stays null when the asset can't be opened or parsed or the key is absent, so callers
		// must handle null.
		String keyValue = null;
		try {
			Properties properties = new Properties();
			InputStream inputStream = activity.getAssets().open("lk_push.cfg");
			properties.load(inputStream);
			inputStream.close();
			keyValue = properties.getProperty(keyName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keyValue;
	}

	/**
	 * 根据文件的名字获取写在drawable目录下的图片的id
	 * 
	 * @param con
	 *            当前的上下文环境
	 * @param iconName
	 *            图片的名字
	 * @return 图片的id
	 */
	public static int getImageId(Context con, String iconName) {
		// getIdentifier gives 0 for an unknown name, and an exception also leaves 0.
		int iconId = 0;
		try {
			iconId = con.getResources().getIdentifier(iconName, "drawable",
					con.getPackageName());
		} catch (Exception e) {
		}
		return iconId;
	}

	/**
	 * 返回已经注册好的注册码， 如果没有注册， 则返回空字符串
	 */
	public static String getRegisterId(Activity activity) {
		// Returns "" when no registration_id has been stored in GcmPreferences.
		String id = "";
		try {
			SharedPreferences settings = activity.getSharedPreferences(
					"GcmPreferences", Context.MODE_PRIVATE);
			id = settings.getString("registration_id", "");
		} catch (Exception e) {
		}
		return id;
	}

}
