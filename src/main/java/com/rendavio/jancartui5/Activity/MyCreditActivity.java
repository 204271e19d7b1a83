/*
 * Shows the signed-in customer's credits in one list, redeemed ones first and then available ones,
 * with each section headed by a label row. It also shows the point balance, tier and expiry date.
 * setupView starts the credit, point and customer requests. The redeemed-credit callback replaces
 * the shared list and only then requests available credits, whose callback appends them and builds
 * the adapter. Tapping an available credit opens a confirmation dialog and records its index.
 * Confirming checks its requirePoint against the cached point value, and a successful redeem
 * reloads both lists and the points.
 */
package com.rendavio.jancartui5.Activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCCustomerManager;
import com.rendavio.jancartapi.Model.JCAddress;
import com.rendavio.jancartapi.Model.JCCustomer;
import com.rendavio.jancartui5.Fragment.Dialog.UseDialog;
import com.rendavio.jancartui5.extendapi.Credit;
import com.rendavio.jancartui5.extendapi.CreditManager;
import com.rendavio.jancartui5.extendapi.GDDCustomer;
import com.rendavio.jancartui5.extendapi.GDDCustomerManager;
import com.rendavio.jancartui5.extendapi.PointManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;
import java.util.List;

public class MyCreditActivity extends ActionBarRootActivity implements UseDialog.UseDialogListener,CreditManager.CreditListener,JCCustomerManager.JCCustomerManagerListener, CreditManager.RedeemedCreditListener{

	ViewGroup btn_find_our_store;
	TextView tv_expiry_date,tv_point,tv_tier;
	ListView lv_credit;
	CreditAdapter adapter;
	UseDialog dialog;
	/**
	 * Rebuilt on every load: didGetRedeemedCredit sets it and didGetCredit appends to it, and the
	 * adapter is backed by this same list.
	 */
	ArrayList<Credit> list;
	/**
	 * Last value received in didGetPoint, used by useOnClick to decide whether a redeem may be
	 * requested.
	 */
	int point=0;
	/**
	 * Index into list of the credit last tapped for redemption; stays -1 until a tap.
	 */
	int position=-1;
	Button btn_bottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_credit);
		setupActionBar();
		setupView();
	}
	
	
	/**
	 * Starts the chained load, so the loading state set here lasts until didGetCredit or an error
	 * callback stops it.
	 */
	private void getRedeemedCreditList(){
		startLoading();
		CreditManager.getInstance().getRedeemedCredits(this);
	}
	
	private void getCreditList(){
		startLoading();
		CreditManager.getInstance().getCredits(this);
	}
	
	private void redeemCredit(){
		startLoading();
		// Relies on position still pointing at the tapped credit, since list is not reloaded
		// between the tap and the confirmation.
		CreditManager.getInstance().redeemCredit(list.get(position).id, this);
	}
	
	private void getPoint(){
		PointManager.getInstance().getPoint(new PointManager.PointListener() {
			
			@Override
			public void didUsePoint(Error err) {
				
			}
			
			@Override
			public void didGetPointEarned(int point, Error err) {
				
			}
			
			@Override
			public void didGetPoint(int point, Error err) {
				MyCreditActivity.this.point = point;
				if(err==null){
					tv_point.setText(getString(R.string.credit_point)+point);
				}else{
					tv_point.setText(getString(R.string.credit_point)+"0");	
				}
								
			}
			
			@Override
			public void didFailedToConnect(Error e) {
				tv_point.setText(getString(R.string.credit_point)+"0");
			}
			
			@Override
			public void didCancelPoint(Error e) {
				
			}
		});
	}
	
	private void getCustomerTier(){
		GDDCustomerManager.getInstance().getCustomer(JCAuthorizationManager.getInstance().getOAuth().customerId, this);
	}
	
	private void showdialog(){
		if(dialog==null){
			dialog = new UseDialog(this, getStringFromRes(R.string.dialog_redeem), getStringFromRes(R.string.yes), getStringFromRes(R.string.no));
		}
		dialog.setStyle(UseDialog.STYLE_NO_FRAME, R.style.fullpagedialog);
		if(!dialog.isAdded())
            dialog.show(getSupportFragmentManager(), "dialog");
	}
	
	private void setupView(){
		tv_expiry_date = (TextView) findViewById(R.id.tv_expiry_date);
		tv_point = (TextView) findViewById(R.id.tv_point);
		tv_tier = (TextView) findViewById(R.id.tv_tier);
		lv_credit = (ListView) findViewById(R.id.lv_credit);
		btn_bottom = (Button) findViewById(R.id.btn_bottom);
		btn_find_our_store = (ViewGroup) findViewById(R.id.btn_find_our_store);
		btn_find_our_store.setOnClickListener(this);
		lv_credit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Label rows only head a section and do nothing when tapped.
				if(list.get(position).isLabel){
					return;
				}
				// Unredeemed credits ask for redemption; redeemed ones copy their code
				if(list.get(position).code==null){
					showdialog();
					// Read later by useOnClick, which runs only once the user confirms in the
					// dialog.
					MyCreditActivity.this.position = position;
				}else{
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// The coupon code is used as both the clip label and its text.
					ClipData clip = ClipData.newPlainText(list.get(position).code, list.get(position).code);
					clipboard.setPrimaryClip(clip);
					Toast toast = Toast.makeText(MyCreditActivity.this, getString(R.string.copy_to_clipboard), Toast.LENGTH_LONG);
					toast.show();
				}				
				
			}
			
		});
		
		// Only the credit loads are chained. Points and tier arrive independently and fill their
		// own text views.
		getRedeemedCreditList();
		getPoint();
		getCustomerTier();
	}
	
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();		
	}	
	
	@Override
	protected void setupActionBar() {
		currentActivity = this;
		super.setupActionBar();
		// The screen title comes from the "title" extra of the launching intent.
		mTitleTextView.setText(getIntent().getStringExtra("title"));
	}

	@Override
	protected void setupActionBarForMine() {
		super.setupActionBarForMine();
	}

	@Override
	protected void backButtonAction() {
		super.backButtonAction();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.btn_find_our_store: 
			
			Intent intent = new Intent(MyCreditActivity.this, WebviewActivity.class);
			intent.putExtra("title", getResources().getString(R.string.my_credit));
			intent.putExtra("url", "");
			startActivity(intent);
			break;
		}
	}


	@Override
	public void useOnClick(String output) {
		// For example, requirePoint 500 with point 300 shows the not-enough message and sends
		// nothing, while 300 against 300 goes ahead with the redeem.
		if(list.get(position).requirePoint>point){
			showMsg(R.string.not_enough_point);
		}else{
			redeemCredit();
		}
	}

	@Override
	public void closeOnClick() {
		
	}

	@Override
	public void didGetCredit(ArrayList<Credit> list, Error err) {
		if(err==null){
			// Second label row, placed ahead of the available credits. After two redeemed credits
			// it lands at index 3, which getView treats as the available heading because it is not
			// 0.
			Credit credit = new Credit();
			credit.isLabel = true;
			list.add(0, credit);
			this.list.addAll(list);
			// A fresh adapter is set on each successful load, so the list view always reflects the
			// rebuilt list.
			adapter = new CreditAdapter(this,this.list );
			lv_credit.setAdapter(adapter);
		}
		stopLoading();
	}

	@Override
	public void failToConnect(Error e) {
		stopLoading();
		showMsg(R.string.network_connection_error);
	}

	@Override
	public void didGetCustomer(JCCustomer customer, Error err) {
		GDDCustomer cus = (GDDCustomer)customer;
		tv_tier.setText(getString(R.string.tier)+cus.className);
		tv_expiry_date.setText(getString(R.string.expiry_date)+cus.expiry_date);
	}

	@Override
	public void didUpdateCustomer(Error err) {
		
	}

	@Override
	public void didGetAddresses(ArrayList<JCAddress> addrs, Error err) {
		
	}

	@Override
	public void didFailedToConnect(Error err) {
		
	}

	@Override
	public void didSetAddress(Error err) {
		
	}



	@Override
	public void didGetRedeemedCredit(ArrayList<Credit> list, Error err) {
		if(err==null){
			// Label row heading the redeemed section
			Credit credit = new Credit();
			credit.isLabel = true;
			list.add(0, credit);
			// Replacing the list instead of appending means a reload after a redeem starts clean
			// before didGetCredit appends the available section.
			this.list = list;
			// Loading is left running here and stopped by the chained request's callback.
			getCreditList();
		}else{
			stopLoading();
		}		
	}



	@Override
	public void didRedeemed(Error err) {
		if(err==null){
			showMsg(R.string.redeem_success);
			// Restarts the redeemed-then-available chain so the redeemed credit moves sections.
			// getPoint refreshes the balance the next useOnClick check compares against.
			getRedeemedCreditList();
			getPoint();
		}else{
			stopLoading();
			showError(err);
		}
	}
	
	/**
	 * Builds two kinds of row from the same Credit list: a section label or a credit with image
	 * and optional code.
	 */
	private class CreditAdapter extends ArrayAdapter<Credit>{

		public CreditAdapter(Context context, List<Credit> objects) {
			super(context, R.layout.adapter_credit, objects);
		}
		
		/**
		 * convertView is ignored and each row is inflated anew, so a recycled label view is never
		 * reused for a credit row or the reverse.
		 */
		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			
			View view;
			if(getItem(position).isLabel){
				view = inflater.inflate(R.layout.adapter_credit_label, parent, false);
				TextView tv_label = (TextView) view.findViewById(R.id.tv_title);
				// Only the first row is the redeemed heading, and any other label row is the
				// available heading.
				if(position==0){
					tv_label.setText(getString(R.string.redeemed));
				}else{
					tv_label.setText(getString(R.string.redeem_available));
				}
			}else{
				view = inflater.inflate(R.layout.adapter_credit, parent, false);
				ImageView img_credit = (ImageView) view.findViewById(R.id.img_credit);
				TextView couponCode = (TextView) view.findViewById(R.id.tv_coupon_code);
				ImageLoader.getInstance().displayImage(getItem(position).imageUrl, img_credit);
				// Only redeemed credits carry a code. For others the code view keeps its layout
				// visibility.
				if(getItem(position).code!=null){
					couponCode.setText(getItem(position).code);
					couponCode.setVisibility(View.VISIBLE);
				}
			}
			
			return view;
		}
		
	}


	
	
}
