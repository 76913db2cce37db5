/*
 * Shows a paged list of notifications in a RecyclerView, with a progress row at the end while the
 * next page loads. Each non-null entry of the items list is bound as a DetailItemWithContext row,
 * and a null entry is the loading placeholder, as getItemViewType decides. Paging needs a fixed
 * order of calls: loadMore appends the null placeholder and calls the listener, then the caller
 * calls removeLoadingItem before addItems, and setLoadMoreEnabled(true) to allow the next page.
 * Tapping a row posts a view-count update and opens a screen picked by the item's getAudioUrl tag,
 * while tapping the count goes to OnCountClickListener.
 */
package com.dorvatix.sangham;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.dorvatix.sangham.blood_bank.MyDonations;
import com.dorvatix.sangham.blood_bank.MyRequests;
import com.dorvatix.sangham.blood_bank.PhoneAuthActivity;
import com.dorvatix.sangham.blood_bank.RegistrationActivity;
import com.dorvatix.sangham.blood_bank.SearchActivity;
import com.dorvatix.sangham.blood_bank.static_methods;
import com.dorvatix.sangham.photogallery.PhotogalleryList;
import com.dorvatix.sangham.rachanakal.RachanakalActivity;

import app.data.DetailItemWithContext;
import app.data.LoadMoreListener;
import app.data.VolleyManager;
import app.data.VolleyManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The items list is kept as the reference passed in, not copied, so the caller's list and this
 * adapter see the same additions and removals.
 */
public class NotificationAdapter extends RecyclerView.Adapter {
    private ArrayList items;
    private Context context;
    private LoadMoreListener loadMoreListener;
    private OnCountClickListener clickListener;
    /**
     * Item rows use type 1 and the null placeholder uses type 0; onCreateViewHolder treats any
     * type other than 1 as the progress row.
     */
    private final int viewTypeItem = 1, viewTypeLoading = 0;
    /**
     * Guards loadMore so that one page request runs at a time; loadMore clears it and only
     * setLoadMoreEnabled sets it back.
     */
    private boolean loadMoreEnabled = true;
    /**
     * Filled from preferences on each bind and read by the row click handlers when a tap happens.
     */
    private String language;

    public NotificationAdapter(Context context, ArrayList items, LoadMoreListener loadMoreListener,OnCountClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.loadMoreListener = loadMoreListener;
        this.clickListener = clickListener;
        // The ids come from getItemId, which returns the position.
        setHasStableIds(true);
    }

    /**
     * Appends a page and reports only the inserted range: with 10 items and a page of 5, positions
     * 10 to 14 are reported. Call removeLoadingItem first, or the null placeholder stays between
     * the old rows and the new ones.
     */
    public void addItems(ArrayList newLocations){
        int startIndex = items.size();
        items.addAll(newLocations);
        notifyItemRangeInserted(startIndex, newLocations.size());
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder that loadMore appends.
        return (items.get(position) != null) ? viewTypeItem : viewTypeLoading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_row, parent, false);
            viewHolder = new NotificationViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are kept out of the recycle pool, so a holder whose image or share view was
        // hidden below is not handed to another row from that pool.
        holder.setIsRecyclable(false);
        // Progress holders need no binding.
        if (holder instanceof NotificationViewHolder) {
            DetailItemWithContext item = (DetailItemWithContext) items.get(position);
            NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
            TextView shareView = viewHolder.shareView;
            TextView titleView = viewHolder.titleView;
            TextView seenByView = viewHolder.seenByView;
            TextView messageView = viewHolder.messageView;
            LinearLayout detailsLayout = viewHolder.detailsLayout;
            // The count shows formatted, but the click passes the raw score.
            seenByView.setText(static_methods.formatCount(item.getScore()));
            // The listener gets the row position, the score as text, the tag show_view_count and
            // this TextView, so it can change the shown count.
            seenByView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCountClick(position,String.valueOf(item.getScore()), "show_view_count",seenByView);
                }
            });
            titleView.setText(item.getTitle());
            viewHolder.dateView.setText(item.getSubtitle());
            // getAuthor supplies the message text here and is also sent to the detail screen as
            // n_msg.
            String longMessage = item.getAuthor();
            String sp_trim = longMessage.trim();
            // A trimmed message over 70 characters is cut to 70 and gets the read-more suffix,
            // except for rows tagged rss_prasnothari or rss_blood_bank, which show in full. A
            // 100-character message shows its first 70 characters followed by ....read more.
            if (sp_trim.length() > 70 && !item.getAudioUrl().equalsIgnoreCase("rss_prasnothari") && !item.getAudioUrl().equalsIgnoreCase("rss_blood_bank")) {
                String displayText = sp_trim.substring(0, 70) + "....read more";
                messageView.setText(displayText);
            } else {
                messageView.setText(sp_trim);
            }
            // getBody is treated as an image URL when it is longer than 4 characters. The
            // notification_bg drawable is set first, then the URL goes to NetworkImageView with
            // the shared Volley ImageLoader.
            if(item.getBody().length()>4){
                viewHolder.imageView.setImageResource(R.drawable.notification_bg);
                viewHolder.imageView.setImageUrl(item.getBody(), VolleyManager.getInstance(context).getImageLoader());
            }else{
                viewHolder.imageView.setVisibility(View.GONE);
            }
            // getCount works as the shareable flag: only a value of 1 keeps the share view, and
            // the same value goes to the detail screen as n_is_shareable.
            if(item.getCount()!=1){
                shareView.setVisibility(View.GONE);
            }
            // The default language is ML when none is saved.
            language = static_methods.getPref(context, "language", "ML");
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share popup gets the image URL, the title and the message text.
                    NotificationDView.showSharePopup(context, v, item.getBody(), item.getTitle(), item.getAuthor());
                }
            });
            detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count update is sent without waiting for a reply, and any exception is
                    // swallowed so the navigation below still runs.
                    try {
                        updateViewCount(item.getId());
                    }catch (Exception ignored){}
                    try {
                        // The tag in getAudioUrl picks the target screen and is compared ignoring
                        // case. For the content modules getImageUrl carries the target item id
                        // rather than an image.
                        if (item.getAudioUrl().equalsIgnoreCase("rss_prasnothari")) {
                            QuizActivity.quiz_alert(item.getContext(), item.getImageUrl(), language);
                        }else if (item.getAudioUrl().equalsIgnoreCase("rss_ganageethangal")){
                            Intent intent1 = new Intent(context, ActivitySecond.class);
                            intent1.putExtra("module", "geetha");
                            intent1.putExtra("item_id", item.getImageUrl());
                            // NEW_TASK is needed because context may not be an Activity, and
                            // starting an activity from a non-Activity context without this flag
                            // throws.
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        }else if (item.getAudioUrl().equalsIgnoreCase("rss_kadhakal")){
                            Intent intent1 = new Intent(context, ActivitySecond.class);
                            intent1.putExtra("module", "kadha");
                            intent1.putExtra("item_id", item.getImageUrl());
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        }else if (item.getAudioUrl().equalsIgnoreCase("rss_subhashitham")){
                            Intent intent1 = new Intent(context, ActivitySecond.class);
                            intent1.putExtra("module", "subha");
                            intent1.putExtra("item_id", item.getImageUrl());
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        }else if (item.getAudioUrl().equalsIgnoreCase("rss_amrithavachanam")){
                            Intent intent1 = new Intent(context, ActivitySecond.class);
                            intent1.putExtra("module", "amritha");
                            intent1.putExtra("item_id", item.getImageUrl());
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        }else if (item.getAudioUrl().equalsIgnoreCase("rss_sthothrasurabhi")){
                            Intent intent1 = new Intent(context, ActivitySecond.class);
                            intent1.putExtra("module", "surabhi");
                            intent1.putExtra("item_id", item.getImageUrl());
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        }else if (item.getAudioUrl().equalsIgnoreCase("rss_videolist")){
                            // The same getImageUrl value is sent both as vVid and as item_id.
                            Intent intent4 = new Intent(context, ActivityVideo.class);
                            intent4.putExtra("module", "videolist");
                            intent4.putExtra("vName", item.getTitle());
                            intent4.putExtra("vDescr", item.getAuthor());
                            intent4.putExtra("vVid", item.getImageUrl());
                            intent4.putExtra("item_id", item.getImageUrl());
                            intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent4);
                        }else if (item.getAudioUrl().equalsIgnoreCase("rss_photogallery")) {
                            Intent intent1 = new Intent(context, PhotogalleryList.class);
                            intent1.putExtra("module", "photogallery");
                            intent1.putExtra("gallery_gp", item.getTitle());
                            intent1.putExtra("item_id", item.getImageUrl());
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        }else if(item.getAudioUrl().equalsIgnoreCase("bb_bgp_requests")){
                            //Blood request notification
                            Intent intent = new Intent(context, MyDonations.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }else if(item.getAudioUrl().equalsIgnoreCase("bb_bgp_resp")){
                            //Blood Donation Response
                            Intent intent = new Intent(context, MyRequests.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }else if(item.getAudioUrl().equalsIgnoreCase("rss_blood_bank")){
                            Intent intent=null;
                            // Registered users go straight to search. Others go to phone
                            // verification while phone_number still holds its default, and to
                            // registration once a number has been saved.
                            if(static_methods.getPref(context, "is_registered", "No").equalsIgnoreCase("Yes")){
                                intent = new Intent(context, SearchActivity.class);
                                intent.putExtra("mUserid", item.getImageUrl());
                            } else if(static_methods.getPref(context, "phone_number", "phone_not_verified").equals("phone_not_verified")){
                                //OTP Verification
                                intent = new Intent(context, PhoneAuthActivity.class);
                            } else{
                                intent = new Intent(context, RegistrationActivity.class);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }else if (item.getAudioUrl().equalsIgnoreCase("rss_rachanakal")){//Rachanakal
                            // Rachanakal gets the id, the caption and an empty module string.
                            Intent rachanakal = new Intent(context, RachanakalActivity.class);
                            rachanakal.putExtra("id", item.getImageUrl());
                            rachanakal.putExtra("caption", item.getTitle());
                            rachanakal.putExtra("module", "");
                            rachanakal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(rachanakal);
                        }else{
                            // Any other tag opens the general detail screen with every field of
                            // the row, with the score passed as text under n_seen_by.
                            Intent intent = new Intent(context, NotificationDView.class);
                            intent.putExtra("n_id", item.getId());
                            intent.putExtra("n_title", item.getTitle());
                            intent.putExtra("n_msg", item.getAuthor());
                            intent.putExtra("n_dt", item.getSubtitle());
                            intent.putExtra("n_is_shareable", item.getCount());
                            intent.putExtra("n_img_url", item.getBody());
                            intent.putExtra("n_seen_by", String.valueOf(item.getScore()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }catch (Exception e){
                        // Any exception while opening a screen is only printed, and the tap has no
                        // further effect.
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the stable id enabled in the constructor.
        return position;
    }

    /**
     * Holds the progress bar row shown for the null placeholder.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Looks up the row views once from item_recyclerview_row, so each bind reuses them.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView dateView;
        private TextView messageView;
        private TextView seenByView;
        private NetworkImageView imageView;
        private TextView shareView;
        private LinearLayout detailsLayout;

        public NotificationViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.not_title);
            dateView = (TextView) view.findViewById(R.id.not_dt);
            messageView = (TextView) view.findViewById(R.id.not_msg);
            messageView = (TextView) view.findViewById(R.id.not_msg);
            imageView = (NetworkImageView) view.findViewById(R.id.iv_photogallery);
            shareView = (TextView) view.findViewById(R.id.iv_share);
            seenByView = (TextView) view.findViewById(R.id.seen_by);
            detailsLayout = (LinearLayout) view.findViewById(R.id.ll_detailed_view);
        }
    }

    /**
     * Posts the tapped notification id and the saved user_id (or "0" if none is saved) to
     * notifications_count_update.php under the API base URL. The reply and any error are ignored,
     * so the count shown in the row is not changed here.
     */
    public void updateViewCount(int id) {
        StringRequest movieReq = new StringRequest(Request.Method.POST,
                static_methods.getApiUrl(context)+"notifications_count_update.php",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String response_string = (String)response;
                        handleResponse(response_string);
                    }
                    public void handleResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map getParams() {

                Map params = new HashMap();
                params.put("pId", String.valueOf(id));
                params.put("user_id",static_methods.getPref(context, "user_id","0"));
                return params;
            }

        };
        // A 10-second timeout with one retry gives at most two attempts. Volley grows the retry
        // timeout by the default backoff multiplier, so the attempts wait 10 s and then 20 s.
        movieReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This goes on VolleyManager2's queue, not the VolleyManager instance used for row images.
        VolleyManager2.getInstance(context).addToRequestQueue(movieReq);
    }

    /**
     * Drops the last entry, which should be the null placeholder from loadMore: with 11 entries,
     * index 10 is removed and position 10 is reported. It removes whatever comes last, so call it
     * once per loadMore.
     */
    public void removeLoadingItem() {
        if (items != null && items.size() > 0) {
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
        }
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Runs only when enabled and a listener is set, and disables itself at once so repeated scroll
     * callbacks start just one page load.
     */
    public void loadMore() {
        if(loadMoreEnabled && items != null && loadMoreListener != null) {
            loadMoreEnabled = false;

            // The Handler binds to the calling thread's Looper, so callers need a thread with a
            // Looper, normally the main thread. Posting moves the insert out of the current
            // callback, since RecyclerView rejects adapter updates during layout or scroll.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The placeholder is added before the listener runs, so the progress row
                    // already sits at the end while the page loads.
                    items.add(null);
                    notifyItemInserted(items.size() - 1);
                    loadMoreListener.onLoadMore();
                }
            });
        }
    }

    /**
     * Receives taps on a row's seen-by count. The second argument carries the score as text, and
     * the last one is the tapped count view.
     */
    public interface OnCountClickListener {
        void onCountClick(int position, String videoId,String from,TextView liveAuthorTv);
    }
}
