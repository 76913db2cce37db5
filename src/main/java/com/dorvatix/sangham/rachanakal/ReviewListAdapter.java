/*
 * Binds ReviewItem entries to rows inflated from R.layout.irb for a ListView-style BaseAdapter.
 * Each row shows the reviewer's name, a star bar and bracketed numeric rating, and the review
 * text. After binding, the name TextView is passed to OnTextBoundListener so the host can attach
 * its own behaviour.
 */
package com.dorvatix.sangham.rachanakal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvatix.sangham.R;

import java.util.ArrayList;

public class ReviewListAdapter extends BaseAdapter {
	public Context context;
    public ArrayList items;
	public OnTextBoundListener listener;

	public interface OnTextBoundListener
	{
		void onTextBound(int position, TextView textView);
	}
	
	public ReviewListAdapter(Context c, ArrayList items, OnTextBoundListener listener) 
	{
		this.items = items;
		this.context = c;
		this.listener= listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
        // A new row is inflated for each call, ignoring any recycled view.
        view = View.inflate(this.context, R.layout.irb, null);
		
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvRating = (TextView) view.findViewById(R.id.tv_rating);
        TextView tvReview = (TextView) view.findViewById(R.id.tv_user_review);
        RatingBar lvRatingBar = (RatingBar) view.findViewById(R.id.lvRatingBar);
		
		ReviewItem p = (ReviewItem) getItem(position);
		tvName.setText(p.getName());
		
		// getRating must be a numeric string such as "3.5"; otherwise Float.parseFloat throws
		// NumberFormatException and the row cannot be built.
		float mRating = Float.parseFloat(p.getRating());
        lvRatingBar.setRating(mRating);
		tvRating.setText("("+p.getRating()+")");
		
		String review = p.getReview();
		// A review equal to the text "null" in any letter case hides the review line instead of
		// showing that word.
		if(review.equalsIgnoreCase("null"))
		{
			tvReview.setVisibility(View.GONE);
		}
		else
		{
			tvReview.setText(p.getReview());
		}
		
		listener.onTextBound(position, tvName);
        return view;
	}
}
