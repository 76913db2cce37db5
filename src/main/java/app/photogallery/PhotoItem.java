/*
 * Makes one photo's strings Parcelable, so an item can travel inside a Parcel such as an Intent
 * extra or saved state. The eight-string constructor builds items directly. writeToParcel writes
 * strings in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same order.
 */
package app.photogallery;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoItem implements Parcelable {

	public String caption, title, description, imageUrl, imageId, category, thumbnailUrl, extraInfo;

	public PhotoItem(String imageId, String imageUrl, String thumbnailUrl, String caption, String description, String category, String title, String extraInfo){
		this.imageId = imageId;
		this.imageUrl = imageUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.caption = caption;
		this.description = description;
		this.category = category;
		this.title = title;
		this.extraInfo = extraInfo;

	}

	public String getCaption() {
		return this.caption;
	}
	
	public String getDescription() {
		return this.description;
	}
	public String getTitle() {
		return this.title;
	}

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}


	public String getImageId() {
		return this.imageId;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}
	
	public String getExtraInfo() {
		return this.extraInfo;
	}

	/**
	 * The parcel stores bare values with no field names, so any field added, removed or moved here
	 * must change in step with the Parcel constructor, or values land in the wrong fields.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(imageId);
		out.writeString(imageUrl);
		out.writeString(caption);
		out.writeString(description);
		out.writeString(category);
		out.writeString(thumbnailUrl);
		out.writeString(title);
	}

	public PhotoItem(Parcel in) {
		imageId = in.readString();
		imageUrl = in.readString();
		caption  = in.readString();
		description =in.readString();
		category = in.readString();
		thumbnailUrl = in.readString();
		title = in.readString();
	}

	/**
	 * Android finds this static field by the name CREATOR when it rebuilds items; newArray lets it
	 * build typed arrays.
	 */
	public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>() {
		@Override
		public PhotoItem createFromParcel(Parcel in) {
			return new PhotoItem(in);
		}


		@Override
		public PhotoItem[] newArray(int size) {
			return new PhotoItem[size];
		}
	};

}
