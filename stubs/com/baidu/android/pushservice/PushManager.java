// Stand-in for Baidu's push service (a server, not rebuilt here). startWork binds at once: it
// makes a user id and a channel id and answers with a broadcast to the app's own package, which
// the manifest routes to the app's FrontiaPushMessageReceiver, error code 0.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.Random;
import java.util.UUID;

public class PushManager {

	private static final Random random = new Random();

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent answer = new Intent(FrontiaPushMessageReceiver.ACTION_BIND);
		answer.setPackage(context.getPackageName());
		answer.putExtra("errorCode", 0);
		answer.putExtra("appid", String.valueOf(Math.abs(apiKey.hashCode())));
		answer.putExtra("userId", String.valueOf(Math.abs(random.nextLong())));
		answer.putExtra("channelId", String.valueOf(Math.abs(random.nextLong())));
		answer.putExtra("requestId", UUID.randomUUID().toString());
		context.sendBroadcast(answer);
	}
}
