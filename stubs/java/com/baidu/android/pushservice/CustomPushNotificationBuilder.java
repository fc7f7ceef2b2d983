// Stand-in for the Baidu push SDK's custom notification style: keeps its settings.
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {

	private final int layoutId;
	private int notificationFlags;
	private int notificationDefaults;
	private int statusbarIcon;
	private int layoutDrawable;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId,
			int textId) {
		// The icon, title and text ids are dropped here; the Baidu builder uses them to fill its
		// layout.
		this.layoutId = layoutId;
	}

	public void setNotificationFlags(int flags) {
		notificationFlags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		notificationDefaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		layoutDrawable = drawable;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public int getNotificationFlags() {
		return notificationFlags;
	}

	public int getLayoutDrawable() {
		return layoutDrawable;
	}
}
