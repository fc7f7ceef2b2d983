// Stand-in for the Baidu push SDK's manager: keeps what it is given; nothing leaves the machine.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

	private static int starts;
	private static String apiKey;
	private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	public static synchronized void startWork(Context context, int loginValue, String key) {
		starts++;
		apiKey = key;
	}

	public static synchronized void setNotificationBuilder(Context context, int id,
			CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	/** Test-facing: how many times startWork was called. */
	public static synchronized int getStartCount() {
		return starts;
	}

	/** Test-facing: the API key given to the last startWork. */
	public static synchronized String getApiKey() {
		return apiKey;
	}

	/** Test-facing: the builder set for the id, or null. */
	public static synchronized CustomPushNotificationBuilder getNotificationBuilder(int id) {
		return builders.get(id);
	}
}
