/*
 * Loads the products of a category, or of a search keyword, page by page through JCProductManager
 * into a multi-column pull-to-refresh list, and reports taps to a ProductListViewListener.
 * getMoreData starts each request and didGetProducts or didFailedToConnect ends it. The
 * refreshType field gates overlapping requests the same way as in the news grid. The category id
 * and keyword come from the arguments in onCreateView, and setupView starts the first reload.
 * productIds tracks the ids shown, and taps pass it on.
 */
package com.rendavio.jancartui5.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.rendavio.jancartapi.Manager.JCProductManager;
import com.rendavio.jancartapi.Model.JCFilter;
import com.rendavio.jancartapi.Model.JCProduct;
import com.rendavio.jancartui5.Activity.ActionBarRootActivity;
import com.rendavio.jancartui5.Adapter.ProductListAdapter;
import com.rendavio.jancartui5.View.JCMultiColumnListView;
import com.rendavio.jancartui5.View.JCMultiColumnPullToRefreshListView;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListViewFragment extends RootFragment implements JCProductManager.JCProductManagerListener {

	/**
	 * kSortType_Position adds no order parameter, so the server's default order applies.
	 */
	protected enum JCSortType {
		kSortType_Position, kSortType_Name, kSortType_Price
	};

	private final int PRODUCT_PER_PAGE = 1000;
	
	protected int categoryId;
	protected String keyword = null;
	
	protected ProductListAdapter productAdapter;
	/**
	 * Ids in display order. A reload replaces the list, GetMore appends to it, and onStop empties
	 * it.
	 */
	protected ArrayList<Integer> productIds;

	private JCRefreshType refreshType = JCRefreshType.kRefreshType_None;
	private JCSortType sortType = JCSortType.kSortType_Position;

	protected JCMultiColumnPullToRefreshListView productListView;
	private ProductListViewListener listener;
	
	/**
	 * Receives the tapped product's id together with the full list of ids currently held.
	 */
	public interface ProductListViewListener {
		void didSelectProductId(int productId, ArrayList<Integer> productIds);
	}
	
	public void setListener(ProductListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * A null or empty keyword is only stored. Any non-null keyword, even an empty one, makes
	 * getMoreData search by keyword instead of by category.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		if (keyword != null && keyword.length() > 0)
			getMoreData(JCRefreshType.kRefreshType_Reload);
	}
	
	/**
	 * Same gate as the news grid: it runs only when idle, or for a Reload after NoMore; otherwise
	 * it just ends both list animations.
	 */
	private void getMoreData(JCRefreshType type) {
		if (refreshType != JCRefreshType.kRefreshType_None && (refreshType != JCRefreshType.kRefreshType_NoMore || type != JCRefreshType.kRefreshType_Reload)) {
			productListView.onLoadMoreComplete();
			productListView.onRefreshComplete();
			return;
		}
		refreshType = (productAdapter == null) ? JCRefreshType.kRefreshType_Reload : type;

		HashMap<String, String> params = new HashMap<String, String>();
		switch (sortType) {
		case kSortType_Name: {
			params.put("order", "name");
			params.put("dir", "asc");
			break;
		
		}
		case kSortType_Price: {
			params.put("order", "price");
			params.put("dir", "asc");
			break;
		
		}
		
		default:
			break;
		}
		
		params.put("limit", String.valueOf(PRODUCT_PER_PAGE));
		// Page 1 unless this is a GetMore with items held, e.g. 2000 items gives page 2000/1000+1
		// = 3.
		if (productAdapter == null || productAdapter.getCount() <= 0 || refreshType != JCRefreshType.kRefreshType_GetMore) {
			params.put("page", "1");
		} else {
			params.put("page", String.valueOf(productAdapter.getCount() / PRODUCT_PER_PAGE + 1));
		}
		if (keyword != null)
			JCProductManager.getInstance().getProducts(keyword, params, this);
		else
			JCProductManager.getInstance().getProducts(categoryId, params, this);
		startLoading();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_product_listview, container, false);
		containerView = (RelativeLayout) v.findViewById(R.id.container_view);
		// The switch has only a default branch, so this setup runs whatever the sort type is.
		switch (sortType) {
		default:
			productListView = (JCMultiColumnPullToRefreshListView) v.findViewById(R.id.product_list_view);
			productListView.setSelector(android.R.color.transparent);
			productListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
					// Reads the product from the list view's adapter at the tapped position.
					if (listener != null)
						listener.didSelectProductId(((JCProduct) productListView.getAdapter().getItem(position)).productId, productIds);
				}
	
			});
			productListView.setOnLoadMoreListener(new JCMultiColumnListView.OnLoadMoreListener() {
	
				@Override
				public void onLoadMore() {
					getMoreData(JCRefreshType.kRefreshType_GetMore);
	
				}
	
			});
	
			productListView.setOnRefreshListener(new JCMultiColumnPullToRefreshListView.OnRefreshListener() {
	
				@Override
				public void onRefresh() {
					getMoreData(JCRefreshType.kRefreshType_Reload);
	
				}
	
			});
	
			Bundle bundle = getArguments();
			if (bundle != null) {
				categoryId = bundle.getInt("CATEGORY_ID");
				keyword = bundle.getString("KEYWORD");
			}
			
			return v;
		}
	}

	/**
	 * Empties the adapter and id list when the fragment stops, so a later reload fills them from
	 * scratch.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (productAdapter != null)
			productAdapter.clear();
		if (productIds != null)
			productIds.clear();
	}

	/**
	 * Each call triggers a reload with the current category or keyword.
	 */
	@Override
	protected void setupView() {
		super.setupView();
		getMoreData(JCRefreshType.kRefreshType_Reload);

	}

	@Override
	public void didGetProducts(ArrayList<JCProduct> products, int total, ArrayList<JCFilter> filters, Error error) {
		stopLoading();
		
		// stopLoading runs first so the indicator clears even when a late response is then
		// dropped.
		// Either way the request is over, so refreshType goes back to idle for the next one.
		if (!active || getActivity() == null) {
			refreshType = JCRefreshType.kRefreshType_None;
			return;
		}
		
		if (error != null || products == null) {
			refreshType = JCRefreshType.kRefreshType_None;
			productListView.onLoadMoreComplete();
			productListView.onRefreshComplete();
			if (isAdded())
				((ActionBarRootActivity) getActivity()).showMsg(R.string.product_list_no_result);
			return;
		}
		boolean valid = true;
		switch (refreshType) {
		case kRefreshType_Reload:
			
			productIds = new ArrayList<Integer>();
			// The adapter gets a copy of the reply list, built from the application context.
			productAdapter = new ProductListAdapter(getActivity().getApplicationContext(), new ArrayList<JCProduct>(products));
			productListView.setAdapter(productAdapter);
			for (JCProduct product : products) {
				productIds.add(product.productId);
			}
			productListView.onLoadMoreComplete();
			productListView.onRefreshComplete();
			break;
		case kRefreshType_GetMore:
			for (JCProduct product : products) {
				// A repeated id means the server has wrapped around or shifted pages; appending
				// stops there and valid turns false.
				if (productIds.contains(product.productId)) {
					valid = false;
					break;
				}
				productAdapter.add(product);
				productIds.add(product.productId);
			}
			productListView.onLoadMoreComplete();
			break;
		default:
			break;
		}
		
		// A full page of 1000 new items allows another GetMore; anything shorter or with a
		// duplicate ends paging.
		if (valid && products.size() >= PRODUCT_PER_PAGE) {
			refreshType = JCRefreshType.kRefreshType_None;
		} else {
			refreshType = JCRefreshType.kRefreshType_NoMore;
		}
		
		// The no-result message shows only when this reply is empty and no products are held from
		// before.
		if (products.size() <= 0 && productIds.size() <= 0 && isAdded()) {
			((ActionBarRootActivity) getActivity()).showMsg(R.string.product_list_no_result);
		}
	}

	@Override
	public void didGetProductDetail(JCProduct product, Error error) {
	}

	/**
	 * Resets to idle and ends both animations so a retry by pull or scroll can pass the gate in
	 * getMoreData.
	 */
	@Override
	public void didFailedToConnect(Error error) {
		refreshType = JCRefreshType.kRefreshType_None;
		productListView.onLoadMoreComplete();
		productListView.onRefreshComplete();
		stopLoading();
		showAlert(R.string.error_network);
	}
}
