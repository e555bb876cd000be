/*
 * Checks what launching the activity sets up and what destroying it ends, against a reset billing
 * store with a one-product catalogue. Launch connects billing and prepares Google sign-in without
 * sending anything to Unity. A failed billing setup reaches Unity as a PayCallback, and destroy
 * leaves no connection behind.
 */
package com.alsalin.androidsdk;

import static android.os.Looper.getMainLooper;
import static com.alsalin.androidsdk.CSharpListenerLog.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Start-up and the lifecycle, as the host launches the activity. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityExpandTest {

    @Before
    public void setUp() {
        BillingClient.resetStore();
        System.setProperty(BillingClient.CATALOGUE_PROPERTY, "coin_100");
    }

    @After
    public void tearDown() {
        System.clearProperty(BillingClient.CATALOGUE_PROPERTY);
    }

    @Test
    public void launchBuildsSignInAndConnectsBilling() {
        UnityPlayerActivityExpand activity = Robolectric.buildActivity(UnityPlayerActivityExpand.class).setup().get();
        // Runs the posted setup answer; a successful setup sends Unity nothing.
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.emptyList(), received());

        activity.login("google");
        // Sign-in is ready from launch: login opens the chooser at once.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        // Connected at launch, so the first Pay reaches the flow, which ends unpaid.
        activity.Pay("coin_100");
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("CSharpListener.PayCallback(1)"), received());
    }

    @Test
    public void billingSetupFailureArrivesAsPayCallback() {
        BillingClient.setServiceAvailable(false);
        Robolectric.buildActivity(UnityPlayerActivityExpand.class).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("CSharpListener.PayCallback(3)"), received());
    }

    @Test
    public void destroyEndsTheBillingConnection() {
        ActivityController<UnityPlayerActivityExpand> controller =
                Robolectric.buildActivity(UnityPlayerActivityExpand.class).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, BillingClient.connectionCount());

        // Destroy is expected to end the connection; endConnection removes it at once, so no idle
        // is needed before the check.
        controller.pause().stop().destroy();
        assertEquals(0, BillingClient.connectionCount());
    }
}
