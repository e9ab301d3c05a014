/*
 * Robolectric tests of the in-app billing bridge against a fake BillingClient whose products and
 * purchase approvals each test sets up. Before every test, the game is launched, two products with
 * amounts and currencies are added, and their prices are loaded. Native calls are then cleared.
 * Each test checks the strings InApp sends to native code for prices and transactions.
 */
package com.ralvovex.experiment.ie3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.ralvovex.experiment.host.NativeGame;
import com.ralvovex.experiment.ie3.billing.InApp;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InAppTest {
    ActivityController<IEGameActivity> game;

    @Before
    public void startWithPrices() throws Exception {
        game = Game.launch();
        // Amounts reach native code unchanged as doubles, so 990000 is reported as 990000.0.
        BillingClient.addProduct("gems", 990000, "EUR");
        BillingClient.addProduct("gold", 1990000, "USD");
        InApp.requestPricesInvoke(new String[] {"gems", "gold"});
        Game.run(100);
        NativeGame.calls.clear();
    }

    /**
     * Approves the next purchase, buys the sku and removes the last native call. That call must
     * report success for the sku, followed by a JSON object. The method returns the object, from
     * the first '{' to the last '}'.
     */
    String paidPurchase(String sku) {
        BillingClient.approveNextPurchase();
        assertTrue(InApp.buyInvoke(sku, false));
        Game.run(100);
        String call = NativeGame.calls.remove(NativeGame.calls.size() - 1);
        assertTrue(call, call.startsWith("nativeOnGotTransaction true " + sku + " {"));
        return call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1);
    }

    @Test
    public void pricesWaitForSetupThenReportUnfinishedPurchases() throws Exception {
        String json = paidPurchase("gems");
        // The recreated instance must set itself up again. Nothing is reported within 1900 ms of
        // looper time, and both reports arrive by 2100 ms.
        InApp.getInstance().onDestroy();
        InApp.createInstanceWithContext(game.get());
        InApp.requestPricesInvoke(new String[] {"gold", "gems", "unknown"});
        Game.run(1900);
        assertEquals(Collections.emptyList(), NativeGame.calls);
        Game.run(200);
        // The unknown sku is dropped and the known ones keep their request order. The one currency
        // reported, USD, belongs to the first product, gold. The unfinished gems purchase follows
        // as the second and last call.
        assertEquals("nativeOnGotGodsData [gold, gems] [1990000.0, 990000.0] USD", NativeGame.calls.get(0));
        assertTrue(NativeGame.calls.get(1).startsWith("nativeOnGotTransaction true gems " + json));
        assertEquals(2, NativeGame.calls.size());

        NativeGame.calls.clear();
        // A request with only unknown skus reports no prices, but it still replays the unfinished
        // purchase.
        InApp.requestPricesInvoke(new String[] {"unknown"});
        Game.run(100);
        assertEquals(1, NativeGame.calls.size());
        assertTrue(NativeGame.calls.get(0).startsWith("nativeOnGotTransaction true gems"));
    }

    @Test
    public void unpaidBuyFails() throws Exception {
        // Without approval, buy returns true at once. The later report is a failure for gems with
        // two empty fields. The sku that was never priced produces no report, and after onDestroy
        // buy returns false.
        assertTrue(InApp.buyInvoke("gems", false));
        assertTrue(InApp.buyInvoke("never-priced", false));
        Game.run(100);
        assertEquals(Arrays.asList("nativeOnGotTransaction false gems  "), NativeGame.calls);
        InApp.getInstance().onDestroy();
        assertFalse(InApp.buyInvoke("gems", false));
    }

    @Test
    public void paidPurchaseIsReplayedWhileOwnedAndGoneOnceFinished() throws Exception {
        String json = paidPurchase("gems");
        // Buying an item that is owned and unfinished replays the earlier success with the same
        // JSON.
        InApp.buyInvoke("gems", false);
        Game.run(100);
        assertTrue(NativeGame.calls.get(0).startsWith("nativeOnGotTransaction true gems " + json + " "));

        // Finishing with the purchase JSON ends the purchase, so the next price request reports
        // the price only. The call with a non-JSON string must not throw.
        InApp.finishTransactionInvoke("not json");
        InApp.finishTransactionInvoke(json);
        Game.run(100);
        NativeGame.calls.clear();
        InApp.requestPricesInvoke(new String[] {"gems"});
        Game.run(100);
        assertEquals(Arrays.asList("nativeOnGotGodsData [gems] [990000.0] EUR"), NativeGame.calls);
    }

    @Test
    public void resumeDuringAFlowReportsOneFailureThenTheUnfinished() throws Exception {
        // Two resumes during an open gems flow yield exactly three calls: an empty failure, the
        // unfinished gold purchase, and another empty failure.
        paidPurchase("gold");
        InApp.buyInvoke("gems", false);
        InApp.getInstance().onResumeHandler();
        InApp.getInstance().onResumeHandler();
        Game.run(100);
        assertEquals(3, NativeGame.calls.size());
        assertEquals("nativeOnGotTransaction false   ", NativeGame.calls.get(0));
        assertTrue(NativeGame.calls.get(1).startsWith("nativeOnGotTransaction true gold {"));
        assertEquals("nativeOnGotTransaction false   ", NativeGame.calls.get(2));
    }
}
