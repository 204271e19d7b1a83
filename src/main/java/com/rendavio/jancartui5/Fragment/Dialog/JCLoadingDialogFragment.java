/*
 * A dialog fragment that only inflates the loading layout. setCancelable(false) in onCreate means
 * neither the back key nor a tap outside can close it.
 */
package com.rendavio.jancartui5.Fragment.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.siusiustyle.doughnutofficial.R;

/**
 * A full-page spinner that stays until the activity's stopLoading dismisses it.
 */
public class JCLoadingDialogFragment extends JCRootDialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_fragment_loading_view, container, false);
	}
}
