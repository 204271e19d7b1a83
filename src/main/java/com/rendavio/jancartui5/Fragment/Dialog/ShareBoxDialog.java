/*
 * Full-screen editor where the user reviews the share text before sending it. The text is rendered
 * from HTML into the edit box, and an optional local image path is shown beside it. The dialog
 * shares nothing itself: ShareBoxListener receives the edited text together with the dialog, so
 * the caller can act and then dismiss it. onClosePress is also called from onDestroy, so it fires
 * however the dialog goes away, and a second time after the close button.
 */
package com.rendavio.jancartui5.Fragment.Dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.siusiustyle.doughnutofficial.R;

public class ShareBoxDialog extends JCRootDialogFragment {

	EditText ed_share_text;
	ImageButton btn_close;
	ImageView img_share_content;
	Button btn_share;

	String imageUri;
	Context context;
	/**
	 * Must be non-null, because both clicks and onDestroy call it without a check.
	 */
	ShareBoxListener listener;
	String content;

	public ShareBoxDialog(String _share_text, Context _context, String _imageUri, ShareBoxListener _listener) {
		this.imageUri = _imageUri;
		this.context = _context;
		this.listener = _listener;
		this.content = _share_text;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_share_box, container, false);

		setupView(view);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		listener.onClosePress();
		dismissAllowingStateLoss();
	}

	private void setupView(View _view) {

		ed_share_text = (EditText) _view.findViewById(R.id.ed_share_text);
		btn_close = (ImageButton) _view.findViewById(R.id.btn_close);
		img_share_content = (ImageView) _view.findViewById(R.id.img_share_content);
		
		btn_share = (Button) _view.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listener.onClickShareButton(ed_share_text.getText().toString(),ShareBoxDialog.this);
			}
		});

		// An empty value, null or the literal text "null" clears the image; any other value is
		// parsed as a URI, such as the saved file path that SharePopUpDialog passes.
		if (this.imageUri == null || this.imageUri.equals("") || this.imageUri.equals("null")){
			img_share_content.setImageResource(0);
		} else {
			img_share_content.setImageURI(Uri.parse(this.imageUri));
		}

		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClosePress();
				ShareBoxDialog.this.dismissAllowingStateLoss();
			}
		});

		// The markup is rendered for display; the listener later receives the plain toString of
		// the edited text, without tags.
		this.ed_share_text.setText(Html.fromHtml(this.content));
	}

	public static interface ShareBoxListener {
		public void onClickShareButton(String _share_text, ShareBoxDialog dialog);
		public void onClosePress();
	}
}
