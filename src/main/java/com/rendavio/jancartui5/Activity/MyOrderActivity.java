/*
 * Pages through the signed-in customer's orders ten at a time into one list that MyOrderAdapter
 * also holds. getOrderData starts a reload or a next-page request, and didGetOrders replaces or
 * appends the rows. refreshType, set by both, keeps requests from overlapping. A tapped order is
 * handed to OrderDetailActivity through its static field before that screen starts.
 */
package com.rendavio.jancartui5.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCCustomerManager;
import com.rendavio.jancartapi.Model.JCOrder;
import com.rendavio.jancartui5.Adapter.MyOrderAdapter;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * Lists the signed in customer's orders page by page. MyOrderAdapter asks for the next page near
 * the end of the list, and a tap opens the order's detail.
 */
public class MyOrderActivity extends ActionBarRootActivity implements JCCustomerManager.JCCustomerOrderListener {

	/**
	 * Orders asked for per page; a shorter page is the last one.
	 */
	private static final int ORDER_PER_PAGE = 10;

	ListView lv_order;
	MyOrderAdapter adapter;
	ArrayList<JCOrder> orders = new ArrayList<JCOrder>();
	/**
	 * None means idle with more pages possible; Reload or GetMore means that request is running;
	 * NoMore means the last page has arrived.
	 */
	private JCRefreshType refreshType = JCRefreshType.kRefreshType_None;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		setupActionBar();
		setupView();
		getOrderData(JCRefreshType.kRefreshType_Reload);
	}

	@Override
	protected void setupActionBar() {
		currentActivity = this;
		super.setupActionBar();
	}

	private void setupView() {
		lv_order = (ListView) findViewById(R.id.lv_order);
		adapter = new MyOrderAdapter(this, orders, this);
		lv_order.setAdapter(adapter);
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before startActivity so the detail screen finds it when it opens.
				OrderDetailActivity.order = adapter.getItem(position);
				startActivity(new Intent(MyOrderActivity.this, OrderDetailActivity.class));
			}
		});
	}

	/**
	 * Reload fetches the first page again; GetMore appends the next one. Only one request runs at
	 * a time, and after the last page only a reload goes through.
	 */
	public void getOrderData(JCRefreshType type) {
		// For example, in NoMore a GetMore returns here but a Reload goes through; while a request
		// is running, every call returns.
		if (refreshType != JCRefreshType.kRefreshType_None && (refreshType != JCRefreshType.kRefreshType_NoMore || type != JCRefreshType.kRefreshType_Reload)) {
			return;
		}
		refreshType = type;

		int page = 1;
		if (type == JCRefreshType.kRefreshType_GetMore) {
			// With 20 orders loaded this asks for page 3, the next ten.
			page = orders.size() / ORDER_PER_PAGE + 1;
		}
		startLoading();
		JCCustomerManager.getInstance().getOrders(JCAuthorizationManager.getInstance().getOAuth().customerId, page, ORDER_PER_PAGE, this);
	}

	@Override
	public void didGetOrders(ArrayList<JCOrder> orders, Error error) {
		stopLoading();
		if (error == null) {
			// The mode of the request that just finished decides whether to replace or append.
			if (refreshType == JCRefreshType.kRefreshType_Reload) {
				this.orders.clear();
			}
			this.orders.addAll(orders);
			adapter.notifyDataSetChanged();
			// A full page of 10 leaves room for more; a page of 7 ends the paging until a reload.
			if (orders.size() >= ORDER_PER_PAGE) {
				refreshType = JCRefreshType.kRefreshType_None;
			} else {
				refreshType = JCRefreshType.kRefreshType_NoMore;
			}
		} else {
			// Back to None so a later reload or next page can run.
			refreshType = JCRefreshType.kRefreshType_None;
			showError(error);
		}
	}

	@Override
	public void didFailedToConnect(Error error) {
		stopLoading();
		refreshType = JCRefreshType.kRefreshType_None;
		showMsg(R.string.error_network);
	}
}
