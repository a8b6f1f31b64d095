package com.calravik.news;

import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wordpress.NewsSite;

/**
 * Starts the app under Robolectric against the news-site stand-in and prints the rows that its list shows:
 * mvn test -Dtest=ShowNews [-Dposts=path/to/posts.json]
 */
@RunWith(RobolectricTestRunner.class)
public class ShowNews {

    @Test
    public void show() throws IOException {
        NewsSite site = new NewsSite(new File(System.getProperty("posts", "stubs/posts.json")));
        site.useAsProxy();
        try {
            FragmentFour list = NewsListTest.openList();
            NewsListTest.waitFor(() -> !list.newsList.isEmpty());
            RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.recycler_view);
            for (int i = 0; i < list.newsList.size(); i++) {
                RecyclerView.ViewHolder row = list.adapter.createViewHolder(rows, list.adapter.getItemViewType(i));
                list.adapter.bindViewHolder(row, i);
                System.out.println(NewsListTest.text(row, R.id.cattitle) + " | " + NewsListTest.text(row, R.id.catdate));
            }
        } finally {
            site.stop();
        }
    }
}
