// Small working replacement for Tencent's photo storage client. A bucket is a folder under the
// app's files dir. authorize records the sign it is given (0), or refuses an empty one and
// records none (-1); sendCommand runs a task off the main thread and the task calls its listener.
package com.tencent.upload;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.upload.task.CommandTask;

public class UploadManager {

	private static String authorizedSign;
	private final Context context;

	public UploadManager(Context context, String persistenceId) {
		this.context = context;
	}

	public static synchronized int authorize(String appid, String userId, String sign) {
		authorizedSign = TextUtils.isEmpty(sign) ? null : sign;
		return authorizedSign == null ? -1 : 0;
	}

	public static synchronized boolean isAuthorized() {
		return authorizedSign != null;
	}

	public boolean sendCommand(final CommandTask task) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.execute(context);
			}
		}).start();
		return true;
	}
}
