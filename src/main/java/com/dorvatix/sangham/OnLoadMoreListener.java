/*
 * Callback the notification adapter uses to ask for the next page.
 */
package com.dorvatix.sangham;

public interface OnLoadMoreListener {

    void onLoadMore();

}
