/*
 * Shows one product, loaded by the id passed in the intent, and lets the user add it to the cart,
 * buy it now, add it to the wishlist or share it. After the asynchronous product request returns,
 * setupView(JCProduct) fills the photo pager, the header with labels, prices and an optional
 * campaign countdown, the description and attributes, special rules, related products,
 * certificates and, outside read mode, the pickers for grouped, configurable or bundle products. A
 * purchase click first makes sure a cart id is known, then setupBuyRequest turns the picker state
 * into JCBuyRequest objects, which go to addCart or updateCart. The cart callbacks finish the
 * flow, and the buyNow flag carries the user's choice across these asynchronous steps: show a
 * success dialog, or open the cart screen. The wishlist follows the same pattern with wishlistId
 * and needs a valid OAuth session.
 */
package com.rendavio.jancartui5.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCCartManager;
import com.rendavio.jancartapi.Manager.JCCartManager.JCCartManagerListener;
import com.rendavio.jancartapi.Manager.JCProductManager;
import com.rendavio.jancartapi.Manager.JCProductManager.JCProductManagerListener;
import com.rendavio.jancartapi.Manager.JCWishlistManager;
import com.rendavio.jancartapi.Manager.JCWishlistManager.JCWishlistManagerListener;
import com.rendavio.jancartapi.Model.JCAttribute;
import com.rendavio.jancartapi.Model.JCBundleOption;
import com.rendavio.jancartapi.Model.JCBuyRequest;
import com.rendavio.jancartapi.Model.JCCart;
import com.rendavio.jancartapi.Model.JCChoice;
import com.rendavio.jancartapi.Model.JCFilter;
import com.rendavio.jancartapi.Model.JCImage;
import com.rendavio.jancartapi.Model.JCOption;
import com.rendavio.jancartapi.Model.JCPaymentMethod;
import com.rendavio.jancartapi.Model.JCProduct;
import com.rendavio.jancartapi.Model.JCRule;
import com.rendavio.jancartapi.Model.JCShippingMethod;
import com.rendavio.jancartapi.Model.JCWishlist;
import com.rendavio.jancartui5.Adapter.SlidePagerAdapter;
import com.rendavio.jancartui5.Fragment.Dialog.CertDialog;
import com.rendavio.jancartui5.Fragment.Dialog.SharePopUpDialog;
import com.rendavio.jancartui5.Fragment.Dialog.UseDialog;
import com.rendavio.jancartui5.Helper.JCCurrencyHelper;
import com.rendavio.jancartui5.Helper.JCOptionHelper;
import com.rendavio.jancartui5.Helper.JCOptionHelper.BundleOptionHolder;
import com.rendavio.jancartui5.Helper.JCOptionHelper.ConfigurableOptionHolder;
import com.rendavio.jancartui5.Helper.JCOptionHelper.GroupOptionHolder;
import com.rendavio.jancartui5.Helper.JCUIHelper;
import com.rendavio.jancartui5.RendavioApplication;
import com.rendavio.jancartui5.TextView.DEMITextView;
import com.rendavio.jancartui5.View.JCScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.siusiustyle.doughnutofficial.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as btn_cart, mTitleTextView, currentActivity and the three option holder arrays are
 * not declared in this class, so they come from its superclass chain.
 */
@SuppressWarnings("deprecation")
public class ProductDetailActivity extends OptionRootActivity implements JCCartManagerListener, OnClickListener, JCWishlistManagerListener {
	/**
	 * Built once by setupView() in onCreate, before any request is sent, because every callback
	 * and setup method reaches views through it.
	 */
	protected ViewHolder viewHolder;

	/**
	 * Zero or less means no cart id is known yet, so onClick asks JCCartManager for one first.
	 * didUpdateCart resets it to 0 when the server reports that the cart no longer exists.
	 */
	private int cartId;
	/**
	 * Same rule as cartId: zero or less makes a like click fetch the id through getWishlistId
	 * before anything is added.
	 */
	private int wishlistId;
	private int productId;
	/**
	 * Display width in pixels integer-divided by 480, used as a scale factor for the page
	 * indicator background. A 1080 px wide screen gives 2.
	 */
	private int scr_width;

	/**
	 * Set by the buy-now click and read by didGetCartId, didAddCart and didUpdateCart to choose
	 * between the success dialog and opening the cart. Every path that finishes or fails the
	 * purchase clears it.
	 */
	private boolean buyNow;
	/**
	 * Comes from the "readmode" intent extra. When true, the option pickers are not built and the
	 * purchase controls are hidden.
	 */
	private boolean readMode = false;

	/**
	 * Null until didGetProductDetail stores the result. onStart and the share click check for
	 * null, and setupBuyRequest returns false while it is null.
	 */
	private JCProduct product;
	private UseDialog groupDialog;
	/**
	 * Filled only by the grouped branch of setupBuyRequest, with one request per group option. The
	 * cart and wishlist update calls send it instead of preBuyRequest whenever
	 * product.groupOptions is non-null.
	 */
	private ArrayList<JCBuyRequest> buyRequestArr;
	/**
	 * Created on first use and reused for later successful additions.
	 */
	private UseDialog successDialog;
	/**
	 * Rebuilt on every setupBuyRequest call, so it always reflects the picker state at the moment
	 * of the click.
	 */
	private JCBuyRequest preBuyRequest;
	/**
	 * The countdown for campaign products. setupHeaderView replaces it on every redraw.
	 */
	private CountDownTimer countDownTimer;

	public CertDialog certDialog;

	public int getProductId() { return productId; }

	/**
	 * The request is asynchronous. The callback stores the product before building views, so
	 * onStart and the click handlers can use it. didGetProduct runs last, so its setupReadMode call
	 * (read mode, stock, sold-out campaign) decides button visibility after the one in onCreate.
	 */
	protected void getData() {
		JCProductManager.getInstance().getProductDetail(productId, null, new JCProductManagerListener() {
			
			@Override
			public void didGetProducts(ArrayList<JCProduct> products, int total,
					ArrayList<JCFilter> filters, Error error) {			
			}
			
			@Override
			public void didGetProductDetail(JCProduct p, Error error) {
				// The indicator is stopped before the result is checked, so it clears on both
				// success and error.
				stopLoading();
				if (p == null) {
					showError(error);
					return;
				}
				product = p;
				setupView(product);
				setupStyle();
				didGetProduct(p);
			}
			
			@Override
			public void didFailedToConnect(Error error) {
				stopLoading();
				showMsg(R.string.error_network);
			}
		});
		// startLoading runs after the request call returns. didGetProductDetail and
		// didFailedToConnect each call stopLoading.
		startLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops onTick from writing into the views of a destroyed activity.
		if (countDownTimer != null) countDownTimer.cancel();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * These four containers are appended to by setupView(JCProduct), so they must be emptied
	 * before a rebuild or every row would appear twice. The photo pager and header fields are
	 * overwritten rather than appended, so they need no clearing.
	 */
	private void resetData(){
		viewHolder.specialDetailView.removeAllViews();
		viewHolder.relatedProductView.removeAllViews();
		viewHolder.cerView.removeAllViews();
		viewHolder.detailView.removeAllViews();
	}


	/**
	 * Must run before getData and setupReadMode, since both use viewHolder. The header text views
	 * and the add-to-cart button are looked up inside headerView, the rest in the whole layout.
	 */
	private void setupView() {
		viewHolder = new ViewHolder();
		viewHolder.scrollView = (JCScrollView) findViewById(R.id.scroll_view);
				
		viewHolder.photoView = (ViewPager) findViewById(R.id.photo_view);
		viewHolder.headerView = (RelativeLayout) findViewById(R.id.header_view);
		viewHolder.detailView = (LinearLayout) findViewById(R.id.detail_view);
		viewHolder.specialDetailView = (LinearLayout) findViewById(R.id.special_detail_view);
		viewHolder.cerView = (LinearLayout) findViewById(R.id.cer_view);
		viewHolder.relatedProductView = (LinearLayout) findViewById(R.id.related_product_view);
		viewHolder.lo_buy_now_button = (ViewGroup)findViewById(R.id.lo_buy_now_button);
		viewHolder.footer_view = (ViewGroup)findViewById(R.id.footer_view);
		
		viewHolder.lo_price =(ViewGroup)findViewById(R.id.lo_price);
		viewHolder.lo_original_price =(ViewGroup)findViewById(R.id.lo_original_price);
		
		viewHolder.nameTextView = (DEMITextView) viewHolder.headerView.findViewById(R.id.name_text_view);
		viewHolder.stockTextView = (DEMITextView) viewHolder.headerView.findViewById(R.id.stock_text_view);
		viewHolder.product_code_text_view = (TextView) viewHolder.headerView.findViewById(R.id.product_code_text_view);
		viewHolder.priceTextView = (DEMITextView) viewHolder.headerView.findViewById(R.id.price_text_view);
		viewHolder.originalPriceTextView = (DEMITextView) viewHolder.headerView.findViewById(R.id.original_price_text_view);
		viewHolder.tv_label_price = (DEMITextView) viewHolder.headerView.findViewById(R.id.tv_label_price);
		
		viewHolder.addToCartButton = (Button) viewHolder.headerView.findViewById(R.id.add_to_cart_button);
		
		viewHolder.tv_qty= (DEMITextView) viewHolder.headerView.findViewById(R.id.tv_qty);
		viewHolder.tv_time_left= (DEMITextView) viewHolder.headerView.findViewById(R.id.tv_time_left);
		viewHolder.label_time_left= (DEMITextView) viewHolder.headerView.findViewById(R.id.label_time_left);
		
		// The buy-now listener is attached here, while the add-to-cart listener is attached only
		// in setupHeaderView. Add to cart therefore does nothing until the product has loaded.
		viewHolder.buyNowButton = (Button) findViewById(R.id.buy_now_button);
		viewHolder.buyNowButton.setOnClickListener(this);
		viewHolder.buyNowButton.setText(R.string.buy_now);

		// Gives the buy-now button the same "demi" typeface that the DEMITextView fields use.
		Typeface tf = JCUIHelper.getInstance().getTypefaceTTF(this, "demi");
		viewHolder.buyNowButton.setTypeface(tf);
		
		viewHolder.btn_like = (ImageView)findViewById(R.id.btn_like);
		viewHolder.btn_like.setOnClickListener(this);
		viewHolder.btn_share = (ImageView)findViewById(R.id.btn_share);
		viewHolder.btn_share.setOnClickListener(this);
		

		
		viewHolder.img_organic	= (ImageView)findViewById(R.id.img_organic);
		viewHolder.img_special_label=(ImageView)findViewById(R.id.img_special_label);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before setupView() calls findViewById, or every lookup would
		// return null.
		setContentView(R.layout.activity_product_detail);

		setupActionBar();
		setupView();

		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing, and that id is then sent to getProductDetail
		// unchanged.
		productId = intent.getIntExtra("productid", 0);
		readMode = intent.getBooleanExtra("readmode", false);

		cartId = 0;
		wishlistId = 0;

		// Returns at once. setupReadMode below applies only the intent's read mode, until
		// didGetProduct applies the fuller rule once the product arrives.
		getData();

		setupReadMode(readMode);
	}

	
	/**
	 * true hides the add button, the buy-now layout, the footer and the cart icon. false shows
	 * only the add button and the buy-now layout again; the footer and cart icon keep whatever
	 * visibility they had.
	 */
	private void setupReadMode(boolean readMode){
		if (readMode)
		{
			viewHolder.addToCartButton.setVisibility(View.GONE);
			viewHolder.lo_buy_now_button.setVisibility(View.GONE);
			viewHolder.footer_view.setVisibility(View.GONE);
			btn_cart.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.addToCartButton.setVisibility(View.VISIBLE);
			viewHolder.lo_buy_now_button.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// On the first start the product is normally still loading, so the first build happens in
		// the getData callback. Later starts, such as coming back from the cart, rebuild from the
		// stored product without calling setupStyle or didGetProduct.
		if (product != null) {
			resetData();
			setupView(product);
		}
	}

	/**
	 * The description and attributes go into detailView first, and the type-specific pickers are
	 * appended to the same container after them. Read mode skips the pickers, so the holder arrays
	 * are not rebuilt.
	 */
	protected void setupView(JCProduct product) {
		setupPhotoView(product.images);
		setupHeaderView(product);
		setupDetailView(product);
		setupSpecialDetailView(product);
		setupRelatedProductView(product);
		setupCerView(product);

		if (!readMode) {
			switch (product.type) {
			case kProductType_Grouped:
				setupGroupedView(product);
				break;
			case kProductType_Configurable:
				setupConfigurableView(product);
				break;
			case kProductType_Bundle:
				setupBundleView(product);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Adds one row per group option. A click looks for the holder whose optionView is the clicked
	 * view and opens the quantity dialog for the index captured when that row was created. Unlike
	 * the configurable listener, this one does not check holder.enable.
	 */
	protected void setupGroupedView(JCProduct product) {
		if (product.type != JCProduct.JCProductType.kProductType_Grouped) return;
		if (product.groupOptions == null || product.groupOptions.size() == 0) return;
		// A new list replaces the previous one on each rebuild, so the click handlers and
		// setupBuyRequest only see the rows that are currently shown.
		groupOptionHolderArray = new ArrayList<GroupOptionHolder>();

		LayoutInflater inflater = this.getLayoutInflater();
		for (int i=0; i< product.groupOptions.size(); i++) {
			final int index = i;
			GroupOptionHolder holder = JCOptionHelper.getGroupOptionHolder(this, inflater, product.groupOptions.get(i), null, new OnClickListener() {

				@Override
				public void onClick(View v) {
					for (GroupOptionHolder holder : groupOptionHolderArray) {
						if (v.equals(holder.optionView)) {
							showGroupDialog(index);
							break;
						}
					}
				}
			});
			// Only the first row starts enabled. With three options, index 0 is enabled and
			// indexes 1 and 2 get enable = false.
			if (i != 0)
			{
				holder.enable = false;
			}
			viewHolder.detailView.addView(holder.optionView);
			groupOptionHolderArray.add(holder);
		}
	}

	/**
	 * The dialog returns text. Null or empty text counts as 0; otherwise the text is parsed as an
	 * int, stored as that group option's qty and passed to setSelectGroupOption. setupBuyRequest
	 * later reads the qty values stored here.
	 */
	private void showGroupDialog(final int index) {
		groupDialog = new UseDialog(new UseDialog.UseDialogListener() {
			@Override
			public void useOnClick(String output) {
				int outputInt = 0;
				if (output!=null && !output.isEmpty() && !output.equals("")){
					outputInt = Integer.parseInt(output);
				}
				product.groupOptions.get(index).qty = outputInt;
				ProductDetailActivity.this.setSelectGroupOption(product.groupOptions.get(index), outputInt);
			}

			@Override
			public void closeOnClick() {

			}
		},getStringFromRes(R.string.group_product_amount),getStringFromRes(R.string.btn_enter), getResources().getString(R.string.tv_close), true, true);
		groupDialog.setStyle(DialogFragment.STYLE_NO_FRAME,R.style.fullpagedialog);
		// A new dialog is created on every call, and it is shown only when it is not already added
		// to the fragment manager.
		if (!groupDialog.isAdded())
			groupDialog.show(getSupportFragmentManager(), "groupDialog");
	}

	/**
	 * Adds one row per attribute. A click acts only when the clicked holder is enabled, passing
	 * its attribute, option and productIds to the superclass dialog through
	 * didSelectConfigurableAttribute. setupBuyRequest then needs every holder to have both an
	 * attribute and an option.
	 */
	protected void setupConfigurableView(JCProduct product) {
		if (product.type != JCProduct.JCProductType.kProductType_Configurable) return;
		if (product.attributes == null || product.attributes.size() == 0) return;
		configurableOptionHolderArray = new ArrayList<ConfigurableOptionHolder>();

		LayoutInflater inflater = this.getLayoutInflater();
		for (int i=0; i< product.attributes.size(); i++) {
			ConfigurableOptionHolder holder = JCOptionHelper.getConfigurableOptionHolder(this, inflater, product.attributes.get(i), null, new OnClickListener() {

				@Override
				public void onClick(View v) {
					for (ConfigurableOptionHolder holder : configurableOptionHolderArray) {
						if (v.equals(holder.optionView)) {
							if (holder.enable) {
								didSelectConfigurableAttribute(holder.attribute, holder.option, holder.productIds);
							}
							break;
						}
					}
				}
			});
			// Same rule as the grouped rows: only the first attribute starts enabled.
			if (i != 0)
			{
				holder.enable = false;
			}
			viewHolder.detailView.addView(holder.optionView);
			configurableOptionHolderArray.add(holder);
		}
	}
	
	/**
	 * Adds a "choose options" title and then one row per bundle option. The row listener does
	 * nothing here; setupBuyRequest reads each holder's selectedChoices and selectedQuantity.
	 */
	protected void setupBundleView(JCProduct product){
		if (product.type != JCProduct.JCProductType.kProductType_Bundle) return;
		if (product.bundleOptions == null || product.bundleOptions.size() == 0) return;
		
		LayoutInflater inflater = this.getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_product_detail_title, null);
		((TextView)layout.findViewById(R.id.tv_product_title)).setText(R.string.product_detail_choose_options);
		viewHolder.detailView.addView(layout);
		
		bundleOptionHolderArray = new ArrayList<BundleOptionHolder>();
		for (int i=0;i< product.bundleOptions.size();i++){
			
			BundleOptionHolder holder = JCOptionHelper.getBundleOptionHolder(this, inflater, product.bundleOptions.get(i), null, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			viewHolder.detailView.addView(holder.optionView);
			bundleOptionHolderArray.add(holder);
		}
	}

	/**
	 * A null list returns early and leaves the container's visibility as it was. A non-null list,
	 * even an empty one, makes the container visible.
	 */
	protected void setupSpecialDetailView(JCProduct product) {
		if (product.rules == null) return;
		viewHolder.specialDetailView.setVisibility(View.VISIBLE);

		for (int i=0; i<product.rules.size(); i++) {
			JCRule rule = product.rules.get(i);
			
			TextView specialRule = (TextView) getLayoutInflater().inflate(R.layout.view_product_detail_special, null);
			// A null type uses the quantity, base currency and price format. "TYPE1" uses the
			// category and discount format, and "TYPE2" uses the category and gift format. Any
			// other type still adds a row, showing the layout's own text.
			if (rule.type == null) {
				specialRule.setText(getResources().getString(R.string.product_detail_spcial_type_null,rule.qty,JCCurrencyHelper.getInstance().getCurrency().baseCurrency,rule.price));
			}
			else if (rule.type.equals("TYPE1")) {
				specialRule.setText(getResources().getString(R.string.product_detail_spcial_type_one,rule.from,rule.catName,rule.discount));
			}
			else if (rule.type.equals("TYPE2")) {
				specialRule.setText(getResources().getString(R.string.product_detail_spcial_type_two,rule.from,rule.catName,rule.giftName));
			}
			viewHolder.specialDetailView.addView(specialRule);
		}
	}
	
	/**
	 * Adds a title and a horizontal strip of thumbnails. Related products without images are
	 * skipped, and each thumbnail is 200 px high with its width left to wrap its content.
	 */
	protected void setupRelatedProductView(JCProduct product){
		if (product == null || product.relatedProduct == null) return;
		
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_detail_title, null);
		((TextView)layout.findViewById(R.id.tv_product_title)).setText(R.string.product_detail_related_product);
		viewHolder.relatedProductView.addView(layout);
		
		HorizontalScrollView scrollView = new HorizontalScrollView(this);
		LinearLayout scrollLayout = new LinearLayout(this);
		scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i=0; i<product.relatedProduct.size(); i++) {
			final int j = i;
			// The list and the loop index are copied into final locals so that each click listener
			// opens the product it was created for.
			final ArrayList<JCProduct> finalRelatedProduct = product.relatedProduct;
			if (finalRelatedProduct.get(j).images.size()!=0){
			ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.adapter_view_product_detail_related_product, null);
			ImageLoader.getInstance().displayImage(finalRelatedProduct.get(j).images.get(0).url, image);	
			image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 200));	
			image.setOnClickListener(new OnClickListener() {						
				@Override
				public void onClick(View v) {
					// Opens a new detail screen with only "productid", so the new screen has
					// readMode false whatever this one had.
					Intent intent = new Intent(ProductDetailActivity.this, ProductDetailActivity.class);
					intent.putExtra("productid", finalRelatedProduct.get(j).productId);
					startActivity(intent);
				}
			});
			scrollLayout.addView(image);
			}
			
		}
		scrollView.addView(scrollLayout);
		viewHolder.relatedProductView.addView(scrollView);
	}
	
	/**
	 * Certificate logos load through Glide with DiskCacheStrategy.ALL. Tapping a logo opens
	 * CertDialog with the whole list and the index of the tapped logo.
	 */
	protected void setupCerView(JCProduct product){
		if (product == null || product.certificate == null) return;
		
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_detail_title, null);
		((TextView)layout.findViewById(R.id.tv_product_title)).setText(R.string.product_detail_cert);
		viewHolder.cerView.addView(layout);
		
		HorizontalScrollView scrollView = new HorizontalScrollView(this);
		LinearLayout scrollLayout = new LinearLayout(this);
		scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i=0; i<product.certificate.size(); i++) {
			final int j = i;
			final ArrayList<JCImage> finalCert = product.certificate;
			ImageView logo = (ImageView)getLayoutInflater().inflate(R.layout.adapter_view_product_detail_cert, null);
			Glide.with(this).load(product.certificate.get(i).url).diskCacheStrategy(DiskCacheStrategy.ALL).into(logo);			
			logo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCertDialog(finalCert,j);
				}
			});
			scrollLayout.addView(logo);
		}
		scrollView.addView(scrollLayout);
		viewHolder.cerView.addView(scrollView);
	}


	/**
	 * Always adds the description block, which is empty text when the description is null. Then,
	 * for each attribute with non-null content, it adds a title row with the attribute label and a
	 * value row with its content.
	 */
	protected void setupDetailView(JCProduct product) {
		String content;
		LinearLayout layout_detail = (LinearLayout)getLayoutInflater().inflate(R.layout.view_product_detail_title, null);
		TextView titleTextView = (TextView)layout_detail.findViewById(R.id.tv_product_title);

		titleTextView.setText(R.string.product_detail_description);
		viewHolder.detailView.addView(layout_detail);

		TextView valueTextView = (TextView)getLayoutInflater().inflate(R.layout.view_product_detail_value, null);
		if (product.description !=null){
			// Adding "\n" turns the Spanned from Html.fromHtml into a plain String, so the tags
			// are removed and any styling they carried is dropped.
			content=Html.fromHtml(product.description)+"\n";
		}else{
			content="";
		}
		valueTextView.setText(content);
		viewHolder.detailView.addView(valueTextView);

		// With no attributes, only the description block is shown.
		if (product.attributes == null) return;

		for (int i=0; i<product.attributes.size(); i++) {
			LinearLayout layout_attr = (LinearLayout)getLayoutInflater().inflate(R.layout.view_product_detail_title, null);
			if ( product.attributes.get(i).content != null) {	
				TextView titleTextView_attr = (TextView)layout_attr.findViewById(R.id.tv_product_title);
				titleTextView_attr.setText(product.attributes.get(i).label);
				viewHolder.detailView.addView(layout_attr);
				
				TextView valueTextView_attr = (TextView)getLayoutInflater().inflate(R.layout.view_product_detail_value, null);
				if (product.attributes.get(i).content !=null){
					content=Html.fromHtml(product.attributes.get(i).content)+"\n";
				}else{
					content="";
				}			
				valueTextView_attr.setText(content);
				viewHolder.detailView.addView(valueTextView_attr);
			}
		}
	}

	/**
	 * Each visible price is the stored price times the currency ratio, printed with two decimals
	 * after JCAccountHelper.currency. For example, specialPrice 100 with ratio 0.5 gives the
	 * currency string followed by "50.00". A code other than 0 to 3 leaves both views unchanged.
	 */
	private void setupPriceTag(JCProduct product) {
		int betterCode = JCProduct.getBetterPriceNameCode(product, RendavioApplication.customer);
		if (betterCode == 0) {
			// no better price to show
			viewHolder.lo_price.setVisibility(View.GONE);
			viewHolder.priceTextView.setText("");
		} else if (betterCode == 1) {
			// show special price
			viewHolder.lo_price.setVisibility(View.VISIBLE);
			viewHolder.priceTextView.setText(String.format("%s%.2f", JCAccountHelper.currency, (product.specialPrice * JCCurrencyHelper.getInstance().getRatio())));
			viewHolder.tv_label_price.setText(getStringFromRes(R.string.label_special_price));

		} else if (betterCode == 2) {
			// show member price
			viewHolder.lo_price.setVisibility(View.VISIBLE);
			viewHolder.priceTextView.setText(String.format("%s%.2f", JCAccountHelper.currency, (product.memberPrice*(JCCurrencyHelper.getInstance().getRatio()))));			
			viewHolder.tv_label_price.setText(getStringFromRes(R.string.label_member_price));
		} else if (betterCode == 3) {
			// show vip price
			viewHolder.lo_price.setVisibility(View.VISIBLE);
			viewHolder.priceTextView.setText(String.format("%s%.2f", JCAccountHelper.currency, (product.vipPrice*(JCCurrencyHelper.getInstance().getRatio()))));
			viewHolder.tv_label_price.setText(getStringFromRes(R.string.label_vip_price));
		}
	}

	
	
	
	
	
	/**
	 * The four new/sale flag combinations each set exactly one label image; with both false the
	 * image is cleared with resource 0. If a product is both organic and natural, the natural
	 * label wins because it is set second.
	 */
	protected void setupHeaderView(JCProduct product) {
		if (product.new_label == true && product.sale_label == false){
			viewHolder.img_special_label.setImageResource(R.drawable.label_new);
		}
		
		if (product.sale_label == true && product.new_label == false){
			viewHolder.img_special_label.setImageResource(R.drawable.label_discount);
		}
		
		if (product.new_label == true && product.sale_label == true ){
			viewHolder.img_special_label.setImageResource(R.drawable.label_new_discount);
		}
		
		if (product.new_label == false && product.sale_label == false ){
			viewHolder.img_special_label.setImageResource(0);
		}
		
		if(product.inStock) {
			viewHolder.stockTextView.setText(R.string.in_stock);
		}else{
			viewHolder.stockTextView.setText(R.string.out_stock);
		}	
		
		if (product.sku != null){
			viewHolder.product_code_text_view.setText(getResources().getString(R.string.product_code,product.sku));
		}
		
		
		viewHolder.nameTextView.setText(product.name);
		
		if(product.organic){
		viewHolder.img_organic.setImageResource(R.drawable.label_organic);
		}
		
		if(product.natural){
			viewHolder.img_organic.setImageResource(R.drawable.label_natural);
		}
		
		
		this.setupPriceTag(product);
		viewHolder.stockTextView.setVisibility(View.VISIBLE);
		// The regular price row is shown only for a positive price. A price of 0 hides it.
		if (product.price >0) {			 
			viewHolder.lo_original_price.setVisibility(View.VISIBLE);
			viewHolder.originalPriceTextView.setText(String.format("%s%.2f", JCAccountHelper.currency, (product.price*(JCCurrencyHelper.getInstance().getRatio()))));
		} else {
			viewHolder.lo_original_price.setVisibility(View.GONE);
		} 
		
		// A campaign product with stock shows "N left". With a qty of 0 or less, the same controls
		// that read mode hides are hidden here too, and didGetProduct later repeats this through
		// setupReadMode.
		if (product.campaign_product == true){
			if (product.qty > 0){
				viewHolder.tv_qty.setText(product.qty +" "+ getString(R.string.product_left));
				viewHolder.tv_qty.setVisibility(View.VISIBLE);
			}else{
				viewHolder.addToCartButton.setVisibility(View.GONE);
				viewHolder.lo_buy_now_button.setVisibility(View.GONE);
				viewHolder.footer_view.setVisibility(View.GONE);
				btn_cart.setVisibility(View.GONE);
			}
			
			// The countdown starts only when the start time has passed and the end time has not.
			// The time views below are made visible for every campaign product, even when no
			// countdown is running.
			if (product.start_time!=null&&isEventStarted(product.start_time)){
				if(product.end_time!=null&&!isEventEnded(product.end_time)){
					SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
					Date date = null;
					try {
						date = dformat.parse(product.end_time);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Milliseconds from now until the parsed end time. The timer ticks once every
					// 1000 ms until that point.
					long timeNeeded =  date.getTime() -  Calendar.getInstance().getTime().getTime();
					
					// A redraw replaces the running countdown; onDestroy cancels the last one.
					if (countDownTimer != null) countDownTimer.cancel();
					countDownTimer = new CountDownTimer(timeNeeded, 1000) {

						public void onTick(long millisUntilFinished) {
							// The remaining whole seconds are split into days, hours, minutes and
							// seconds. For example, 90061 s gives 1 day, 1 hour, 1 minute and 1
							// second. %2d pads single digits with a space, not a zero.
							long unitInSec =  millisUntilFinished / 1000;
							int sec = (int) (unitInSec % 60);
							int min = (int) (unitInSec%3600 / 60);
							int hour = (int) (unitInSec%86400 / 3600);
							int day = (int) (unitInSec / 86400);
							viewHolder.tv_time_left.setText("ENDS IN" + "\n"+String.format("%2d", day) + " . " + String.format("%2d", hour) + " : " + String.format("%2d", min)  + " : " + String.format("%2d", sec) );
							viewHolder.label_time_left.setText("DAYS   HOURS  MINUTES  SECONDS" );
						}

						public void onFinish() {
							
						}

					}.start();

				}
				
				
			}
			viewHolder.tv_time_left.setVisibility(View.VISIBLE);
			viewHolder.label_time_left.setVisibility(View.VISIBLE);
		}
		// The listener is attached on every header build, so add to cart works from the first
		// successful load onward.
		this.viewHolder.addToCartButton.setOnClickListener(this);
	}
	
	/**
	 * The text is parsed with the default time zone. The method returns true only when the start
	 * time is strictly before now, and it also prints the parsed date to standard output.
	 */
	@SuppressLint("SimpleDateFormat") private boolean isEventStarted(String eventStartTime){
		
		
		boolean mStarted = false;
		Date eventdate = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");

		try {
			eventdate = format.parse(eventStartTime);
			System.out.println(eventdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (eventdate.before(Calendar.getInstance().getTime()) == true){
			mStarted = true;
		}
				
		return mStarted;
	}
	
	/**
	 * Same parse as isEventStarted; returns true once the end time is strictly before now.
	 */
	private boolean isEventEnded(String eventEndTime){
	
		boolean mEnded = false;
		Date eventdate = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");

		try {
			eventdate = format.parse(eventEndTime);
			System.out.println(eventdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (eventdate.before(Calendar.getInstance().getTime()) == true){
			mEnded = true;
		}
				
		return mEnded;
	}

	/**
	 * An empty hook that the getData callback calls after the first setupView(JCProduct).
	 */
	protected void setupStyle() {
	}

	/**
	 * Builds the pager from the image URLs. The circle indicator and its background are set up
	 * only when there is more than one image. A null or empty list leaves the pager without an
	 * adapter.
	 */
	protected void setupPhotoView(ArrayList<JCImage> images) {
		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		scr_width = size.x;
		scr_width = scr_width/480;
		if (images != null && images.size() > 0) {
			ArrayList<String> images_url = new ArrayList<String>();
			for (int i=0; i< images.size(); i++) {
				images_url.add(images.get(i).url);
			}
			if (images_url.size() == 0) {
				// placeholder drawable resource id
				images_url.add(String.valueOf(R.drawable.no_image_rectangle));
			}
			SlidePagerAdapter photoAdapter = new SlidePagerAdapter(this, images_url);
			viewHolder.photoView.setAdapter(photoAdapter);
			
			if (images.size() > 1) {			
				
				View bg_indicator=findViewById(R.id.bg_indicator);
				CirclePageIndicator circleIndicator= (CirclePageIndicator)findViewById(R.id.pager_indicator);
				circleIndicator.setViewPager(viewHolder.photoView);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The background width grows with the number of images. For example, 4 images with
				// scr_width 2 give 240 px, with margins of -30 px on the left and -10 px at the
				// top and bottom.
				params.width =images.size()*30*scr_width;
				params.setMargins(-15*scr_width, -5*scr_width, 0, -5*scr_width);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pager_indicator);
				params.addRule(RelativeLayout.ALIGN_TOP, R.id.pager_indicator);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				bg_indicator.setLayoutParams(params);
			}
		}
	}

	/**
	 * Returns whether the current picker state makes a valid request. A simple product always
	 * passes with qty 1. A grouped product always passes, with one request per option whose qty is
	 * the dialog value (0 if it was never set). Configurable and bundle products are checked
	 * below. A null product, or any other type, returns false with no message.
	 */
	private boolean setupBuyRequest() {
		boolean valid = false;
		preBuyRequest = new JCBuyRequest();
		if (product == null) return valid;
		preBuyRequest.productId = product.productId;
		preBuyRequest.qty = 1;

		switch (product.type) {
		case kProductType_Simple:
			valid = true;
			break;

		case kProductType_Grouped:
			valid = true;
			buyRequestArr = new ArrayList<JCBuyRequest>();
			for (int i=0; i<product.groupOptions.size(); i++) {
				JCBuyRequest request = new JCBuyRequest();			
				request.productId = product.groupOptions.get(i).productId;
				request.qty = product.groupOptions.get(i).qty;
				buyRequestArr.add(request);
			}
			if (!valid) {
				showMsg(getString(R.string.product_detail_add_to_cart_fail));
			}
			break;

		case kProductType_Configurable:
			valid = true;
			SparseIntArray superAttributes = new SparseIntArray();
			// Each attribute id is mapped to the chosen option id. For example, attribute 92 with
			// option 15 gives {92: 15}. The first holder without an attribute or an option makes
			// the whole request invalid.
			for (ConfigurableOptionHolder holder : configurableOptionHolderArray) {
				if ((holder.attribute != null) && (holder.option != null)) {
					superAttributes.put(holder.attribute.attributedId, holder.option.optionId);
				} else {
					valid = false;
					break;
				}
			}
			preBuyRequest.superAttributes = superAttributes;
			if (!valid) {
				showMsg("Invalid BuyRequest");
			}
			break;
		case kProductType_Bundle:
			valid = true;
			SparseArray<Set<Integer>> bundleOptions = new SparseArray<Set<Integer>>();
			SparseIntArray bundleOptionQties = new SparseIntArray();
			
			// For each option with selections, the chosen choice ids go into a set under the
			// option id. The option's quantity is recorded when a choice takes a quantity or when
			// selectedQuantity is above 0. A holder without a bundle option, or a required option
			// with nothing selected, stops the loop as invalid.
			for (BundleOptionHolder holder : bundleOptionHolderArray) {
				if (holder.bundleOption == null) { 
					valid = false;					
					break; }

				if ((holder.selectedChoices != null) && (holder.selectedChoices.size() > 0)) {
					
					Set<Integer> choiceSet = new HashSet<Integer>();
					for (JCChoice choice : holder.selectedChoices) {
						choiceSet.add(choice.choiceId);

						if ((choice.isQuantity == true) || (holder.selectedQuantity > 0)) {
							bundleOptionQties.put(holder.bundleOption.optionId, holder.selectedQuantity);
						}
					}
					bundleOptions.put(holder.bundleOption.optionId, choiceSet);
				} else if (holder.bundleOption.isRequired ) {
					valid = false;
					break;
				}
			}
			preBuyRequest.bundleOptions = bundleOptions;
			preBuyRequest.bundleOptionQties = bundleOptionQties;
			if (!valid) {
				showMsg(getString(R.string.product_detail_add_to_cart_fail));
			}
			break;
		default:
			break;
		}

		return valid;
	}

	/**
	 * Uses updateCart when a cart id is known and addCart otherwise. The list sent is chosen by
	 * whether product.groupOptions is non-null, not by the product type.
	 */
	private void triggerAddToCart() {
		if (setupBuyRequest()) {
			if (cartId > 0) {                

				if (product.groupOptions!=null) {
					JCCartManager.getInstance().updateCart(cartId, buyRequestArr, this);
				} else {
					ArrayList<JCBuyRequest> buyRequests = new ArrayList<JCBuyRequest>();
					buyRequests.add(preBuyRequest);
					JCCartManager.getInstance().updateCart(cartId, buyRequests, this);
				}
				
			} else {         

				if (product.groupOptions!=null) {
					JCCartManager.getInstance().addCart(buyRequestArr, this);
				} else {
					ArrayList<JCBuyRequest> buyRequests = new ArrayList<JCBuyRequest>();
					buyRequests.add(preBuyRequest);
					JCCartManager.getInstance().addCart(buyRequests, this);
				}
			}
			// The cart callbacks, or didFailedToConnect, stop this indicator.
			startLoading();
		} else {                               
			// onClick already started the loading indicator, so an invalid request has to stop it
			// here and drop any pending buy now.
			stopLoading();
			buyNow = false;
		}
	}

	/**
	 * Takes the same path as add to cart. Only the buyNow flag, read in the cart callbacks, makes
	 * the result open the cart screen.
	 */
	private void triggerBuyNow() {
		triggerAddToCart();
	}
	/**
	 * With a known wishlist id, this sends an update using the same list choice as the cart path.
	 * Without one, only preBuyRequest is added. The result arrives in didAddWishlist or
	 * didUpdateWishlist.
	 */
	private void triggerAddtoWishlist(){
		if (setupBuyRequest()) {
			if (wishlistId>0){

				if (product.groupOptions!=null){
					JCWishlistManager.getInstance().updateWishlist(wishlistId, buyRequestArr, ProductDetailActivity.this);
				}else{
					ArrayList<JCBuyRequest> buyRequests = new ArrayList<JCBuyRequest>();
					buyRequests.add(preBuyRequest);
					JCWishlistManager.getInstance().updateWishlist(wishlistId, buyRequests, ProductDetailActivity.this);
				}

			}else{
				JCWishlistManager.getInstance().addWishlist(preBuyRequest, ProductDetailActivity.this);
			}
			startLoading();
		}else{
			stopLoading();
		}
	}

	/**
	 * The dialog's main button opens CartActivity; closing it does nothing more. The style is set
	 * again before each show.
	 */
	private void showAddtocartDialog(){
		if (successDialog == null){
			successDialog = new UseDialog(new UseDialog.UseDialogListener(){
				@Override
				public void useOnClick(String output) {
					Intent cartIntent = new Intent(ProductDetailActivity.this, CartActivity.class);
					startActivity(cartIntent);
				}

				@Override
				public void closeOnClick() {
				}
			},getStringFromRes(R.string.added_to_cart),getResources().getString(R.string.tv_cart), getStringFromRes(R.string.tv_close));
		}
		successDialog.setStyle(DialogFragment.STYLE_NO_FRAME,R.style.fullpagedialog);
		successDialog.show(getSupportFragmentManager(), "successDialog");
	}

	/**
	 * A new CertDialog is built for each tap, opened at the tapped index.
	 */
	private void showCertDialog(ArrayList<JCImage> imageList,int index){
		certDialog = new CertDialog(this, imageList, index);
		certDialog.setStyle(DialogFragment.STYLE_NO_FRAME,R.style.fullpagedialog);
		certDialog.show(getSupportFragmentManager(), "certDialog");
	}
	/**
	 * super.onClick runs first for every click. Add to cart and buy now start the loading
	 * indicator and, without a cart id, continue in didGetCartId. Like needs a valid OAuth session
	 * and, without a wishlist id, continues in didGetWishlistId. Share needs a loaded product.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.equals(viewHolder.addToCartButton)) {
			startLoading();
			if (this.cartId <= 0) {
				JCCartManager.getInstance().getCartId(this);
			} else {
				triggerAddToCart();
			}
		} else if (v.equals(viewHolder.buyNowButton)) {
			startLoading();
			// A buy-now tap before the product loads still goes through: setupBuyRequest returns
			// false, which stops the loading indicator and clears this flag again.
			buyNow = true;
			if (this.cartId <= 0) {
				JCCartManager.getInstance().getCartId(this);
			} else {
				triggerBuyNow();
			}
		} else if(v.equals(viewHolder.btn_like)){

			if (JCAuthorizationManager.getInstance().isValidOAuth()){
				if (this.wishlistId<=0){
					JCWishlistManager.getInstance().getWishlistId(this);
				}else{
					triggerAddtoWishlist();
				}
			}else{
				showMsg(R.string.add_fav_login);
			}

		}
		else if (v.equals(viewHolder.btn_share) && product != null){		
			String imageUrl = null;
			if(product.images != null && !product.images.isEmpty()){
				imageUrl = product.images.get(0).url;
			}
			// Shares the description and the first image URL; imageUrl stays null when the product
			// has no images.
			SharePopUpDialog sharePopUpDialog = new SharePopUpDialog(product.description, imageUrl, product, this);
			sharePopUpDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.fullpagedialog);
			sharePopUpDialog.show(getSupportFragmentManager(), "SharePopUpDialog");
		}
	}


	/*
	 * JCCart response area
	 */
	@Override
	public void didGetCartId(int cartId, Error error) {
		// The id is stored as received, and the pending action then resumes, chosen by buyNow.
		this.cartId = cartId;
		if (buyNow) {
			triggerBuyNow();
		} else {
			triggerAddToCart();
		}
	}

	@Override
	public void didGetCartCount(int numberOfItems, Error error) {        
		// note: not in use in this activity
	}

	@Override
	public void didGetCart(JCCart cart, Error error) {
		// note: not in use in this activity
	}

	@Override
	public void didAddCart(int cartId, Error error) {
		// An error clears buyNow and shows the failure message. Success shows the dialog, or opens
		// the cart when buy now was pending.
		stopLoading();
		if (error != null) {            
			buyNow = false;
			showMsg(getString(R.string.product_detail_add_to_cart_fail));
		} else {
			if (!buyNow) {
				didAddToCart(cartId);
			} else {
				buyNow = false;
				didBuyProduct(cartId);
			}
		}
	}   

	/**
	 * On error, the message is read as JSON shaped like {"messages":{"error":[{"message":...}]}}.
	 * When the first message is "quote_not_exists", cartId is reset to 0 so triggerAddToCart goes
	 * down the addCart path and creates a new cart. Any other error, or a message that is not
	 * JSON, only stops the loading indicator and buy now, and shows nothing.
	 */
	@Override
	public void didUpdateCart(Error error) {
		stopLoading();
		if (error != null) {
			try {
				JSONArray errorArray = new JSONObject(error.getMessage()).getJSONObject("messages").getJSONArray("error");
				if ((errorArray != null) && (errorArray.length() > 0)) {
					if (errorArray.getJSONObject(0).getString("message").equals("quote_not_exists")) {
						this.cartId = 0;
						// The retry rebuilds the request and, with cartId now 0, calls addCart, so
						// its result arrives in didAddCart.
						triggerAddToCart();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only the retry with a new cart (cartId reset to 0) keeps going as buy now.
			if (this.cartId != 0) buyNow = false;
		} else {
			// Success is handled the same way as in didAddCart.
			if (!buyNow) {
				didAddToCart(cartId);
			} else {
				buyNow = false;
				didBuyProduct(cartId);
			}
		} 
	}

	@Override
	public void didDeleteCart(Error error) {
		// note: not in use in this activity
	}

	@Override
	public void didMergeCart(Error error) {
		// note: not in use in this activity
	}

	@Override
	public void didSetAddress(Error error) {
		// note: not in use in this activity
	}

	@Override
	public void willSetAddress(String billingAddress, String shippingAddress) {
		// note: not in use in this activity
	}

	@Override
	public void didGetShippingMethods(ArrayList<JCShippingMethod> arrayForShipMethod, Error error) {
		// note: not in use in this activity
	}

	@Override
	public void didSetShippingMethod(Error error) {
		// note: not in use in this activity
	}

	@Override
	public void didGetPaymentMethods(ArrayList<JCPaymentMethod> arrayForPayMethod, Error error) {
		// note: not in use in this activity
	}

	@Override
	public void didSetPaymentMethod(Error error) {
		// note: not in use in this activity
	}

	@Override
	public void didFailedToConnect(Error error) {
		// Clears buyNow so that a later add-to-cart tap is not treated as buy now.
		stopLoading();
		buyNow = false;
		showMsg(getStringFromRes(R.string.error_network));
	}

	@Override
	protected void setupActionBar() {
		// currentActivity is assigned before super.setupActionBar runs. The generic title set here
		// is replaced by the product name in didGetProduct.
		this.currentActivity = this;
		super.setupActionBar();
		mTitleTextView.setText(getStringFromRes(R.string.product_detail));
	}

	/**
	 * Read mode, an out-of-stock product or a sold-out campaign product hides the purchase controls.
	 */
	public void didGetProduct(JCProduct product) {
		if (product!=null)
		{
			setActionBarTitle(product.name);
			setupReadMode(readMode || !product.inStock || (product.campaign_product && product.qty <= 0));
		}
	}

	/**
	 * The cart id is not used here; the only effect is the success dialog.
	 */
	public void didAddToCart(int cartId) {
		showAddtocartDialog();
	}
	/**
	 * Reached only when buy now was pending; it opens the cart directly instead of showing the
	 * dialog.
	 */
	public void didBuyProduct(int cartId) {
		Intent cartIntent = new Intent(ProductDetailActivity.this, CartActivity.class);
		startActivity(cartIntent);
	}

	/**
	 * Hands the selection to the superclass's configurable dialog.
	 */
	public void didSelectConfigurableAttribute(JCAttribute attribute, JCOption option, Set<Integer> productIds) {
		showConfigurableDialogFragment(attribute, option, productIds);    
	}

	/**
	 * Hands the selection to the superclass's bundle dialog.
	 */
	public void didSelectBundleOption(JCBundleOption bundleOption, ArrayList<JCChoice> choices, int choiceQuantity) {
		showBundleDialogFragment(bundleOption, choices, choiceQuantity);
	}

	/**
	 * A plain holder for the screen's views, filled by setupView() and then read by every setup
	 * method and click handler.
	 */
	public class ViewHolder {
		public JCScrollView scrollView;
		public ImageView btn_like,btn_share;
		public RelativeLayout headerView;
		public ViewPager photoView;
		public LinearLayout detailView, specialDetailView, relatedProductView, cerView;
		public DEMITextView nameTextView, stockTextView, priceTextView, originalPriceTextView;
		public Button addToCartButton, buyNowButton;
		public ViewGroup lo_buy_now_button,footer_view;
		public DEMITextView tv_qty, tv_time_left, label_time_left, tv_label_price;
		public TextView product_code_text_view;
		public ViewGroup lo_price, lo_original_price;
		public ImageView img_special_label;
		public ImageView img_organic;
	}

	@Override
	public void didGetWishlistId(int wishlist_id, Error error){
		// The id is stored as received before the request is sent, so later like taps go straight
		// to triggerAddtoWishlist.
		wishlistId = wishlist_id;
		triggerAddtoWishlist();
	}

	@Override
	public void didGetWishlist(JCWishlist wishlist, Error error){

	}
	@Override
	public void didAddWishlist(int wishlist_id, Error error){
		// Closes the loading indicator started by triggerAddtoWishlist, then reports the server
		// error or a generic success message.
		stopLoading();	
		if (error != null) {
			showError(error);
		} else {
			showMsg(getStringFromRes(R.string.success_process));
		}
	}
	@Override
	public void didUpdateWishlist(Error error){
		// Same handling as didAddWishlist, for the update path.
		stopLoading();
		if (error != null) {
			showError(error);
		} else {
			showMsg(getStringFromRes(R.string.success_process));
		}
	}
	@Override
	public void didDeleteWishlist(Error error){

	}
	@Override
	public void didAddItemToCart(Error error){
	}

}
