package com.rendavio.jancartui5.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.os.Looper;
import android.support.v4.app.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.rendavio.jancartui5.ShopServerRule;
import com.siusiustyle.doughnutofficial.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    @Rule
    public ShopServerRule shop = new ShopServerRule();
    MainFlowActivity main;
    ProductDetailActivity d;
    ProductDetailActivity.ViewHolder h;

    void start(String user, String password) throws Exception {
        if (user != null) ShopServerRule.saveCredentials(user, password);
        main = ShopServerRule.launch();
    }

    void open(int id, boolean readMode) throws Exception {
        Intent intent = new Intent(main, ProductDetailActivity.class).putExtra("productid", id);
        open(readMode ? intent.putExtra("readmode", true) : intent);
    }

    void open(Intent intent) throws Exception {
        d = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        h = d.viewHolder;
        ShopServerRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return h.nameTextView.length() > 0;
            }
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    Fragment f(final String tag) throws Exception {
        ShopServerRule.await(new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return d.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        return d.getSupportFragmentManager().findFragmentByTag(tag);
    }

    View v(String tag, int id) throws Exception {
        return f(tag).getView().findViewById(id);
    }

    String msg() throws Exception {
        String text = text(v("msgDialog", R.id.msg_text_view));
        ((DialogFragment) f("msgDialog")).dismissAllowingStateLoss();
        idle();
        return text;
    }

    static Intent next(final Activity a) throws Exception {
        ShopServerRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(a).getNextStartedActivity();
    }

    String get(String path) throws Exception {
        return new Scanner(new URL(shop.server.domain() + ShopServer.API + path).openStream()).useDelimiter("\\A").next();
    }

    void pick(String tag, int row) throws Exception {
        ((ListView) v(tag, R.id.lv_option)).performItemClick(null, row, 0);
        idle();
    }

    void add() throws Exception {
        click(h.addToCartButton);
        click(v("successDialog", R.id.btn_use_close));
    }

    @Test
    public void productFromTheMainListShowsItsPricesRulesRelatedProductsAndCertificates() throws Exception {
        start("vip@example.com", "glazed22");
        main.didSelectProductId(301, new java.util.ArrayList<Integer>());
        open(next(main));
        assertEquals("Original Glazed", text(h.nameTextView));
        assertEquals("Product code: DN-301", text(h.product_code_text_view));
        assertEquals("In stock", text(h.stockTextView));
        assertEquals("VIP price", text(h.tv_label_price));
        assertEquals("HK$10.00", text(h.priceTextView));
        assertEquals("HK$12.00", text(h.originalPriceTextView));
        assertEquals("Buy 6 for HKD 10.0", text(h.specialDetailView.getChildAt(0)));
        assertEquals("Ingredients", text(h.detailView.getChildAt(2).findViewById(R.id.tv_product_title)));
        click(((ViewGroup) ((ViewGroup) h.relatedProductView.getChildAt(1)).getChildAt(0)).getChildAt(1));
        assertEquals(303, next(d).getIntExtra("productid", 0));
        open(310, false);
        click(((ViewGroup) ((ViewGroup) h.cerView.getChildAt(1)).getChildAt(0)).getChildAt(1));
        assertEquals(1, ((ViewPager) v("certDialog", R.id.vp_cert)).getCurrentItem());
    }

    @Test
    public void galleryTapOpensTheFullscreenPagerAtTheTappedPhoto() throws Exception {
        start(null, null);
        open(301, false);
        assertEquals(2, h.photoView.getAdapter().getCount());
        click((View) h.photoView.getAdapter().instantiateItem(h.photoView, 1));
        FullscreenGalleryActivity g = Robolectric.buildActivity(FullscreenGalleryActivity.class, next(d)).setup().get();
        ViewPager pager = (ViewPager) g.findViewById(R.id.full_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void optionsPickedInTheirDialogsGoIntoTheCart() throws Exception {
        start(null, null);
        open(307, false);
        click(d.groupOptionHolderArray.get(0).optionView);
        ((TextView) v("groupDialog", R.id.ed_use_input)).setText("2");
        click(v("groupDialog", R.id.btn_use));
        assertEquals("Quantity: 2", text(d.groupOptionHolderArray.get(0).valueTextView));
        assertTrue(d.groupOptionHolderArray.get(1).enable);
        add();
        open(307, false);
        add();
        open(305, false);
        click(d.configurableOptionHolderArray.get(1).optionView);
        assertNull(d.getSupportFragmentManager().findFragmentByTag("configurableDialog"));
        click(d.configurableOptionHolderArray.get(0).optionView);
        pick("configurableDialog", 1);
        click(d.configurableOptionHolderArray.get(1).optionView);
        assertEquals(1, ((ListView) v("configurableDialog", R.id.lv_option)).getCount());
        pick("configurableDialog", 0);
        add();
        open(311, false);
        click(d.bundleOptionHolderArray.get(0).optionView);
        pick("bundleDialog", 0);
        ((TextView) v("bundleDialog", R.id.ed_option_qty)).setText("2");
        click(v("bundleDialog", R.id.btn_option_ok));
        assertEquals("Sourdough x 2", text(d.bundleOptionHolderArray.get(0).valueTextView));
        add();
        String cart = get("carts/1");
        assertTrue(cart, cart.contains("{\"product_id\":324,\"qty\":2}"));
        assertTrue(cart, cart.contains("{\"product_id\":305,\"qty\":1,\"super_attribute\":{\"92\":6,\"93\":7}}"));
        assertTrue(cart, cart.contains("\"bundle_option\":{\"1\":[11]},\"bundle_option_qty\":{\"1\":2}"));
    }

    @Test
    public void addToCartOffersTheCartAndBuyNowOpensIt() throws Exception {
        start(null, null);
        open(301, false);
        click(h.addToCartButton);
        assertEquals("Added to cart.", text(v("successDialog", R.id.tv_use_title)));
        click(v("successDialog", R.id.btn_use));
        Robolectric.buildActivity(CartActivity.class, next(d)).setup();
        click(h.buyNowButton);
        assertEquals(CartActivity.class.getName(), next(d).getComponent().getClassName());
        assertTrue(get("carts/1").contains("{\"product_id\":301,\"qty\":2}"));
    }

    @Test
    public void wishlistAddsForTheSignedInCustomer() throws Exception {
        start("jane@example.com", "doughnut1");
        open(301, false);
        click(h.btn_like);
        assertEquals("Done.", msg());
        click(h.btn_like);
        assertEquals("Done.", msg());
        assertTrue(get("wishlists/1").contains("\"product_name\":\"Original Glazed\",\"qty\":2"));
    }

    @Test
    public void shareSendsNameEditedTextAndLinkToAnInstalledApp() throws Exception {
        start(null, null);
        open(301, false);
        PackageInfo app = new PackageInfo();
        app.packageName = "com.whatsapp";
        shadowOf(d.getPackageManager()).installPackage(app);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = app.packageName;
        shadowOf(d.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
        click(h.btn_share);
        final GridView grid = (GridView) ((DialogFragment) f("SharePopUpDialog")).getDialog().findViewById(R.id.gridView_share);
        ShopServerRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        grid.performItemClick(null, 0, 0);
        assertEquals("This app is not installed.", msg());
        grid.performItemClick(null, 1, 0);
        ((TextView) v("ShareBoxDialog", R.id.ed_share_text)).setText("Try it");
        click(v("ShareBoxDialog", R.id.btn_share));
        Intent sent = next(d);
        assertEquals(app.packageName, sent.getPackage());
        assertEquals("Original Glazed\n\nTry it\nhttp://shop.example/original-glazed.html", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pricesFollowTheCustomersGroup() throws Exception {
        start("jane@example.com", "doughnut1");
        open(301, false);
        assertEquals("Member price HK$11.00", text(h.tv_label_price) + " " + text(h.priceTextView));
        open(302, false);
        assertEquals("Special price HK$12.50", text(h.tv_label_price) + " " + text(h.priceTextView));
    }

    @Test
    public void buyingIsHiddenInReadModeAndWithoutStockAndCampaignsCountDown() throws Exception {
        start(null, null);
        open(305, true);
        assertEquals(View.GONE, h.footer_view.getVisibility());
        assertNull(d.configurableOptionHolderArray);
        open(312, false);
        assertEquals("Out of stock", text(h.stockTextView));
        assertEquals(View.GONE, h.addToCartButton.getVisibility());
        open(308, false);
        assertEquals(View.VISIBLE, h.addToCartButton.getVisibility());
        assertEquals("8 left", text(h.tv_qty));
        assertTrue(text(h.tv_time_left).startsWith("ENDS IN"));
    }

    @Test
    public void incompleteOptionsAndSignedOutWishlistAreRefusedBeforeSending() throws Exception {
        start(null, null);
        open(305, false);
        click(h.addToCartButton);
        assertEquals("Invalid BuyRequest", msg());
        open(311, false);
        click(h.addToCartButton);
        assertEquals(d.getString(R.string.product_detail_add_to_cart_fail), msg());
        click(h.btn_like);
        assertEquals(d.getString(R.string.add_fav_login), msg());
        assertEquals("{\"cart_id\":0}", get("carts"));
    }

    @Test
    public void aLostCartIsReplacedByANewOne() throws Exception {
        start(null, null);
        open(301, false);
        add();
        add();
        String domain = shop.server.domain();
        shop.server.stop();
        shop.server = new ShopServer().start(Integer.parseInt(domain.substring(domain.lastIndexOf(':') + 1)));
        add();
        assertTrue(get("carts/1").contains("{\"product_id\":301,\"qty\":1}"));
    }
}
