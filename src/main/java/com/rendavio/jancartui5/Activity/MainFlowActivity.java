/*
 * Runs the store's main screen: a ViewPager with a title indicator that wraps around seven logical
 * pages (lookbook, home, two category lists, discover, about us, contact us) laid out over 13
 * positions, and a RelativeLayout container where web pages opened from the home page are stacked.
 * Position p always shows logical page (p + 4) % 7, and onPageScrolled jumps from the edge copies
 * to their twins so swiping never reaches an end. Home, category and search selections leave this
 * screen by starting ProductListViewActivity or ProductDetailActivity with intent extras. A
 * language change flagged in SettingManager is applied in onResume, which rebuilds the pager so
 * its web pages load with the new store query string.
 */
package com.rendavio.jancartui5.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavio.jancartapi.Manager.JCNetworkManager;
import com.rendavio.jancartapi.Model.JCHome;
import com.rendavio.jancartui5.Fragment.CategoryFragment;
import com.rendavio.jancartui5.Fragment.HomeFragment;
import com.rendavio.jancartui5.Fragment.JCCategoryListViewFragment;
import com.rendavio.jancartui5.Fragment.JCWebViewFragment;
import com.rendavio.jancartui5.Fragment.NewsFragment;
import com.rendavio.jancartui5.Fragment.YoutubeFragment;
import com.rendavio.jancartui5.Helper.JCClassHelper;
import com.rendavio.jancartui5.Helper.SettingManager;
import com.rendavio.jancartui5.RendavioApplication;
import com.siusiustyle.doughnutofficial.R;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Listens to its own pager, the category fragments and the home fragment, turning their callbacks
 * into pager jumps, overlays or new activities.
 */
public class MainFlowActivity extends MainFlowRootActivity implements ViewPager.OnPageChangeListener, CategoryFragment.CategoryListViewListener, HomeFragment.HomeListener, JCCategoryListViewFragment.JCCategoryListViewListener{
	ViewPager mViewPager;
	/**
	 * Count of logical pages; every position-to-page mapping below takes (position + 4) modulo
	 * this.
	 */
	static final int numOfPage = 7;

	//This is your current position in Tab (index is fine)
	int currentPosition;

	/**
	 * Rebuilt on each setupView_local call, so after a language change the pager gets fresh
	 * fragments.
	 */
	PagerAdapter adapter;

	int screenWidth;
	/**
	 * Overlay host for web pages opened from the home page; shown while an overlay is opened and
	 * hidden when paging away or stopping.
	 */
	RelativeLayout container;

	/**
	 * Each of these holds only the most recent instance built by its show method, whether that
	 * call came from the pager or from a home overlay.
	 */
	JCWebViewFragment discoverFragment;
	JCWebViewFragment lookbookFragment;
	JCWebViewFragment contactUsFragment;
	JCWebViewFragment aboutUsFragment;
	/**
	 * Copy of the list that came with the last product tap; it is kept here and not passed to the
	 * detail activity.
	 */
	private ArrayList<Integer> productIds;

	Context ct = this;
	private int screenDif_old = 0;
	private boolean isKeyBoardOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing);
		Display display = getWindowManager().getDefaultDisplay();
		// Width of the default display in pixels.
		screenWidth = display.getWidth();	
	}

	public void onSuperBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void setupFragment() {
		setupView_local();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Drops any focus still held by a view from before the pause.
		if (getCurrentFocus() != null)
			getCurrentFocus().clearFocus();

		// The flag is only true after a language change; on any other language value
		// languageLinkForWeb keeps its previous value, initially empty.
		if(SettingManager.sharedManager().changedLang){
			if(SettingManager.sharedManager().currentLanguage == SettingManager.LanguageType.TC)
				languageLinkForWeb = "?___store=tchinese";
			else if(SettingManager.sharedManager().currentLanguage == SettingManager.LanguageType.SC)
				languageLinkForWeb = "?___store=schinese";
			else if(SettingManager.sharedManager().currentLanguage == SettingManager.LanguageType.ENG)
				languageLinkForWeb = "?___store=english";
				
			getStoreId();
			setupActionBar();
			// Must run after languageLinkForWeb is set, because the new adapter's getItem builds
			// the web page URLs from it.
			setupView_local();
			tv_search.setText(getResources().getString(R.string.search_text));
			// Cleared last so that the rebuild runs once per change.
			SettingManager.sharedManager().changedLang = false;
			RendavioApplication.setAllCacheToNull();
		}

	}
	
	protected void setupView_local() {

		container = (RelativeLayout)findViewById(R.id.container);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// A new adapter each call, so every page fragment is built again by getItem.
		adapter = new PagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// Keeps all 13 pages in memory, so a page's fragment is created once per adapter.
		mViewPager.setOffscreenPageLimit(adapter.getCount());

		titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);
		titleIndicator.setClipPadding(-160);
		// Starts at position 4, which is logical page (4 + 4) % 7 = 1, the home page.
		titleIndicator.setViewPager(mViewPager, 4);
		titleIndicator.setOnPageChangeListener(this);

	}


	@Override
	public void onBackPressed() {
		// True only on logical page 4 (discover). Back is then sent to the discover page that the
		// pager shows, not to the last instance that showDiscoverFragment created.
		if (adapter != null && mViewPager != null && (mViewPager.getCurrentItem() + 4) % numOfPage == 4) {
			((JCWebViewFragment) adapter.instantiateItem(mViewPager, mViewPager.getCurrentItem())).onBackPressed();
		} else {
			onSuperBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the shared network manager before the activity is torn down.
		JCNetworkManager.releaseInstance();
		super.onDestroy();
	}	


	//------------region for home tab activity--------------
	@Override
	protected void searchAction() {
		super.searchAction();
		// An empty search field does nothing.
		if(ed_search.getText().length()!=0){
			String keyword = "";
			try {
				// UTF-8 is always supported by the JVM, so the fallback of an empty keyword is not
				// expected in practice; for example "red cap" becomes "red+cap".
				keyword = URLEncoder.encode(ed_search.getText().toString(),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Search uses category 0 and count 0; only the keyword selects the results.
			showProductListFragment(0, keyword, getStringFromRes(R.string.search_result_title), 0);
			// Cleared after the list activity has been started, so the next search starts empty.
			ed_search.setText("");
		}
	}
	/**
	 * Launches ProductListViewActivity rather than adding a fragment; the receiver reads these
	 * four extras by key.
	 */
	protected void showProductListFragment(int categoryId,String keyword, String title, int count) {
		Intent intent = new Intent(this, ProductListViewActivity.class);
		intent.putExtra("categoryid", categoryId);
		intent.putExtra("keyword", keyword);
		intent.putExtra("categoryname",title);
		intent.putExtra("categorycount", count);
		this.startActivity(intent);
	}


	@Override
	public void onPageScrollStateChanged(int state) {		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.i("tag1 : ", positionOffset+"");	
		// Wrap around: jump from the edge copies back to the matching middle page
		if(mViewPager != null){
			// Positions 1 and 10 are the jump triggers. setCurrentItem with false moves without
			// animation. A drag to the left from position 2 reports position 1, the page at the
			// screen's left edge, while 2 still fills the screen: 1 goes to 9, which shows the
			// same logical page 6 as 2, and the drag goes on to 8. A drag to the right from 10
			// reports 10: it goes to 3, which shows the same logical page 0, and goes on to 4.
			if(position == 1){
				mViewPager.setCurrentItem(9, false);
			}
			else if(position == 10){
				mViewPager.setCurrentItem(3, false);
			}
		}
		// Compares the raw pager position, so the overlay survives only while position 4 is on
		// screen and is hidden during any scroll elsewhere.
		if(position != 4)
			if(container.getVisibility() != View.GONE)
				container.setVisibility(View.GONE);
	}

	protected Fragment showCategoryFragment(){	
		// The instance comes from JCClassHelper by layout key and class name, then gets this
		// activity as its listener.
		CategoryFragment cateFragment = (CategoryFragment)JCClassHelper.getInstance().getClassObject("CATEGORY_LIST_VIEW_PHONE","com.rendavio.jancartui5.Fragment.CategoryFragment");
		cateFragment.setListener(this);
		return cateFragment;
	}

	protected Fragment showCategoryListFragment(int categoryID){	
		JCCategoryListViewFragment cateFragment = (JCCategoryListViewFragment)JCClassHelper.getInstance().getClassObject("CATEGORY_LIST_VIEW_PHONE_V2","com.rendavio.jancartui5.Fragment.JCCategoryListViewFragment");
		// The category id is set before the fragment is attached, so it knows which category to
		// load.
		cateFragment.setCatId(categoryID);
		cateFragment.setListener(this);
		return cateFragment;
	}
	
	protected Fragment showYoutubeFragment(){
		YoutubeFragment youtubeFragment = (YoutubeFragment) JCClassHelper.getInstance().getClassObject("YOUTUBE","com.rendavio.jancartui5.Fragment.YoutubeFragment");		
		return youtubeFragment;
	}
	protected Fragment showNewsFragment(){
		NewsFragment newsFragment = (NewsFragment) JCClassHelper.getInstance().getClassObject("NEWS","com.rendavio.jancartui5.Fragment.NewsFragment");		
		return newsFragment;
	}
	protected Fragment showHomeFragment(){
		HomeFragment homeFragment = (HomeFragment) JCClassHelper.getInstance().getClassObject("HOME","com.rendavio.jancartui5.Fragment.HomeFragment");
		homeFragment.setListener(this);
		return homeFragment;
	}
	protected Fragment showDiscoverFragment(String url){
		// Overwrites the discover field, which onBackPressed does not use.
		discoverFragment = (JCWebViewFragment) JCClassHelper.getInstance().getClassObject("WEBVIEW","com.rendavio.jancartui5.Fragment.JCWebViewFragment");	
		// Every web page built here is flagged as landing before its URL is set.
		discoverFragment.isLanding = true;
		discoverFragment.setUrlKey(url);
		return discoverFragment;
	}
	protected Fragment showLookbookFragment(String url){
		lookbookFragment = (JCWebViewFragment) JCClassHelper.getInstance().getClassObject("WEBVIEW","com.rendavio.jancartui5.Fragment.JCWebViewFragment");
		lookbookFragment.isLanding = true;
		lookbookFragment.setUrlKey(url);
		return lookbookFragment;
	}
	protected Fragment showContactUsFragment(String url){
		contactUsFragment = (JCWebViewFragment) JCClassHelper.getInstance().getClassObject("WEBVIEW","com.rendavio.jancartui5.Fragment.JCWebViewFragment");
		contactUsFragment.isLanding = true;
		contactUsFragment.setUrlKey(url);
		return contactUsFragment;
	}
	protected Fragment showAboutUsFragment(String url){
		aboutUsFragment = (JCWebViewFragment) JCClassHelper.getInstance().getClassObject("WEBVIEW","com.rendavio.jancartui5.Fragment.JCWebViewFragment");
		aboutUsFragment.isLanding = true;
		aboutUsFragment.setUrlKey(url);
		return aboutUsFragment;
	}
	
	protected Fragment showWebViewFragment(String url){
		JCWebViewFragment webFragment = (JCWebViewFragment) JCClassHelper.getInstance().getClassObject("WEBVIEW","com.rendavio.jancartui5.Fragment.JCWebViewFragment");
		webFragment.isLanding = true;
		webFragment.setUrlKey(url);
		return webFragment;
	}



	@Override
	public void onPageSelected(int position) {
	}

	//------------region for category tab activity--------------
	@Override
	public void didSelectCategoryId(int categoryId, String title, int productCount) {
		// A null keyword tells the list activity to browse by category instead of searching.
		showProductListFragment(categoryId,null, title, productCount);	
	}

	//------------region for product activity--------------
	public void didSelectProductId(int productId, ArrayList<Integer> productIds) {
		// Copied so later changes to the caller's list do not affect this one.
		this.productIds = new ArrayList<Integer>(productIds);
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("productid", productId);
		this.startActivity(intent);
	}

	//------------region for container layout--------------
	@Override
	public void homeListener(JCHome.JCSlider slider, int index) {

		// Slider index 0 opens discover, 1 opens the store product list, 2 opens about us; any
		// other index is ignored.
		if(index == 0){
			addFragmentMove();
		}else if(index == 1){
			addFragmentPakeage();
		}else if(index == 2){
			addFragmentAbout();
		}	
	}

	private void addFragmentAbout() {
		container.setVisibility(View.VISIBLE);
		getLanguageForWeb();
		Fragment fragment = showAboutUsFragment("http://shop.example/mobile-about/" + childWebLanguage);
		addFragmentToContainer(fragment);
	}

	private static final String DOUGHUNT_X_FERMENT_STORE_NAME = "DOUGHUNT X FERMENT STORE";
	/**
	 * Fixed category id opened by the second home slider.
	 */
	private static final int DOUGHUNT_X_FERMENT_STORE_ID = 207;

	private void addFragmentPakeage() {
		// Count 0 is passed because the real product count is not known here.
		showProductListFragment(DOUGHUNT_X_FERMENT_STORE_ID,null, DOUGHUNT_X_FERMENT_STORE_NAME, 0);
	}

	public void addFragmentMove() {
		container.setVisibility(View.VISIBLE);
		getLanguageForWeb();
		Fragment fragment = showDiscoverFragment("http://shop.example/index.php/mobile-discover" + childWebLanguage);	
		addFragmentToContainer(fragment);
	}

	public void addFragmentToContainer(Fragment fragment){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// add rather than replace: each overlay stacks on top of any earlier one in the container.
		fragmentTransaction.add(R.id.container, fragment);
		// On the back stack, so Back through onSuperBackPressed removes the top overlay before
		// leaving the activity.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Query suffix for the pager's web pages; set only when onResume sees a language change.
	 */
	String languageLinkForWeb = "";
	/**
	 * Query suffix for home overlays, recomputed before each one is built.
	 */
	String childWebLanguage = "";

	private void getLanguageForWeb(){
		// Unlike onResume, every language other than TC or SC falls back to English here, so the
		// suffix is never empty after this call.
		if(SettingManager.sharedManager().currentLanguage == SettingManager.LanguageType.TC)
			childWebLanguage = "?___store=tchinese";
		else if(SettingManager.sharedManager().currentLanguage == SettingManager.LanguageType.SC)
			childWebLanguage = "?___store=schinese";
		else if(SettingManager.sharedManager().currentLanguage == SettingManager.LanguageType.ENG)
			childWebLanguage = "?___store=english";		
		else
			childWebLanguage = "?___store=english";

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Any overlays stay added to the fragment manager but are hidden when the activity
		// returns.
		container.setVisibility(View.GONE);
	}
	
	//--------------------------- setting for view pager---------------------------------------

	public class PagerAdapter extends FragmentStatePagerAdapter{

		public PagerAdapter(FragmentManager mgr) {
			super(mgr);
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment f;
			// For example position 3 gives (3 + 4) % 7 = 0, the lookbook page, and so does
			// position 10.
			if ((pos + 4) % numOfPage == 0) {
				f = showLookbookFragment("http://shop.example/mobile-lookbook/");
			} else if ((pos + 4) % numOfPage == 1){
				f= showHomeFragment();
			} else if ((pos + 4) % numOfPage == 2){
				// Logical pages 2 and 3 are category lists for the fixed ids 110 and 166.
				f= showCategoryListFragment(110);
			}else if((pos + 4) % numOfPage == 3){
				f= showCategoryListFragment(166);
			}else if ((pos + 4) % numOfPage == 4){
				f= showDiscoverFragment("http://shop.example/index.php/mobile-discover"+ languageLinkForWeb);
			}else if ((pos + 4) % numOfPage == 5){
				f= showAboutUsFragment("http://shop.example/mobile-about/"+ languageLinkForWeb);
			}else if ((pos + 4) % numOfPage == 6){
				f= showContactUsFragment("http://shop.example/mobile-contact_us/"+ languageLinkForWeb);			
			}else{
				f= new DummySectionFragment();
				Bundle bundle = new Bundle();
				bundle.putInt(DummySectionFragment.ARG_SECTION_NUMBER, (pos + 4) % numOfPage);
				f.setArguments(bundle);
			}

			return f;

		}

		@Override
		public int getCount() {
			// Seven logical pages plus copies on both sides, so positions 1 and 10 have twins at 9
			// and 3 for the wrap-around jumps.
			return 13;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only reached when a new adapter replaces this one; the old pages are removed then.
			super.destroyItem(container, position, object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Uses the same mapping as getItem, so each title matches the fragment at that
			// position, upper-cased.
			if ((position + 4) % numOfPage == 0) {
				return getStringFromRes(R.string.lookbook).toUpperCase();
			} else if ((position + 4) % numOfPage == 1){
				return getStringFromRes(R.string.home).toUpperCase();
			} else if ((position + 4) % numOfPage == 2){
				return getStringFromRes(R.string.doughnut).toUpperCase();
			}else if ((position + 4) % numOfPage == 3){
				return getStringFromRes(R.string.doughnut_jp).toUpperCase();
			}else if ((position + 4) % numOfPage == 4){
				return getStringFromRes(R.string.discover).toUpperCase();
			}else if ((position + 4) % numOfPage == 5){
				return getStringFromRes(R.string.about_us).toUpperCase();
			}else if ((position + 4) % numOfPage == 6){
				return getStringFromRes(R.string.contact_us).toUpperCase();			
			}else {
				return "Section " + (position + 4) % numOfPage;
			}

		}

	}

	/**
	 * A dummy fragment representing a section of the RendavioApplication
	 */
	public static class DummySectionFragment extends Fragment {
		/**
		 * Fragments need a public no-argument constructor so the system can recreate them.
		 */
		public DummySectionFragment() {
		}

		public static final String ARG_SECTION_NUMBER = "section_number";


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflates the section layout and shows an empty text in its text1 view.
			View rootView = inflater.inflate(
					R.layout.fragment_section_dummy, container, false);
			Bundle args = getArguments();
			((TextView) rootView.findViewById(android.R.id.text1)).setText("");
			return rootView;
		}
	}	
}
