package com.alsalin.androidsdk;

import static android.os.Looper.getMainLooper;
import static com.alsalin.androidsdk.CSharpListenerLog.received;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** setDevPayload, Pay and quaryPurchase against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private static final String PAY_1 = "CSharpListener.PayCallback(1)";
    private static final String PAY_6 = "CSharpListener.PayCallback(6)";
    /** Base64 of "not the store's": a signature the app's key can't verify. */
    private static final String FOREIGN_SIGNATURE = "bm90IHRoZSBzdG9yZSdz";

    private UnityPlayerActivityExpand activity;

    @Before
    public void setUp() {
        // The store's state is static and outlives each test, so it is reset before the activity
        // connects.
        BillingClient.resetStore();
        System.setProperty(BillingClient.CATALOGUE_PROPERTY, "coin_100,coin_500");
        // setup() runs the activity through resume, which starts the billing connection; its
        // answer is posted, so the idle below lets it finish before any test pays.
        activity = Robolectric.buildActivity(UnityPlayerActivityExpand.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        // The property is global to the JVM; clearing it keeps this catalogue out of later test
        // classes.
        System.clearProperty(BillingClient.CATALOGUE_PROPERTY);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Pay's answers come through posted callbacks, so it idles the looper before the caller
     * asserts.
     */
    private void pay(String goodsId) {
        activity.Pay(goodsId);
        idle();
    }

    @Test
    public void payAnswersByCatalogueAndFlowOutcome() {
        // unknown_id is not in the catalogue, so no product details come back and the activity
        // answers 9.
        pay("unknown_id");
        assertEquals(Collections.singletonList("CSharpListener.PayCallback(9)"), received());

        // coin_500 is in the catalogue and no outcome was set, so the flow ends unpaid; the
        // earlier 9 stays in the log.
        pay("coin_500");
        assertEquals(Arrays.asList("CSharpListener.PayCallback(9)", PAY_1), received());
    }

    @Test
    public void paidPurchaseWithForeignSignatureFailsTheCheckAndStaysOwned() {
        // The next flow ends paid, signed with a signature the app's key rejects.
        BillingClient.setNextFlowPurchase(Purchase.PurchaseState.PURCHASED, FOREIGN_SIGNATURE);
        pay("coin_100");
        assertEquals(Collections.singletonList(PAY_6), received());

        activity.quaryPurchase();
        idle();
        assertEquals(Arrays.asList(PAY_6, PAY_6), received());
        assertEquals(1, BillingClient.ownedPurchases().size());
    }

    @Test
    public void pendingPurchaseSendsNothing() {
        // A pending purchase answers Unity neither from the flow nor from the later query, and
        // stays owned.
        BillingClient.setNextFlowPurchase(Purchase.PurchaseState.PENDING, null);
        pay("coin_100");
        activity.quaryPurchase();
        idle();
        assertEquals(Collections.emptyList(), received());
        assertEquals(1, BillingClient.ownedPurchases().size());
    }

    @Test
    public void quaryPurchaseWithNothingOwnedSendsNothing() {
        activity.quaryPurchase();
        idle();
        assertEquals(Collections.emptyList(), received());
    }

    @Test
    public void devPayloadIsTheNextPurchasesAccountId() {
        activity.setDevPayload("player-7");
        BillingClient.setNextFlowPurchase(Purchase.PurchaseState.PENDING, null);
        pay("coin_100");

        List<Purchase> owned = BillingClient.ownedPurchases();
        assertEquals("player-7", owned.get(0).getAccountIdentifiers().getObfuscatedAccountId());
        assertEquals(Collections.singletonList("coin_100"), owned.get(0).getProducts());
    }

    @Test
    public void droppedConnectionReconnectsAndPayBeforeReadyOnlyReconnects() {
        BillingClient.setServiceAvailable(false);
        BillingClient.disconnectService();
        idle();
        assertEquals(Collections.singletonList("CSharpListener.PayCallback(3)"), received());

        BillingClient.setServiceAvailable(true);
        // The first Pay after the service returns only reconnects, so no new message arrives.
        pay("coin_100");
        assertEquals(Collections.singletonList("CSharpListener.PayCallback(3)"), received());
        // Now connected, this Pay reaches the flow, which ends unpaid.
        pay("coin_100");
        assertEquals(Arrays.asList("CSharpListener.PayCallback(3)", PAY_1), received());
    }
}
