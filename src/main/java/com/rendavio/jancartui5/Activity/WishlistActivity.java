/*
 * Loads the wishlist in two requests: getData starts the spinner and asks JCWishlistManager for
 * the wishlist id, and didGetWishlistId then either loads that list or, for an id of 0 or less,
 * shows an empty one. Each path stops the spinner once, on an error or when the items are shown.
 * showItems builds a new WishlistAdapter every time and puts its count in tv_total, and the
 * adapter keeps that count current through totalProductNumChanged. The add, update, delete and
 * cart callbacks do nothing here.
 */
package com.rendavio.jancartui5.Activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavio.jancartapi.Manager.JCWishlistManager;
import com.rendavio.jancartapi.Model.JCWishlist;
import com.rendavio.jancartui5.Adapter.WishlistAdapter;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * The signed in customer's wishlist. Add to cart and delete are handled by WishlistAdapter, which
 * reports the new item count back here.
 */
public class WishlistActivity extends ActionBarRootActivity implements JCWishlistManager.JCWishlistManagerListener, WishlistAdapter.WishlistDataChangeListener {

	ListView lv_wishlist;
	TextView tv_total;
	WishlistAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wishlist);
		setupActionBar();
		setupView();
		getData();
	}

	@Override
	protected void setupActionBar() {
		currentActivity = this;
		super.setupActionBar();
	}

	private void setupView() {
		lv_wishlist = (ListView) findViewById(R.id.lv_wishlist);
		tv_total = (TextView) findViewById(R.id.tv_total);
	}

	/**
	 * The wishlist id comes first; didGetWishlistId then loads the list itself.
	 */
	private void getData() {
		startLoading();
		JCWishlistManager.getInstance().getWishlistId(this);
	}

	private void showItems(ArrayList<JCWishlist.JCWishlistItem> items) {
		// A new adapter replaces any earlier one, so a reload never mixes in old rows.
		adapter = new WishlistAdapter(this, items, this, this);
		lv_wishlist.setAdapter(adapter);
		// The count comes from the adapter, so tv_total matches what the list holds.
		totalProductNumChanged(adapter.getCount());
	}

	@Override
	public void totalProductNumChanged(int total) {
		tv_total.setText(String.valueOf(total));
	}

	@Override
	public void didGetWishlistId(int wishlist_id, Error error) {
		if (error != null) {
			stopLoading();
			showError(error);
		} else if (wishlist_id > 0) {
			// The spinner stays up here; didGetWishlist or didFailedToConnect stops it.
			JCWishlistManager.getInstance().getWishlist(wishlist_id, this);
		} else {
			// No wishlist yet, so it is empty.
			stopLoading();
			showItems(new ArrayList<JCWishlist.JCWishlistItem>());
		}
	}

	@Override
	public void didGetWishlist(JCWishlist wishlist, Error error) {
		stopLoading();
		if (error == null) {
			// wishlist.items is handed to the adapter as it is.
			showItems(wishlist.items);
		} else {
			showError(error);
		}
	}

	@Override
	public void didFailedToConnect(Error error) {
		stopLoading();
		// Shows the network message and leaves the list as it was.
		showMsg(R.string.error_network);
	}

	@Override
	public void didAddWishlist(int wishlist_id, Error error) {

	}

	@Override
	public void didUpdateWishlist(Error error) {

	}

	@Override
	public void didDeleteWishlist(Error error) {

	}

	@Override
	public void didAddItemToCart(Error error) {

	}
}
