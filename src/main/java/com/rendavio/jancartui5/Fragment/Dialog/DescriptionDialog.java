/*
 * Displays a title and text given at construction in a dialog with a close button. Both values are
 * read in onCreateView, so every showing uses the same strings.
 */
package com.rendavio.jancartui5.Fragment.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.siusiustyle.doughnutofficial.R;

/**
 * Shows a title and a text (the delivery fee description) with a close button.
 */
public class DescriptionDialog extends JCRootDialogFragment {

	String title;
	String description;
	TextView tv_title, tv_descr;
	Button btn_close;

	public DescriptionDialog(String _title, String _description) {
		this.title = _title;
		this.description = _description;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_description, container, false);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_descr = (TextView) v.findViewById(R.id.tv_descr);
		btn_close = (Button) v.findViewById(R.id.btn_close);

		// A missing text shows as empty rather than "null".
		tv_title.setText(title != null ? title : "");
		tv_descr.setText(description != null ? description : "");
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike plain dismiss, this does not throw if the activity has already saved its
				// state.
				dismissAllowingStateLoss();
			}
		});
		return v;
	}
}
