package com.dorvatix.sangham.rachanakal;

/**
 * One article in a user's profile list (single_user_data.php).
 */
public class ArticleItem {
	public String id, module, title, content, image;

	public ArticleItem(String id, String module, String title, String content, String image) {
		this.id = id;
		this.module = module;
		this.title = title;
		this.content = content;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getModule() {
		return module;
	}

	public String getTitle() {
		return title;
	}

	/** The article text, shown before the module in the row label. */
	public String getCategory() {
		return content;
	}

	public String getImage() {
		return image;
	}
}
