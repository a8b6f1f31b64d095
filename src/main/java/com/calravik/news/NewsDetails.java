/*
 * Shows one news item taken from the starting Intent's extras: title, date, HTML content turned
 * into styled text, and an image loaded by Picasso. A share button hands the item's share_link
 * extra to a chooser.
 */
package com.calravik.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class NewsDetails extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

        Intent intent = getIntent();
        final String shareLink = intent.getStringExtra("share_link");

        ((TextView) findViewById(R.id.news_title)).setText(intent.getStringExtra("news_title"));
        ((TextView) findViewById(R.id.news_date)).setText(intent.getStringExtra("news_date"));
        ((TextView) findViewById(R.id.news_content)).setText(Html.fromHtml(intent.getStringExtra("news_content")));
        // The default list image is shown while loading and also replaces an image that fails to
        // load.
        Picasso.with(this)
                .load(intent.getStringExtra("news_image"))
                .placeholder(R.mipmap.default_image_list)
                .error(R.mipmap.default_image_list)
                .into((ImageView) findViewById(R.id.news_image));

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text sent is only the share_link extra, held final so this listener can read
                // it. The chooser lets the user pick the receiving app each time.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, shareLink);
                startActivity(Intent.createChooser(send, getString(R.string.share)));
            }
        });
    }
}
