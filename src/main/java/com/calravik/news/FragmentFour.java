/*
 * Shows a paged, endlessly scrolling list of posts from category 28 with pull-to-refresh and a
 * banner ad. onCreateView sets up the shared newsList, a CatAdapter over it and a linear layout
 * manager, then requests page 1; the scroll listener asks for later pages as the user scrolls.
 * fetch builds a tagged Volley request whose response listener appends parsed News records and
 * reports the inserted range to the adapter. Its parseNetworkResponse override sets its own cache
 * lifetimes. The tag lets refresh and onDestroyView cancel requests still in flight.
 */
package com.calravik.news;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFour extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter: fetch appends to it and refresh clears it, both on the
     * main thread.
     */
    List<News> newsList;
    //adapter object
    CatAdapter adapter;
    private AdView mAdView;
    final int id = 1;
    private EndlessRecyclerViewScrollListener scrollListener;
    private RequestQueue queue;
    String url = "http://www.newsportal.example/wp-json/wp/v2/posts?_embed&categories=28&per_page=5";


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_three, container, false);
        newsList = new ArrayList<>();
        // The queue belongs to this view and is stopped in onDestroyView, so a new one is made
        // each time the view is created.
        queue = Volley.newRequestQueue(getActivity());


        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);


        adapter = new CatAdapter(getActivity(), newsList);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        //swipe refresh
        final SwipeRefreshLayout mSwipe = v.findViewById(R.id.refresh);
        mSwipe.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);

        //Admob
        mAdView = v.findViewById(R.id.fragment3);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


         //Endless recycler view

        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page number given by the listener goes straight into the page query
                // parameter.
                fetch(page);

            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        //new admob
        Admanager admanager = new Admanager(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        admanager.createAd();



        //pull to refresh
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Order matters: pending responses are cancelled first so they cannot append to
                // the cleared list, then paging restarts from page 1. notifyDataSetChanged shows
                // the empty list at once, and the new page arrives later through
                // notifyItemRangeInserted.
                queue.cancelAll(FragmentFour.this);
                newsList.clear();
                scrollListener.resetState();
                fetch(1);
                adapter.notifyDataSetChanged();
                // The spinner is hidden straight away, before the request completes.
                mSwipe.setRefreshing(false);
            }
        });

         ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network only a toast is shown, and the first fetch is still queued below.
        if (networkInfo == null) {
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_LONG).show();
        }

        fetch(1);

        return v;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every request tagged with this fragment so no listener touches the adapter after
        // the view is gone, then stops the queue.
        queue.cancelAll(this);
        queue.stop();
    }

    private void fetch(int page) {


        StringRequest stringRequest = new StringRequest(
                "http://www.newsportal.example/wp-json/wp/v2/posts?_embed&categories=28&per_page=5&page=" +page,
                new Response.Listener<String>()

                {
                    @Override
                    public void onResponse(String response) {
                        try {

                            if (response == null) {

                                adapter.enableFooter(false);
                            }

                            JSONArray news = new JSONArray(response);
                            // Insertion is reported from the old size: with 5 items loaded and 5
                            // parsed, positions 5 to 9 are announced, and an empty array reports a
                            // range of zero.
                            int start = newsList.size();

                            for (int i = 0; i < news.length(); i++) {

                                JSONObject post = news.getJSONObject(i);

                                JSONObject titles = post.getJSONObject("title");
                                JSONObject content = post.getJSONObject("content");
                                JSONObject embedded = post.getJSONObject("_embedded");
                                News record  = new News();

                                if(embedded.has("wp:featuredmedia"))
                                {
                                    JSONArray featured_media = embedded.getJSONArray("wp:featuredmedia");
                                    // The last featured media entry wins, because each one
                                    // overwrites the URL.
                                    for(int j=0;j<featured_media.length();j++)
                                    {
                                        JSONObject media = featured_media.getJSONObject(j);
                                        record.setUrl(media.getString("source_url"));
                                    }
                                }
                                else
                                {
                                    record.setUrl("http//");
                                }



                                record.setTitle(titles.getString("rendered"));
                                String news_details = content.getString("rendered");

                                record.setLink(post.getString("link"));

                                record.setDate(post.getString("date"));

                                record.setNews(news_details);
                                newsList.add(record);
                            }
                            //     тут идет обновление
                            adapter.notifyItemRangeInserted(start, news.length());
                        } catch (JSONException e) {

                            // A malformed body or missing field ends parsing of this page and
                            // shows the exception message in a short toast.
                            Toast.makeText(getActivity(), "Unable to fetch news" + e.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }
                }

                , new Response.ErrorListener()

                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {


                    }

                }

        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
                Response<String> parsed;
                try {
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(networkResponse);
                    if (cacheEntry == null) {
                        // Volley returns null when the headers allow no caching, so a blank entry
                        // is made and filled below.
                        cacheEntry = new Cache.Entry();
                    }

                    final long cacheHitButRefreshed = 5 * 60 * 1000; // in 5 minutes cache  will be hit, but also refreshed on background
                    final long cacheExpired = 24 * 60 * 60 * 1000; // in 24 hours this cache entry expires completely

                    long now = System.currentTimeMillis();

                    final long softExpire = now + cacheHitButRefreshed;
                    final long ttl = now + cacheExpired;

                    cacheEntry.data = networkResponse.data;
                    cacheEntry.softTtl = softExpire;
                    cacheEntry.ttl = ttl;

                    String headerValue;
                    // Date and Last-Modified are kept so background refreshes can be sent as
                    // conditional requests.
                    headerValue = networkResponse.headers.get("Date");
                    if (headerValue != null) {
                        cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }

                    headerValue = networkResponse.headers.get("Last-Modified");
                    if (headerValue != null) {
                        cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }


                    cacheEntry.responseHeaders = networkResponse.headers;

                    final String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                    parsed = Response.success(jsonString, cacheEntry);
                } catch (UnsupportedEncodingException e) {
                    // An unsupported charset becomes a ParseError, which is handed to the error
                    // listener.
                    parsed = Response.error(new ParseError(e));
                }
                return parsed;
            }

            protected void deliverResponse(JSONArray response) {
                super.deliverResponse(String.valueOf(response));
            }

            @Override
            public void deliverError(VolleyError error) {
                super.deliverError(error);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }
        };



        // Five seconds for the first attempt, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is the fragment itself, matching the cancelAll calls in onRefresh and
        // onDestroyView.
        stringRequest.setTag(this);
        queue.add(stringRequest);

    }
}
