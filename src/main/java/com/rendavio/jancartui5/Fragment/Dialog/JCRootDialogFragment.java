/*
 * Gives the dialogs a show variant that can commit after the activity has saved its state, and
 * passes loading and message calls to the hosting activity. Each of these calls checks that the
 * host is an ActionBarRootActivity and otherwise does nothing, which includes a detached fragment
 * whose getActivity returns null.
 */
package com.rendavio.jancartui5.Fragment.Dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import com.rendavio.jancartui5.Activity.ActionBarRootActivity;

/**
 * Base of the app's dialogs. Loading and messages go through the hosting ActionBarRootActivity.
 */
public class JCRootDialogFragment extends DialogFragment {

	/**
	 * Adds the dialog in the given transaction and commits it; with allowStateLoss the commit is
	 * also allowed after the activity has saved its state.
	 */
	public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
		transaction.add(this, tag);
		// Without allowStateLoss, committing after the host has saved its state throws
		// IllegalStateException.
		if (allowStateLoss) {
			// Both paths return the value that the commit call gives back.
			return transaction.commitAllowingStateLoss();
		}
		return transaction.commit();
	}

	public void startLoading() {
		if (getActivity() instanceof ActionBarRootActivity) {
			((ActionBarRootActivity) getActivity()).startLoading();
		}
	}

	public void stopLoading() {
		if (getActivity() instanceof ActionBarRootActivity) {
			((ActionBarRootActivity) getActivity()).stopLoading();
		}
	}

	public void showMsg(int resId) {
		if (getActivity() instanceof ActionBarRootActivity) {
			((ActionBarRootActivity) getActivity()).showMsg(resId);
		}
	}

	public void showMsg(int resId, MsgAlertDialog.MsgAlertListener listener) {
		if (getActivity() instanceof ActionBarRootActivity) {
			((ActionBarRootActivity) getActivity()).showMsg(resId, listener);
		}
	}
}
