/*
 * Holds one feed article as public fields, all filled by a single 25-argument constructor whose
 * order must match the call sites. Several getters return one field under two names: hashTags
 * twice, audio also as the link, moduleName also as the category. Only three of the rating values,
 * the user review and the expanded flag have setters. The public fields can still be written
 * directly.
 */
package com.dorvatix.sangham.rachanakal;

/**
 * One article of the Rachanakal feed, as master_data.php sends it. RachanakalActivity and
 * RachanakalRecyclerAdapter read it through two sets of getters over the same fields.
 */
public class ItemData {
	/**
	 * Flag and count values such as isPublished, isDeleted and seenBy are kept as text, not as
	 * booleans or numbers.
	 */
	public String id, targetModule, title, content, hashTags, image, audio, eventDt, language, addedBy,
			addedOn, isPublished, publishedOn, seenBy, isDeleted, isActive, addedByName, userImg,
			authorEmail, userReview, moduleName;
	/**
	 * totRating has no getter or setter and is reachable only as a field.
	 */
	public double noOfRatings, rating, totRating, myRating;
	/**
	 * UI state, not part of the constructor: whether the row is shown expanded. It starts false.
	 */
	public boolean expanded = false;

	/**
	 * Strings and doubles are interleaved, and arguments 17 to 20 are the doubles. Swapping two
	 * neighbours of the same type still compiles, so argument order must be checked by hand.
	 */
	public ItemData(String id, String targetModule, String title, String content, String hashTags,
					String image, String audio, String eventDt, String language, String addedBy,
					String addedOn, String isPublished, String publishedOn, String seenBy,
					String isDeleted, String isActive, double noOfRatings, double rating,
					double totRating, double myRating, String addedByName, String userImg,
					String authorEmail, String userReview, String moduleName) {
		this.id = id;
		this.targetModule = targetModule;
		this.title = title;
		this.content = content;
		this.hashTags = hashTags;
		this.image = image;
		this.audio = audio;
		this.eventDt = eventDt;
		this.language = language;
		this.addedBy = addedBy;
		this.addedOn = addedOn;
		this.isPublished = isPublished;
		this.publishedOn = publishedOn;
		this.seenBy = seenBy;
		this.isDeleted = isDeleted;
		this.isActive = isActive;
		this.noOfRatings = noOfRatings;
		this.rating = rating;
		this.totRating = totRating;
		this.myRating = myRating;
		this.addedByName = addedByName;
		this.userImg = userImg;
		this.authorEmail = authorEmail;
		this.userReview = userReview;
		this.moduleName = moduleName;
	}

	public String getItemId() {
		return id;
	}

	public String getTargetModule() {
		return targetModule;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Returns the same field as getHashTags.
	 */
	public String getHashTag() {
		return hashTags;
	}

	public String getHashTags() {
		return hashTags;
	}

	public String getImage() {
		return image;
	}

	public String getAudio() {
		return audio;
	}

	/**
	 * Returns the audio field, the same value as getAudio.
	 */
	public String getLink() {
		return audio;
	}

	/** The author's user id (added_by); the name is getAddedByName. */
	public String getAddedBy() {
		return addedBy;
	}

	public String getAddedByName() {
		return addedByName;
	}

	public String getAuthorEmail() {
		return authorEmail;
	}

	public String getModuleName() {
		return moduleName;
	}

	/**
	 * Returns moduleName, the same value as getModuleName.
	 */
	public String getCategory() {
		return moduleName;
	}

	public String getUserReview() {
		return userReview;
	}

	public void setUserReview(String userReview) {
		this.userReview = userReview;
	}

	/** seen_by, the view count as a decimal string. */
	public String getViews() {
		return seenBy;
	}

	public String getDate() {
		return addedOn;
	}

	public String getProfilePic() {
		return userImg;
	}

	/** The average star rating. */
	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public double getVotes() {
		// Returns noOfRatings; the matching setter is setNoOfRatings.
		return noOfRatings;
	}

	public void setNoOfRatings(double noOfRatings) {
		this.noOfRatings = noOfRatings;
	}

	/** This user's own star rating (my_star_rating). */
	public double getUserRating() {
		return myRating;
	}

	public void setMyRating(double myRating) {
		this.myRating = myRating;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
