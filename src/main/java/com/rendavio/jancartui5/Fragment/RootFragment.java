/*
 * Base for the app's fragments: it tracks whether the fragment is started, forwards loading calls
 * to the host when it is an ActionBarRootActivity, and shows a sliding alert banner. onStart sets
 * active and calls setupView for subclasses. showAlert finds alert_view once per view, plays
 * alert_show, and when that animation ends waits ALERT_DURATION ms before dismissAlert plays
 * alert_dismiss and hides it. onDestroyView drops the cached banner so the next view looks it up
 * again.
 */
package com.rendavio.jancartui5.Fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavio.jancartui5.Activity.ActionBarRootActivity;
import com.siusiustyle.doughnutofficial.R;

/**
 * Base fragment of the app's pages. Loading goes through the hosting ActionBarRootActivity, and
 * the alert banner is the one in the fragment's own layout.
 */
public class RootFragment extends Fragment {

	public enum JCRefreshType {
		kRefreshType_None, kRefreshType_Reload, kRefreshType_GetMore, kRefreshType_NoMore,
	}

	/**
	 * Milliseconds the banner stays after its show animation ends; 3000 gives three seconds.
	 */
	private final int ALERT_DURATION = 3000;

	/**
	 * True between onStart and onStop.
	 */
	protected boolean active = false;

	/**
	 * The root of the fragment's layout (container_view), set by the subclass in onCreateView.
	 */
	protected RelativeLayout containerView;

	private View alertView;

	@Override
	public void onStart() {
		super.onStart();
		active = true;
		setupView();
	}

	@Override
	public void onStop() {
		active = false;
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// The banner belongs to the old view; a new view gets its own.
		alertView = null;
		super.onDestroyView();
	}

	/**
	 * Called on every start, after the view exists. Subclasses load their data here.
	 */
	protected void setupView() {

	}

	protected void startLoading() {
		// Hosts of another type get no loading indicator; the call is skipped.
		if (getActivity() instanceof ActionBarRootActivity) {
			((ActionBarRootActivity) getActivity()).startLoading();
		}
	}

	protected void stopLoading() {
		if (getActivity() instanceof ActionBarRootActivity) {
			((ActionBarRootActivity) getActivity()).stopLoading();
		}
	}

	protected void showAlert(int resId) {
		// Checked here as well because getString needs the fragment attached.
		if (active && isAdded()) {
			showAlert(getString(resId));
		}
	}

	/**
	 * Slides in the alert_view banner of the fragment's layout for ALERT_DURATION ms. Does
	 * nothing when the layout has no alert_view.
	 */
	protected void showAlert(String title) {
		if (!active || getActivity() == null) {
			return;
		}
		if (alertView == null) {
			// containerView is preferred when a subclass set it, else the fragment's root view.
			View root = containerView != null ? containerView : getView();
			if (root != null) {
				alertView = root.findViewById(R.id.alert_view);
			}
		}
		if (alertView != null) {
			alertView.setVisibility(View.VISIBLE);

			TextView titleTextView = (TextView) alertView.findViewById(R.id.title_text_view);
			titleTextView.setText(title);

			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alert_show);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The delay starts only after the show animation ends, so the banner is on
					// screen for the animation plus three seconds before it slides out.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dismissAlert();
						}
					}, ALERT_DURATION);
				}
			});
			alertView.startAnimation(animation);
		}
	}

	protected void dismissAlert() {
		// Runs even if the fragment has stopped since showAlert, as long as it is still attached.
		if (alertView != null && getActivity() != null) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alert_dismiss);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					alertView.setVisibility(View.GONE);
				}
			});
			alertView.startAnimation(animation);
		}
	}
}
