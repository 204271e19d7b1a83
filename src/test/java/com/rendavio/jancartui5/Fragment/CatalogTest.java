/*
 * Hosts ProductListViewFragment for category 111 inside the launched MainFlowActivity and checks
 * loading, taps, a failed refresh and a lost connection. The listener records the tapped id
 * followed by every id passed with it. pullDown puts the list into its refreshing state, then
 * calls the pull-down callback read from the private listener field, with no touch gesture.
 */
package com.rendavio.jancartui5.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendavio.jancartui5.Activity.MainFlowActivity;
import com.rendavio.jancartui5.ShopServerRule;
import com.rendavio.jancartui5.View.JCMultiColumnPullToRefreshListView;
import com.siusiustyle.doughnutofficial.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void hostedListLoadsTapsAndTellsOfNoNetwork() throws Exception {
		MainFlowActivity main = ShopServerRule.launch();
		final ProductListViewFragment fragment = new ProductListViewFragment();
		Bundle args = new Bundle();
		args.putInt("CATEGORY_ID", 111);
		fragment.setArguments(args);
		final ArrayList<Integer> tapped = new ArrayList<Integer>();
		fragment.setListener(new ProductListViewFragment.ProductListViewListener() {
			public void didSelectProductId(int productId, ArrayList<Integer> productIds) {
				tapped.add(productId);
				tapped.addAll(productIds);
			}
		});
		// Running the pending transactions creates the fragment's view before it is looked up.
		main.addFragmentToContainer(fragment);
		main.getSupportFragmentManager().executePendingTransactions();
		final JCMultiColumnPullToRefreshListView list = (JCMultiColumnPullToRefreshListView) fragment.getView().findViewById(R.id.product_list_view);
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		// Row 2 is product 303, and the listener also gets all three ids in list order, hence 303
		// followed by 301, 302, 303.
		list.getRefreshableView().performItemClick(null, 2, 0);
		assertEquals("[303, 301, 302, 303]", tapped.toString());

		// An error reply ends the pull, and the next pull loads again.
		shop.failNext("GET .*/products", 1);
		pullDown(list);
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
		// The shown adapter is kept so the next wait can tell a fresh load from the list already
		// shown.
		final ListAdapter shown = list.getAdapter();
		pullDown(list);
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != shown && list.getAdapter().getCount() == 3;
			}
		});

		// With the server stopped, the pull ends in the alert view with the network error text,
		// and the list leaves its refreshing state.
		shop.server.stop();
		pullDown(list);
		final View alert = fragment.getView().findViewById(R.id.alert_view);
		ShopServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return alert.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(main.getString(R.string.error_network), ((TextView) alert.findViewById(R.id.title_text_view)).getText().toString());
		assertFalse(list.isRefreshing());
	}

	/**
	 * Setting the refreshing state first lets the later isRefreshing checks see the load end it.
	 */
	private static void pullDown(JCMultiColumnPullToRefreshListView list) {
		list.setRefreshing(false);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<GridView>>getField(list, "mOnRefreshListener2").onPullDownToRefresh(list);
	}
}
