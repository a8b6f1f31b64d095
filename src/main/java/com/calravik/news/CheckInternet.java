/*
 * Starts the Background service whenever a broadcast reaches this receiver; a running service is
 * not created again, so no second timer starts.
 */
package com.calravik.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckInternet extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i = new Intent(context, Background.class);
        context.startService(i);
    }
}
