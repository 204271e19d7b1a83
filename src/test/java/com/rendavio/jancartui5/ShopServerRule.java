/*
 * A JUnit rule: before each test it starts a ShopServer subclass and publishes its domain in the
 * API_DOMAIN system property. It then puts the static state of RendavioApplication,
 * JCAccountHelper, JCCurrencyHelper and the managers back to a logged-out, uncached start; after
 * the test it releases the network manager, stops the server and clears the property. The
 * subclass's handle answers requests that match the pattern set by failNext with a 500 error until
 * its count runs out. launch takes the splash through to MainFlowActivity and pumps the main
 * looper with await until the app holds a store, and data reaches the server's private data by
 * reflection.
 */
package com.rendavio.jancartui5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCAuthorizationManager;
import com.rendavio.jancartapi.Manager.JCHomeManager;
import com.rendavio.jancartapi.Manager.JCNetworkManager;
import com.rendavio.jancartui5.Activity.MainFlowActivity;
import com.rendavio.jancartui5.Activity.SpringboardActivity;
import com.rendavio.jancartui5.Helper.JCCurrencyHelper;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import java.util.concurrent.Callable;

import stubserver.ShopServer;

/**
 * Starts the stub shop server on a free port, points API_DOMAIN at it and clears the app's
 * process-wide state, which outlives a Robolectric test.
 */
public class ShopServerRule extends ExternalResource {
    public ShopServer server;
    /** While failures lasts, requests matching failing ("METHOD path" regex) get an error reply. */
    private String failing = "";
    /**
     * Counted down on each matched request; at 0, the default, every request goes straight to
     * ShopServer's own handling.
     */
    private int failures;

    /** The next times requests matching request, a "METHOD path" regex, get a server error reply. */
    public void failNext(String request, int times) {
        // Replaces any earlier pattern and count rather than adding to them. The whole "METHOD
        // path" text must match, since handle uses String.matches: failNext("GET .*", 2) fails the
        // next two GET requests, whatever their path.
        failing = request;
        failures = times;
    }

    @Override
    protected void before() throws Throwable {
        server = new ShopServer() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The path comes from getPath, so a query string is never part of the matched
                // text.
                if (failures > 0 && (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()).matches(failing)) {
                    failures--;
                    // The message field holds JSON text of its own, escaped inside the outer
                    // string.
                    byte[] body = "{\"messages\":{\"error\":[{\"code\":500,\"message\":\"{\\\"0\\\":{\\\"message\\\":\\\"Service unavailable.\\\"}}\"}]}}".getBytes("UTF-8");
                    exchange.sendResponseHeaders(500, body.length);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                } else {
                    super.handle(exchange);
                }
            }
        }.start(0);
        System.setProperty("API_DOMAIN", server.domain());
        RendavioApplication.setAllCacheToNull();
        RendavioApplication.discoverCache = null;
        // Cleared here as well as in launch, because launch's await reads a non-null store as the
        // app being set up.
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
        // Released here as well as in before, so no manager built during this test is left over
        // for whatever runs next in the same JVM.
        JCNetworkManager.releaseInstance();
        server.stop();
        System.clearProperty("API_DOMAIN");
    }

    /** The stub server's data, which a test may change before the app asks for it. */
    public JSONObject data() throws Exception {
        // Returns the very object the server answers from, not a copy, so a change made before the
        // app's request shows in its reply.
        Field data = ShopServer.class.getDeclaredField("data");
        data.setAccessible(true);
        return (JSONObject) data.get(server);
    }

    /** Runs the main looper until the condition holds, as replies arrive from Volley's threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 000 ms of wall-clock time; with 10 ms sleeps that is at most about 1
        // 500 rounds before fail throws and ends the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            // The sleep gives background threads time to post their results; idle then runs what
            // is queued on the paused main looper, which runs only when the test asks.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Setup counts as done once the app holds a store; launch clears store first, so an old one
     * cannot satisfy this.
     */
    private static final Callable<Boolean> SETUP_DONE = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return RendavioApplication.store != null;
        }
    };

    /** Launches the splash as the launcher does, lets it pass and opens what it starts. */
    public static MainFlowActivity launch() throws Exception {
        RendavioApplication.store = null;
        SpringboardActivity splash = Robolectric.buildActivity(SpringboardActivity.class).setup().get();
        // Nothing may have started yet, because the splash moves on only after a delay.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Moves the main looper's clock on by one second and runs whatever falls due; if the
        // splash waits longer, next is null and the line after throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFlowActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Built from the splash's own intent, so MainFlowActivity gets the same extras and flags.
        MainFlowActivity main = Robolectric.buildActivity(MainFlowActivity.class, next).setup().get();
        await(SETUP_DONE);
        return main;
    }

    /**
     * Writes the pair to the "JCAccount" preferences with commit, which finishes the write before
     * returning.
     */
    public static void saveCredentials(String username, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("JCAccount", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("password", password).commit();
    }
}
