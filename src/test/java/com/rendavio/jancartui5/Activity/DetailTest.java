/*
 * Drives ProductDetailActivity under Robolectric against the stub shop server that ShopServerRule
 * runs, and checks what the detail screen shows and what it sends to the server. Each test calls
 * start to save optional credentials and launch MainFlowActivity. Then open builds the detail
 * activity from an intent and waits until the product name has text, which shows the product reply
 * has been applied. The helpers share the fields main, controller, detail and holder, so open must
 * run before any helper that reads detail or holder, and each later open replaces all three.
 * Dialogs are found by fragment tag after the main looper runs, and the server's cart and wishlist
 * are read back over HTTP with get.
 */
package com.rendavio.jancartui5.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavio.jancartui5.ShopServerRule;
import com.siusiustyle.doughnutofficial.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    @Rule
    public ShopServerRule shop = new ShopServerRule();
    MainFlowActivity main;
    ActivityController<ProductDetailActivity> controller;
    ProductDetailActivity detail;
    /**
     * View holder of the current detail activity, taken once in open; it goes stale when open
     * builds another activity.
     */
    ProductDetailActivity.ViewHolder holder;

    /**
     * A null user skips saving credentials, so the app starts signed out. The activity returned by
     * launch is the context for every intent built below.
     */
    void start(String user, String password) throws Exception {
        if (user != null) ShopServerRule.saveCredentials(user, password);
        main = ShopServerRule.launch();
    }

    /**
     * The readmode extra is only added when asked for, so in normal mode the extra is absent
     * rather than false.
     */
    void open(int id, boolean readMode) throws Exception {
        Intent intent = new Intent(main, ProductDetailActivity.class).putExtra("productid", id);
        open(readMode ? intent.putExtra("readmode", true) : intent);
    }

    /**
     * setup takes the activity through create, start and resume. The product loads asynchronously,
     * so the wait polls the name view until it has text, because every assertion on holder needs
     * it. The missing-product test builds its activity without this wait, since its name is never
     * filled.
     */
    void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        detail = controller.get();
        holder = detail.viewHolder;
        ShopServerRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return holder.nameTextView.length() > 0;
            }
        });
    }

    /**
     * Runs every task queued on the paused main looper, so posted UI work such as dialog commits
     * is done before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Idles inside the poll because dialog fragments are committed through the main looper. Once
     * the tag is found, the same lookup returns it.
     */
    Fragment fragment(final String tag) throws Exception {
        ShopServerRule.await(new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return detail.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        return detail.getSupportFragmentManager().findFragmentByTag(tag);
    }

    View view(String tag, int id) throws Exception {
        return fragment(tag).getView().findViewById(id);
    }

    /**
     * Reads the dialog text before dismissing it. The idle afterwards lets the removal finish, so
     * a later msg call looking for the same tag finds the new dialog and not this one.
     */
    String msg() throws Exception {
        String text = text(view("msgDialog", R.id.msg_text_view));
        ((DialogFragment) fragment("msgDialog")).dismissAllowingStateLoss();
        idle();
        return text;
    }

    /**
     * Waits until the activity has recorded a started intent, then takes it with
     * getNextStartedActivity, so the next call sees only later starts.
     */
    static Intent next(final Activity from) throws Exception {
        ShopServerRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Reads the whole response body as one token, because the \A delimiter only matches at the
     * start of input. The path is appended to the server domain plus ShopServer.API.
     */
    String get(String path) throws Exception {
        return new Scanner(new URL(shop.server.domain() + ShopServer.API + path).openStream()).useDelimiter("\\A").next();
    }

    /**
     * Clicks a row of the dialog's option list by position, with no view and id 0.
     */
    void pick(String tag, int row) throws Exception {
        ((ListView) view(tag, R.id.lv_option)).performItemClick(null, row, 0);
        idle();
    }

    /**
     * Adds the current product and closes the success dialog with its close button, which leaves
     * the detail screen in front for the next step.
     */
    void add() throws Exception {
        click(holder.addToCartButton);
        click(view("successDialog", R.id.btn_use_close));
    }

    @Test
    public void productFromTheMainListShowsItsPricesRulesRelatedProductsAndCertificates() throws Exception {
        start("vip@example.com", "glazed22");
        // Selecting a product in the main flow starts the detail activity; next takes that intent,
        // and open builds the activity from it. Signed in as the VIP customer, the screen shows
        // the VIP label and price next to the original price.
        main.didSelectProductId(301, new ArrayList<Integer>());
        open(next(main));
        assertEquals("Original Glazed", text(holder.nameTextView));
        assertEquals("Product code: DN-301", text(holder.product_code_text_view));
        assertEquals("In stock", text(holder.stockTextView));
        assertEquals("VIP price", text(holder.tv_label_price));
        assertEquals("HK$10.00", text(holder.priceTextView));
        assertEquals("HK$12.00", text(holder.originalPriceTextView));
        assertEquals("Buy 6 for HKD 10.0", text(holder.specialDetailView.getChildAt(0)));
        assertEquals("Ingredients", text(holder.detailView.getChildAt(2).findViewById(R.id.tv_product_title)));
        // Child 1 of the related-products view, then its first child, then that child's child 1,
        // is the tile that starts a detail for product 303.
        click(((ViewGroup) ((ViewGroup) holder.relatedProductView.getChildAt(1)).getChildAt(0)).getChildAt(1));
        assertEquals(303, next(detail).getIntExtra("productid", 0));
        open(310, false);
        // For product 310, the same path into the certificate view taps the second certificate,
        // and the certificate dialog's pager opens at index 1.
        click(((ViewGroup) ((ViewGroup) holder.cerView.getChildAt(1)).getChildAt(0)).getChildAt(1));
        assertEquals(1, ((ViewPager) view("certDialog", R.id.vp_cert)).getCurrentItem());
    }

    @Test
    public void galleryTapOpensTheFullscreenPagerAtTheTappedPhoto() throws Exception {
        start(null, null);
        open(301, false);
        assertEquals(2, holder.photoView.getAdapter().getCount());
        // instantiateItem for index 1 returns the second page's view. Clicking it starts the
        // fullscreen gallery, whose pager opens at that index and holds both photos.
        click((View) holder.photoView.getAdapter().instantiateItem(holder.photoView, 1));
        FullscreenGalleryActivity gallery = Robolectric.buildActivity(FullscreenGalleryActivity.class, next(detail)).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.full_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void optionsPickedInTheirDialogsGoIntoTheCart() throws Exception {
        start(null, null);
        open(307, false);
        // Entering 2 in the group dialog for option 0 shows a quantity of 2, and option 1 is then
        // enabled.
        click(detail.groupOptionHolderArray.get(0).optionView);
        ((TextView) view("groupDialog", R.id.ed_use_input)).setText("2");
        click(view("groupDialog", R.id.btn_use));
        assertEquals("Quantity: 2", text(detail.groupOptionHolderArray.get(0).valueTextView));
        assertTrue(detail.groupOptionHolderArray.get(1).enable);
        add();
        // After these two adds of product 307, the cart check below expects a line for product 324
        // with qty 2.
        open(307, false);
        add();
        open(305, false);
        // Option 1 of product 305 opens no dialog while option 0 has no value. After row 1 is
        // picked for option 0, the dialog for option 1 offers a single row.
        click(detail.configurableOptionHolderArray.get(1).optionView);
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("configurableDialog"));
        click(detail.configurableOptionHolderArray.get(0).optionView);
        pick("configurableDialog", 1);
        click(detail.configurableOptionHolderArray.get(1).optionView);
        assertEquals(1, ((ListView) view("configurableDialog", R.id.lv_option)).getCount());
        pick("configurableDialog", 0);
        add();
        open(311, false);
        // Picking row 0 in the bundle dialog with quantity 2 labels the option "Sourdough x 2".
        click(detail.bundleOptionHolderArray.get(0).optionView);
        pick("bundleDialog", 0);
        ((TextView) view("bundleDialog", R.id.ed_option_qty)).setText("2");
        click(view("bundleDialog", R.id.btn_option_ok));
        assertEquals("Sourdough x 2", text(detail.bundleOptionHolderArray.get(0).valueTextView));
        add();
        // Cart 1 is read back from the server as JSON text and searched for each line's exact
        // serialised form, so key order and spacing in the server's output matter.
        String cart = get("carts/1");
        assertTrue(cart, cart.contains("{\"product_id\":324,\"qty\":2}"));
        assertTrue(cart, cart.contains("{\"product_id\":305,\"qty\":1,\"super_attribute\":{\"92\":6,\"93\":7}}"));
        assertTrue(cart, cart.contains("\"bundle_option\":{\"1\":[11]},\"bundle_option_qty\":{\"1\":2}"));
    }

    @Test
    public void addToCartOffersTheCartAndBuyNowOpensIt() throws Exception {
        start(null, null);
        open(301, false);
        click(holder.addToCartButton);
        assertEquals("Added to cart.", text(view("successDialog", R.id.tv_use_title)));
        // btn_use in the success dialog starts the cart activity. Building it from the recorded
        // intent with setup must not throw.
        click(view("successDialog", R.id.btn_use));
        Robolectric.buildActivity(CartActivity.class, next(detail)).setup();
        click(holder.buyNowButton);
        assertEquals(CartActivity.class.getName(), next(detail).getComponent().getClassName());
        // The add and the buy-now tap together leave one line for product 301 with qty 2.
        assertTrue(get("carts/1").contains("{\"product_id\":301,\"qty\":2}"));
    }

    @Test
    public void wishlistAddsForTheSignedInCustomer() throws Exception {
        start("jane@example.com", "doughnut1");
        open(301, false);
        click(holder.btn_like);
        assertEquals("Done.", msg());
        click(holder.btn_like);
        assertEquals("Done.", msg());
        // Two likes show on the server as qty 2 for the product.
        assertTrue(get("wishlists/1").contains("\"product_name\":\"Original Glazed\",\"qty\":2"));
        // The next PUT matching this pattern fails once, and the screen shows the
        // service-unavailable message.
        shop.failNext("PUT .*/wishlists/1", 1);
        click(holder.btn_like);
        assertEquals("Service unavailable.", msg());
    }

    @Test
    public void shareSendsNameEditedTextAndLinkToAnInstalledApp() throws Exception {
        start(null, null);
        open(301, false);
        // Installs a package in the shadow package manager and registers it as a resolver for
        // text/plain SEND, so the share grid has an installed app to offer.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.whatsapp";
        shadowOf(detail.getPackageManager()).installPackage(app);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = app.packageName;
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
        click(holder.btn_share);
        final GridView grid = (GridView) ((DialogFragment) fragment("SharePopUpDialog")).getDialog().findViewById(R.id.gridView_share);
        // The grid's adapter is set asynchronously, so the test waits for it before clicking rows.
        ShopServerRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        // Row 0 is an app that is not installed and reports that. Row 1 is the registered package:
        // it opens the share text box, and the intent sent goes to that package.
        grid.performItemClick(null, 0, 0);
        assertEquals("This app is not installed.", msg());
        grid.performItemClick(null, 1, 0);
        ((TextView) view("ShareBoxDialog", R.id.ed_share_text)).setText("Try it");
        click(view("ShareBoxDialog", R.id.btn_share));
        Intent sent = next(detail);
        assertEquals(app.packageName, sent.getPackage());
        // The shared text is the product name, a blank line, the edited text, then the product
        // link.
        assertEquals("Original Glazed\n\nTry it\nhttp://shop.example/original-glazed.html", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutItsImageStillOffersTheApps() throws Exception {
        start(null, null);
        open(302, false);
        // The server is stopped after the product has loaded, so the share image cannot be
        // fetched, yet the grid still gets its adapter.
        shop.server.stop();
        click(holder.btn_share);
        final GridView grid = (GridView) ((DialogFragment) fragment("SharePopUpDialog")).getDialog().findViewById(R.id.gridView_share);
        ShopServerRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
    }

    @Test
    public void aMissingProductShowsTheServersMessageAndShareWaitsForTheProduct() throws Exception {
        start(null, null);
        // Built directly and not through open, because product 999 never fills the name that open
        // waits for.
        detail = Robolectric.buildActivity(ProductDetailActivity.class, new Intent(main, ProductDetailActivity.class).putExtra("productid", 999)).setup().get();
        assertEquals("Product not found.", msg());
        // While no product is loaded, the share button opens no dialog.
        click(detail.viewHolder.btn_share);
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("SharePopUpDialog"));
    }

    @Test
    public void buyingIsHiddenInReadModeAndWithoutStockAndCampaignsCountDown() throws Exception {
        start(null, null);
        open(305, true);
        // In read mode the footer and the add button are hidden, and no configurable option
        // holders are built.
        assertEquals(View.GONE, holder.footer_view.getVisibility());
        assertEquals(View.GONE, holder.addToCartButton.getVisibility());
        assertNull(detail.configurableOptionHolderArray);
        open(312, false);
        assertEquals("Out of stock", text(holder.stockTextView));
        assertEquals(View.GONE, holder.addToCartButton.getVisibility());
        open(308, false);
        assertEquals(View.VISIBLE, holder.addToCartButton.getVisibility());
        // Product 308 is a campaign: its remaining quantity and an ENDS IN countdown are shown.
        assertEquals("8 left", text(holder.tv_qty));
        assertTrue(text(holder.tv_time_left).startsWith("ENDS IN"));
        // After the controller destroys the activity, the countdown text must stay the same across
        // three seconds of looper time, which shows the timer no longer updates it.
        controller.pause().stop().destroy();
        String left = text(holder.tv_time_left);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, text(holder.tv_time_left));
    }

    @Test
    public void incompleteOptionsAndSignedOutWishlistAreRefusedBeforeSending() throws Exception {
        start(null, null);
        open(305, false);
        // Product 305 without its options is refused locally with the Invalid BuyRequest message.
        click(holder.addToCartButton);
        assertEquals("Invalid BuyRequest", msg());
        open(311, false);
        click(holder.addToCartButton);
        // Product 311 with no bundle option chosen gets the add-to-cart failure string, and liking
        // while signed out asks the user to log in.
        assertEquals(detail.getString(R.string.product_detail_add_to_cart_fail), msg());
        click(holder.btn_like);
        assertEquals(detail.getString(R.string.add_fav_login), msg());
        // The carts endpoint still reports cart_id 0 after these refusals.
        assertEquals("{\"cart_id\":0}", get("carts"));
    }

    @Test
    public void aLostCartIsReplacedByANewOne() throws Exception {
        start(null, null);
        open(301, false);
        add();
        add();
        // A new ShopServer starts on the same port, taken from the text after the last colon of
        // the domain (a domain ending in :8080 gives 8080). The cart the app used earlier is no
        // longer there. The third add must therefore land in a new cart 1 that holds just this one
        // unit.
        String domain = shop.server.domain();
        shop.server.stop();
        shop.server = new ShopServer().start(Integer.parseInt(domain.substring(domain.lastIndexOf(':') + 1)));
        add();
        assertTrue(get("carts/1").contains("{\"product_id\":301,\"qty\":1}"));
    }
}
