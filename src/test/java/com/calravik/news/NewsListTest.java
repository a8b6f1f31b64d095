/*
 * Robolectric tests that open MainActivity against the NewsSite server. They cover the first page
 * with its dates and footer, paging on scroll, pull to refresh, the details screen and sharing,
 * error toasts, and the interstitial. Shared helpers start the server for each test, wait by
 * idling the main looper in short steps, and count Volley and Timer threads started since a
 * snapshot. BackgroundTest and ShowNews reuse them. Tests read the fragment's newsList and adapter
 * fields directly.
 */
package com.calravik.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wordpress.NewsSite;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
    // category 28 of stubs/posts.json, newest first: pages 1 and 2 of 5
    private static final List<String> PAGE_1 = Arrays.asList("Harbour bridge reopens after repairs",
            "City council passes the winter budget", "New bus line links the old town",
            "Library extends its opening hours", "Market square gets a weekend fair");
    private static final List<String> PAGE_2 = Arrays.asList("School choir wins regional prize",
            "Rail works close the north station", "Cycle lanes planned for the ring road",
            "Museum shows a century of maps", "River clean-up draws two hundred helpers");
    @Rule
    public final ExternalResource site = site("stubs/posts.json");

    // the news-site stand-in, serving the given posts file, for the length of a test
    static ExternalResource site(String posts) {
        // JUnit runs before ahead of each test and after once it ends, even on failure, so each
        // server lives for one test.
        return new ExternalResource() {
            private NewsSite site;

            @Override
            protected void before() throws IOException {
                site = new NewsSite(new File(posts));
                // Points the JVM's HTTP proxy at this server, so the app's own URLs reach it
                // unchanged.
                site.useAsProxy();
            }

            @Override
            protected void after() {
                site.stop();
            }
        };
    }

    static void waitFor(BooleanSupplier done) {
        // Gives up with an assertion failure after ten seconds of polling.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper's clock by 20 ms so posted and delayed callbacks
            // run, then sleeps 10 ms so background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static FragmentFour openList() {
        // setup drives the activity through create, start and resume, so the fragment and its view
        // exist before the lookup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (FragmentFour) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static RecyclerView.ViewHolder row(FragmentFour list, int position) {
        // A RecyclerView holds view holders only for rows it has laid out, so the row is scrolled
        // to first and layout is awaited.
        rows(list).scrollToPosition(position);
        waitFor(() -> rows(list).findViewHolderForAdapterPosition(position) != null);
        return rows(list).findViewHolderForAdapterPosition(position);
    }

    static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    private static List<String> titles(FragmentFour list) {
        List<String> titles = new ArrayList<>();
        for (News news : list.newsList) {
            titles.add(news.getTitle());
        }
        return titles;
    }

    // the Volley and Timer threads that were started since the given ones and still run
    static List<Thread> threadsSince(Set<Thread> before) {
        List<Thread> started = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads with the Timer- prefix; threads of any other kind
            // are ignored.
            if (!before.contains(thread) && (thread instanceof NetworkDispatcher
                    || thread instanceof CacheDispatcher || thread.getName().startsWith("Timer-"))) {
                started.add(thread);
            }
        }
        return started;
    }

    private static void refresh(FragmentFour list) throws Exception {
        // The listener is read through reflection from the private mListener field and called
        // directly, because the pull gesture itself is not driven.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getView().findViewById(R.id.refresh))).onRefresh();
    }

    private static RecyclerView rows(FragmentFour list) {
        return (RecyclerView) list.getView().findViewById(R.id.recycler_view);
    }

    private static void scrollToEndUntil(FragmentFour list, int size) {
        // scrolls down until the page asked for has arrived, and no further
        waitFor(() -> {
            if (list.newsList.size() >= size) {
                return true;
            }
            // A large step reaches the end in one round, and waitFor then idles so the request and
            // its answer can complete.
            rows(list).scrollBy(0, 10000);
            return false;
        });
    }

    @Test
    public void showsFirstPageWithDatesAndFooter() {
        FragmentFour list = openList();
        // Five rows mean the whole first page has been parsed into newsList.
        waitFor(() -> list.newsList.size() >= 5);

        assertEquals(PAGE_1, titles(list).subList(0, 5));
        assertEquals(PAGE_1.get(0), text(row(list, 0), R.id.cattitle));
        // 09:30 and 02:10, moved by 5:45: the minutes carry into the hour, and hours past 12 read PM
        assertEquals("14 Dec 2026\t 3:15 PM", text(row(list, 0), R.id.catdate));
        assertEquals("13 Dec 2026\t 7:55 AM", text(row(list, 1), R.id.catdate));
        // 20:05 passes midnight into the next day, and 06:50 reaches noon
        assertEquals("13 Dec 2026\t 1:50 AM", text(row(list, 2), R.id.catdate));
        assertEquals("10 Dec 2026\t 12:35 PM", text(row(list, 4), R.id.catdate));
        // A second adapter, bound off screen, must show the same time, so the result cannot rest
        // on earlier binds.
        CatNews other = new CatNews(list.getActivity(), list.newsList);
        RecyclerView.ViewHolder held = other.createViewHolder(rows(list), other.getItemViewType(2));
        other.bindViewHolder(held, 2);
        assertEquals("13 Dec 2026\t 1:50 AM", text(held, R.id.catdate));
        int footer = list.newsList.size();
        assertEquals(footer + 1, list.adapter.getItemCount());
        // read before the footer is scrolled to, as showing it loads page 2
        assertEquals(list.adapter.VIEW_PROG, list.adapter.getItemViewType(footer));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        FragmentFour list = openList();
        // The thread count after paging must equal this one, so page 2 started no further queue or
        // timer threads.
        int oneQueue = threadsSince(before).size();
        scrollToEndUntil(list, 10);
        assertEquals(oneQueue, threadsSince(before).size());

        List<String> both = new ArrayList<>(PAGE_1);
        both.addAll(PAGE_2);
        assertEquals(both, titles(list).subList(0, 10));
        // leaving the list ends the threads that fetched it
        list.getFragmentManager().beginTransaction().remove(list).commitNow();
        waitFor(() -> threadsSince(before).isEmpty());
    }

    @Test
    public void refreshShowsFirstPageAgainAndPagingStartsOver() throws Exception {
        FragmentFour list = openList();
        scrollToEndUntil(list, 10);
        row(list, 0); // a pull to refresh starts at the top of the list

        refresh(list);
        // a second pull while page 1 still loads shows it once
        refresh(list);
        assertTrue(list.newsList.isEmpty());
        waitFor(() -> list.newsList.size() >= 5);
        assertEquals(PAGE_1, titles(list).subList(0, 5));

        // Paging starts again from page 2 after the refresh, which the titles at indexes 5 to 9
        // show.
        scrollToEndUntil(list, 10);
        assertEquals(PAGE_2, titles(list).subList(5, 10));
    }

    @Test
    public void tappingARowOpensTheDetailsThatShare() {
        FragmentFour list = openList();
        waitFor(() -> list.newsList.size() >= 5);
        // Robolectric only records the started intent, so the details activity is built from it by
        // hand.
        row(list, 0).itemView.findViewById(R.id.cat_news_click).performClick();

        Intent open = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), open.getComponent().getClassName());
        NewsDetails details = Robolectric.buildActivity(NewsDetails.class, open).setup().get();
        assertEquals(PAGE_1.get(0), ((TextView) details.findViewById(R.id.news_title)).getText().toString());
        assertEquals("14 Dec 2026\t 3:15 PM", ((TextView) details.findViewById(R.id.news_date)).getText().toString());
        // The content is HTML turned into text, so only its words, trimmed at both ends, are
        // compared.
        assertEquals(PAGE_1.get(0) + ". Post 112.",
                ((TextView) details.findViewById(R.id.news_content)).getText().toString().trim());

        details.findViewById(R.id.share).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent whose text is the post's link.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.newsportal.example/?p=112", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noActiveNetworkIsToldByAToast() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openList();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerThatIsNotAListIsToldByAToast() throws IOException {
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // A JSON object sent with status 200 where a list is expected.
            byte[] body = "{\"code\":\"rest_no_route\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        // Only the proxy port changes; the host set by the rule is kept, so requests reach this
        // server.
        System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
        try {
            openList();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to fetch news"));
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void openingTheListShowsOneInterstitial() {
        InterstitialAd.SHOWN.clear();
        openList();
        // The interstitial reports itself loaded through a main-thread post, so the looper must be
        // idled before SHOWN fills.
        waitFor(() -> !InterstitialAd.SHOWN.isEmpty());
        // Exactly one entry: opening the list shows the ad only once.
        assertEquals(Arrays.asList("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"), InterstitialAd.SHOWN);
    }
}
