/*
 * Binds a list of ArticleItem entries to rows of the R.layout.sui layout for a ListView-style
 * BaseAdapter. getView looks each row up through getItem, optionally loads a circle-cropped
 * picture with Glide, and fills a "category: module" line and a title line. The items list is held
 * by reference, so the caller must call notifyDataSetChanged after changing it.
 */
package com.dorvatix.sangham.rachanakal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import java.util.ArrayList;

/**
 * Every entry in items must be an ArticleItem, because getView casts getItem's result without
 * checking and a different type throws ClassCastException.
 */
public class ModuleListAdapter extends BaseAdapter {
	public Context context;
    public ArrayList items;

	public ModuleListAdapter(Context c, ArrayList items)
	{
		this.items = items;
		this.context = c;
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
		// Uses the position itself as the row id, so ids are not stable when items are inserted or
		// removed.
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
        // A fresh row is inflated on every call and the recycled view passed in is discarded, so
        // no state from an earlier row carries over.
        view = View.inflate(this.context, R.layout.sui, null);

        TextView tvModule = (TextView) view.findViewById(R.id.tv_module);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageViewUD);

        ArticleItem p = (ArticleItem) getItem(position);
        
        // Paths of four characters or fewer are treated as no picture and skip loading, leaving
        // the ImageView at its layout default; for example "a.jpg" (5 characters) loads from the
        // base URL plus "uploads/a.jpg".
        if(p.getImage().length() > 4){
			Glide.with(context).load(static_methods.getBaseUrl(context) + "uploads/"+p.getImage())
                    .listener(new RequestListener<Drawable>() {

                // Both callbacks only toggle visibility and return false, so Glide still places
                // the loaded drawable or handles the failure as usual.
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    imageView.setVisibility(View.VISIBLE);
                    return false;
                }
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imageView.setVisibility(View.GONE);
                    return false;
                }
                }).apply(RequestOptions.circleCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
					.into(imageView);
		}

        // Joins the two fields with a colon and space, e.g. category "X" and module "Y" give "X:
        // Y".
        String mModule = p.getCategory() + ": " + p.getModule();
        tvModule.setText(mModule);
        
        String mTitle = p.getTitle();
        tvTitle.setText(mTitle);

        return view;
	}
}
