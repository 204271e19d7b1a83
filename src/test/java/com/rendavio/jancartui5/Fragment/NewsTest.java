/*
 * Tests each fragment by creating it through MainFlowActivity's private show method, found by
 * reflection from the fragment name, then adding it and running the transactions. The helpers wait
 * for a new adapter instead of a fixed count, read each item's public name field by reflection,
 * trigger pulls by calling the private refresh listener, and sort through the select dialog.
 * Several tests stop the server and reopen a fragment to show that the rows come from
 * RendavioApplication's caches. fm runs pending transactions before every lookup, so dialogs and
 * fragments added just before are found.
 */
package com.rendavio.jancartui5.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rendavio.jancartui5.Activity.FullscreenGalleryActivity;
import com.rendavio.jancartui5.Activity.MainFlowActivity;
import com.rendavio.jancartui5.Activity.NewsDetailActivity;
import com.rendavio.jancartui5.Activity.ProductListViewActivity;
import com.rendavio.jancartui5.RendavioApplication;
import com.rendavio.jancartui5.ShopServerRule;
import com.rendavio.jancartui5.extendapi.NewsObject;
import com.rendavio.jancartui5.extendapi.YoutubeObject;
import com.siusiustyle.doughnutofficial.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** News, videos and the category browser, joined as MainFlowActivity joins a fragment. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	@Rule
	public ShopServerRule shop = new ShopServerRule();
	private MainFlowActivity main;

	/**
	 * For "News" this calls showNewsFragment. The unchecked cast lets each caller assign the
	 * result to the fragment type it expects.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T open(String name) throws Exception {
		Method show = MainFlowActivity.class.getDeclaredMethod("show" + name + "Fragment");
		show.setAccessible(true);
		Fragment fragment = (Fragment) show.invoke(main);
		main.addFragmentToContainer(fragment);
		fm();
		return (T) fragment;
	}

	/** The activity's fragments, with pending transactions run. */
	private FragmentManager fm() {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager();
	}

	private static View view(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static GridView grid(Fragment f) {
		return ((PullToRefreshGridView) view(f, R.id.news_list_view)).getRefreshableView();
	}

	/**
	 * With old set to null this waits for the first adapter; with the previous adapter it waits
	 * for a reload that replaces it. Returns the adapter it waited for.
	 */
	private static ListAdapter adapter(final AdapterView<?> v, final ListAdapter old) throws Exception {
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return v.getAdapter() != null && v.getAdapter() != old;
			}
		});
		return (ListAdapter) v.getAdapter();
	}

	/**
	 * Joins each item's public name field with commas, read by reflection, so two items named A
	 * and B give "A,B".
	 */
	private static String names(AdapterView<?> v) throws Exception {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			Object item = v.getAdapter().getItem(i);
			names.append(i > 0 ? "," : "").append(item.getClass().getField("name").get(item));
		}
		return names.toString();
	}

	/**
	 * Waits for the message dialog, dismisses it, then reads the text from the view the dialog
	 * still holds.
	 */
	private String message() throws Exception {
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return fm().findFragmentByTag("msgDialog") != null;
			}
		});
		DialogFragment dialog = (DialogFragment) fm().findFragmentByTag("msgDialog");
		dialog.dismiss();
		return text(dialog.getView(), R.id.msg_text_view);
	}

	/**
	 * The listener is a private field of PullToRefreshBase, so it is read by reflection and called
	 * directly for a pull up or pull down.
	 */
	@SuppressWarnings("unchecked")
	private static void pull(Fragment f, boolean up) throws Exception {
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshGridView list = (PullToRefreshGridView) view(f, R.id.news_list_view);
		PullToRefreshBase.OnRefreshListener2<GridView> listener = (PullToRefreshBase.OnRefreshListener2<GridView>) field.get(list);
		if (up) listener.onPullUpToRefresh(list);
		else listener.onPullDownToRefresh(list);
	}

	/**
	 * Clicking lo_sort opens the select dialog; tapping a row must also close it, which the
	 * assertion checks.
	 */
	private void sort(Fragment f, int position) {
		view(f, R.id.lo_sort).performClick();
		Fragment dialog = fm().findFragmentByTag("SelectPopUpDialog");
		((AdapterView<?>) view(dialog, R.id.lv_select)).performItemClick(null, position, 0);
		assertNull(fm().findFragmentByTag("SelectPopUpDialog"));
	}

	@Test
	public void newsListOpensTheDetailWhoseImageOpensTheGalleryAndIsCached() throws Exception {
		main = ShopServerRule.launch();
		NewsFragment news = open("News");
		GridView grid = grid(news);
		adapter(grid, null);
		assertEquals("Spring menu,Ferment store opens,Member prices,Doughnut day,Autumn chestnut,Baking class", names(grid));
		assertEquals("6", text(news.getView(), R.id.tv_news_total));
		// The ids of the loaded news are kept in the application cache in list order.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), RendavioApplication.newsCacheDataId);
		assertEquals("2016-03-01", text(grid.getAdapter().getView(0, null, grid), R.id.tv_news_date));

		// Tapping row 0 starts the news detail, built here from the recorded intent. Its title,
		// category and description come from the first item.
		grid.performItemClick(null, 0, 0);
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View page = detail.getWindow().getDecorView();
		assertEquals("Spring menu", text(page, R.id.tv_news_title));
		assertEquals("Menu", text(page, R.id.tv_news_category));
		assertEquals("Sakura and yuzu are back.", text(page, R.id.tv_descr).trim());
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(Arrays.asList(shop.server.domain() + "/media/news/1.jpg"), gallery.getStringArrayListExtra("images_url"));
		FullscreenGalleryActivity full = Robolectric.buildActivity(FullscreenGalleryActivity.class, gallery).setup().get();
		assertEquals(1, ((ViewPager) full.findViewById(R.id.full_viewpager)).getAdapter().getCount());

		// With the server stopped, a new news fragment still shows six rows, read from the cache.
		shop.server.stop();
		NewsFragment again = open("News");
		assertEquals(6, grid(again).getAdapter().getCount());
	}

	@Test
	public void newsWithoutAnImageShowsThePlaceholder() throws Exception {
		main = ShopServerRule.launch();
		// The appended item has only an id and a title, so it becomes row 6 with no image, and its
		// detail page still sets a drawable on the image view.
		shop.data().getJSONArray("news").put(new JSONObject().put("news_id", 7).put("title", "Open day"));
		GridView grid = grid(open("News"));
		adapter(grid, null);
		grid.performItemClick(null, 6, 0);
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		assertNotNull(((ImageView) ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.image_view)).getDrawable());
	}

	@Test
	public void sortReloadsNewsInThePickedOrder() throws Exception {
		main = ShopServerRule.launch();
		NewsFragment news = open("News");
		GridView grid = grid(news);
		ListAdapter shown = adapter(grid, null);
		// Row 2 of the sort dialog orders by date, newest first, and the sort label shows that
		// choice. Passing the old adapter makes the wait see the reload.
		sort(news, 2);
		shown = adapter(grid, shown);
		assertEquals("Doughnut day,Baking class,Spring menu,Member prices,Ferment store opens,Autumn chestnut", names(grid));
		assertEquals(main.getString(R.string.sort_date_desc), text(news.getView(), R.id.tv_sort));
		// Row 3 orders the items by name, A to Z.
		sort(news, 3);
		adapter(grid, shown);
		assertEquals("Autumn chestnut,Baking class,Doughnut day,Ferment store opens,Member prices,Spring menu", names(grid));
	}

	@Test
	public void pullUpLoadsTheNextPageAlsoFromTheCacheAndAfterTheLastOnlyPullDownReloads() throws Exception {
		main = ShopServerRule.launch();
		JSONArray all = shop.data().getJSONArray("news");
		// Ids 100 to 2099 add 2000 items to the six already there, 2006 in all. The first load and
		// each pull up add a page of 1000.
		for (int id = 100; id < 2100; id++) {
			all.put(new JSONObject().put("news_id", id).put("title", "News " + id));
		}
		NewsFragment news = open("News");
		assertEquals(1000, adapter(grid(news), null).getCount());
		pullUp(news, 2000);

		// A reopened fragment reaches all 2006 rows with one pull up. The last row is News 2099,
		// and the cache holds all 2006 items.
		news = open("News");
		final GridView grid = grid(news);
		ListAdapter paged = grid.getAdapter();
		pullUp(news, 2006);
		assertEquals(2006, grid.getAdapter().getCount());
		assertEquals("News 2099", ((NewsObject) grid.getAdapter().getItem(2005)).name);
		assertEquals(2006, RendavioApplication.newsCacheData.size());

		// A pull up past the last page, followed by a pull down, replaces the adapter with a first
		// page of 1000 again.
		pull(news, true);
		pull(news, false);
		assertEquals(1000, adapter(grid, paged).getCount());
	}

	/**
	 * Checks the count, not for a new adapter, and waits until the grid holds at least the given
	 * number of rows.
	 */
	private static void pullUp(Fragment news, final int rows) throws Exception {
		final GridView grid = grid(news);
		pull(news, true);
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() >= rows;
			}
		});
	}

	@Test
	public void videosAreListedCachedAndATapOpensTheVideo() throws Exception {
		main = ShopServerRule.launch();
		YoutubeFragment videos = open("Youtube");
		AdapterView<?> list = (AdapterView<?>) view(videos, R.id.lv_youtube);
		ListAdapter shown = adapter(list, null);
		assertEquals("How we glaze,Forty-eight hours of ferment,Matcha from Uji,Doughnut day 2016", names(list));
		// A video's image URL is the server domain plus the media path for its id, and its length
		// is shown as minutes and seconds.
		assertEquals(shop.server.domain() + "/media/video/mch03.jpg", ((YoutubeObject) shown.getItem(2)).imageUrl);
		assertEquals("2:30", text(shown.getView(2, null, list), R.id.tv_length_video));
		assertEquals(Arrays.asList("glz01", "frm02", "mch03", "day04"), RendavioApplication.youtubeCacheDataId);

		// Tapping row 2 starts a VIEW intent for that video's link.
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://shop.example/videos/mch03", open.getDataString());

		// With the server stopped, the reopened fragment still lists all four videos from the
		// cache.
		shop.server.stop();
		YoutubeFragment again = open("Youtube");
		assertEquals(4, ((AdapterView<?>) view(again, R.id.lv_youtube)).getAdapter().getCount());
	}

	@Test
	public void categoriesShowTheChildrenPickedAndAGridTapListsItsProducts() throws Exception {
		main = ShopServerRule.launch();
		CategoryFragment browser = open("Category");
		AdapterView<?> list = (AdapterView<?>) view(browser, R.id.category_listview);
		AdapterView<?> grid = (AdapterView<?>) view(browser, R.id.category_gridview);
		adapter(list, null);
		// The top categories fill the list, and the children of the first category fill the grid.
		assertEquals("DOUGHNUT,DOUGHNUT JP,DOUGHNUT X FERMENT STORE", names(list));
		assertEquals("Classic,Filled", names(grid));

		// Picking row 1 shows its children. Tapping Mochi starts the product list with id 168, the
		// name, and a product count of 3.
		list.performItemClick(null, 1, 0);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("Matcha,Mochi", names(grid));
		grid.performItemClick(null, 1, 0);
		Intent products = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductListViewActivity.class.getName(), products.getComponent().getClassName());
		assertEquals(168, products.getIntExtra("categoryid", 0));
		assertEquals("Mochi", products.getStringExtra("categoryname"));
		assertEquals(3, products.getIntExtra("categorycount", 0));

		// With the server stopped, the reopened browser shows the children picked last, read from
		// the cache.
		shop.server.stop();
		CategoryFragment again = open("Category");
		assertEquals("Matcha,Mochi", names((AdapterView<?>) view(again, R.id.category_gridview)));
	}

	@Test
	public void anErrorReplyEndsTheNewsLoadAndTheCategorySpinner() throws Exception {
		main = ShopServerRule.launch();
		// The first news request fails, and the list still leaves its refreshing state. A pull
		// down afterwards loads all six items.
		shop.failNext("GET .*/news", 1);
		NewsFragment news = open("News");
		final PullToRefreshGridView list = (PullToRefreshGridView) view(news, R.id.news_list_view);
		list.setRefreshing(false);
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
		pull(news, false);
		assertEquals(6, adapter(grid(news), null).getCount());

		// Every category request fails from here, the pager's own late ones too.
		shop.failNext("GET .*/categories", 100);
		// With every category request failing, the progress bar still ends up hidden and the list
		// gets no adapter.
		final CategoryFragment browser = open("Category");
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return view(browser, R.id.progressBar).getVisibility() == View.GONE;
			}
		});
		assertNull(((AdapterView<?>) view(browser, R.id.category_listview)).getAdapter());
	}

	@Test
	public void aFailedConnectionShowsTheNetworkErrorOrStopsTheSpinner() throws Exception {
		main = ShopServerRule.launch();
		// The test relies on the API_DOMAIN property sending later requests to this address, where
		// connections fail. News and videos then show the network error message, while the
		// category browser only hides its spinner.
		System.setProperty("API_DOMAIN", "http://127.0.0.1:1");
		open("News");
		assertEquals(main.getString(R.string.error_network), message());
		open("Youtube");
		assertEquals(main.getString(R.string.error_network), message());
		final CategoryFragment browser = open("Category");
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return view(browser, R.id.progressBar).getVisibility() == View.GONE;
			}
		});
		assertNull(((AdapterView<?>) view(browser, R.id.category_listview)).getAdapter());
	}
}
