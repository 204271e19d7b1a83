package com.rendavio.jancartui5;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCHomeManager;
import com.rendavio.jancartapi.Manager.JCNetworkManager;
import com.rendavio.jancartui5.Helper.JCCurrencyHelper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import stubserver.ShopServer;

/**
 * Starts the stub shop server on a free port, points API_DOMAIN at it and clears the app's
 * process-wide state, which outlives a Robolectric test.
 */
public class ShopServerRule extends ExternalResource {
    public ShopServer server;

    @Override
    protected void before() throws Throwable {
        server = new ShopServer().start(0);
        System.setProperty("API_DOMAIN", server.domain());
        RendavioApplication.setAllCacheToNull();
        RendavioApplication.discoverCache = null;
        RendavioApplication.store = null;
        RendavioApplication.isLogined = false;
        RendavioApplication.username = null;
        RendavioApplication.password = null;
        RendavioApplication.customer = null;
        RendavioApplication.checkoutData = null;
        JCAccountHelper.storeId = null;
        JCAccountHelper.currency = "";
        JCAccountHelper.ratio = 1;
        JCCurrencyHelper.getInstance().setCurrency(null);
        JCAuthorizationManager.getInstance().logout();
        JCNetworkManager.releaseInstance();
        JCHomeManager.releaseInstance();
    }

    @Override
    protected void after() {
        JCNetworkManager.releaseInstance();
        server.stop();
        System.clearProperty("API_DOMAIN");
    }

    /** Runs the main looper until the condition holds, as replies arrive from Volley's threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
