/*
 * Holds one gallery entry as six public strings that the constructor sets; PhotoListAdapter reads
 * name, detail, highlight and imageUrl through the getters to draw and filter its rows.
 */
package app.photogallery;

public class GalleryItem {
	public String code,name,detail,highlight,note,imageUrl;

	public GalleryItem(String code,String name,String detail,String highlight,String note,String imageUrl){
		this.code    =code;
		this.name    =name;
		this.detail  =detail;
		this.highlight  =highlight;
		this.note       =note;
		this.imageUrl   = imageUrl;
	}

	public String getDetail() {
		return detail;
	}
	public String getName() {
		return name;
	}
	public String getCode() {
		return code;
	}

	public String getHighlight() {
		return highlight;
	}
	public String getImageUrl() {
		return imageUrl;
	}
}
