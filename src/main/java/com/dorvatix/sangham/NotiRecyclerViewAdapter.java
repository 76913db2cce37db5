/*
 * Drives a RecyclerView of notifications with paged loading, in which a null entry in the list
 * stands for a progress row and getItemViewType picks the layout from that. When more is wanted,
 * the host calls showLoading, which appends the null and asks the OnLoadMoreListener for the next
 * page. The host then removes the placeholder with dismissLoading, adds results with addItemMore
 * or addAll, and calls setMore to allow or block the next request. Each item row shows a title, a
 * date, a possibly shortened message and a network image. A tap on the row opens a screen chosen
 * by the entry's target module.
 */
package com.dorvatix.sangham;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorvatix.sangham.photogallery.PhotogalleryList;

import java.util.ArrayList;

public class NotiRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context activity;
    /**
     * Backing list shared with the caller; null slots are progress placeholders, not
     * notifications.
     */
    private ArrayList<items_noti_load_more> newsItems;
    private OnLoadMoreListener onLoadMoreListener;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * Gate for showLoading: true lets another page be requested. showLoading clears it, and only
     * setMore sets it again, so at most one placeholder is added per request cycle.
     */
    private boolean isMoreLoading = true;
    /**
     * Re-read from preferences on every bind, so a tap uses the value read at the most recent
     * bind.
     */
    String language;

    public NotiRecyclerViewAdapter(Context activity, ArrayList<items_noti_load_more> newsItems, OnLoadMoreListener onLoadMoreListener) {

        this.activity = activity;
        this.newsItems = newsItems;
        this.onLoadMoreListener = onLoadMoreListener;
        // Stable ids are declared while getItemId returns the position, so an item's id is its
        // current index.
        setHasStableIds(true);

    }

    @Override
    public int getItemViewType(int position) {
        // A null slot, as added by showLoading, selects the progress layout.
        return newsItems.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            vh = new InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_row, parent, false));
        } else {
            vh = new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false));
        }
        return vh;
    }

    public void showLoading() {
        // Does nothing while a load is pending, or when there is no list or no listener.
        if (isMoreLoading &&  newsItems != null && onLoadMoreListener != null) {
            isMoreLoading = false;
            // The append, the insert notice and the listener call are posted to the current
            // thread's looper, so they run after this call returns rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    newsItems.add(null);
                    // Trace: with 10 entries the null lands at index 10, and index 10 is announced
                    // as inserted.
                    notifyItemInserted(newsItems.size() - 1);

                    onLoadMoreListener.onLoadMore();
                }
            });
        }
    }

    //Set more data available
    public void setMore(boolean isMore) {
        // Passing true re-enables showLoading; passing false keeps it blocked, for example after
        // the last page.
        this.isMoreLoading = isMore;
    }

    //Stop showing loading
    public void dismissLoading() {
        // Removes the last entry whatever it is, so call this only while the placeholder is last.
        // After removal the size equals the old placeholder index: 11 entries become 10, and index
        // 10 is reported as removed.
        if (newsItems != null && newsItems.size() > 0) {
            newsItems.remove(newsItems.size() - 1);
            notifyItemRemoved(newsItems.size());
        }
    }

    //Add a list of items
    public void addAll(ArrayList<items_noti_load_more> lst) {
        // Replaces the whole content, placeholder included, and redraws every row.
        newsItems.clear();
        newsItems.addAll(lst);
        notifyDataSetChanged();
    }
    public void addItemMore(ArrayList<items_noti_load_more> lst) {

        // New items go after whatever is last, so dismissLoading should run first or they follow
        // the placeholder.
        int sizeInit = newsItems.size();
        newsItems.addAll(lst);
        notifyItemRangeChanged(sizeInit, newsItems.size());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The holder is kept from being reused for other positions, so the hidden share button and
        // click listeners set below stay with this row.
        holder.setIsRecyclable(false);

        // Progress rows need no binding.
        if (holder instanceof InfoViewHolder) {
            final items_noti_load_more newsItem = newsItems.get(position);
            InfoViewHolder myHolder = (InfoViewHolder) holder;

            final ImageView shareButton = myHolder.iv_share;
            final TextView title = myHolder.myTextView;
            final TextView msg = myHolder.not_msg;

            final LinearLayout ll_detailed_view = myHolder.ll_detailed_view;


            title.setText(newsItem.getTitle());
            myHolder.not_dt.setText(newsItem.getDt());

            // Messages longer than 70 characters after trimming are cut to their first 70 plus a
            // read-more marker; a 100-character message shows 70. Quiz notifications
            // (rss_prasnothari) are always shown whole. A null message or target module would
            // throw here.
            String message = newsItem.getMessage().trim();
            if (message.length() > 70 && !newsItem.getTarget_module().equalsIgnoreCase("rss_prasnothari")){
                msg.setText(message.substring(0, 70)+ "....read more");
            }else{
                msg.setText(message);
            }

            // Any value other than 1 hides the share button, and this method never makes it
            // visible again.
            if(newsItem.getIs_shareable() != 1){
                shareButton.setVisibility(View.GONE);
            }

            myHolder.imageView.setImageResource(R.drawable.noti_img_placeholder);

            // The language falls back to ML when no preference is stored.
            SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            language = prefs.getString("language", "ML");

            myHolder.imageView.setImageUrl(newsItem.getUrl(), CustomVolleyRequestQueue.getInstance(activity).getImageLoader());

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup gets the full message, not the shortened text shown in the row.
                    NotificationDView.showSharePopup(activity, v, newsItem.getUrl(),newsItem.getTitle(),newsItem.getMessage());

                }
            });

            ll_detailed_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i;
                    try {
                        // The target module is compared ignoring case. The quiz module shows a
                        // dialog in the entry's own context. Five content modules open
                        // ActivitySecond with a module key and the item id, and the video and
                        // photo modules open their list screens without extras. Anything else
                        // opens the notification detail screen with the entry's fields.
                        if (newsItem.getTarget_module().equalsIgnoreCase("rss_prasnothari")) {
                            QuizActivity.quiz_alert(newsItem.getContext(), newsItem.getT_item(), language);
                        } else if (newsItem.getTarget_module().equalsIgnoreCase("rss_ganageethangal")) {
                            i = new Intent(activity, ActivitySecond.class);
                            i.putExtra("module", "geetha");
                            i.putExtra("item_id", newsItem.getT_item());
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity be called from a Context
                            // that is not an Activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        } else if (newsItem.getTarget_module().equalsIgnoreCase("rss_kadhakal")) {
                            i = new Intent(activity, ActivitySecond.class);
                            i.putExtra("module", "kadha");
                            i.putExtra("item_id", newsItem.getT_item());
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        } else if (newsItem.getTarget_module().equalsIgnoreCase("rss_subhashitham")) {
                            i = new Intent(activity, ActivitySecond.class);
                            i.putExtra("module", "subha");
                            i.putExtra("item_id", newsItem.getT_item());
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        } else if (newsItem.getTarget_module().equalsIgnoreCase("rss_amrithavachanam")) {
                            i = new Intent(activity, ActivitySecond.class);
                            i.putExtra("module", "amritha");
                            i.putExtra("item_id", newsItem.getT_item());
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        } else if (newsItem.getTarget_module().equalsIgnoreCase("rss_sthothrasurabhi")) {
                            i = new Intent(activity, ActivitySecond.class);
                            i.putExtra("module", "surabhi");
                            i.putExtra("item_id", newsItem.getT_item());
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        } else if (newsItem.getTarget_module().equalsIgnoreCase("rss_videolist")) {
                            i = new Intent(activity, ActivityVideoPlayList.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        } else if (newsItem.getTarget_module().equalsIgnoreCase("rss_photogallery")) {
                            i = new Intent(activity, PhotogalleryList.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        } else {
                            i = new Intent(activity, NotificationDView.class);
                            i.putExtra("n_id", newsItem.getId());
                            i.putExtra("n_title", newsItem.getTitle());
                            i.putExtra("n_msg", newsItem.getMessage());
                            i.putExtra("n_dt", newsItem.getDt());
                            i.putExtra("n_is_shareable", newsItem.getIs_shareable());
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        }

                    } catch (Exception e) {
                        // Any failure while opening the target is only printed, and the tap then
                        // has no further effect.
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Includes the placeholder row while one is present.
        return newsItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the views of one notification row, looked up once when the holder is created.
     */
    static class InfoViewHolder extends RecyclerView.ViewHolder {
        private TextView myTextView, not_dt,not_msg;
        private NetworkImageView imageView;
        private ImageView iv_share;
        private LinearLayout ll_detailed_view;


        InfoViewHolder(View itemView) {
            super(itemView);

            //getting text views
            myTextView = (TextView) itemView.findViewById(R.id.not_title);
            not_dt = (TextView) itemView.findViewById(R.id.not_dt);
            not_msg = (TextView) itemView.findViewById(R.id.not_msg);
            not_msg = (TextView) itemView.findViewById(R.id.not_msg);
            imageView = (NetworkImageView) itemView.findViewById(R.id.imageView);
            iv_share = (ImageView) itemView.findViewById(R.id.iv_share);
            ll_detailed_view = (LinearLayout)itemView.findViewById(R.id.ll_detailed_view);
        }
    }

    /**
     * Holder for the placeholder row; the adapter never changes its progress bar after lookup.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar pBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            pBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
