/*
 * Lets the user redeem part of a point balance. The balance comes in through the constructor and
 * the fragment arguments and is shown in tv_point. The button checks the typed amount, then hands
 * it to the PointManager singleton, with this dialog as the listener. Of the PointManager
 * callbacks, only didUsePoint does anything: it forwards the result to the host CartActivity and
 * closes the dialog, so the host must be a CartActivity.
 */
package com.rendavio.jancartui5.Fragment.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendavio.jancartui5.Activity.CartActivity;
import com.rendavio.jancartui5.extendapi.PointManager;
import com.siusiustyle.doughnutofficial.R;

import java.text.NumberFormat;
import java.text.ParsePosition;

public class PointDialog extends JCRootDialogFragment implements PointManager.PointListener{
	
	/**
	 * Balance that the typed amount is checked against.
	 */
	int points;
	Button btn_use;
	EditText ed_point;
	TextView tv_point;
	
	public PointDialog(int _points) {
		this.points = _points;
		Bundle args = new Bundle();
		args.putInt("points", _points);
		setArguments(args);
	}

	/**
	 * For the system, which recreates the dialog with the arguments saved above.
	 */
	public PointDialog() {
	}
	
	private void setupView(View _view) {
		
		this.btn_use = (Button) _view.findViewById(R.id.btn_use);
		this.ed_point = (EditText) _view.findViewById(R.id.ed_point);
		this.tv_point = (TextView) _view.findViewById(R.id.tv_point);
		// The saved argument overrides the field, so a dialog rebuilt by the no-argument
		// constructor still gets its balance.
		if (getArguments() != null) this.points = getArguments().getInt("points");
		
		this.tv_point.setText(this.points+"");
		
		this.btn_use.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					String txt = "";
					txt = ed_point.getText().toString();
					
					// isNumeric uses the locale's NumberFormat, so input like "2.5" passes. It
					// then passes the > 0 check, and Integer.parseInt throws, which the catch
					// answers with an invalid-input message.
					if (ed_point !=null && !txt.isEmpty() && isNumeric(txt.trim())){
						// Zero or a negative amount passes isNumeric but stops here, with no
						// message; for example "0" or "-3".
						if (Double.parseDouble(txt)>0) {
							int final_point = Integer.parseInt(txt);
							// An amount equal to the balance is allowed: with points 50, "50"
							// proceeds and "51" shows point_not_enough.
							if (final_point <= points) {
								
								startLoading();
								PointManager.getInstance().usePoint(PointDialog.this, final_point);
								
								if (ed_point != null)
									ed_point.setText("");
							} else {
								showMsg(R.string.point_not_enough);
							}
						}
					}
				} catch(NumberFormatException e) {
					showMsg(R.string.error_invalid_input);
				}
			}
		});
	}
	
	/**
	 * Parses from index 0 with the default-locale NumberFormat and counts the string as numeric
	 * only if the parse used every character; for "12a" the parse stops at index 2, and 2 is not
	 * the length 3, so the result is false.
	 */
	public static boolean isNumeric(String str) {
	    NumberFormat formatter = NumberFormat.getInstance();
	    ParsePosition pos = new ParsePosition(0);
	    formatter.parse(str, pos);
	    return str.length() == pos.getIndex();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_point, null);
		setupView(v);
        return v;
    }

	@Override
	public void didGetPoint(int _point, Error error) {}
	
	@Override
	public void didCancelPoint(Error error) {}


	@Override
	public void didGetPointEarned(int _point_earned, Error _error) {}

	/**
	 * Runs whether or not _error is set, and dismisses the dialog in both cases; without an
	 * attached activity the result is dropped.
	 */
	@Override
	public void didUsePoint(Error _error) {
		if(getActivity()!=null){
			((CartActivity)getActivity()).didUsePoint(_error);
		}
		this.dismissAllowingStateLoss();
	}

	@Override
	public void didFailedToConnect(Error _error) {}
}
