/*
 * Wraps the application context and one private preferences file. getToken reads the stored device
 * token and gives an empty string when none is stored. notify posts a message to the system tray.
 * setNotificationIcon has to run before notify, because the builder uses whatever icon id the
 * field holds, and an int field starts at zero.
 */
package com.minotec.client3g.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.minotec.client3g.wwwcderen.MainActivity;

/**
 * Keeps the push settings (the device token in its prefs) and shows push messages.
 */
public class ServiceManager {

	private Context context;
	private SharedPreferences prefs;
	private int notificationIcon;

	public ServiceManager(Context context, String prefsName) {
		this.context = context.getApplicationContext();
		this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public void setNotificationIcon(int notificationIcon) {
		this.notificationIcon = notificationIcon;
	}

	public String getToken() {
		return prefs.getString("token", "");
	}

	/** Shows one message; a tap opens MainActivity. */
	public void notify(String id, String title, String content) {
		PendingIntent open = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// The notification id is the message id's hashCode, so a repeated message id replaces its
		// earlier notification instead of adding another. setAutoCancel removes it from the tray
		// once it is tapped.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(notificationIcon).setContentTitle(title).setContentText(content)
				.setContentIntent(open).setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(id.hashCode(), notification);
	}
}
