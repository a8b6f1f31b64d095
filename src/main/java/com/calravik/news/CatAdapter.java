/*
 * Binds a list of News items to a RecyclerView and can append a spinner row after the last item
 * while more pages may load. getItemViewType returns the progress type for the position past the
 * data, and onCreateViewHolder inflates the matching layout. onBindViewHolder turns each item's
 * date string into a shifted 12-hour display, loads its image with Picasso and wires a tap that
 * opens NewsDetails with the item's fields. The list is shared with the caller, which adds items
 * and calls the notify methods; enableFooter decides whether the extra row is counted.
 */
package com.calravik.news;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<News> newsList;
    private Context context;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    final int VIEW_ITEM = 1;
    final int VIEW_PROG = 0;
    private boolean isFooterEnabled = true;

    public CatAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == VIEW_ITEM) {
            view = LayoutInflater.from(context).inflate(R.layout.news_categories_list, parent, false);
            holder  = new CatViewHolder(view);
        }
        else
        if (viewType == VIEW_PROG) {
            view = LayoutInflater.from(context).inflate(R.layout.progress, parent, false);
            holder = new ProgressHolder(view);
        }
        else {
            // Not reached through getItemViewType, which yields only VIEW_ITEM or VIEW_PROG.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rHolder, final int position)
    {
        if (rHolder instanceof ProgressHolder) {
            ((ProgressHolder) rHolder).progressBar.setIndeterminate(true);
        }
        else
            if(newsList.size() > 0 && position < newsList.size()){
            final News news = newsList.get(position);
            String odate = news.getDate() ;

            // The date must look like yyyy-MM-ddTHH:mm..., split here into year, month, day, hour
            // and minute; any other shape throws.
            String date = odate.split("T")[0];
            String yr = date.split("-")[0];
            String month = date.split("-")[1];
            String day = date.split("-")[2];
            String mont[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
            int month_int = Integer.parseInt(month);

            String sp = odate.split("T")[1];
            String hr = sp.split(":")[0];
            String min = sp.split(":")[1];

            // The shown time is the parsed time plus 5 hours 45 minutes, carried by hand: for
            // T20:30 the hour becomes 25 and minutes 75, the carry gives 26 and 15, the next day
            // then gives 2, shown as 2:15 AM.
            int min_int = Integer.parseInt(min)+45;
            int Hr = Integer.parseInt(hr)+5;

            if(min_int >= 60)
            {
                Hr = Hr+1;
                min_int = min_int-60;
            }

            if(Hr >= 24)
            {
                // Lenient GregorianCalendar normalises day+1 past a month's end, so the last day
                // of a month rolls to the 1st of the next month or year.
                Calendar next = new GregorianCalendar(Integer.parseInt(yr), month_int - 1, Integer.parseInt(day) + 1);
                yr = String.valueOf(next.get(Calendar.YEAR));
                month_int = next.get(Calendar.MONTH) + 1;
                day = String.format(Locale.US, "%02d", next.get(Calendar.DAY_OF_MONTH));
                Hr = Hr-24;
            }

            String pm_am = "AM";

            // Converts 0–23 to 12-hour form: hours 12 to 23 become PM with 12 subtracted, and a
            // resulting 0 is shown as 12.
            if(Hr>=12)
            {
                Hr = Hr-12;
                pm_am = "PM";
            }
            if(Hr == 0)
            {
                Hr = 12;
            }

            // Day, short month name, year, a tab, then hour:minute and AM/PM, with the minute
            // printed as a plain int.
            final String full_date = day + " " + mont[month_int - 1] + " " + yr + "\t " + Hr + ":" + min_int+" "+pm_am;

            ((CatViewHolder)rHolder).dateView  .setText(full_date);
            ((CatViewHolder)rHolder).textViewTitle.setText(news.getTitle());
            // Image is scaled and cropped to 150x100; the default list image shows while loading
            // and when loading fails.
            Picasso.with(context)
                    .load(news.getUrl())
                    .placeholder(R.mipmap.default_image_list)
                    .error(R.mipmap.default_image_list)
                    .resize(150, 100)
                    .centerCrop()
                    .into(((CatViewHolder) rHolder).imageView);


            ((CatViewHolder) rHolder).linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, NewsDetails.class);

                    // The extras carry the already formatted date, so NewsDetails receives the
                    // shifted time, not the raw string.
                    intent.putExtra("news_title", news.getTitle());
                    intent.putExtra("news_image", news.getUrl());
                    intent.putExtra("news_content", news.getNews());
                    intent.putExtra("news_date", full_date);
                    intent.putExtra("share_link", news.getLink());
                    context.startActivity(intent);
                }
            });
        }
    }
            public class CatViewHolder extends RecyclerView.ViewHolder {
                TextView textViewTitle;
                TextView dateView;
                ImageView imageView;

                public LinearLayout linearLayout;


                public CatViewHolder(View itemView) {
                    super(itemView);

                    imageView = itemView.findViewById(R.id.catimage);
                    textViewTitle = itemView.findViewById(R.id.cattitle);
                    dateView = itemView.findViewById(R.id.catdate);
                    linearLayout = itemView.findViewById(R.id.cat_news_click);

                }
            }

            @Override
            public int getItemCount() {
                // The footer adds one position when enabled: 5 items give a count of 6, with
                // position 5 as the spinner.
                return isFooterEnabled ? newsList.size() + 1 : newsList.size();
            }

            @Override
            public int getItemViewType(int position) {
                return isFooterEnabled ? (position >= newsList.size() ? VIEW_PROG : VIEW_ITEM) : VIEW_ITEM;
            }

            public void enableFooter(boolean isEnabled){
                this.isFooterEnabled = isEnabled;
            }

            public class ProgressHolder extends RecyclerView.ViewHolder{
                public ProgressBar progressBar;

                public ProgressHolder(View itemView){
                    super(itemView);
                    progressBar = itemView.findViewById(R.id.progress_bar_btm);
                }
            }
        }
