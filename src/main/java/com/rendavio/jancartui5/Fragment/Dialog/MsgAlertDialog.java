/*
 * Shows a message string with a single OK button; the constructors store the message and an
 * optional listener, and onCreateView puts them into the dialog_msg_alert layout when the view is
 * built.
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
 * A message with an OK button. OK dismisses the dialog and then tells the listener, if any.
 */
public class MsgAlertDialog extends JCRootDialogFragment {

	public interface MsgAlertListener {
		void onCloseClick();
	}

	private String msg;
	private MsgAlertListener listener;

	public MsgAlertDialog(String msg) {
		this.msg = msg;
	}

	public MsgAlertDialog(String msg, MsgAlertListener listener) {
		this.msg = msg;
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_msg_alert, container, false);

		TextView msgTextView = (TextView) v.findViewById(R.id.msg_text_view);
		msgTextView.setText(msg);

		Button okButton = (Button) v.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissed with state loss allowed, so a tap after the host has saved its state
				// does not throw; the listener runs only after the dismissal.
				dismissAllowingStateLoss();
				if (listener != null) {
					listener.onCloseClick();
				}
			}
		});
		return v;
	}
}
