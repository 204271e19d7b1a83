/*
 * Builds a dialog with a title, a use button and a close button whose labels come from the
 * constructor, plus an optional input field. The constructors only store values; setupView, called
 * from onCreateView, applies them to the dialog_use layout and wires the buttons. The use button
 * reads the field (or passes null when there is none), dismisses the dialog, then calls
 * useOnClick; the close button dismisses and calls closeOnClick.
 */
package com.rendavio.jancartui5.Fragment.Dialog;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.siusiustyle.doughnutofficial.R;

/**
 * A message with a use button and a close button, optionally with a text field whose content the
 * use button hands to the listener. Either button dismisses the dialog.
 */
public class UseDialog extends JCRootDialogFragment {

	public interface UseDialogListener {
		/**
		 * The field's text, or null when the dialog has no field.
		 */
		public void useOnClick(String output);
		public void closeOnClick();
	}

	private UseDialogListener listener;
	private String title;
	private String useText;
	private String closeText;
	private boolean hasInput = false;
	private boolean numberInput = false;

	TextView tv_title;
	EditText ed_input;
	Button btn_use;
	Button btn_close;

	public UseDialog(UseDialogListener _listener, String _title, String _useText, String _closeText) {
		this.listener = _listener;
		this.title = _title;
		this.useText = _useText;
		this.closeText = _closeText;
	}

	/**
	 * With _hasInput the dialog shows a text field; with _numberInput that field takes digits only.
	 */
	public UseDialog(UseDialogListener _listener, String _title, String _useText, String _closeText, boolean _hasInput, boolean _numberInput) {
		// Chains to the four-argument constructor so the listener and texts are set in one place;
		// numberInput only matters when _hasInput is true.
		this(_listener, _title, _useText, _closeText);
		this.hasInput = _hasInput;
		this.numberInput = _numberInput;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_use, container, false);
		setupView(v);
		return v;
	}

	private void setupView(View _view) {
		tv_title = (TextView) _view.findViewById(R.id.tv_use_title);
		ed_input = (EditText) _view.findViewById(R.id.ed_use_input);
		btn_use = (Button) _view.findViewById(R.id.btn_use);
		btn_close = (Button) _view.findViewById(R.id.btn_use_close);

		tv_title.setText(title);
		btn_use.setText(useText);
		btn_close.setText(closeText);

		if (hasInput) {
			ed_input.setVisibility(View.VISIBLE);
			// Cleared each time the view is built, so a rebuilt view starts with an empty field.
			ed_input.setText("");
			if (numberInput) {
				// Without this branch the field keeps whatever input type the layout gives it.
				ed_input.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		} else {
			ed_input.setVisibility(View.GONE);
		}

		btn_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read before dismissing, while the field still holds the typed text; an empty
				// field gives an empty string, not null.
				String output = hasInput ? ed_input.getText().toString() : null;
				dismissAllowingStateLoss();
				if (listener != null) {
					listener.useOnClick(output);
				}
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
				if (listener != null) {
					listener.closeOnClick();
				}
			}
		});
	}
}
