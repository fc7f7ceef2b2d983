/*
 * Service that polls the order service until the current order is confirmed, then posts a
 * notification. Each onStartCommand starts a new worker thread running attempGetDriverInfo. The
 * worker waits three seconds, posts a SOAP request built from a classpath template with the
 * current order id, and stops once the parsed result is true. The notification opens
 * OrderDetailActivity with that order id. Setting mThread to null in onDestroy, or replacing it on
 * a later start, ends an older loop at its next check.
 */
package com.example.mbcorderapp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class drivertrack extends Service implements Runnable {
 
	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;
	/**
	 * volatile so the worker sees writes made by onStartCommand and onDestroy on the main thread,
	 * since each loop runs only while this field refers to its own thread.
	 */
	private volatile Thread mThread;
	
	@Override  
	public IBinder onBind(Intent bindIntent) 
	{
		
		return null;
	}
	
	@Override  
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		mThread = new Thread(this);
		mThread.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	Intent intent;
	private PendingIntent pIntent;
	NotificationManager notificationManager;
	/**
	 * A fixed notification id, so a later notify replaces an earlier notification instead of
	 * stacking.
	 */
	private static final int ID = 1;
	Notification.Builder builder;
	Notification notification;
	@SuppressWarnings("deprecation")
	@Override  
	public void onCreate() 
	{
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new Notification.Builder(this);
		intent = new Intent(this, OrderDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		super.onCreate();      
	}
	
	private void attempGetDriverInfo()
	{
		while(mThread == Thread.currentThread())
		{
			// Each pass opens a fresh template stream, so the read below always starts at the
			// beginning of the template.
			InputStream inStream=OrderListActivity.class.getClassLoader().getResourceAsStream("CheckOrderHaveConfirm.xml");  
			try { 
				// The sleep comes before each request, so the first check happens three seconds
				// after start. An interrupt lands in the catch below and the loop goes on.
				Thread.sleep(3000);//等待3秒再刷新一下
				byte[] data = StreamTool.readInputStream(inStream);
				String xml = new String(data);
				// Every literal $id in the template becomes the current order id.
				xml = xml.replaceAll("\\$id", MBCOrderApplication.getInstance().getOrderId());
	     	
		        //1.开启服务
		        String path = "http://www.ordersvc.example:8088/OrderService.asmx";
		        //2.得到要产送的数据
		     
		        data = xml.getBytes();
		        //3.将请求交给服务器
		        URL url = new URL(path);
		        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		        conn.setConnectTimeout(5000);
		        conn.setRequestMethod("POST");  
		  
		        conn.setDoOutput(true);//如果通过post提交数据，必须设置允许对外输出数据
		        conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		        conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		        OutputStream outStream=conn.getOutputStream();
		        outStream.write(data);
		        outStream.flush();
		        outStream.close();
		        if(conn.getResponseCode() == 200){
		        	InputStream responseStream=conn.getInputStream();
					//4.获得服务器响应的文件
					String result = RegisterActivity.parseXML(responseStream,"CheckOrderHaveConfirmResult");
					responseStream.close();
					conn.disconnect();
					// The comparison ignores case, so True or TRUE also ends polling, while any
					// other text keeps the loop going.
					if (result.toLowerCase().equals("true")) {							
						//成功时，退出线程
						this.ShowNotificationMessage();
						// Returning ends run, so the thread stops after one notification. The
						// service itself is not stopped here.
						return;
					}
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override  
	public void onDestroy() 
	{      
		mThread = null;
	}

	@Override
	public void run() {
		attempGetDriverInfo();     
	} 
	
	@SuppressLint("NewApi")
	public void ShowNotificationMessage()
	{
		long when = System.currentTimeMillis();
		intent.putExtra("ID", MBCOrderApplication.getInstance().getOrderId());
		// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
		// notification carries the ID extra set just above.
		pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Auto-cancel removes the notification once tapped, and the tap launches
		// OrderDetailActivity through pIntent.
		builder.setContentIntent(pIntent)
			.setSmallIcon(R.drawable.ic_launcher)
			.setTicker("示例出行")
			.setWhen(when)
			.setAutoCancel(true)
			.setContentTitle("示例出行配车信息")
			.setContentText("你所预定的车辆配置信息。");

		notification = builder.build();		
		notificationManager.notify(ID, notification);

	}
	
	
    /**
     * 定义Service的消息处理handler
     *
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
        	drivertrack.this.stopSelf(msg.arg1);
        	Log.d("Handler Message", "....HandleMessage");
        }
    }
}
