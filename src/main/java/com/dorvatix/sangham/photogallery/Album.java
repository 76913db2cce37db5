/*
 * Holds one gallery photo's text fields (id, image and thumbnail URLs, caption, description,
 * group, group name and date string) and lets it pass between components as a Parcelable.
 * writeToParcel and the Parcel constructor must use the same field order, and the platform
 * rebuilds instances through CREATOR.
 */
package com.dorvatix.sangham.photogallery;

import android.os.Parcel;
import android.os.Parcelable;

public class Album  implements Parcelable {

    public String id;
    public String ImageUrl;
    public String caption;
    public String description;
    public String gallery_group;
    public String gallery_group_name;
    public String thumbnail_url;
    public String dt;

    /**
     * The argument order differs from the parcel order: gallery_group comes third here, before
     * caption.
     */
    public Album(String id, String imageUrl, String gallery_group, String caption, String description, String dt, String gallery_group_name,String thumbnail_url) {
        this.id = id;
        this.ImageUrl = imageUrl;
        this.gallery_group = gallery_group;
        this.caption = caption;
        this.description = description;
        this.dt = dt;
        this.gallery_group_name = gallery_group_name;
        this.thumbnail_url = thumbnail_url;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public String getDt() {
        return dt;
    }

    public String getGallery_group() {
        return gallery_group;
    }

    public String getGallery_group_name() { return gallery_group_name; }

    public String getThumbnail_url(){ return thumbnail_url; }

    /**
     * Reads fields in exactly the order writeToParcel writes them; thumbnail_url is in neither, so
     * it is null after a round trip.
     */
    public Album(Parcel in) {
        id = in.readString();
        ImageUrl = in.readString();
        caption = in.readString();
        description = in.readString();
        dt = in.readString();
        gallery_group = in.readString();
        gallery_group_name = in.readString();
    }

    public static Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ImageUrl);
        dest.writeString(caption);
        dest.writeString(description);
        dest.writeString(dt);
        dest.writeString(gallery_group);
        dest.writeString(gallery_group_name);
    }
}
