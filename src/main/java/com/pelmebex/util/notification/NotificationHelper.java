/*
 * Posts notifications through NotificationManager using the application context. Each getInstance
 * call makes a new helper, so nothing is kept between calls. The ad methods build an intent for
 * MangoWebViewActivity carrying the AdEntity and app key and pass it to show. show wraps the
 * intent in a PendingIntent and posts it under the ad id.
 */
package com.pelmebex.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelmebex.main.MangoWebViewActivity;
import com.pelmebex.model.AdEntity;

/**
 *      通知栏：推送广告通知和下载进度通知
 */
public class NotificationHelper {

	private final Context context;

	private NotificationHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static NotificationHelper getInstance(Context context) {
		return new NotificationHelper(context);
	}

	/**
	 * 推送广告通知
	 */
	public void showAd(AdEntity ad, String appKey) {
		showAd(ad, appKey, 0);
	}

	/**
	 * 广告通知，点击打开广告页面
	 */
	public void showAd(AdEntity ad, String appKey, int flags) {
		Intent intent = new Intent(context, MangoWebViewActivity.class);
		intent.putExtra("adentity", ad);
		intent.putExtra("appkey", appKey);
		// The ad name serves as both ticker and title. The ad id is the notification id, so a
		// later ad with the same id replaces the earlier notification.
		show(ad.getId(), android.R.drawable.stat_notify_more, ad.getName(), ad.getName(), ad.getDescription(), intent, flags, null);
	}

	public void showAdVersionB(AdEntity ad, String appKey, int flags) {
		showAd(ad, appKey, flags);
	}

	/**
	 * 发出通知
	 * @param pic	图片地址，这里不加载
	 */
	public void show(int id, int icon, String ticker, String title, String text, Intent intent, int flags, String pic) {
		// The intent is started from the application context, not an activity, which requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using id as the request code with FLAG_UPDATE_CURRENT keeps one PendingIntent per id and
		// refreshes its extras when the same id is shown again.
		PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pending)
				.build();
		// flags is ORed onto the flags the builder set, so 0 leaves them unchanged.
		notification.flags |= flags;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
