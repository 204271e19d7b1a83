/*
 * Shows a splash layout for one second, then opens MainFlowActivity.
 */
package com.rendavio.jancartui5.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.siusiustyle.doughnutofficial.R;

public class SpringboardActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fragment_springboard);
		Handler mhandler = new Handler();
	    mhandler.postDelayed(new Runnable() { 
	       @Override 
	       public void run() { 
	    	// Left with Back during the splash: nothing more opens.
	    	if (isFinishing()) return;
	    	Intent in = new Intent(SpringboardActivity.this, MainFlowActivity.class);
	       	startActivity(in);
	       	// Finishing here keeps Back from returning to the splash screen.
	       	finish();
	       } 
	    }, 1000);
	}
}
