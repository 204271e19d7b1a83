package com.rendavio.jancartui5.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A multi-column list that asks its OnLoadMoreListener for more items when a scroll comes to rest
 * with the last item in view. One request runs at a time: the owner calls onLoadMoreComplete when
 * the items have arrived (or none will).
 */
public class JCMultiColumnListView extends GridView {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private OnLoadMoreListener loadMoreListener;
	private OnScrollListener scrollListener;
	private boolean loadingMore = false;
	private boolean lastItemVisible = false;

	public JCMultiColumnListView(Context context) {
		super(context);
		init();
	}

	public JCMultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public JCMultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItemVisible) {
					loadMore();
				}
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/**
	 * The caller's listener hears every scroll event; the load-more check runs before it.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/**
	 * Asks for more unless a request is already running.
	 */
	public void loadMore() {
		if (loadMoreListener != null && !loadingMore) {
			loadingMore = true;
			loadMoreListener.onLoadMore();
		}
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
	}
}
