/*
 * Receives the push library's callbacks. After a successful bind it posts the device's userId and
 * channelId, together with the player values held in LKPushMainInstance, to a record server. Each
 * incoming message becomes a system notification unless the push_set preference allPush is
 * "false". Notification ids come from the static counter NOTIFICATION_ID, which is bumped after
 * each post so successive notifications don't replace one another. The inner ImageGet task fetches
 * a picture off the main thread and then posts a big-picture notification. The tag, list, click
 * and unbind callbacks do nothing.
 */
package com.lk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LKPushReceiver extends FrontiaPushMessageReceiver {

	/**
	 * Starts at 1 and grows by one per posted notification. Being static, it is shared by every
	 * receiver instance and by ImageGet, and it starts over when the process restarts.
	 */
	public static int NOTIFICATION_ID = 1;
	private String TAG = "LK_Push";
	final private String submit_url = "http://sdkapi.example/recordAppPushInfo";
	final private String submit_url_test = "http://192.168.50.253/recordAppPushInfo";

	@Override
	public void onBind(final Context context, int errorCode, String appid,
			final String userId, final String channelId, String requestId) {
		Log.i(TAG, "errorCode:" + errorCode);
		Log.i(TAG, "appid:" + appid);
		Log.i(TAG, "userId:" + userId);
		Log.i(TAG, "channelId:" + channelId);
		Log.i(TAG, "gameId:" + LKPushMainInstance.mGameId);
		Log.i(TAG, "passportName:" + LKPushMainInstance.mUserName);
		Log.i(TAG, "vipLevel:" + LKPushMainInstance.mVipLevel);
		Log.i(TAG, "gangName:" + LKPushMainInstance.mGuildName);
		// A failed bind has no ids to report.
		if (errorCode != 0) {
			return;
		}
		// The HTTP post runs on a new thread because Android refuses network access on the main
		// thread. The thread reads the static player fields when it runs, not when onBind is
		// called.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String isTest = LKPushMainInstance.getMeteDataByKey(context, "BaiDu_Push_Test");

					// Precedence runs default URL, then the test URL when BaiDu_Push_Test is
					// "true", then the override read below, so the override wins even in test
					// mode.
					String submitUrl = submit_url;
					if (isTest.equals("true")) {
						submitUrl = submit_url_test;
					}
					// The LK_Push_Record_Url setting, when present, names the record server.
					String recordUrl = LKPushMainInstance.getMeteDataByKey(context, "LK_Push_Record_Url");
					if (!TextUtils.isEmpty(recordUrl)) {
						submitUrl = recordUrl;
					}

					String vipLevel = LKPushMainInstance.mVipLevel;
					String gangName = LKPushMainInstance.mGuildName;

					HttpPost httpPost = new HttpPost(submitUrl);
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					NameValuePair userNameValue = new BasicNameValuePair(
							"passportName", LKPushMainInstance.mUserName);// 角色名称
					NameValuePair gameIdNameValue = new BasicNameValuePair(
							"gameId", LKPushMainInstance.mGameId);
					NameValuePair userIdNameValue = new BasicNameValuePair(
							"userId", userId);
					NameValuePair channelIdNameValue = new BasicNameValuePair(
							"channelId", channelId);
					NameValuePair vipLevelNameValue = null;
					NameValuePair gangNameNameValue = null;

					// An empty or null VIP level or guild is sent as "0", which encoding leaves
					// unchanged. For example, a player with no guild posts gangName=0.
					if (TextUtils.isEmpty(vipLevel)) {
						vipLevelNameValue = new BasicNameValuePair("vipLevel",
								URLEncoder.encode("0", "utf-8"));
					} else {
						// UrlEncodedFormEntity encodes the values, so they are passed as they are.
						vipLevelNameValue = new BasicNameValuePair("vipLevel",
								LKPushMainInstance.mVipLevel);
					}
					if (TextUtils.isEmpty(gangName)) {
						gangNameNameValue = new BasicNameValuePair("gangName",
								URLEncoder.encode("0", "utf-8"));
					} else {
						gangNameNameValue = new BasicNameValuePair("gangName",
								LKPushMainInstance.mGuildName);
					}

					params.add(userNameValue);
					params.add(gameIdNameValue);
					params.add(userIdNameValue);
					params.add(channelIdNameValue);
					params.add(vipLevelNameValue);
					params.add(gangNameNameValue);

					// The six pairs are form-encoded as UTF-8 in the order added: passportName,
					// gameId, userId, channelId, vipLevel, gangName.
					UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(
							params, "UTF-8");
					httpPost.setEntity(encodedFormEntity);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse;
					httpResponse = httpClient.execute(httpPost);
					Log.i(TAG, "httpResponse.getStatusLine().getStatusCode():"
							+ httpResponse.getStatusLine().getStatusCode());
					// Only a 200 reply has its body read and logged; other codes are logged by
					// status alone. Any network or encoding failure lands in the catch below and
					// the record is not retried.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils
								.toString(httpResponse.getEntity());
						Log.i(TAG, "submit pushid:" + strResult);
					}
					// Releases the connections this one-off client opened.
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	@Override
	public void onMessage(Context context, String message, String customContent) {
		try {
			Log.i(TAG, "onMessage:" + message + ";customContentString:"
					+ customContent);

			// A missing preference reads as "", so notifications stay on until
			// LKAllowRemoteNotifications stores exactly "false".
			String allPush = context.getSharedPreferences("push_set",
					Context.MODE_PRIVATE).getString("allPush", "");
			if (allPush.equals("false")) {
				return;
			}
			if (TextUtils.isEmpty(message)) {
				return;
			}
			
			// The message must be JSON shaped like {"data":[{"title":...,"message":...}]}, and
			// only the first array element is used. A missing data array throws into the catch. An
			// empty array gives null from opt(0), which also ends in the catch.
			JSONObject jsonObject = new JSONObject(message);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			JSONObject json = (JSONObject) jsonArray.opt(0);
      String title = json.optString("title");// 通知标题
      String text = json.optString("message");// 通知内容

			// A message with no text posts nothing, while an empty title is allowed.
			if(TextUtils.isEmpty(text)){
				return;
			}

			NotificationManager nm = (NotificationManager) context
          .getSystemService(Context.NOTIFICATION_SERVICE);
			String packageName = context.getPackageName();

			// 设置通知被点击后，Notification的intent
			Intent intentNotification = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			// SINGLE_TOP reuses the launcher activity when it is already on top instead of
			// stacking a new copy. Request code 0 with FLAG_UPDATE_CURRENT makes every
			// notification share one PendingIntent, refreshed each time.
			intentNotification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);

	      NotificationCompat.Builder mLocBuilder = new NotificationCompat.Builder(context);

			// The application icon serves as the small icon and, decoded to a bitmap, as the large
			// icon.
			int iconId = context.getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA).icon;
			mLocBuilder.setContentTitle(title);
			mLocBuilder.setContentText(text);
			mLocBuilder.setContentIntent(pendingIntent);
			mLocBuilder.setAutoCancel(true);// 设置我关闭状态可清除的通知,notification.flags=Notification.FLAG_AUTO_CANCEL;
			mLocBuilder.setSmallIcon(iconId);
			mLocBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));
			mLocBuilder.setPriority(Notification.PRIORITY_MAX);// 设置该通知优先级
			mLocBuilder.setDefaults(Notification.DEFAULT_ALL);
			if (!TextUtils.isEmpty("")) {
				new ImageGet(mLocBuilder, "", nm, text, title).execute("");
			} else {
				Notification notification = mLocBuilder.build();
				// Assigning flags replaces whatever flags the builder set and leaves only
				// FLAG_AUTO_CANCEL, matching setAutoCancel above.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				nm.notify(NOTIFICATION_ID, notification);
				NOTIFICATION_ID++;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

        
	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContent) {
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	/**
	 * Downloads a picture from mImageUrl in the background. Then, on the main thread, it posts the
	 * builder's notification in big-picture style with the given title and text, taking the next
	 * NOTIFICATION_ID.
	 */
	class ImageGet extends AsyncTask {

		private NotificationCompat.Builder mLocBuilder;
		private String mImageUrl;
		private NotificationManager mNotificationManager;
		private String txtContent;
		private String titleContent;

		public ImageGet(NotificationCompat.Builder mLocBuilder, String mImageUrl, NotificationManager nm, String txtContent, String titleContent) {
			this.mLocBuilder = mLocBuilder;
			this.mImageUrl = mImageUrl;
			this.mNotificationManager = nm;
			this.txtContent = txtContent;
			this.titleContent = titleContent;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Bitmap bitmap = null;
			try {
				URL url = new URL(mImageUrl);
				// Any failure to open or decode leaves bitmap null, and onPostExecute passes that
				// to bigPicture as is.
				bitmap = BitmapFactory.decodeStream(url.openStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				mLocBuilder.setStyle(new NotificationCompat.BigPictureStyle()
						.bigPicture((Bitmap) result).setSummaryText(txtContent).setBigContentTitle(titleContent));
				Notification notification = mLocBuilder.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(NOTIFICATION_ID, notification);
				NOTIFICATION_ID++;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
