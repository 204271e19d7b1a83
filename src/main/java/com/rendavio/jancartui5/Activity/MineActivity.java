/*
 * Picks the first fragment from RendavioApplication.isLogined only when newly created, and
 * switches between sign-in, menu and register through pushToStack.
 */
package com.rendavio.jancartui5.Activity;

import android.os.Bundle;

import com.rendavio.jancartui5.Fragment.MineLoginFragment;
import com.rendavio.jancartui5.Fragment.MineMenuFragment;
import com.rendavio.jancartui5.Fragment.MineRegisterFragment;
import com.rendavio.jancartui5.RendavioApplication;
import com.siusiustyle.doughnutofficial.R;

/**
 * Account screen. menu_container holds the sign in fragment while signed out and the menu
 * fragment while signed in; the register fragment is reached from the sign in fragment.
 */
public class MineActivity extends ActionBarRootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		setupActionBar();

		// A recreated activity keeps the fragment the system restored.
		if (savedInstanceState == null) {
			if (RendavioApplication.isLogined) {
				showMenuFragment();
			} else {
				showLoginFragment();
			}
		}
	}

	@Override
	protected void setupActionBar() {
		// Assigned before the base setup runs, as the other screens here do.
		currentActivity = this;
		super.setupActionBar();
	}

	public void showLoginFragment() {
		// Each call pushes a new fragment instance, so going back from register builds a fresh
		// sign-in form.
		pushToStack(new MineLoginFragment(), null);
	}

	public void showMenuFragment() {
		pushToStack(new MineMenuFragment(), null);
	}

	public void showRegisterFragment() {
		pushToStack(new MineRegisterFragment(), null);
	}

	/**
	 * Back on the register form returns to the sign in form; anywhere else it leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		// Decided by the type of the fragment currently shown; any other fragment falls through to
		// the normal back handling.
		if (getFragmentType() == JCFragmentType.kFragmentType_Mine_register) {
			showLoginFragment();
		} else {
			super.onBackPressed();
		}
	}
}
