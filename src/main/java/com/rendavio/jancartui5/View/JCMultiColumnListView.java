/*
 * Serves only as a namespace for the OnLoadMoreListener interface; the class itself has no state
 * or behaviour.
 */
package com.rendavio.jancartui5.View;

/**
 * Holds the multi-column list's load-more callback, which JCMultiColumnPullToRefreshListView
 * calls when the last item comes into view.
 */
public class JCMultiColumnListView {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
