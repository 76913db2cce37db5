/*
 * Callback interface with a single no-argument hook, onLoadMore.
 */
package app.data;

public interface LoadMoreListener {
	public void onLoadMore();
}
