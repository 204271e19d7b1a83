/*
 * Shows a pull-to-refresh grid of products for a category or a search keyword, fetched 30 per page
 * through JCProductManager with sort and filter parameters. onCreate reads the intent extras, and
 * setupViewForOnce binds the views and starts the first load. Pulls, searches, sort choices and
 * filter choices all call getMoreData, which builds the request; the answer comes back in
 * didGetProducts or didFailedToConnect. refreshType is shared between these methods as a small
 * state machine. It is set when a request starts and returns to None or NoMore when the answer
 * arrives, and getMoreData starts nothing while a request is still pending.
 */
package com.rendavio.jancartui5.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rendavio.jancartapi.Manager.JCProductManager;
import com.rendavio.jancartapi.Model.JCFilter;
import com.rendavio.jancartapi.Model.JCProduct;
import com.rendavio.jancartui5.Adapter.ProductListAdapter;
import com.rendavio.jancartui5.Fragment.Dialog.FilterDialog;
import com.rendavio.jancartui5.Fragment.Dialog.SortingDialog;
import com.rendavio.jancartui5.TextView.DINTextView;
import com.siusiustyle.doughnutofficial.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;

public class ProductListViewActivity extends SearchBarActivity implements JCProductManager.JCProductManagerListener, FilterDialog.FilterDataListener{
	protected ArrayList<Integer> productIds;
	protected int categoryId;
	/**
	 * Page size: it is sent as the "limit" parameter, used to work out the next page number, and
	 * used to detect a short final page.
	 */
	private final int product_per_page = 30;
	protected int productCount;
	protected PullToRefreshGridView productListView;
	protected ProductListAdapter productAdapter;
	private boolean filterUpdateFlag = true;
	/**
	 * Price bounds for the filter; -1 means that side is unset, and the price filter is sent only
	 * when at least one side is set.
	 */
	int from = -1, to = -1;
	/**
	 * Maps the index of a filter in filters to the index of its chosen option; putParams turns
	 * each entry into one numbered filter parameter.
	 */
	Dictionary<Integer, Integer> selected_position = null;
	protected ArrayList<JCFilter> filters;
	public interface ProductListViewListener {
		void didSelectProductId(int productId, ArrayList<Integer> productIds);		
	}
	private ProductListViewListener listener;
	public void setListener(ProductListViewListener listener) {
		this.listener = listener;
	}

	protected String keyword = null, category_name = null;
	protected ArrayList<JCProduct> products = new ArrayList<JCProduct>();
	private boolean viewLock = false;
	
	public enum JCSortType {
		kSortType_Position,
		kSortType_Name_asc,
		kSortType_Name_desc,
		kSortType_Price_asc,
		kSortType_Price_desc
	}
	/**
	 * None means idle, Reload and GetMore mean a request of that kind is pending, and NoMore means
	 * the last page has been reached.
	 */
	private ActionBarRootActivity.JCRefreshType refreshType = ActionBarRootActivity.JCRefreshType.kRefreshType_None;
	private JCSortType sortType = JCSortType.kSortType_Position;
	/*ui*/
	ViewGroup lo_sort;
	ViewGroup lo_filter;
	ViewGroup lo_product_num;
	TextView tv_total_product_num;
	/**
	 * Setting a non-empty keyword starts a fresh keyword search at page 1. An empty or null
	 * keyword only stores the value.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		if(this.keyword != null && this.keyword.length()>0) {
			getMoreData(ActionBarRootActivity.JCRefreshType.kRefreshType_Reload);
		}
	}
	@Override
	protected void searchAction() {
		super.searchAction();
		View focused = getCurrentFocus();
        if (focused != null)
        	focused.clearFocus();
		
		// The keyword is stored even when it is empty, but a request is sent only for non-empty
		// text.
		this.keyword = ed_search.getText().toString();
		if(ed_search.getText().length() != 0) {
			getMoreData(ActionBarRootActivity.JCRefreshType.kRefreshType_Reload);			
		}
	}
    
    @Override  
    protected void onResume() {  
	   super.onResume();  	  
	}  
    
	private void getMoreData(JCRefreshType type) {
		// The request goes ahead only when the state is None, or when it is NoMore and this is a
		// Reload. Otherwise the pull indicator is released and nothing is sent. For example, a
		// pull-up during a pending reload is dropped, and a pull-up after the last page is dropped
		// too.
		if((refreshType != JCRefreshType.kRefreshType_None) && ((refreshType != JCRefreshType.kRefreshType_NoMore || type != JCRefreshType.kRefreshType_Reload))) {
			productListView.onRefreshComplete();
			return;
		}
		// Without an adapter, didGetProducts could not append a page, so the first request is
		// always treated as a reload.
		this.refreshType = productAdapter == null ? JCRefreshType.kRefreshType_Reload : type;		
		HashMap<String, String> params = new HashMap<String, String>();
		/*order*/
		switch (sortType) {
		case kSortType_Name_asc:
			params.put("order", "name");
			params.put("dir", "asc");
			break;
		case kSortType_Name_desc:
			params.put("order", "name");
			params.put("dir", "desc");
			break;			
		case kSortType_Price_asc:
			params.put("order", "price");
			params.put("dir", "asc");
			break;
		case kSortType_Price_desc:
			params.put("order", "price");
			params.put("dir", "desc");
			break;
			
		default:
			break;
		}
		
		//adding params
		params = putParams(params);
		params.put("limit", String.valueOf(product_per_page));
		// The next page number comes from the count already shown. For example, 60 products gives
		// 60 / 30 + 1 = page 3. A reload always asks for page 1.
		if(productAdapter != null && productAdapter.getCount() > 0 && refreshType == JCRefreshType.kRefreshType_GetMore) {
			params.put("page", String.valueOf(productAdapter.getCount() / product_per_page + 1));
		}
		else {
			params.put("page", "1");
		}
		
		// A non-null keyword takes priority over the category id.
		if (keyword != null) {
			JCProductManager.getInstance().getProducts(keyword, params, ProductListViewActivity.this);
		}
		else {
			JCProductManager.getInstance().getProducts(categoryId, params, ProductListViewActivity.this);						
		}
		
		startLoading();
	}
	
	/**
	 * Adds the active filters as numbered entries. For example, a price range plus two selected
	 * options gives filter[1] for price, then filter[2] and filter[3] for the options.
	 */
	private HashMap<String, String> putParams(HashMap<String, String> params) {
		int count = 1;
		
		if(from != -1 || to != -1)
		{
			params.put("filter["+ count +"][attribute]", "price");
			params.put("filter["+ count +"][from]", from + "");
			params.put("filter["+ count +"][to]",	to + "");
			
			count ++;
		}
		
		// Each key indexes into filters, and each value indexes into that filter's options, so
		// both must come from the same filters list.
		if (selected_position != null) {
			Enumeration<Integer> keys = selected_position.keys();

			while (keys.hasMoreElements()) {
				int key = keys.nextElement();
				params.put("filter["+ count +"][attribute]", filters.get(key).option_set_id);
				params.put("filter["+ count +"][in]",		filters.get(key).filter_options.get(selected_position.get(key)).option_id);
				count ++;
			}			
		}
		else {
			return params;
		}
		
		return params;		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_listview);
		Intent intent = getIntent();
		// Missing extras default to category 0, a null keyword and a count of 0.
		this.categoryId = intent.getIntExtra("categoryid", 0);
		this.keyword = intent.getStringExtra("keyword");
		this.category_name = intent.getStringExtra("categoryname");
		this.productCount = intent.getIntExtra("categorycount", 0);

		setupActionBar();
		setupViewForOnce();
	}
	@Override
	public void onStart() {
		// super.onStart() must run first, because the base class binds ed_search there. The
		// keyword is URL-decoded for display, and the field is left empty if decoding fails.
		super.onStart();
		if(keyword != null && keyword.length()!=0) {
			String tmp = "";
			try {
				tmp = URLDecoder.decode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			this.ed_search.setText(tmp);
		}
	}	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	protected void setupViewForOnce(){
		lo_sort = (ViewGroup)findViewById(R.id.lo_sort);
		lo_sort.setOnClickListener(this);
		tv_sort = (DINTextView)findViewById(R.id.tv_sort);
		lo_filter = (ViewGroup)findViewById(R.id.lo_filter);
		lo_filter.setOnClickListener(this);
		tv_total_product_num = (TextView)findViewById(R.id.tv_total);
		lo_product_num = (ViewGroup)findViewById(R.id.lo_product_num);
		
		productListView = (PullToRefreshGridView)findViewById(R.id.product_list_view);
		GridView gridView = productListView.getRefreshableView();
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The lock lets the search bar toggle at most once per scroll, until scrolling
				// stops.
				if(scrollState == SCROLL_STATE_IDLE){
					viewLock = false;
				}
			}
			private int mLastFirstVisibleItem;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Scrolling down the list hides the search bar and scrolling up shows it; the
				// shared viewLock permits one change per scroll.
				if(mLastFirstVisibleItem < firstVisibleItem){
					if(!viewLock){
						lo_search.setVisibility(View.GONE);
						viewLock = true;
					}
				}
				if(mLastFirstVisibleItem > firstVisibleItem){
					if(!viewLock){
						lo_search.setVisibility(View.VISIBLE);
						viewLock = true;
					}
				}
				mLastFirstVisibleItem = firstVisibleItem;
			}
		});
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {				
				Intent intent = new Intent(ProductListViewActivity.this, ProductDetailActivity.class);
				
				// Only the product id is passed to the detail screen.
				JCProduct item = (JCProduct)parent.getItemAtPosition(position);
				intent.putExtra("productid", item.productId);
				startActivity(intent);
			}
		});


        // Set a listener to be invoked when the list should be refreshed.
        productListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                getMoreData(ActionBarRootActivity.JCRefreshType.kRefreshType_Reload);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            	getMoreData(ActionBarRootActivity.JCRefreshType.kRefreshType_GetMore);
            }
        });
		// This first load reaches getMoreData with no adapter, so it always runs as a reload.
		getMoreData(ActionBarRootActivity.JCRefreshType.kRefreshType_Reload);
	}
	
	@Override
	public void didGetProducts(ArrayList<JCProduct> _products, int total_count, ArrayList<JCFilter> filters, Error error) {
		this.stopLoading();
		if(error != null || _products == null) {
			// Back to idle, as after a failed connection, so the next pull or search goes through.
			refreshType = ActionBarRootActivity.JCRefreshType.kRefreshType_None;
			productListView.onRefreshComplete();
			this.showMsg(R.string.error_unknown);
			return;
		}
		boolean flag = true;
		switch (this.refreshType) {
		case kRefreshType_Reload:
			// Filters are taken only from the first reload. Later reloads, sent with filters
			// applied, keep the list that the filter dialog and the indices in selected_position
			// refer to.
			if(filterUpdateFlag) {
				this.filters = filters;
				filterUpdateFlag = false;
			}
			// A reload rebuilds the id list and the adapter, which replaces everything shown so
			// far.
			productIds = new ArrayList<Integer>();
			this.products = _products;
			
			for(JCProduct product : _products) {
				productIds.add(product.productId);
			}
			
			productAdapter = new ProductListAdapter(getApplicationContext(), this.products);
			productListView.setAdapter(productAdapter);
			
			if(total_count > 0) {
				tv_total_product_num.setText(total_count + "");
				lo_product_num.setVisibility(View.VISIBLE);
			}
			else
				lo_product_num.setVisibility(View.GONE);
			
			productListView.onRefreshComplete();
			break;
		// Appends products in order but stops at the first one already listed; that duplicate
		// marks the end of the list.
		case kRefreshType_GetMore:
			for(JCProduct product : _products) {
				if(productIds.contains(product.productId)) {
					flag = false;
					break;
				}
				productAdapter.add(product);
				productIds.add(product.productId);
			}
			productListView.onRefreshComplete();
			break;
		default:
			break;
		}
		
		// A duplicate or a short page ends paging. For example, 12 results is below 30, so the
		// state becomes NoMore; a full 30 returns it to None.
		if(!flag || _products.size() < product_per_page) {
			refreshType = ActionBarRootActivity.JCRefreshType.kRefreshType_NoMore;
		}
		else {
			refreshType = ActionBarRootActivity.JCRefreshType.kRefreshType_None;
		}		
		// The no-result message appears only when both this response and the whole list are empty.
		if(_products.size() <= 0 && productIds.size() <= 0) {
			this.showMsg(R.string.product_list_no_result);
		}
	}
	@Override
	public void didGetProductDetail(JCProduct product, Error error) {

	}
	@Override
	public void didFailedToConnect(Error error) {
		refreshType = ActionBarRootActivity.JCRefreshType.kRefreshType_None;
		productListView.onRefreshComplete();
		stopLoading();
		this.showMsg(R.string.error_network);
	}
	@Override
	protected void setupActionBar(){
		currentActivity = this;
		super.setupActionBar();
		mTitleTextView.setText(category_name);
	}	
	
	/*
	 * Dialog
	 */
	SortingDialog sortingDialog;
	DINTextView tv_sort;
	/**
	 * Position sends no order parameters, so it relies on the server's default order. Every choice
	 * updates the label and reloads from page 1.
	 */
	public void onSelectedSortingValue(JCSortType value) {
		sortType = value;
		if (sortType == JCSortType.kSortType_Name_asc) {
			tv_sort.setText(this.getStringFromRes(R.string.sort_name_asc));
		}
		else if (sortType == JCSortType.kSortType_Name_desc) {
			tv_sort.setText(this.getStringFromRes(R.string.sort_name_desc));
		}
		else if (sortType == JCSortType.kSortType_Position) {
			tv_sort.setText(this.getStringFromRes(R.string.sort_text_position));
		}
		else if(sortType == JCSortType.kSortType_Price_asc) {
			tv_sort.setText(this.getStringFromRes(R.string.sort_price_asc));
		}
		else if(sortType == JCSortType.kSortType_Price_desc) {
			tv_sort.setText(this.getStringFromRes(R.string.sort_price_desc));
		}
		getMoreData(ActionBarRootActivity.JCRefreshType.kRefreshType_Reload);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.lo_sort) {
			// The sorting dialog is created once and reused.
			if (sortingDialog == null)
				sortingDialog = new SortingDialog(this);
			sortingDialog.show(getSupportFragmentManager(), "SortingDialog");			
		}else if (v.getId() == R.id.lo_filter) {
			// The filter dialog is created once, from the filters list current at the first tap,
			// and reused after that.
			if(filterDialog == null)
				filterDialog = new FilterDialog(this, filters, this);
			filterDialog.setStyle(FilterDialog.STYLE_NO_TITLE, R.style.fullpagedialog);
			filterDialog.show(getSupportFragmentManager(), "FilterDialog");	
		}
		
	}
	FilterDialog filterDialog;
	
	@Override
	public void onUseButtonClick(int from, int to, Dictionary<Integer, Integer> selected_position) {
		// A -1 bound leaves the stored value unchanged, while the option map is always replaced. A
		// null map sends only the price filter.
		if(from != -1)
			this.from = from;
		if(to != -1)
			this.to = to;
		this.selected_position = selected_position;
		getMoreData(ActionBarRootActivity.JCRefreshType.kRefreshType_Reload);
	}
}
