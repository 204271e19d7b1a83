/*
 * Inflates the signed-in menu and routes taps by view id: four rows each start their own activity,
 * and sign out ends the session. My credit is the only screen that receives an extra, its title
 * string under the key title. signOut undoes what MineLoginFragment.signIn set up, the manager's
 * session, the saved credential keys and the static login fields of RendavioApplication, then asks
 * MineActivity to show the sign in form.
 */
package com.rendavio.jancartui5.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartui5.Activity.MineActivity;
import com.rendavio.jancartui5.Activity.MyCreditActivity;
import com.rendavio.jancartui5.Activity.MyInfoActivity;
import com.rendavio.jancartui5.Activity.MyOrderActivity;
import com.rendavio.jancartui5.Activity.WishlistActivity;
import com.rendavio.jancartui5.RendavioApplication;
import com.siusiustyle.doughnutofficial.R;

/**
 * Menu of the mine screen while signed in: my info, my orders, wishlist, my credit and sign out.
 */
public class MineMenuFragment extends RootFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mine_menu, container, false);
		v.findViewById(R.id.lo_my_info).setOnClickListener(this);
		v.findViewById(R.id.lo_my_order).setOnClickListener(this);
		v.findViewById(R.id.lo_wishlist).setOnClickListener(this);
		v.findViewById(R.id.lo_my_credit).setOnClickListener(this);
		v.findViewById(R.id.btn_sign_out).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Taps after the fragment has left its activity are ignored, since every branch needs it
		// for an Intent or the preferences.
		if (getActivity() == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.lo_my_info:
			startActivity(new Intent(getActivity(), MyInfoActivity.class));
			break;
		case R.id.lo_my_order:
			startActivity(new Intent(getActivity(), MyOrderActivity.class));
			break;
		case R.id.lo_wishlist:
			startActivity(new Intent(getActivity(), WishlistActivity.class));
			break;
		case R.id.lo_my_credit: {
			Intent intent = new Intent(getActivity(), MyCreditActivity.class);
			intent.putExtra("title", getString(R.string.my_credit));
			startActivity(intent);
		}
			break;
		case R.id.btn_sign_out:
			signOut();
			break;
		default:
			break;
		}
	}

	/**
	 * Forgets the session and the saved credentials, then shows the sign in form.
	 */
	private void signOut() {
		JCAuthorizationManager.getInstance().logout();

		// Same preference file and keys that MineLoginFragment writes, so both entries are gone
		// after this.
		SharedPreferences.Editor editor = getActivity().getSharedPreferences(MineLoginFragment.PREFS_ACCOUNT, Context.MODE_PRIVATE).edit();
		editor.remove(MineLoginFragment.KEY_USERNAME);
		editor.remove(MineLoginFragment.KEY_PASSWORD);
		editor.commit();

		// Cleared after the preferences so no signed-in state remains in memory when the sign in
		// form appears.
		RendavioApplication.isLogined = false;
		RendavioApplication.username = null;
		RendavioApplication.password = null;
		RendavioApplication.customer = null;

		((MineActivity) getActivity()).showLoginFragment();
	}
}
