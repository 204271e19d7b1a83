/*
 * Runs JCHomeManager against the stub shop server that ShopServerRule provides. Each test sets or
 * leaves the shared static store id, makes a request and blocks until the Recorder has seen a
 * callback. The test then checks which callback fired and what it carried. A store id of "1" gets
 * a normal home reply. A store id of "99" gets an error reply. A stopped server gets the
 * failed-to-connect callback.
 */
package com.rendavio.jancartapi.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Model.JCHome;
import com.rendavio.jancartui5.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * JCHomeManager's replies: the home sliders in position order, the server's error reply and no
 * server at all.
 */
@RunWith(RobolectricTestRunner.class)
public class JCHomeManagerTest {
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * Records whichever callback arrives. answered is set by both callbacks, so await returns on
     * success, on an error reply and on a connection failure alike. After didFailedToConnect, home
     * and error stay null.
     */
    static class Recorder implements JCHomeManager.JCHomeManagerListener {
        JCHome home;
        Error error;
        boolean failedToConnect;
        boolean answered;

        @Override
        public void didGetHome(JCHome home, Error error) {
            this.home = home;
            this.error = error;
            answered = true;
        }

        @Override
        public void didFailedToConnect(Error error) {
            failedToConnect = true;
            answered = true;
        }

        void await() throws Exception {
            ShopServerRule.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return answered;
                }
            });
        }
    }

    @Test
    public void getHomeGivesTheSlidersInPositionOrder() throws Exception {
        // storeId is static shared state, so each test sets the store it expects instead of
        // relying on test order.
        JCAccountHelper.storeId = "1";
        Recorder recorder = new Recorder();
        JCHomeManager.getInstance().getHome(recorder);
        recorder.await();

        assertNull(recorder.error);
        // Two sliders arrive, and the second reports position 2, which shows they are handed over
        // in position order.
        assertEquals(2, recorder.home.sliders.size());
        assertEquals("Glazed classics", recorder.home.sliders.get(0).name);
        assertEquals(2, recorder.home.sliders.get(1).position);
    }

    @Test
    public void anErrorReplyGivesNoHomeAndTheBodyAsTheError() throws Exception {
        JCAccountHelper.storeId = "99";
        Recorder home = new Recorder();
        JCHomeManager.getInstance().getHome(home);
        home.await();
        assertNull(home.home);
        // For getHome the error message carries the server's readable message.
        assertTrue(home.error.getMessage().contains("Store not found."));

        Recorder discover = new Recorder();
        JCHomeManager.getInstance().getDiscover(discover);
        discover.await();
        assertNull(discover.home);
        // For getDiscover the message holds the raw reply body, which contains the "messages" key.
        assertTrue(discover.error.getMessage().contains("\"messages\""));
    }

    @Test
    public void noServerGivesFailedToConnect() throws Exception {
        // With the server stopped, both requests end in didFailedToConnect instead of didGetHome
        // with an error.
        shop.server.stop();
        Recorder home = new Recorder();
        JCHomeManager.getInstance().getHome(home);
        home.await();
        assertTrue(home.failedToConnect);

        Recorder discover = new Recorder();
        JCHomeManager.getInstance().getDiscover(discover);
        discover.await();
        assertTrue(discover.failedToConnect);
    }
}
