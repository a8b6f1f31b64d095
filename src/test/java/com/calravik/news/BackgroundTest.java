/*
 * Robolectric tests for the Background service, run against the NewsSite server: which post id it
 * stores, when it posts a notification, and whether a connectivity broadcast starts it. poll
 * creates one service and waits until the newest id is stored. It then runs queued main-thread
 * work and destroys the service. Finally it waits for the service's threads to end and returns
 * every notification present.
 */
package com.calravik.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    // the newest category-1 post of stubs/posts.json, and an older one
    private static final int NEWEST = 201;
    private static final int OLDER = 200;
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final ExternalResource site = NewsListTest.site("stubs/posts.json");

    /**
     * The last-seen id lives under "key" in the private preferences file key.txt; 0 is read while
     * none is stored.
     */
    private SharedPreferences ids() {
        return app.getSharedPreferences("key.txt", Context.MODE_PRIVATE);
    }

    private List<Notification> poll() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<Background> service = Robolectric.buildService(Background.class).create();
        // Storing the newest id marks one finished check; waitFor fails the test after ten
        // seconds.
        NewsListTest.waitFor(() -> ids().getInt("key", 0) == NEWEST);
        shadowOf(Looper.getMainLooper()).idle();
        // once destroyed, the service leaves no timer or request thread running
        service.destroy();
        NewsListTest.waitFor(() -> NewsListTest.threadsSince(before).isEmpty());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void notifiesOfANewerPostOnlyWhenChecked() {
        // first run: the newest id is stored, and nothing is new
        assertTrue(poll().isEmpty());

        // Moving back to an older id makes the newest post new again, yet with the "checked"
        // setting false no notification is expected.
        ids().edit().putInt("key", OLDER).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checked", false).commit();
        assertTrue(poll().isEmpty());

        ids().edit().putInt("key", OLDER).commit();
        // With checked true, the same step must post exactly one notification, carrying the newest
        // post's title and a short text.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checked", true).commit();
        List<Notification> posted = poll();
        assertEquals(1, posted.size());
        assertEquals("Storm warning for the coast tonight", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Storm warning for the coast tonight, in short.",
                shadowOf(posted.get(0)).getContentText().toString().trim());
    }

    @Test
    public void connectivityChangeStartsBackground() {
        // The broadcast is delivered through the main looper, so it is idled before the started
        // service is read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Background.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
