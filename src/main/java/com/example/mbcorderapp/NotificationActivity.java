/*
 * Posts a status-bar notification each time a "DriverConfirm" broadcast arrives while this
 * activity exists. onCreate prepares the manager, a reusable builder and a PendingIntent that
 * opens MainActivity, then registers the receiver; onDestroy unregisters it. Each broadcast calls
 * ShowNotificationMessage, which fills the builder and posts under one fixed id.
 */
package com.example.mbcorderapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class NotificationActivity extends Activity {
	/**
	 * Every post uses this id, so a new notification replaces the previous one instead of
	 * stacking.
	 */
	private static final int ID=1;
	NotificationManager notificationManager;
	Notification notification;
	Notification.Builder builder;
	Intent intent;
	private PendingIntent  pIntent;
	private MyBroadcaseReceiver receiver = new MyBroadcaseReceiver();
	
	private class  MyBroadcaseReceiver extends  BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if("DriverConfirm".equals(intent.getAction()))
			{
				ShowNotificationMessage();
			}
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		builder = new Notification.Builder(this);
		intent = new Intent(this, MainActivity.class);
		// FLAG_UPDATE_CURRENT updates the extras of any existing matching PendingIntent rather
		// than creating a second one.
		pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		MBCOrderApplication.getInstance().addActivity(this);
		// Registered here and removed in onDestroy, so broadcasts are only handled while the
		// activity exists.
		registerReceiver(receiver, new IntentFilter("DriverConfirm"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void ShowNotificationMessage()
	{
		long when = System.currentTimeMillis();
		// The builder is reused on each call; setWhen stamps the current time, and auto-cancel
		// removes the notification once tapped.
		builder
		    .setContentIntent(pIntent)
			.setSmallIcon(R.drawable.ic_launcher)
			.setTicker("示例出行")
			.setWhen(when)
			.setAutoCancel(true)
		    .setContentTitle("示例出行配车信息")
		    .setContentText("你所预定的车辆配置信息。");
		//notification 对象已经完全
		notification = builder.build();
		notificationManager.notify(ID,notification);
	}
	
}
