/*
 * Polls a WordPress posts endpoint every 30 seconds from a started service and notifies the user
 * when the newest post in category 1 changes. A Timer thread calls fetch, which queues a Volley
 * request. The response listener parses the single returned post into a NotificationList record
 * and compares its id with the id kept in the private preferences file. If the id changed and the
 * user setting allows it, a notification is raised; the new id is then stored either way. The
 * service cannot be bound, and onDestroy cancels the timer and stops the queue.
 */
package com.calravik.news;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Background extends Service {
    /**
     * One Timer thread drives the polling; once cancelled in onDestroy it cannot be scheduled
     * again.
     */
    private Timer timer = new Timer();
    private RequestQueue queue;
    List<NotificationList> newsList;

    public Background() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs through startService.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        newsList = new ArrayList<>();
        queue = Volley.newRequestQueue(this);

        // The first run is immediate (delay 0), then runs repeat every 30000 ms, with fixed-rate
        // scheduling keeping that cadence even when a run starts late.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                fetch();
            }


        }, 0, 30000L);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        queue.stop();
    }

    private void fetch() {
        StringRequest stringRequest = new StringRequest(
                "http://www.newsportal.example/wp-json/wp/v2/posts?_embed&categories=1&per_page=1",
                new Response.Listener<String>()

                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray news = new JSONArray(response);

                            // per_page=1 makes the array hold only the newest post; an empty array
                            // throws JSONException here, which is caught below, so that poll
                            // produces nothing.
                            JSONObject post = news.getJSONObject(0);


                            NotificationList record = new NotificationList();
                            JSONObject titles = post.getJSONObject("title");
                            JSONObject excerpt = post.getJSONObject("excerpt");
                            JSONObject content = post.getJSONObject("content");
                            JSONObject embedded = post.getJSONObject("_embedded");


                            if (embedded.has("wp:featuredmedia")) {
                                JSONArray featured_media = embedded.getJSONArray("wp:featuredmedia");
                                // Each entry overwrites the URL, so the source_url of the last
                                // featured media item is the one kept.
                                for (int j = 0; j < featured_media.length(); j++) {
                                    JSONObject media = featured_media.getJSONObject(j);
                                    record.setUrl(media.getString("source_url"));
                                }
                            } else {
                                record.setUrl("http//");
                            }
                            record.setTitle(titles.getString("rendered"));
                            record.setNews(content.getString("rendered"));
                            String news_details = excerpt.getString("rendered");

                            int id = post.getInt("id");

                            record.setLink(post.getString("link"));
                            record.setDate(post.getString("date"));
                            record.setExcerpt(news_details);


                            Context ctx = Background.this.getApplicationContext();
                            SharedPreferences sharedPreferences = ctx.getSharedPreferences("key.txt", Context.MODE_PRIVATE);
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Background.this);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            // Defaulting to the current id means the first poll after install sees
                            // no change and sends no notification; it only records the id.
                            int savedId = sharedPreferences.getInt("key", id);

                            Spanned sp = Html.fromHtml(record.getExcerpt());

                                // Notifies only when the newest post id differs from the stored
                                // one and the default-preferences flag checked is true or unset.
                                if (id != savedId && preferences.getBoolean("checked", true)) {
                                NewsNotification.notify(Background.this.getApplicationContext(), record.getTitle(), sp);
                                }
                            // The id is saved even when notifications are off, so turning them
                            // back on does not replay a post already seen.
                            editor.putInt("key", id);
                            editor.apply();
                            newsList.add(record);
                        } catch (JSONException e) {


                        }
                    }
                }

                , new Response.ErrorListener()

                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }

                }

        );

        // Five-second initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }


}
