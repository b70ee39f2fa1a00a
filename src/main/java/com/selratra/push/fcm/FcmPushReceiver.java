/*
 * Turns each incoming Firebase message into status-bar notifications that open SplashActivity with
 * the message's messageCode as an extra. onMessageReceived logs the payload and settles which
 * Context to use. It then always calls notifyMessage, and also calls notifyCustomMessage when the
 * data map is present, so a data message carrying a title can post two notifications. Both methods
 * share the static context and notificationId, so a standard notification under id n is followed
 * by the custom one under n+1.
 */
package com.selratra.push.fcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selratra.base.framework.Cocos2dxApp;
import com.selratra.gamecenter.SplashActivity;
import com.selratra.kkkk.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FcmPushReceiver extends FirebaseMessagingService {
	public static String TAG = FcmPushReceiver.class.getSimpleName();
	/**
	 * Set once at class load and may be null then; onMessageReceived fills it in later and keeps
	 * it for every following message.
	 */
	private static Context context = Cocos2dxApp.getContext();
	/**
	 * Notification id shared by both notification kinds and bumped each time one takes it, so each
	 * message gets its own entry instead of replacing the last one.
	 */
	private static int notificationId = 0;
	
	@Override 
	public void onCreate(){ 
	   super.onCreate();
	   Log.d(TAG, "onMessageReceived");
    }
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Logging has its own try so that a failure while reading the payload is logged and the
		// notifications below are still built.
		try{
			Log.d(TAG, "From: " + remoteMessage.getFrom());
			Log.d(TAG, "data: " + remoteMessage.getData());
            if (remoteMessage.getData() != null) {
            	Log.d(TAG, "[data type] title: " + remoteMessage.getData().get("title"));
            	Log.d(TAG, "[data type] content data: " + remoteMessage.getData().get("content"));
            	Log.d(TAG, "[data type] messageCode: " + remoteMessage.getData().get("messageCode"));
            }
            
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "[notification type] title: " + remoteMessage.getNotification().getTitle());
                Log.d(TAG, "[notification type] data: " + remoteMessage.getNotification().getBody());
            }
		}catch(Exception e){
			Log.e(TAG, "---------------------- push --------------------");
			Log.e(TAG, e.getMessage(), e);
		}
		
		// Falls back first to the app context and then to this service itself, so the notify
		// methods always have a Context; once set, the static field keeps it.
		if(context == null){
        	context = Cocos2dxApp.getContext();
        	if(context == null){
        		context = this;
        	}
        }
        Log.d(TAG, "context of Cocos2dxApp: " + context);
		
		notifyMessage(remoteMessage);
		if (remoteMessage.getData() != null) {
			notifyCustomMessage(remoteMessage);
		}
	}
	
	/**
	 * Title and body come from the data map when it has a title, otherwise from the notification
	 * payload. If neither source gives a title, or neither gives a body, it returns before notify
	 * and no id is used. Example: a notification-only message with title A and body B posts under
	 * id 0 with title A and text B, and the counter moves to 1.
	 */
	@SuppressLint("NewApi")
    private void notifyMessage(RemoteMessage message) {
		try{
			NotificationManager nfm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			
			Intent it = new Intent(context, SplashActivity.class);
			it.putExtra("messageCode", message.getData().get("messageCode"));
			// The request code follows the notification id, so each message keeps its own
			// PendingIntent and messageCode.
			PendingIntent pit = PendingIntent.getActivity(context, notificationId, it, PendingIntent.FLAG_UPDATE_CURRENT);
			if(message.getData() != null && message.getData().get("title") != null){
				builder.setTicker(message.getData().get("title"));
				builder.setContentTitle(message.getData().get("title"));
			}else if(message.getNotification() != null && message.getNotification().getTitle() != null){
				builder.setTicker(message.getNotification().getTitle());
				builder.setContentTitle(message.getNotification().getTitle());
			}else{
				return;
			}
			
			// This branch is keyed on the data title, not on content, so a data message with a
			// title always takes its text from the content entry.
			if(message.getData() != null && message.getData().get("title") != null){
				builder.setContentText(message.getData().get("content"));
			}else if(message.getNotification() != null && message.getNotification().getBody() != null){
				builder.setContentText(message.getNotification().getBody());
			}else{
				return;
			}
			
			builder.setSmallIcon(R.mipmap.ic_launcher);
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
			builder.setWhen(System.currentTimeMillis());
			
			builder.setAutoCancel(true);
			builder.setContentIntent(pit);
			builder.setDefaults(Notification.DEFAULT_ALL);
			// The counter moves only after notify returns; if build or notify throws, the catch
			// logs it and the next notification reuses the same id.
			nfm.notify(notificationId, builder.build());		
			notificationId++; 
		}catch(Exception e){
			Log.e(TAG, "---------------------- notifyMessage --------------------");
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Builds a notification with the push_notify_view layout showing icon, title, content and
	 * current time, with a background image fetched from bgImageUrl. Without a data title nothing
	 * happens and no id is taken; with a title the id is taken even when no image URL is present.
	 */
	private void notifyCustomMessage(RemoteMessage message){
		try {
			if (message.getData() != null && message.getData().get("title") != null) {
				String titleString = message.getData().get("title");
				String contentTextString;

				if (message.getData() != null
						&& message.getData().get("title") != null) {
					contentTextString = message.getData().get("content");
					String bgImageUrlField = null;
					if (message.getData() != null) {
						bgImageUrlField = message.getData().get("bgImageUrl");
					}
					NotificationManager nfm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					 
					// The id is taken here, on the thread that delivers messages, and not in the
					// posted runnable, so notificationId is read and bumped on that thread alone.
					final int id = notificationId++;
					Intent it = new Intent(context, SplashActivity.class);
					it.putExtra("messageCode", message.getData().get("messageCode"));
					PendingIntent pit = PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_UPDATE_CURRENT);
					RemoteViews rmv = new RemoteViews(getPackageName(), R.layout.push_notify_view);
					rmv.setImageViewResource(R.id.notif_icon, R.mipmap.ic_launcher);
					rmv.setTextViewText(R.id.notif_title, titleString);
					rmv.setTextViewText(R.id.notif_content, contentTextString);

					Log.d(TAG, "[data type] test time: " + new SimpleDateFormat("HH:mm").format(new Date()));
					// HH:mm gives a 24-hour time, for example 14:05, taken when the message is
					// handled.
					rmv.setTextViewText(R.id.notif_cur_time, new SimpleDateFormat("HH:mm").format(new Date()));

					// setContent replaces the standard layout with rmv, while title, ticker and
					// text are still set on the builder.
					Notification nf = new NotificationCompat.Builder(context).setContentTitle(titleString).setTicker(titleString)
							.setContentText(contentTextString).setSmallIcon(R.mipmap.ic_launcher)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
							.setWhen(System.currentTimeMillis()).setContent(rmv).setAutoCancel(true)
							.setContentIntent(pit)
							.setDefaults(Notification.DEFAULT_ALL).build();
					// The custom notification is only posted once a background image URL is present
					if (bgImageUrlField != null) {
						final String bgImageUrl = bgImageUrlField;
						// Picasso's into must be called on the main thread, and
						// FirebaseMessagingService delivers messages on a background thread, so
						// the load and the post go to the main looper.
						Handler uiHandler = new Handler(Looper.getMainLooper());
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								if (bgImageUrl != null) {
									// Picasso fetches the image asynchronously, sets it on push_bg
									// in rmv and re-posts nf under the same id, so the background
									// appears by updating the notification already shown.
									Picasso.with(getApplicationContext())
											.load(bgImageUrl)
											.into(rmv, R.id.push_bg, id, nf);
								}
								// Posted right away so the notification shows without waiting for
								// the image.
								nfm.notify(id, nf);
							}
						});
					}
				}
			}
		}catch(Exception e){
			Log.e(TAG, "---------------------- notifyCustomMessage --------------------");
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
