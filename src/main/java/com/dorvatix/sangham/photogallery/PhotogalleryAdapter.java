/*
 * Binds PhotoItem entries into grid cells, each holding an image loaded by Glide and an optional
 * caption. For every position it binds, it passes the cell's ImageView to the OnImageClickListener
 * supplied by the owner, which decides what a tap does, so click handling is set again each time a
 * recycled cell is rebound.
 */
package com.dorvatix.sangham.photogallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.photogallery.PhotoItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dorvatix.sangham.R;

import java.util.List;

public class PhotogalleryAdapter extends RecyclerView.Adapter<PhotogalleryAdapter.ImageViewHolder> {
    public Context context;
    /**
     * Holds the caller's list object itself; getItemCount reads its size each time, so the caller
     * must call a notify method after changing it.
     */
    public List items;

    public interface OnImageClickListener {
        void onImageClick(int position, List photoList, ImageView imageView);
    }

    /**
     * bindView calls this for every cell without a null check, so a null listener throws on the
     * first bind.
     */
    public OnImageClickListener imageClickListener;

    public PhotogalleryAdapter(Context context, List model, OnImageClickListener listener) {
        this.context = context;
        this.items = model;
        // Set the click listener
        this.imageClickListener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View adapterLayout = inflater
                .inflate(R.layout.photogallery_image_layout, parent, false);
        return new ImageViewHolder(adapterLayout);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindView(final ImageViewHolder holder, final int position) {
        // Every element must be a PhotoItem, or this cast throws.
        PhotoItem photoItem = (PhotoItem) items.get(position);

        // ic_image takes the picture's place when loading fails, and the cross-fade blends from
        // the tiny thumbnail into the full image.
        Glide.with(context.getApplicationContext())
                .load(photoItem.getExtraInfo())
                // Small low-resolution preview while the full image loads
                .thumbnail(Glide.with(context).load(photoItem.getExtraInfo()).override(18, 18))
                .error(R.drawable.ic_image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imageView);

        // A caption that is empty or the text "null" in any case hides the title, which covers a
        // JSON null read through getString; "Null" hides it, "Temple" shows it.
        if (photoItem.getCaption().equalsIgnoreCase("") || photoItem.getCaption().equalsIgnoreCase("null")) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            // VISIBLE is set explicitly because a recycled holder may still be hidden from an
            // earlier item.
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(photoItem.getCaption());
        }

        // Set the click listener
        imageClickListener.onImageClick(position, items, holder.imageView);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;

        public ImageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_photogallery);
            titleView = (TextView) view.findViewById(R.id.img_title);
        }
    }
}
