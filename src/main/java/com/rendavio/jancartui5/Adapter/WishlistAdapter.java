/*
 * Shows wishlist items as list rows, each with an image, quantity, name and the lowest price that
 * applies to the signed-in customer's group. Each row has two buttons: one moves the item to the
 * cart, the other removes it by sending a quantity-0 update through the wishlist manager. The
 * adapter itself handles both button clicks and the manager callbacks. Before each request it
 * stores the clicked row's position in itemToDelete. The success callback removes that row and
 * reports the new count to the WishlistDataChangeListener. The context must be a WishlistActivity,
 * because the loading spinner is started and stopped by casting getContext() to that class.
 */
package com.rendavio.jancartui5.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rendavio.jancartapi.Manager.JCWishlistManager;
import com.rendavio.jancartapi.Model.JCBuyRequest;
import com.rendavio.jancartapi.Model.JCCustomer;
import com.rendavio.jancartapi.Model.JCProduct;
import com.rendavio.jancartapi.Model.JCWishlist;
import com.rendavio.jancartui5.Activity.WishlistActivity;
import com.rendavio.jancartui5.Helper.JCCurrencyHelper;
import com.rendavio.jancartui5.RendavioApplication;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

public class WishlistAdapter extends ArrayAdapter<JCWishlist.JCWishlistItem> implements View.OnClickListener, JCWishlistManager.JCWishlistManagerListener {
	
	/**
	 * Receives the new row count each time a row is removed after a successful request.
	 */
	private WishlistDataChangeListener listener;
	/**
	 * Used to show error and network messages; spinner calls go through getContext() instead.
	 */
	private WishlistActivity activity;
	
	public WishlistAdapter(Context context, ArrayList<JCWishlist.JCWishlistItem> objects, WishlistDataChangeListener listener, WishlistActivity activity) {
		super(context, R.layout.item_list_wish, objects);
		this.listener = listener;
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_wish, parent, false);
			viewHolder.img_product = (ImageView) convertView.findViewById(R.id.img_product);
			viewHolder.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
			viewHolder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_currency = (TextView) convertView.findViewById(R.id.tv_currency);
			viewHolder.btn_add_cart = (Button) convertView.findViewById(R.id.btn_add_cart);	
			viewHolder.imgbtn_del = (ImageButton) convertView.findViewById(R.id.imgbtn_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Positions are written on every bind, not only on inflation, because a recycled row now
		// shows a different item and onClick reads the position back from the clicked button's
		// tag.
		viewHolder.btn_add_cart.setTag(position);
		viewHolder.imgbtn_del.setTag(position);
		setupView(position, viewHolder);
		return convertView;
	}

	// Lowest price the current customer group is entitled to
	private double theBestPrice(JCProduct product) {
		JCCustomer customer = null;
		double tempPrice = 0.0;
		// Guest status is read from the application-wide customer, so the price follows whoever is
		// signed in when the row is bound.
		if (RendavioApplication.customer == null) {
			// Without a special price a guest pays the regular one.
			tempPrice = product.specialPrice != 0 ? product.specialPrice : product.price;
		}
		else {
			// For a signed-in customer the regular price is the starting point, and each nonzero
			// lower price allowed for the group replaces it: with price 100, special 90, member 85
			// and vip 80, a vip gets 80, a general customer 85 and any other group 90.
			customer = RendavioApplication.customer;
			tempPrice = product.price;
			if (product.specialPrice != 0 && product.specialPrice < tempPrice) {
				tempPrice = product.specialPrice;
			}
			// Member price applies to both general and vip groups; the vip price is checked after
			// it, so a vip gets the lower of the two.
			if (customer.groupId == JCProduct.group_general ||
					customer.groupId == JCProduct.group_vip) {
				if (product.memberPrice != 0 && product.memberPrice < tempPrice) 
					tempPrice = product.memberPrice;
			} 
			if (customer.groupId == JCProduct.group_vip) {
				if (product.vipPrice != 0 && product.vipPrice < tempPrice) 
					tempPrice = product.vipPrice;
			}
			if (tempPrice == product.price)
				tempPrice = product.price;
		}
		return tempPrice;

	}
	
	private void setupView(int position, ViewHolder viewHolder) {
		// Only the first image is shown, and Glide keeps both the source and the resized images in
		// its disk cache.
		if (!getItem(position).product.images.isEmpty()) {
			Glide.with(getContext()).load(getItem(position).product.images.get(0).url).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.img_product);
		} else {
			// A recycled row drops the previous product's picture.
			Glide.clear(viewHolder.img_product);
		}
		viewHolder.tv_quantity.setText(getContext().getResources().getString(R.string.quantity) + getItem(position).qty);
		viewHolder.tv_product_name.setText(getItem(position).product_name);
		// The base currency text is followed by the price with two decimals in the default locale,
		// so 85.5 shows as 85.50 after the currency.
		viewHolder.tv_price.setText(String.format("%s%.2f", JCCurrencyHelper.getInstance().getCurrency().baseCurrency, theBestPrice(getItem(position).product)));
		// The adapter is the one listener for both buttons and tells them apart by view id in
		// onClick.
		viewHolder.btn_add_cart.setOnClickListener(this);
		viewHolder.imgbtn_del.setOnClickListener(this);
	}

	public class ViewHolder {
		ImageView img_product;
		TextView tv_quantity;
		TextView tv_product_name;
		TextView tv_price;
		TextView tv_currency;   
		Button btn_add_cart;
		ImageButton imgbtn_del;
		int position;
	}

	@Override
	public void onClick(View view) {
		
		int id = view.getId();
		// The tag is the row position set in getView; the cast assumes an Integer was stored
		// there.
		int position = (Integer) view.getTag();
		
		switch (id) {
		case R.id.btn_add_cart:
			// The position is remembered because the manager's callback carries no item;
			// didAddItemToCart removes this row on success.
			itemToDelete = position;
			((WishlistActivity) getContext()).startLoading();
			JCWishlistManager.getInstance().addItemToCart(getItem(position).wishlist_id, this, getItem(position).wishlist_item_id);
			break;
		case R.id.imgbtn_del:
			
			// Deletion is sent as a wishlist update with quantity 0, not as a delete call;
			// didUpdateWishlist removes the row on success.
			if (setupBuyRequest(position)) {
				ArrayList<JCBuyRequest> buyRequests = new ArrayList<JCBuyRequest>();
				buyRequests.add(preBuyRequest);
				itemToDelete = position;
				if (buyRequests.size() > 0) {
					JCWishlistManager.getInstance().updateWishlist(getItem(position).wishlist_id, buyRequests, this);
					((WishlistActivity) getContext()).startLoading();
				}
			}
			break;
		}
	}

	private JCBuyRequest preBuyRequest;
	/**
	 * Position of the row whose request is in flight; both buttons write it and both success
	 * callbacks read it.
	 */
	private int itemToDelete;
	
	// A quantity of 0 removes the item from the wishlist
	private boolean setupBuyRequest(int position) {
		// A new request is built on each click and kept in preBuyRequest for onClick to send.
		preBuyRequest = new JCBuyRequest();
		preBuyRequest.wishlistItemId = getItem(position).wishlist_item_id;
		preBuyRequest.qty = 0;
		return true; 
	}

	@Override
	public void didFailedToConnect(Error error) {
		((WishlistActivity) getContext()).stopLoading();
		activity.showMsg(R.string.error_network);
	}

	/**
	 * The adapter sends no request that ends in these callbacks; they exist only to satisfy the
	 * listener interface.
	 */
	@Override
	public void didGetWishlistId(int wishlist_id, Error error) {
		
	}

	@Override
	public void didGetWishlist(JCWishlist wishlist, Error error) {
		
	}

	@Override
	public void didAddWishlist(int wishlist_id, Error error) {
		
	}

	@Override
	public void didUpdateWishlist(Error error) {
		((WishlistActivity) getContext()).stopLoading();
		// On error the spinner stops but the row stays and no message is shown, unlike
		// didAddItemToCart.
		if (error == null) {
			remove(getItem(itemToDelete));
			notifyDataSetChanged();
			// getCount is read after the removal, so three rows become a reported total of two.
			listener.totalProductNumChanged(getCount());
		}
	}

	@Override
	public void didDeleteWishlist(Error error) {
		
	}

	@Override
	public void didAddItemToCart(Error error) {
		((WishlistActivity) getContext()).stopLoading();
		if (error == null) {
			remove(getItem(itemToDelete));
			notifyDataSetChanged();
			listener.totalProductNumChanged(getCount());
		}else {
			activity.showError(error);
		}
	}
	
	public interface WishlistDataChangeListener  {
		void totalProductNumChanged(int total);
	}

}
