/*
 * Exercises the product catalog through ProductListViewActivity, reached from the main pager's
 * category pages, its search bars and a home slider. It covers listing, paging, reloading, error
 * messages, sorting, filtering and opening a product's detail. Intents started by the code under
 * test are taken from Robolectric's started-activity queue by next and built into real activities
 * by open, which then waits until the product names match a pattern. Pulls call the grid's private
 * two-way refresh listener directly, and dialogs are found by fragment tag after pending
 * transactions have run.
 */
package com.rendavio.jancartui5.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendavio.jancartapi.Model.JCProduct;
import com.rendavio.jancartui5.Adapter.FilterAdapter;
import com.rendavio.jancartui5.ShopServerRule;
import com.siusiustyle.doughnutofficial.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Pager item 5 is the DOUGHNUT page and item 6 is DOUGHNUT JP; the wait ends once the page's
	 * category list has an adapter.
	 */
	private static ListView categories(MainFlowActivity main, int position) throws Exception {
		final ListView list = (ListView) ((Fragment) main.adapter.instantiateItem(main.mViewPager, position)).getView()
				.findViewById(R.id.category_list_view);
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	/**
	 * Renders every row afresh with no recycled view and writes its title plus an arrow marker,
	 * each followed by a comma. The marker is empty when the arrow is hidden, "^" when it is
	 * turned 180 degrees, and ">" otherwise, giving for instance "Classic^,All Items (3),".
	 */
	private static String rows(ListView list) {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View arrow = row.findViewById(R.id.arrow_image_view);
			s += ((TextView) row.findViewById(R.id.title_text_view)).getText()
					+ (arrow.getVisibility() != View.VISIBLE ? "" : arrow.getRotation() == 180 ? "^" : ">") + ",";
		}
		return s;
	}

	/**
	 * Takes the next started intent off the queue and fails unless it targets the given class.
	 * Because the intent is removed, each one is checked only once; if nothing was started, the
	 * intent is null and the call throws.
	 */
	private static Intent next(Activity from, Class<?> to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static ProductListViewActivity open(Activity from, String names) throws Exception {
		// Builds and sets up the list screen from the intent that from just started.
		ProductListViewActivity list = Robolectric.buildActivity(ProductListViewActivity.class, next(from, ProductListViewActivity.class)).setup().get();
		shows(list, names);
		return list;
	}

	/**
	 * Expands Classic at row 0 and clicks its All Items row at row 1, which lists its three
	 * products.
	 */
	private static ProductListViewActivity classic(MainFlowActivity main) throws Exception {
		ListView list = categories(main, 5);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		return open(main, "Original Glazed,Chocolate Glazed,Cinnamon Sugar,");
	}

	/**
	 * names is a regular expression matched against the whole comma-joined name list, so the wait
	 * ends only on a full match. A missing adapter counts as an empty list, which lets "" wait for
	 * an empty result.
	 */
	private static void shows(final ProductListViewActivity list, final String names) throws Exception {
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = list.productListView.getRefreshableView().getAdapter();
				String s = "";
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					s += ((JCProduct) adapter.getItem(i)).name + ",";
				}
				return s.matches(names);
			}
		});
	}

	private static void pull(ProductListViewActivity list, boolean down) throws Exception {
		PullToRefreshBase.OnRefreshListener2<GridView> listener = ReflectionHelpers.getField(list.productListView, "mOnRefreshListener2");
		// A pull down first puts the grid into its refreshing state, as a real pull would; a pull
		// up calls the load-more callback with no visible refresh.
		if (down) {
			list.productListView.setRefreshing(false);
			listener.onPullDownToRefresh(list.productListView);
		} else {
			listener.onPullUpToRefresh(list.productListView);
		}
	}

	private static DialogFragment find(ProductListViewActivity list, String tag) {
		// Pending transactions run first, so a dialog that was only committed can already be
		// found.
		list.getSupportFragmentManager().executePendingTransactions();
		return (DialogFragment) list.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static String message(final ProductListViewActivity list) throws Exception {
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return find(list, "msgDialog") != null;
			}
		});
		DialogFragment dialog = find(list, "msgDialog");
		// The dialog is dismissed so that a later call waits for the next message instead of
		// finding this one again.
		dialog.dismiss();
		return ((TextView) dialog.getView().findViewById(R.id.msg_text_view)).getText().toString();
	}

	@Test
	public void categoryPagesOpenCloseAndListALeafOrAllItems() throws Exception {
		MainFlowActivity main = ShopServerRule.launch();
		ListView list = categories(main, 5);
		// Classic has subcategories and shows a closed arrow, while Filled has none. Opening
		// Classic inserts All Items and its subcategories, and its arrow turns.
		assertEquals("Classic>,Filled,", rows(list));
		list.performItemClick(null, 0, 0);
		assertEquals("Classic^,All Items (3),Glazed (0),Sugared (0),Filled,", rows(list));
		// All Items opens the parent category itself, with id 111 and its name. Glazed opens its
		// own id 113, and clicking Classic again folds it.
		list.performItemClick(null, 1, 0);
		Intent intent = next(main, ProductListViewActivity.class);
		assertEquals(111, intent.getIntExtra("categoryid", 0));
		assertEquals("Classic", intent.getStringExtra("categoryname"));
		list.performItemClick(null, 2, 0);
		assertEquals(113, next(main, ProductListViewActivity.class).getIntExtra("categoryid", 0));
		list.performItemClick(null, 0, 0);
		assertEquals("Classic>,Filled,", rows(list));
		assertEquals("Matcha,Mochi>,", rows(categories(main, 6)));
	}

	@Test
	public void searchBarsSearchByKeyword() throws Exception {
		MainFlowActivity main = ShopServerRule.launch();
		// The main screen's search bar starts a keyword search, and then the list screen's own bar
		// searches again.
		main.ed_search.setText("Mochi Doughnut");
		main.ed_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ProductListViewActivity list = open(main, "Sakura Mochi Doughnut,");
		list.ed_search.setText("ring");
		list.ed_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shows(list, "Matcha Ring,Yuzu Ring,");
	}

	@Test
	public void listPagesUntilAShortPageReloadsAndOpensDetail() throws Exception {
		// Thirty copies of product 301, named G401 to G430, are put into the stub catalog before
		// launch, so the category holds 32 products.
		Map<Integer, JSONObject> products = ReflectionHelpers.getField(ReflectionHelpers.getField(shop.server, "catalog"), "products");
		for (int id = 401; id <= 430; id++) {
			products.put(id, new JSONObject(products.get(301).toString()).put("product_id", id).put("name", "G" + id));
		}
		MainFlowActivity main = ShopServerRule.launch();
		ListView categories = categories(main, 5);
		categories.performItemClick(null, 0, 0);
		categories.performItemClick(null, 2, 0);
		// The first page holds 30 names: the two originals, G401, and 27 more up to G428. The
		// total shown is 32.
		ProductListViewActivity list = open(main, "Original Glazed,Chocolate Glazed,G401,(G4\\d\\d,){27}");
		assertEquals("32", list.tv_total_product_num.getText().toString());
		assertEquals(View.VISIBLE, list.lo_product_num.getVisibility());
		// A pull up loads the next page behind a loading dialog. That page is short (only G429 and
		// G430), so the next pull up loads nothing and shows no dialog.
		pull(list, false);
		assertTrue(find(list, "JCLoadingDialogFragment") != null);
		shows(list, "O.*,G428,G429,G430,");
		pull(list, false);
		assertFalse(find(list, "JCLoadingDialogFragment") != null);
		// A pull down starts over from the first page, which ends at G428 again.
		pull(list, true);
		shows(list, "O.*,G428,");
		// The second row opens the detail screen for product 302.
		list.productListView.getRefreshableView().performItemClick(null, 1, 0);
		assertEquals(302, next(list, ProductDetailActivity.class).getIntExtra("productid", 0));
	}

	@Test
	public void listTellsOfNoResultAnErrorReplyAndNoNetworkAndPullsAgainAfterThem() throws Exception {
		MainFlowActivity main = ShopServerRule.launch();
		main.ed_search.setText("zzz");
		main.ed_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// No product matches "zzz", so the result is an empty list, the no-result message and a
		// hidden count.
		ProductListViewActivity list = open(main, "");
		assertEquals(main.getString(R.string.product_list_no_result), message(list));
		assertEquals(View.GONE, list.lo_product_num.getVisibility());
		// One error reply gives the unknown-error message and ends the refresh. The next pull gets
		// the empty result again, and with the server stopped the message becomes the network
		// error.
		shop.failNext("GET .*/products", 1);
		pull(list, true);
		assertEquals(main.getString(R.string.error_unknown), message(list));
		assertFalse(list.productListView.isRefreshing());
		pull(list, true);
		assertEquals(main.getString(R.string.product_list_no_result), message(list));
		shop.server.stop();
		pull(list, true);
		assertEquals(main.getString(R.string.error_network), message(list));
		assertFalse(list.productListView.isRefreshing());
	}

	@Test
	public void sliderOneOpensTheFermentStoreList() throws Exception {
		MainFlowActivity main = ShopServerRule.launch();
		// Slider 1 opens a product list with its own store title.
		main.homeListener(null, 1);
		ProductListViewActivity list = open(main, "Sourdough Doughnut,Ferment Gift Set,Kombucha Glazed,");
		assertEquals("DOUGHUNT X FERMENT STORE", list.mTitleTextView.getText().toString());
	}

	@Test
	public void sortingDialogReordersTheList() throws Exception {
		ProductListViewActivity list = classic(ShopServerRule.launch());
		// Each button must reorder the three products: by name ascending, by name descending, by
		// price ascending, by price descending, and then back to position order.
		int[] buttons = {R.id.btn_name_asc, R.id.btn_name_desc, R.id.btn_price_asc, R.id.btn_price_desc, R.id.btn_position};
		String[] orders = {"Ch.*,Ci.*,O.*,", "O.*,Ci.*,Ch.*,", "Ci.*,O.*,Ch.*,", "Ch.*,O.*,Ci.*,", "O.*,Ch.*,Ci.*,"};
		for (int i = 0; i < buttons.length; i++) {
			list.lo_sort.performClick();
			find(list, "SortingDialog").getDialog().findViewById(buttons[i]).performClick();
			shows(list, orders[i]);
		}

		// The dialog survives a rotation and still sorts.
		ActivityController<ProductListViewActivity> turned = Robolectric.buildActivity(ProductListViewActivity.class, list.getIntent()).setup();
		shows(turned.get(), orders[4]);
		turned.get().lo_sort.performClick();
		find(turned.get(), "SortingDialog");
		list = turned.recreate().get();
		shows(list, orders[4]);
		find(list, "SortingDialog").getDialog().findViewById(buttons[0]).performClick();
		shows(list, orders[0]);
	}

	@Test
	public void filterNarrowsByPriceRangeAndOption() throws Exception {
		ProductListViewActivity list = classic(ShopServerRule.launch());
		list.lo_filter.performClick();
		View view = find(list, "FilterDialog").getView();
		ExpandableListView groups = (ExpandableListView) view.findViewById(R.id.elv_filter);
		FilterAdapter adapter = (FilterAdapter) groups.getExpandableListAdapter();
		// The range seek bar is the first child of its holder in group 0's row. It is given a
		// 324-pixel layout so that touch positions map onto it, and a drag from x 12 to x 112
		// moves the thumb that starts under the finger.
		View bar = ((ViewGroup) adapter.getChildView(0, 0, false, null, groups).findViewById(R.id.lo_rangeSeekBar)).getChildAt(0);
		bar.layout(0, 0, 324, 24);
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 12, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 112, 12, 0));
		// Group 1 is opened and the row at list position 2 is clicked to choose an option.
		// Applying the filter then leaves a single product.
		groups.expandGroup(1);
		groups.performItemClick(adapter.getChildView(1, 0, false, null, groups), 2, 0);
		view.findViewById(R.id.btn_filter_use).performClick();
		shows(list, "Original Glazed,");
		assertEquals("1", list.tv_total_product_num.getText().toString());
	}
}
