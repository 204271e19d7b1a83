/*
 * Shows sliders in a pull-to-refresh grid, taken from either the home feed or the discover feed
 * depending on isHome. On creation it requests fresh data and meanwhile shows the cached sliders
 * from RendavioApplication; if there is no cache it calls startLoading. Each successful response
 * replaces the cache and rebuilds the adapter. A pull down repeats the request. Tapping a cell
 * passes the slider and its position to the HomeListener.
 */
package com.rendavio.jancartui5.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rendavio.jancartapi.Manager.JCHomeManager;
import com.rendavio.jancartapi.Model.JCHome;
import com.rendavio.jancartui5.Activity.ActionBarRootActivity;
import com.rendavio.jancartui5.Adapter.HomeAdapter;
import com.rendavio.jancartui5.RendavioApplication;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

public class HomeFragment extends RootFragment {
	
	private PullToRefreshGridView home_list_view;
	private HomeAdapter adapter;
	private HomeListener listener;
	/**
	 * Chooses between the home and discover feeds and their separate caches.
	 */
	private boolean isHome = false;
	
	public interface HomeListener{
		void homeListener(JCHome.JCSlider slider,int position);
	}
	
	public void setListener(HomeListener homeListener) {
		this.listener = homeListener;
	}
	
	/**
	 * isHome is also kept in the arguments, which the system hands back when it recreates the
	 * fragment through the no-argument constructor.
	 */
	public HomeFragment(boolean isHome) {
		super();
		this.isHome = isHome;
		Bundle args = new Bundle();
		args.putBoolean("isHome", isHome);
		setArguments(args);
	}

	public HomeFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		
		View view = inflater.inflate(R.layout.fragment_home, null);
		// Arguments take precedence over the field, so a fragment recreated through the empty
		// constructor gets its mode back.
		if (getArguments() != null) isHome = getArguments().getBoolean("isHome");
		
		setupViewForOnce(view);
		
		
		// Show cached sliders right away while fresh data loads
		if (isHome) {
			// The request starts whether or not a cache exists; cached sliders are only shown
			// until the response replaces them.
			getHomeData();
			if(RendavioApplication.homeCache == null){
				startLoading();
			}else{
				setupSlider(RendavioApplication.homeCache.sliders);
			}
		}else{
			getDiscoverData();
			if(RendavioApplication.discoverCache == null){
				startLoading();
			}else{
				setupSlider(RendavioApplication.discoverCache.sliders);
			}
		}
		
		
		return view;
	}

	private void getDiscoverData() {
		JCHomeManager.getInstance().getDiscover(new JCHomeManager.JCHomeManagerListener() {
			
			@Override
			public void didGetHome(JCHome home, Error error) {
				
				// Both outcomes end loading and the pull-to-refresh state; on error the cache and
				// the sliders on screen are kept.
				stopLoading();
				home_list_view.onRefreshComplete();
				if (error == null) {
					RendavioApplication.discoverCache = home;
					setupSlider(home.sliders);
				}
			}
			
			@Override
			public void didFailedToConnect(Error error) {
				stopLoading();
				home_list_view.onRefreshComplete();
				
				// getActivity is null once the fragment is detached, so the message is shown only
				// while it is added.
				if(isAdded()){
					((ActionBarRootActivity)getActivity()).showMsg(R.string.error_network);
				}
				
			}
		});
		// Unlike getHomeData, this calls startLoading on every request, including when cached
		// sliders are already shown.
		startLoading();
	}

	private void getHomeData() {
		JCHomeManager.getInstance().getHome(new JCHomeManager.JCHomeManagerListener() {
			
			@Override
			public void didGetHome(JCHome home, Error error) {
				
				stopLoading();
				home_list_view.onRefreshComplete();
				if (error == null) {
					RendavioApplication.homeCache = home;
					setupSlider(home.sliders);
				}
			}
			
			@Override
			public void didFailedToConnect(Error error) {
				stopLoading();
				home_list_view.onRefreshComplete();
				
				if(isAdded()){
					((ActionBarRootActivity)getActivity()).showMsg(R.string.error_network);
				}
				
			}
		});
	}
	private void setupViewForOnce(View view) {
		home_list_view = (PullToRefreshGridView) view.findViewById(R.id.home_list_view);
		home_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				startLoading();
				if (isHome) {
					getHomeData();
				} else {
					getDiscoverData();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pulling up has nothing to load and only ends the refresh gesture.
				home_list_view.onRefreshComplete();
			}
		
		});
	}
	
	private void setupSlider(ArrayList<JCHome.JCSlider> sliders) {
		// Responses that arrive after the fragment is detached are dropped here, though the
		// callbacks have already stored them in the cache.
		if(isAdded()){
			adapter = new HomeAdapter(getActivity(), sliders);
			home_list_view.setAdapter(adapter);
			
			home_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// The listener is called without a null check, so setListener must be called
					// before the first tap.
					listener.homeListener(adapter.getItem(position), position);
				}
			});
			
			home_list_view.onRefreshComplete();
			
		}
	}

}
