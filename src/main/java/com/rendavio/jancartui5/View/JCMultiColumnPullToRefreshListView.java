/*
 * Adapts PullToRefreshGridView to list-style callbacks. setSelector and getAdapter forward to the
 * inner GridView, and setOnItemClickListener wraps a PLA listener. setOnRefreshListener installs
 * an OnRefreshListener2 that sends a pull down to the refresh callback and a pull up to loadMore.
 * The loadingMore flag lets only one load-more request run until the caller ends it with
 * onLoadMoreComplete.
 */
package com.rendavio.jancartui5.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

/**
 * The product list's pull-to-refresh grid. ProductListViewActivity uses it as a plain
 * PullToRefreshGridView; ProductListViewFragment uses the members below: a pull down refreshes,
 * and the last item coming into view (or a pull up, when the mode allows it) loads more.
 */
public class JCMultiColumnPullToRefreshListView extends PullToRefreshGridView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private JCMultiColumnListView.OnLoadMoreListener loadMoreListener;
	/**
	 * Set by loadMore and cleared only by onLoadMoreComplete; a caller that never calls that
	 * method gets no further load-more callbacks.
	 */
	private boolean loadingMore = false;

	public JCMultiColumnPullToRefreshListView(Context context) {
		super(context);
	}

	public JCMultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelector(int resID) {
		getRefreshableView().setSelector(resID);
	}

	public ListAdapter getAdapter() {
		return getRefreshableView().getAdapter();
	}

	/**
	 * The grid is not a PLA_AdapterView, so the listener gets null as its parent; position and id
	 * are the grid's.
	 */
	public void setOnItemClickListener(final PLA_AdapterView.OnItemClickListener listener) {
		if (listener == null) {
			// The cast picks the AdapterView overload, because a bare null would also match the
			// PLA overload in this class.
			super.setOnItemClickListener((AdapterView.OnItemClickListener) null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(null, view, position, id);
			}
		});
	}

	public void setOnLoadMoreListener(JCMultiColumnListView.OnLoadMoreListener listener) {
		loadMoreListener = listener;
		// Replaces any earlier last-item listener. With a null listener it is still installed, and
		// loadMore then does nothing.
		setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (listener != null) {
					listener.onRefresh();
				} else {
					// With no refresh listener the indicator is closed at once, so it does not
					// keep spinning.
					onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The pull-up indicator stays open until onLoadMoreComplete. If a load is already
				// running, loadMore skips the call and that running load's completion closes it.
				if (loadMoreListener != null) {
					loadMore();
				} else {
					onRefreshComplete();
				}
			}
		});
	}

	private void loadMore() {
		if (loadMoreListener != null && !loadingMore) {
			loadingMore = true;
			loadMoreListener.onLoadMore();
		}
	}

	/**
	 * Ends a load-more request, and the pull-up indicator when a pull up started it.
	 */
	public void onLoadMoreComplete() {
		loadingMore = false;
		// A load started by the last item becoming visible has no indicator open, so
		// onRefreshComplete is called only while a pull-up refresh is showing.
		if (isRefreshing() && getCurrentMode() == Mode.PULL_FROM_END) {
			onRefreshComplete();
		}
	}
}
