package com.dorvatix.sangham.rachanakal;

/**
 * One rating of an article (item_reviews.php): the rater's name, the stars as a number string and
 * the review text.
 */
public class ReviewItem {
	public String name, rating, review;

	public ReviewItem(String name, String rating, String review) {
		this.name = name;
		this.rating = rating;
		this.review = review;
	}

	public String getName() {
		return name;
	}

	public String getRating() {
		return rating;
	}

	public String getReview() {
		return review;
	}
}
