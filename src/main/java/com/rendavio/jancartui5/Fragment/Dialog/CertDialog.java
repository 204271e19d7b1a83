/*
 * Shows certificate images in a FixedBugViewPager inside a dialog, starting at a given index.
 * setupView copies each JCImage's url into a list for SlidePagerAdapter, so there is one page per
 * entry in imageList, or none when it is null, then moves to index and wires the close button.
 */
package com.rendavio.jancartui5.Fragment.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rendavio.jancartapi.Model.JCImage;
import com.rendavio.jancartui5.Adapter.SlidePagerAdapter;
import com.rendavio.jancartui5.View.FixedBugViewPager;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * Pages through a product's certificate images, starting at the one tapped. The pages are the
 * detail screen's gallery pages, so a tap on one opens the fullscreen gallery.
 */
public class CertDialog extends JCRootDialogFragment {

	Context context;
	ArrayList<JCImage> imageList;
	int index;

	FixedBugViewPager vp_cert;
	Button btn_close;

	public CertDialog(Context _context, ArrayList<JCImage> _imageList, int _index) {
		this.context = _context;
		this.imageList = _imageList;
		this.index = _index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_cert, container, false);
		setupView(v);
		return v;
	}

	private void setupView(View _view) {
		vp_cert = (FixedBugViewPager) _view.findViewById(R.id.vp_cert);
		btn_close = (Button) _view.findViewById(R.id.btn_cert_close);

		ArrayList<String> images_url = new ArrayList<String>();
		if (imageList != null) {
			for (JCImage image : imageList) {
				images_url.add(image.url);
			}
		}
		// Uses the context from the constructor for the adapter, not getActivity().
		vp_cert.setAdapter(new SlidePagerAdapter(context, images_url));
		// Set after setAdapter, since the pager has no pages before it.
		vp_cert.setCurrentItem(index);

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismissAllowingStateLoss does not throw when the host has already saved its
				// state.
				dismissAllowingStateLoss();
			}
		});
	}
}
