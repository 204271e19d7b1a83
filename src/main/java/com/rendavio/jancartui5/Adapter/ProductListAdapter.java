/*
 * Shows products in a grid of square cells, each with a picture, name, brand, best and original
 * prices, a price label and badge images. The constructors size a cell as the screen width split
 * over the column count. getView inflates a row only when no recycled view is given, keeps its
 * views in a ViewHolder tag and calls setupStyle once for it; then setupView fills every field
 * from the product. The price parts rely on theBestPrice and setupPriceLabel, which both read the
 * signed-in customer from RendavioApplication.
 */
package com.rendavio.jancartui5.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Model.JCCustomer;
import com.rendavio.jancartapi.Model.JCImage;
import com.rendavio.jancartapi.Model.JCProduct;
import com.rendavio.jancartui5.Helper.JCHelper;
import com.rendavio.jancartui5.RendavioApplication;
import com.rendavio.jancartui5.TextView.DEMITextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

public class ProductListAdapter extends ArrayAdapter<JCProduct> {

	private final int NUM_OF_COL = 2;
	Context context;
	private int cellWidth;

	public ProductListAdapter(Context context, ArrayList<JCProduct> productArray) {
		super(context, R.layout.item_list_product, productArray);
		this.context = context;

		Point size = JCHelper.getDisplaySize(context);
		// The width is rounded up so the cells cover the whole screen: a 1080-pixel screen gives
		// 540 per cell, and 1081 gives 541.
		cellWidth = (int) Math.ceil(size.x / (double) NUM_OF_COL);
	}

	public ProductListAdapter(Context context, ArrayList<JCProduct> productArray, int num_col) {
		super(context, R.layout.item_list_product, productArray);
		this.context = context;

		Point size = JCHelper.getDisplaySize(context);
		cellWidth = (int) Math.ceil(size.x / (double) num_col);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_list_product, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_product);
            viewHolder.special = (ImageView) convertView.findViewById(R.id.img_product_special);
            viewHolder.organic = (ImageView) convertView.findViewById(R.id.img_product_organic);
            viewHolder.titleTextView = (DEMITextView) convertView.findViewById(R.id.tv_product_title);
			viewHolder.priceTextView = (DEMITextView) convertView.findViewById(R.id.tv_product_price);
			viewHolder.originalPriceTextView = (DEMITextView) convertView.findViewById(R.id.tv_product_original_price);
			viewHolder.companyTextView = (TextView) convertView.findViewById(R.id.tv_product_company);

			viewHolder.tv_label_price = (DEMITextView) convertView.findViewById(R.id.tv_label_price);
			viewHolder.tv_label_original_price = (DEMITextView) convertView.findViewById(R.id.tv_label_original_price);
            viewHolder.lo_price = (ViewGroup) convertView.findViewById(R.id.lo_price);
			convertView.setTag(viewHolder);


			// This runs only for newly inflated rows, so a subclass override styles each row view
			// once rather than on every bind.
			setupStyle(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		setupView(viewHolder, getItem(position), position);

		return convertView;
	}

	public static class ViewHolder {
		public ImageView imageView;
        public ImageView special;
        public ImageView organic;
        public DEMITextView titleTextView;
		public DEMITextView priceTextView;
		public DEMITextView originalPriceTextView;
		public TextView companyTextView;

		public DEMITextView tv_label_price;
		public DEMITextView tv_label_original_price;

        public ViewGroup lo_price;
	}

	protected void setupStyle(ViewHolder viewHolder) {

	}

	protected void setupView(ViewHolder viewHolder, JCProduct product, int position) {
		// The square size is written into the image view's existing params object; setLayoutParams
		// is called only in the no-image branch below.
		RelativeLayout.LayoutParams lpImageView = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
		lpImageView.height = cellWidth;
		lpImageView.width = cellWidth;

		if (product.images != null && product.images.size() > 0) {
			JCImage image = product.images.get(0);
			if (image.url != null && image.url.length() > 0) {
				ImageLoader.getInstance().displayImage(image.url, viewHolder.imageView);
			} else {
				// A recycled row must not keep the previous product's picture.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
				viewHolder.imageView.setImageResource(R.drawable.listing_noimage);
			}
		} else {
			viewHolder.imageView.setLayoutParams(lpImageView);
			viewHolder.imageView.setAdjustViewBounds(false);
			viewHolder.imageView.setImageResource(R.drawable.listing_noimage);
		}

		viewHolder.titleTextView.setText(product.name);

		// 线上数据有 "null" 字符串
		if (product.brand != null && !product.brand.equals("null")) {
			viewHolder.companyTextView.setText(product.brand);
			viewHolder.companyTextView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.companyTextView.setText("");
			viewHolder.companyTextView.setVisibility(View.GONE);
		}

		// A best price of 0 means no cheaper price applies, so the price block is hidden and the
		// original price loses its strike-through. Otherwise the best price is shown and the
		// original price is struck through.
		if (theBestPrice(product) == 0) {
            viewHolder.lo_price.setVisibility(View.GONE);
			viewHolder.originalPriceTextView.setPaintFlags(viewHolder.originalPriceTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		} else {
            viewHolder.lo_price.setVisibility(View.VISIBLE);
            // Prices are multiplied by JCAccountHelper.ratio for display, so a best price of 80
            // with ratio 0.5 prints as the currency followed by 40.00.
            viewHolder.priceTextView.setText(String.format("%s%.2f", JCAccountHelper.currency, theBestPrice(product) * JCAccountHelper.ratio));
			viewHolder.originalPriceTextView.setPaintFlags(viewHolder.priceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		// if the price is 0.0, it will show ""
		if (product.price == 0) {
			viewHolder.originalPriceTextView.setText("");
		} else {
			viewHolder.originalPriceTextView.setVisibility(View.VISIBLE);
			viewHolder.originalPriceTextView.setText(String.format("%s%.2f", JCAccountHelper.currency, product.price * JCAccountHelper.ratio));
		}

		viewHolder = setupPriceLabel(product, viewHolder);

		// Natural is checked after organic, so a product marked both shows the natural badge. With
		// neither flag, resource 0 clears any badge left by a recycled row.
		if(product.organic){
            viewHolder.organic.setImageResource(R.drawable.label_organic);
        }

        if(product.natural){
            viewHolder.organic.setImageResource(R.drawable.label_natural);
        }
        if(product.natural==false && product.organic==false){
            viewHolder.organic.setImageResource(0);
        }

        // These four branches cover every combination of the new and sale flags, so the special
        // badge is reset on every rebind.
        if(product.new_label==true && product.sale_label==false){
            viewHolder.special.setImageResource(R.drawable.label_new);
        }

        if(product.sale_label==true && product.new_label==false){
            viewHolder.special.setImageResource(R.drawable.label_discount);
        }

        if(product.new_label==true && product.sale_label==true){
            viewHolder.special.setImageResource(R.drawable.label_new_discount);
        }
        if(product.new_label==false && product.sale_label==false) {
            viewHolder.special.setImageResource(0);
        }
	}

	/**
	 * Returns the lowest price the current customer may pay, or 0 when nothing beats the list
	 * price. Without a signed-in customer it returns specialPrice as is. Otherwise it starts from
	 * price, and any lower nonzero special price replaces it, then a member price for the general
	 * or VIP groups, then a VIP price for VIP only. With price 100, special 90, member 85 and VIP
	 * 80, a VIP customer gets 80, a general one 85 and any other group 90.
	 */
	private double theBestPrice(JCProduct product){
		if(RendavioApplication.customer == null){
			return product.specialPrice;
		}else{
			JCCustomer customer = RendavioApplication.customer;

			double the_best_price = product.price;
			if(product.specialPrice != 0 && product.specialPrice < the_best_price) {
				the_best_price = product.specialPrice;
			}

			if(customer.groupId == JCProduct.group_general || customer.groupId == JCProduct.group_vip){
				if(product.memberPrice != 0 && product.memberPrice < the_best_price){
					the_best_price = product.memberPrice;
				}
			}

			if(customer.groupId == JCProduct.group_vip){
				if(product.vipPrice != 0 && product.vipPrice < the_best_price){
					the_best_price = product.vipPrice;
				}
			}

			// A result equal to the list price means no discount, so it is reported as 0 and the
			// caller hides the price block.
			if(the_best_price == product.price){
				the_best_price = 0;
			}

			return the_best_price;
		}
	}

	/**
	 * Sets the label above the best price from the code that JCProduct.getBetterPriceNameCode
	 * returns: 1 is special, 2 is member and 3 is VIP. Any other code leaves the label's text
	 * unchanged. It returns the same holder it was given.
	 */
	private ViewHolder setupPriceLabel(JCProduct product, ViewHolder viewHolder){
		int betterCode = JCProduct.getBetterPriceNameCode(product, RendavioApplication.customer);
		if(betterCode != 0) {
			if(betterCode == 1){
				viewHolder.tv_label_price.setText(context.getResources().getString(R.string.label_special_price));
			} else if (betterCode == 2){
				viewHolder.tv_label_price.setText(context.getResources().getString(R.string.label_member_price));
			} else if (betterCode == 3){
				viewHolder.tv_label_price.setText(context.getResources().getString(R.string.label_vip_price));
			}
		}
		return viewHolder;
	}
}
