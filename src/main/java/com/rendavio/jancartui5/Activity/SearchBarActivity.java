/*
 * Adds a search field on top of the action bar screen. It handles focus and the soft keyboard,
 * keeps a hint layout centered or left-aligned depending on focus and text, and calls searchAction
 * when the keyboard action fires. Subclasses override searchAction to run the search itself.
 */
package com.rendavio.jancartui5.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavio.jancartui5.TextView.MediumTextView;
import com.siusiustyle.doughnutofficial.R;

public class SearchBarActivity extends ActionBarRootActivity {
	ViewGroup overlay;
	ViewGroup lo_search, lo_search_inner;
	EditText ed_search;
	MediumTextView tv_search;
	RelativeLayout.LayoutParams layoutParams;
	TextWatcher searchWatcher;
	
	/**
	 * Hook for subclasses; it runs after the keyboard has been hidden.
	 */
	protected void searchAction(){
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, so the views and listeners are bound again each time; the
		// text watcher of the previous start is replaced.
		setupSearchBar();
	}
	
	/**
	 * removeRule on RelativeLayout.LayoutParams needs API 17, which is why the lint check is
	 * suppressed here.
	 */
	@SuppressLint("NewApi")
	protected void setupSearchBar(){
		lo_search_inner = (ViewGroup)findViewById(R.id.lo_search_inner);
		lo_search = (ViewGroup)findViewById(R.id.lo_search);
		overlay = (ViewGroup)findViewById(R.id.overlay);
		ed_search = (EditText)findViewById(R.id.ed_search);
		tv_search = (MediumTextView)findViewById(R.id.tv_search);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Tapping anywhere on the bar moves focus into the field, which also triggers the focus
		// layout below.
		lo_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 自動get focus 並叫出鍵盤
				ed_search.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(ed_search, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		    	imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
		    	searchAction();
		        // Returning false lets the platform go on with its default handling of the action.
		        return false;
		    }
		});
		
		// The hint layout is shown only while the field is empty. It is left-aligned while the
		// field has focus and centered when it does not. layoutParams is one shared object, so
		// each branch adds one rule and removes the other.
		ed_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @SuppressLint("NewApi")
			public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		        	if(ed_search.getText().length() == 0) {
						layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
		            	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		            	lo_search_inner.setLayoutParams(layoutParams);
		            	lo_search_inner.setVisibility(View.VISIBLE);
		        	}else{
		            	lo_search_inner.setVisibility(View.GONE);		        		
		        	}
		        	ed_search.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		        	ed_search.setTextColor(getResources().getColor(android.R.color.black));
				} else {
			        if(ed_search.getText().length() == 0) {	
			        	layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
					    lo_search_inner.setLayoutParams(layoutParams);
					    lo_search_inner.setVisibility(View.VISIBLE);
			        }else{
			        	lo_search_inner.setVisibility(View.GONE);
			        }
		        	ed_search.setGravity(Gravity.CENTER);
		        	ed_search.setTextColor(getResources().getColor(R.color.search_grey));
				}
			}
		});
		
		// A press outside the field's on-screen rectangle while the field has focus clears the
		// focus and hides the keyboard. Returning false lets the touch still reach the other
		// views.
		overlay.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN && ed_search.isFocused()){
					Rect imeRect = new Rect();
					ed_search.getGlobalVisibleRect(imeRect);
					if(!imeRect.contains((int)event.getRawX(), (int)event.getRawY())) {
						ed_search.clearFocus();
						InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				return false;
			}
		});
		
		ed_search.removeTextChangedListener(searchWatcher);
		searchWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// On empty text, ALIGN_PARENT_LEFT is added, but CENTER_IN_PARENT is not removed
				// here.
				if(ed_search.getText().length() == 0){
	            	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	            	lo_search_inner.setLayoutParams(layoutParams);
	            	lo_search_inner.setVisibility(View.VISIBLE);
				}else{
	            	lo_search_inner.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		ed_search.addTextChangedListener(searchWatcher);
	}
}
