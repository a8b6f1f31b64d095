/*
 * Waits only until newsList is not empty, then binds each row loaded by then into a fresh view
 * holder and prints it, so later pages are left out.
 */
package com.calravik.news;

import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the news-site stand-in and prints the rows that its list shows:
 * mvn test -Dtest=ShowNews [-Dposts=path/to/posts.json]
 */
@RunWith(RobolectricTestRunner.class)
public class ShowNews {

    @Rule
    public final ExternalResource site = NewsListTest.site(System.getProperty("posts", "stubs/posts.json"));

    @Test
    public void show() {
        FragmentFour list = NewsListTest.openList();
        NewsListTest.waitFor(() -> !list.newsList.isEmpty());
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.newsList.size(); i++) {
            // Binding holders directly needs no scrolling, so no further page is asked for; the
            // loop stops before the footer index.
            RecyclerView.ViewHolder row = list.adapter.createViewHolder(rows, list.adapter.getItemViewType(i));
            list.adapter.bindViewHolder(row, i);
            System.out.println(NewsListTest.text(row, R.id.cattitle) + " | " + NewsListTest.text(row, R.id.catdate));
        }
    }
}
