/*
 * Shows a pull-to-refresh grid of news items fetched through NewsManager, with a sort dialog and a
 * tap-through to NewsDetailActivity. getData builds the sort and paging parameters and starts an
 * asynchronous request. The reply arrives in didGetNews or didFailedToConnect. The refreshType
 * field links these calls: it blocks overlapping requests and records whether another page may
 * exist. Fetched items are also stored in the static lists on RendavioApplication, which
 * onCreateView reads to skip the network on a later creation.
 */
package com.rendavio.jancartui5.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rendavio.jancartui5.Activity.ActionBarRootActivity;
import com.rendavio.jancartui5.Activity.NewsDetailActivity;
import com.rendavio.jancartui5.Adapter.NewsAdapter;
import com.rendavio.jancartui5.Fragment.Dialog.SelectPopUpDialog;
import com.rendavio.jancartui5.RendavioApplication;
import com.rendavio.jancartui5.extendapi.NewsData;
import com.rendavio.jancartui5.extendapi.NewsManager;
import com.rendavio.jancartui5.extendapi.NewsObject;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsFragment extends RootFragment implements NewsManager.NewsListener, View.OnClickListener {

	/**
	 * Constants are declared in the same order as the labels in sortTypeList, so onClick can map
	 * dialog position n to the nth constant; kSortType_default adds no order or dir parameter.
	 */
	public enum JCSortType {
		kSortType_default, kSortType_date_asc, kSortType_date_desc, kSortType_title_asc, kSortType_title_desc
	};

	/**
	 * Bundle keys under which showDetailPage copies the tapped item's fields into the detail
	 * Intent.
	 */
	public static String imageurl = "imageurl", name = "name", date = "date", detail = "detail", cat="category";

	 PullToRefreshGridView listview_news;

	 TextView tv_total, tv_sort;
	 ViewGroup lo_sort;

	 NewsAdapter adapter;

	protected ArrayList<Integer> newsIds;

	/**
	 * Sent as the request's limit, and also the threshold in didGetNews: a reply with fewer items
	 * than this marks the list as complete.
	 */
	private final int PRODUCT_PER_PAGE = 1000;
	private JCSortType sortType = JCSortType.kSortType_default;
	/**
	 * None means idle, Reload and GetMore mean a request of that kind is in flight, and NoMore
	 * means the last page has been reached.
	 */
	private JCRefreshType refreshType = JCRefreshType.kRefreshType_None;

	private ArrayList<String> sortTypeList;
	
	SelectPopUpDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_news, container, false);
		
		setupSortList();
		setupView(v);

		// The news list is cached in RendavioApplication, so a recreated fragment reuses it instead
		// of fetching again.
		if (RendavioApplication.newsCacheData == null){
			getData(JCRefreshType.kRefreshType_Reload);
		}else{
			setupDataLocally();
		}

		return v;

	}

	/**
	 * Gives the adapter its own copy of the cached list. The total shown here is the local item
	 * count, not the server's count that didGetNews shows.
	 */
	private void setupDataLocally() {
		if (isAdded()){
			adapter = new NewsAdapter(getActivity(), new ArrayList<NewsObject>(RendavioApplication.newsCacheData));
			listview_news.setAdapter(adapter);
			tv_total.setText(adapter.getCount()+"");
		}
	}
	
	
	private void setupSortList() {
		sortTypeList = new ArrayList<String>();
		sortTypeList.add(getString(R.string.sort_text_position));
		sortTypeList.add(getString(R.string.sort_date_asc));
		sortTypeList.add(getString(R.string.sort_date_desc));
		sortTypeList.add(getString(R.string.sort_name_asc));
		sortTypeList.add(getString(R.string.sort_name_desc));
	}
	
	/**
	 * Starts an asynchronous fetch, or just ends the pull animation if the refresh state forbids a
	 * new request.
	 */
	private void getData(JCRefreshType type) {
		
		// Only two cases pass: idle, or a Reload after NoMore. A GetMore after NoMore, or any call
		// while a request is in flight, returns here.
		if (refreshType != JCRefreshType.kRefreshType_None && (refreshType != JCRefreshType.kRefreshType_NoMore || type != JCRefreshType.kRefreshType_Reload)) {
			listview_news.onRefreshComplete();
			return;
		}
		// With no adapter there is nothing to append to, so any first load is treated as a reload.
		if (adapter == null) {
			type = JCRefreshType.kRefreshType_Reload;
		}
		refreshType = type;

		HashMap<String, String> params = new HashMap<String, String>();
		switch (sortType) {
		case kSortType_date_asc: {
			params.put("order", "date");
			params.put("dir", "asc");
			break;

		}
		case kSortType_date_desc: {
			params.put("order", "date");
			params.put("dir", "desc");
			break;

		}
		case kSortType_title_asc: {
			params.put("order", "title");
			params.put("dir", "asc");
			break;

		}
		case kSortType_title_desc: {
			params.put("order", "title");
			params.put("dir", "desc");
			break;

		}
	
		default:
			break;
		}

		params.put("limit", String.valueOf(PRODUCT_PER_PAGE));
		// Next page number from the items held, e.g. 1000 items gives page 1000/1000+1 = 2. A
		// GetMore with an empty adapter sends no page.
		if (type == JCRefreshType.kRefreshType_GetMore && adapter != null && adapter.getCount() > 0) {
			params.put("page", String.valueOf(adapter.getCount() / PRODUCT_PER_PAGE + 1));
		} else {
			if (type == JCRefreshType.kRefreshType_Reload) {
				params.put("page", "1");
			}
		}
		NewsManager.getInstance().getNews(params, this);
		startLoading();

	}

	private void setupView(View v) {
		listview_news = (PullToRefreshGridView) v.findViewById(R.id.news_list_view);
		tv_total = (TextView) v.findViewById(R.id.tv_news_total);

		lo_sort = (ViewGroup) v.findViewById(R.id.lo_sort);
		lo_sort.setOnClickListener(this);
		tv_sort = (TextView) v.findViewById(R.id.tv_sort);
		
		listview_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetailPage(position);
			}
			
		});
		listview_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				getData(JCRefreshType.kRefreshType_Reload);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				getData(JCRefreshType.kRefreshType_GetMore);
				
			}
		});
	}
	
	/**
	 * Copies the tapped item's fields into the Intent extras; when the fragment is detached,
	 * getActivity is null and nothing happens.
	 */
	private void showDetailPage(int pos) {
		if (getActivity() != null) {
			Intent detailIntent = new Intent(getActivity(), NewsDetailActivity.class);
			Bundle bundle = new Bundle();
			System.out.println("tag robin = " + adapter.getItem(pos).imageUrl);
			bundle.putString(name, adapter.getItem(pos).name);
			bundle.putString(date, adapter.getItem(pos).date);
			bundle.putString(detail, adapter.getItem(pos).newsDetail);
			bundle.putString(imageurl, adapter.getItem(pos).imageUrl);
			bundle.putString(cat, adapter.getItem(pos).category);
			detailIntent.putExtras(bundle);
			startActivity(detailIntent);

		}
	}
	
	/**
	 * Handles a reply to getData according to the refreshType that was recorded when the request
	 * started.
	 */
	@Override
	public void didGetNews(NewsData data, Error error) {
		
		if (data != null) {
			boolean valid = true;
			// Appends items until the first id already cached; that duplicate stops the loop and,
			// through valid, moves the state to NoMore.
			if (refreshType == JCRefreshType.kRefreshType_GetMore && data.objects != null && data.objects.size() > 0) {
				for (NewsObject object : data.objects) {
					if (RendavioApplication.newsCacheDataId.contains(object.id)) {
						valid = false;
						break;
					}
					adapter.add(object);
					RendavioApplication.newsCacheDataId.add(object.id);
					RendavioApplication.newsCacheData.add(object);
				}
				adapter.notifyDataSetChanged();

			} else if (refreshType == JCRefreshType.kRefreshType_Reload && data != null) {
				// A reload replaces both static caches, keeping ids and objects in step, before a
				// new adapter is built.
				RendavioApplication.newsCacheDataId = new ArrayList<Integer>();
				RendavioApplication.newsCacheData = new ArrayList<NewsObject>();
				for (NewsObject object: data.objects) {

					RendavioApplication.newsCacheDataId.add(object.id);
					RendavioApplication.newsCacheData.add(object);
				}
				if (isAdded()){
					adapter = new NewsAdapter(getActivity(), data.objects);
					listview_news.setAdapter(adapter);
				}
				
			}
			// data.count comes from the server and may differ from the number of rows held.
			tv_total.setText(String.valueOf(data.count));
			listview_news.onRefreshComplete();
			// Only a full, duplicate-free page leaves room for more, e.g. 1000 items returns to
			// None, while 999 items gives NoMore.
			if (valid && data.objects != null && data.objects.size() >= PRODUCT_PER_PAGE) {
				refreshType = JCRefreshType.kRefreshType_None;
			} else {
				refreshType = JCRefreshType.kRefreshType_NoMore;
			}
			
			stopLoading();
		
		} else {
			// No data (an error reply): back to idle, as after a failed connection.
			listview_news.onRefreshComplete();
			refreshType = JCRefreshType.kRefreshType_None;
			stopLoading();
		}
	}
	
	@Override
	public void didGetNewsCount(int dataCount, Error error) {
		
	}
	
	
	/**
	 * Resets to idle so the user can pull again, and shows a message only while the fragment is
	 * attached.
	 */
	@Override
	public void didFailedToConnect(Error error) {
		listview_news.onRefreshComplete();
		refreshType = JCRefreshType.kRefreshType_None;
		stopLoading();
		if (isAdded())
			((ActionBarRootActivity) getActivity()).showMsg(R.string.error_network);
	}
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.lo_sort){

			dialog = SelectPopUpDialog.createSelectPopUpDialogSort(sortTypeList, new SelectPopUpDialog.SelectPopUpDialogItemClickListener() {

				@Override
				public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {

					// Positions follow the sortTypeList order; a changed sort must refetch from
					// page 1, so the list reloads.
					if (position == 0) {
						sortType = JCSortType.kSortType_default;
					} else if (position == 1) {
						sortType = JCSortType.kSortType_date_asc;
					} else if (position == 2) {
						sortType = JCSortType.kSortType_date_desc;
					} else if (position == 3) {
						sortType = JCSortType.kSortType_title_asc;
					} else if (position == 4) {
						sortType = JCSortType.kSortType_title_desc;
					} 

					getData(JCRefreshType.kRefreshType_Reload);

					tv_sort.setText(sortTypeList.get(position));
					dialog.dismissAllowingStateLoss();

				}
			});
			
			dialog.setStyle(SelectPopUpDialog.STYLE_NO_FRAME, R.style.fullpagedialog);
			dialog.show(getFragmentManager(), "SelectPopUpDialog");
		}
	}
	
}
