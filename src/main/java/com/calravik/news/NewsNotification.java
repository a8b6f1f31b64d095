/*
 * Posts a notification whose title and styled text come from the caller and whose tap opens
 * MainActivity. It clears itself when tapped, and its text is also set as big text so long content
 * can be expanded.
 */
package com.calravik.news;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Spanned;

public class NewsNotification {
    /**
     * A fixed id means each new call replaces the notification already shown instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

    public static void notify(Context context, String title, Spanned text) {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and updates it in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.default_image_list)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
