/*
 * Drives the app's launcher start under Robolectric against a stub shop server held by a JUnit
 * rule, then checks the state it leaves behind: the pager's page order and wrap-around swiping,
 * the sign-in, currency and store setup, the HOME feed and its pull-to-refresh, the slider
 * overlays and the saved language. The private helpers reach into the activity's fields and the
 * pull-to-refresh library's private listener so they can act as the user would. They poll with
 * ShopServerRule.await wherever a reply arrives asynchronously. Every test starts from
 * ShopServerRule.launch, so the helpers assume a fully set-up MainFlowActivity.
 */
package com.rendavio.jancartui5.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Model.JCHome;
import com.rendavio.jancartui5.Fragment.HomeFragment;
import com.rendavio.jancartui5.Fragment.JCWebViewFragment;
import com.rendavio.jancartui5.Helper.JCCurrencyHelper;
import com.rendavio.jancartui5.Helper.SettingManager;
import com.rendavio.jancartui5.RendavioApplication;
import com.rendavio.jancartui5.ShopServerRule;
import com.siusiustyle.doughnutofficial.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The app's start from the launcher: splash, setup chain, the main pager and its HOME feed, and
 * the language, against the stub shop server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Each test gets its own stub server; tests script failed replies through failNext and take
     * the network away with server.stop.
     */
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * Returns the fragment at the pager's current item, which instantiateItem hands back because
     * it is already attached. The wait ends only once the fragment's grid has an adapter, that is,
     * once the feed has been bound.
     */
    private static HomeFragment homePage(final MainFlowActivity main) throws Exception {
        final HomeFragment home = (HomeFragment) main.adapter.instantiateItem(main.mViewPager, main.mViewPager.getCurrentItem());
        ShopServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sliders(home) != null;
            }
        });
        return home;
    }

    /**
     * Null until the fragment has set an adapter on the inner GridView, which is the condition
     * homePage polls for.
     */
    private static ListAdapter sliders(HomeFragment home) {
        PullToRefreshGridView grid = (PullToRefreshGridView) home.getView().findViewById(R.id.home_list_view);
        return grid.getRefreshableView().getAdapter();
    }

    /**
     * Null while no fragment tagged "msgDialog" is attached, so callers can poll it; otherwise
     * returns the dialog's message text.
     */
    private static String shownMessage(MainFlowActivity main) {
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("msgDialog");
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.msg_text_view)).getText().toString();
    }

    /** As the user's pull: the grid shows that it refreshes and its listener is called. */
    @SuppressWarnings("unchecked")
    private static void pullDown(HomeFragment home) throws Exception {
        // The grid is put into its refreshing state first, so the fragment's completion code has a
        // refresh to end and refreshEnds has a state change to wait on.
        PullToRefreshGridView grid = (PullToRefreshGridView) home.getView().findViewById(R.id.home_list_view);
        grid.setRefreshing(false);
        // The library keeps the two-way listener in a private field, so it is read by reflection.
        // If the fragment set no such listener, the field is null and the call below throws.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<GridView>) field.get(grid)).onPullDownToRefresh(grid);
    }

    /**
     * Native graphics mode is used because swipe draws the real window onto a bitmap on every
     * frame.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashOpensTheSevenPagesOnHomeAndSwipesWrapAtTheEndsBothWays() throws Exception {
        MainFlowActivity main = ShopServerRule.launch();

        // The seven titled pages sit at pager items 3 to 9, so item 4 is HOME; the loop below
        // checks each title at page + 3.
        assertEquals(4, main.mViewPager.getCurrentItem());
        String[] titles = {"LOOKBOOK", "HOME", "DOUGHNUT", "DOUGHNUT JP", "DISCOVER", "ABOUT US", "CONTACT US"};
        for (int page = 0; page < titles.length; page++) {
            assertEquals(titles[page], main.adapter.getPageTitle(page + 3).toString());
        }
        assertEquals("HOME", main.adapter.getPageTitle(main.mViewPager.getCurrentItem()).toString());
        assertTrue(main.adapter.instantiateItem(main.mViewPager, 4) instanceof HomeFragment);

        // A drag of -250 moves the finger left and shows the next page. Seven such swipes pass
        // CONTACT US, wrap to LOOKBOOK and land back on HOME, which proves the forward wrap.
        String[] right = {"DOUGHNUT", "DOUGHNUT JP", "DISCOVER", "ABOUT US", "CONTACT US", "LOOKBOOK", "HOME"};
        for (String title : right) {
            assertEquals(title, swipe(main, -250));
        }
        // A drag of +250 goes back: from HOME to LOOKBOOK, then past the start to CONTACT US, then
        // to ABOUT US.
        String[] left = {"LOOKBOOK", "CONTACT US", "ABOUT US"};
        for (String title : left) {
            assertEquals(title, swipe(main, 250));
        }
    }

    /** A user's swipe: a touch drag of dx pixels on the pager, which then settles; the title shown. */
    private static String swipe(MainFlowActivity main, int dx) {
        // The whole window is drawn each frame because the pager advances its settle scroll while
        // it is being drawn; without drawing, it would stay mid-scroll and the title read at the
        // end would be stale.
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // The drag is centred on the pager. For example, with a 480-pixel pager and a dx of -250,
        // the finger starts at 365 and ends at 115.
        float x = main.mViewPager.getWidth() / 2f - dx / 2f;
        float y = main.mViewPager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        main.mViewPager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The loop runs forty 16 ms frames. Frames 1 to 10 move the finger a tenth of dx each, and
        // frame 11 lifts it at the full dx because Math.min caps the step at 10. The remaining 29
        // frames let the pager finish settling before the current item is read.
        for (int step = 1; step <= 40; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
            if (step <= 11) {
                int action = step <= 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
                main.mViewPager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * Math.min(step, 10) / 10f, y, 0));
            }
        }
        return main.adapter.getPageTitle(main.mViewPager.getCurrentItem()).toString();
    }

    @Test
    public void setupChainSignsInWithSavedCredentialsThenLoadsCurrencyAndStores() throws Exception {
        ShopServerRule.saveCredentials("jane@example.com", "doughnut1");
        MainFlowActivity main = ShopServerRule.launch();

        // Saved credentials are signed in during setup, so the login flag, the OAuth token and the
        // customer are all filled by the time launch returns.
        assertTrue(RendavioApplication.isLogined);
        assertTrue(JCAuthorizationManager.getInstance().isValidOAuth());
        assertEquals(1, JCAuthorizationManager.getInstance().getOAuth().customerId);
        assertEquals("Jane", RendavioApplication.customer.firstName);
        assertEquals("HK$", JCAccountHelper.currency);
        assertEquals("HKD", JCCurrencyHelper.getInstance().getCurrency().baseCurrency);
        assertEquals(1.0, JCAccountHelper.ratio, 0);
        // Three stores load, and with English as the current language the chosen store id is "1".
        assertEquals(3, RendavioApplication.store.size());
        assertEquals("1", JCAccountHelper.storeId);
        assertNotNull(main.titleIndicator);

        // getStoreId follows the current language, not the stored field: Simplified Chinese maps
        // to "3", just as Traditional Chinese maps to "2" in the language test.
        SettingManager.currentLanguage = SettingManager.LanguageType.SC;
        assertEquals("3", main.getStoreId());
    }

    @Test
    public void setupChainGoesOnAsAGuestWhenTheSavedSignInIsRefused() throws Exception {
        ShopServerRule.saveCredentials("jane@example.com", "wrong");
        ShopServerRule.launch();

        // A refused password leaves the app signed out, yet the chain still goes on to load the
        // currency and the stores.
        assertFalse(RendavioApplication.isLogined);
        assertFalse(JCAuthorizationManager.getInstance().isValidOAuth());
        assertEquals("HK$", JCAccountHelper.currency);
        assertEquals("1", JCAccountHelper.storeId);
    }

    @Test
    public void homePageShowsTheDiscoverFeedInPositionOrderAndReloadsOnPullDown() throws Exception {
        MainFlowActivity main = ShopServerRule.launch();
        HomeFragment home = homePage(main);

        ListAdapter sliders = sliders(home);
        // The three sliders must come out in their position order.
        assertEquals(3, sliders.getCount());
        assertEquals("Discover", ((JCHome.JCSlider) sliders.getItem(0)).name);
        assertEquals("Doughnut x Ferment", ((JCHome.JCSlider) sliders.getItem(1)).name);
        assertEquals("About the shop", ((JCHome.JCSlider) sliders.getItem(2)).name);
        assertTrue(RendavioApplication.discoverCache != null);

        // The cache is cleared first, so the wait below can only end once the pull's reload has
        // stored a new feed.
        RendavioApplication.discoverCache = null;
        pullDown(home);
        ShopServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RendavioApplication.discoverCache != null;
            }
        });
        assertEquals(3, RendavioApplication.discoverCache.sliders.size());
    }

    /**
     * Waits until the pull-to-refresh grid leaves its refreshing state, whatever the reply was.
     */
    private static void refreshEnds(HomeFragment home) throws Exception {
        final PullToRefreshGridView grid = (PullToRefreshGridView) home.getView().findViewById(R.id.home_list_view);
        ShopServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !grid.isRefreshing();
            }
        });
    }

    @Test
    public void homePageRefreshEndsOnAnErrorReplyAndWithoutNetworkShowsTheNetworkError() throws Exception {
        final MainFlowActivity main = ShopServerRule.launch();
        HomeFragment home = homePage(main);
        // Every feed request fails from here, those of the pager's other pages too.
        shop.failNext("GET .*/discover", 100);
        // The first pull gets an error reply and must still end the refresh. Stopping the server
        // then turns the next pull into a network failure, which must show the network error and
        // also end the refresh.
        pullDown(home);
        refreshEnds(home);
        shop.server.stop();

        pullDown(home);
        ShopServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownMessage(main) != null;
            }
        });
        assertEquals(main.getString(R.string.error_network), shownMessage(main));
        refreshEnds(home);
    }

    @Test
    public void slidersZeroAndTwoOpenTheDiscoverAndAboutPagesOverThePager() throws Exception {
        MainFlowActivity main = ShopServerRule.launch();

        // Slider 0 opens the discover web page in the overlay container above the pager, with the
        // English store link added to the URL.
        main.homeListener(null, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, main.container.getVisibility());
        Fragment discover = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(discover instanceof JCWebViewFragment);
        WebView web = (WebView) discover.getView().findViewById(R.id.web_view);
        assertEquals("http://shop.example/index.php/mobile-discover?___store=english", shadowOf(web).getLastLoadedUrl());
        // While the web view has history, back inside the fragment goes back one page instead of
        // closing it.
        shadowOf(web).setCanGoBack(true);
        ((JCWebViewFragment) discover).onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);

        // With no history left, the activity's back removes the overlay and clears the container
        // background, and the activity stays open.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.container));
        assertNull(main.container.getBackground());
        assertFalse(main.isFinishing());

        // Slider 2 opens the about page in the same overlay.
        main.homeListener(null, 2);
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment about = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("http://shop.example/mobile-about/?___store=english",
                shadowOf((WebView) about.getView().findViewById(R.id.web_view)).getLastLoadedUrl());

        // Back on the pager's discover tab goes to that page, not to the overlay opened earlier.
        main.mViewPager.setCurrentItem(7, false);
        // Item 7 is the DISCOVER tab, and its web view is the one whose history the activity's
        // back must use.
        WebView page = (WebView) ((Fragment) main.adapter.instantiateItem(main.mViewPager, 7)).getView().findViewById(R.id.web_view);
        shadowOf(page).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void firstLaunchFollowsTheSystemLanguageAndLaterLaunchesKeepTheSavedOne() throws Exception {
        // The qualifier is applied before the application starts, so a first launch reads the
        // language from the system locale. Here zh-rTW gives Traditional Chinese, store "2" and
        // the tchinese store link.
        assertEquals(SettingManager.LanguageType.TC, SettingManager.currentLanguage);
        MainFlowActivity main = ShopServerRule.launch();
        assertEquals("2", JCAccountHelper.storeId);
        assertEquals("?___store=tchinese", main.languageLinkForWeb);

        // Changing the system locale and creating the application again must keep the saved
        // Traditional Chinese choice.
        RuntimeEnvironment.setQualifiers("en-rUS");
        ((RendavioApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(SettingManager.LanguageType.TC, SettingManager.currentLanguage);
    }
}
