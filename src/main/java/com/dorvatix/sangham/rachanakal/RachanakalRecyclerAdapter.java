/*
 * Binds ItemData entries to cards inflated from R.layout.rachanakal_item_layout in a RecyclerView.
 * onBindViewHolder delegates to bindItem, which fills the text, rating and images, then hands
 * specific child views to nine caller-supplied listener interfaces so the host can attach click
 * handling, expansion, sharing and rating behaviour. The adapter itself attaches no click
 * handlers; all interaction comes from those callbacks. Items are read by position from a shared
 * raw ArrayList whose entries must be ItemData.
 */
package com.dorvatix.sangham.rachanakal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import java.util.ArrayList;

public class RachanakalRecyclerAdapter extends RecyclerView.Adapter<com.dorvatix.sangham.rachanakal.RachanakalRecyclerAdapter.RachanakalViewHolder> {
	public Context context;
    public ArrayList items;
    public OnContentExpandListener expandListener;
	public OnImageReadyListener imageReadyListener;
	public OnTagClickListener reviewAdapter;
	public OnShareListener shareListener;
    public OnOptionsListener optionsListener;
	public OnRateListener rateListener;
	public OnOpenListener openListener;
	public OnItemViewListener itemViewListener;
	public OnRatingBarListener ratingBarListener;

	public interface OnOpenListener
	{
		void onOpen(int position, ImageView imageOpen);
	}

	public interface OnContentExpandListener
	{
		void onContentExpand(int position, FrameLayout frameLayout, TextView titleView, TextView contentView, String addedBy, String content);
	}

	public interface OnOptionsListener
	{
		void onOptions(int position, View imageOptions);
	}
	
	public interface OnShareListener
	{
		void onShare(int position, ImageView imageView, ImageView imageShare);
	}
	
	public interface OnTagClickListener
	{
		void onTagClick(int position, String hashTags, LinearLayout hashTagLayout);
	}

	public interface OnImageReadyListener
	{
		void onImageReady(ImageView networkImageView);
	}
	
	public interface OnRateListener
	{
		void onRate(int position, ImageView imageRating);
	}

	public interface OnRatingBarListener
	{
		void onRatingBar(int position, LinearLayout ratingLayout);
	}
	
	public interface OnItemViewListener
	{
		void onItemView(int position, View view);
	}

	/**
	 * Each listener is stored as given; the tag, item-view, rate, options and share listeners are
	 * called on every bind and must be non-null, while the rest are called only when their
	 * condition in bindItem holds.
	 */
	public RachanakalRecyclerAdapter(ArrayList items, Context c, OnTagClickListener reviewAdapter,
									 OnItemViewListener itemViewListener,
									 OnContentExpandListener expandListener,
									 OnOpenListener openListener,
									 OnImageReadyListener imageReadyListener,
									 OnRateListener rateListener,
									 OnOptionsListener optionsListener,
									 OnShareListener shareListener,
									 OnRatingBarListener ratingBarListener) {
		this.items = items;
		this.context = c;
		this.reviewAdapter = reviewAdapter;
		this.itemViewListener = itemViewListener;
        this.expandListener = expandListener;
		this.openListener = openListener;
		this.imageReadyListener = imageReadyListener;
		this.rateListener = rateListener;
        this.optionsListener = optionsListener;
		this.shareListener = shareListener;
		this.ratingBarListener=ratingBarListener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the item id, so ids shift when entries move.
		return arg0;
	}

	@Override
	public int getItemViewType(int position) {
		// Returning the position as the view type gives every row its own type, so a holder
		// created for one position is never rebound to a different position.
		return position;
	}

	@Override
	public void onBindViewHolder(com.dorvatix.sangham.rachanakal.RachanakalRecyclerAdapter.RachanakalViewHolder viewHolder, int position) {
		bindItem(viewHolder, position);
	}

	public void bindItem(final RachanakalViewHolder viewHolder, final int position) {
		// Marking the holder non-recyclable goes with the per-position view types, because
		// bindItem only hides views and never restores them, so a reused holder would keep views
		// hidden by an earlier item.
		viewHolder.setIsRecyclable(false);
		ItemData listItem = (ItemData) items.get(position);
		viewHolder.addedByView.setText(listItem.getAddedByName());
		// getViews must hold a plain integer string; anything else makes Integer.parseInt throw
		// NumberFormatException and the bind fails.
		String mShowMsg = static_methods.formatCount(Integer.parseInt(listItem.getViews())) + " views";
		viewHolder.seenView.setText(mShowMsg);
		viewHolder.dateView.setText(listItem.getDate());
		double mRating = listItem.getRating();
		// Only a positive average shows the rating row; zero or negative hides the whole rating
		// layout and skips ratingBarListener.
		if (mRating > 0) {
			float rating = (float) mRating;
			viewHolder.ratingBar.setRating(rating);
			try {
				// SRC_ATOP tints the bar's progress drawable with the parsed colour; any failure
				// is printed and the bar keeps its default colours.
				viewHolder.ratingBar.getProgressDrawable().setColorFilter(
						Color.parseColor("#FFF000"), android.graphics.PorterDuff.Mode.SRC_ATOP);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Builds text such as "4.5 (12 votes)", using the raw double rating and the vote count
			// cast to int before formatting.
			mShowMsg = listItem.getRating() + " (" + static_methods.formatCount((int) listItem
					.getVotes()) + " votes)";
			viewHolder.ratingsView.setText(mShowMsg);
			ratingBarListener.onRatingBar(position, viewHolder.ratingLayout);
		} else {
			viewHolder.ratingLayout.setVisibility(View.GONE);
		}
		double mRate = listItem.getUserRating();
		// A positive rating from the current user swaps in the active rate icon; otherwise the
		// layout's default icon stays.
		if (mRate > 0) {
			viewHolder.rateImage.setImageDrawable(ContextCompat.getDrawable(context, R
					.drawable.ic_like_dislike_active));
		}
		// Paths longer than four characters are loaded from the base URL plus "uploads/", with an
		// 18x18 load of the same URL as a quick thumbnail and ic_image shown on error;
		// imageReadyListener gets the view right after the request starts, not after it finishes.
		if (listItem.getImage().length() > 4) {
			Glide.with(context.getApplicationContext()).load(static_methods.getBaseUrl(context) + "uploads/" + listItem.getImage()).thumbnail(
					Glide.with(context).load(static_methods.getBaseUrl(context) + "uploads/" + listItem.getImage()).override(18,18)).error(R.drawable.ic_image)
					.into(viewHolder.networkImage);
			imageReadyListener.onImageReady(viewHolder.networkImage);
		} else {
			viewHolder.networkImage.setVisibility(View.GONE);
		}
		// Unlike the post image, the profile picture string is loaded as is, without the base URL
		// prefix, circle-cropped and with ic_user shown while loading.
		if (listItem.getProfilePic().length() > 4) {
			Glide.with(context)
					.load(listItem.getProfilePic())
					.thumbnail(
							Glide.with(context).load(listItem.getProfilePic()).override(18,18))
					.apply(RequestOptions.circleCropTransform())
					.apply(RequestOptions.placeholderOf(R.drawable.ic_user))
					.into(viewHolder.profileImage);
		}

		String mContent = listItem.getContent();
		String mTitle = listItem.getCategory() + ": " + listItem.getTitle();
		// Titles over 100 characters are cut to the first 100, trimmed and given the read_more
		// suffix; the expand listener receives the untruncated title and content so it can show
		// them in full.
		if (mTitle.length()>100) {
			mTitle = mTitle.substring(0,100).trim() + context.getResources().getString(R.string.read_more);
			viewHolder.titleView.setText(mTitle);
			expandListener.onContentExpand(position, viewHolder.contentFrame, viewHolder.titleView, viewHolder.contentView, listItem.getTitle(), listItem.getContent());
		} else {
			viewHolder.titleView.setText(mTitle);
		}

		// Content over 150 characters is cut the same way; when both title and content are long,
		// onContentExpand is called twice for the same position.
		if (mContent.length()>150) {
			mContent = mContent.substring(0,150).trim() + context.getResources().getString(R.string.read_more);
			viewHolder.contentView.setText(mContent);
			expandListener.onContentExpand(position, viewHolder.contentFrame, viewHolder.titleView, viewHolder.contentView, listItem.getTitle(), listItem.getContent());
		} else {
			viewHolder.contentView.setText(mContent);
		}

		// The open icon is handed to openListener only for links longer than four characters,
		// otherwise it is hidden.
		if (listItem.getLink().length() > 4) {
			openListener.onOpen(position, viewHolder.openImage);
		} else {
			viewHolder.openImage.setVisibility(View.GONE);
		}
		// These callbacks run on every bind: tags go to the tag listener, rateImage to
		// itemViewListener, optionsImage to rateListener, both the author name and profile picture
		// to optionsListener, and the post and share images to shareListener.
		reviewAdapter.onTagClick(position, listItem.getHashTags(), viewHolder.hashTagLayout);
		itemViewListener.onItemView(position, viewHolder.rateImage);
		rateListener.onRate(position, viewHolder.optionsImage);
        optionsListener.onOptions(position, viewHolder.addedByView);
		optionsListener.onOptions(position, viewHolder.profileImage);
		shareListener.onShare(position, viewHolder.networkImage, viewHolder.shareImage);
	}

	@NonNull
	@Override
	public com.dorvatix.sangham.rachanakal.RachanakalRecyclerAdapter.RachanakalViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		// Inflates with attachToRoot false so the RecyclerView can attach the card itself.
		View view = LayoutInflater.from(context).inflate(R.layout.rachanakal_item_layout, viewGroup, false);
        return new com.dorvatix.sangham.rachanakal.RachanakalRecyclerAdapter.RachanakalViewHolder(view);
    }

    /**
     * Holds direct references to every child view of one card, looked up once when the holder is
     * created.
     */
    public static class RachanakalViewHolder extends RecyclerView.ViewHolder {
        public TextView addedByView, titleView, contentView, dateView, ratingsView, seenView;
		public ImageView optionsImage, openImage, shareImage, networkImage, rateImage, profileImage;
		public LinearLayout hashTagLayout, ratingLayout;
		public RatingBar ratingBar;
		public FrameLayout contentFrame;

        public RachanakalViewHolder(View itemView) {
            super(itemView);
            addedByView = (TextView) itemView.findViewById(R.id.tv_added_by);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            dateView = (TextView) itemView.findViewById(R.id.tv_dt);
            ratingsView = (TextView) itemView.findViewById(R.id.tv_ratings);
            seenView = (TextView) itemView.findViewById(R.id.tv_seen);
			hashTagLayout = (LinearLayout) itemView.findViewById(R.id.ll_hashTag);
			ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
			rateImage = (ImageView) itemView.findViewById(R.id.img_rate_it);
            openImage = (ImageView) itemView.findViewById(R.id.imageView_OpenFgmt);
            networkImage = (ImageView) itemView.findViewById(R.id.networkImageView);
            optionsImage = (ImageView) itemView.findViewById(R.id.imageViewOptions);
            profileImage = (ImageView) itemView.findViewById(R.id.imageViewDp);
            ratingLayout = (LinearLayout) itemView.findViewById(R.id.ll_rating);
			shareImage = (ImageView) itemView.findViewById(R.id.img_share);
            contentFrame = (FrameLayout) itemView.findViewById(R.id.frameLayout_content);
		}
    }
}
