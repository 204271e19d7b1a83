/*
 * Small dialog with five sort buttons. All five use this fragment as their click listener. onClick
 * maps the clicked id to a ProductListViewActivity.JCSortType, passes it to the host's
 * onSelectedSortingValue and dismisses the dialog. The host is read from getActivity at click
 * time, so it must be a ProductListViewActivity, because the cast is unchecked. A detached
 * fragment ignores clicks.
 */
package com.rendavio.jancartui5.Fragment.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.rendavio.jancartui5.Activity.ProductListViewActivity;
import com.siusiustyle.doughnutofficial.R;

public class SortingDialog  extends JCRootDialogFragment implements View.OnClickListener {

	Context context;
	Button btn_position,btn_name_asc,btn_name_desc,btn_price_asc,btn_price_desc;
	
	public SortingDialog(Context _context) {
		this.context = _context;
	}

	/**
	 * For the system, which recreates the dialog after a rotation; the host is read from
	 * getActivity.
	 */
	public SortingDialog() {
	}
	
	@Override
	public void onClick(View view) {
		// Cast at click time; while detached this is null and nothing happens.
		ProductListViewActivity activity = (ProductListViewActivity) getActivity();
		
		if(activity!=null){
			// The ids differ, so at most one branch runs; for example btn_price_desc sends
			// kSortType_Price_desc.
			if(view.getId()==R.id.btn_position){
				activity.onSelectedSortingValue(ProductListViewActivity.JCSortType.kSortType_Position);
				dismissAllowingStateLoss();
			}
			
			if(view.getId()==R.id.btn_price_asc){
				activity.onSelectedSortingValue(ProductListViewActivity.JCSortType.kSortType_Price_asc);
				dismissAllowingStateLoss();
			}
			
			if(view.getId()==R.id.btn_price_desc){
				activity.onSelectedSortingValue(ProductListViewActivity.JCSortType.kSortType_Price_desc);
				dismissAllowingStateLoss();
			}
			
			if(view.getId()==R.id.btn_name_asc){
				activity.onSelectedSortingValue(ProductListViewActivity.JCSortType.kSortType_Name_asc);
				dismissAllowingStateLoss();
			}
			
			if(view.getId()==R.id.btn_name_desc){
				activity.onSelectedSortingValue(ProductListViewActivity.JCSortType.kSortType_Name_desc);
				dismissAllowingStateLoss();
			}
		}
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// setupView looks up buttons through the dialog, so this content view must be set before
		// it runs.
		dialog.setContentView(R.layout.dialog_sorting);
		dialog.setCancelable(true);
		
		this.setupView(dialog);
		return dialog;
	}

	private void setupView(Dialog _dialog) {
		
		// Dialog.findViewById searches the content view set in onCreateDialog, so it would fail
		// before setContentView.
		this.btn_position = (Button) _dialog.findViewById(R.id.btn_position);
		this.btn_name_asc = (Button) _dialog.findViewById(R.id.btn_name_asc);
		this.btn_name_desc = (Button) _dialog.findViewById(R.id.btn_name_desc);
		this.btn_price_asc = (Button) _dialog.findViewById(R.id.btn_price_asc);
		this.btn_price_desc = (Button) _dialog.findViewById(R.id.btn_price_desc);
		
		this.btn_position.setOnClickListener(this);
		this.btn_name_asc.setOnClickListener(this);
		this.btn_name_desc.setOnClickListener(this);
		this.btn_price_asc.setOnClickListener(this);
		this.btn_price_desc.setOnClickListener(this);
	}

}
