/*
 * Checks login and logout through Google sign-in, with Robolectric playing the chooser: the intent
 * that login starts for a result is captured and a result is fed back for it. Messages are read
 * from CSharpListener's log, which grows over a test, and the main looper is idled after each
 * answer so posted callbacks run first.
 */
package com.alsalin.androidsdk;

import static android.os.Looper.getMainLooper;
import static com.alsalin.androidsdk.CSharpListenerLog.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

/** Login and logout, the chooser answered as an activity started for result. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    /**
     * The open id sent is the account id the chooser result carries in its extra.
     */
    private static final String OPEN_ID = "CSharpListener.SetOpenID(108234)";
    private static final String LOGIN_0 = "CSharpListener.LoginCallback(0)";

    private UnityPlayerActivityExpand activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivityExpand.class).setup().get();
    }

    /**
     * Gives the chooser intent login started, or null when it started none, as when already signed
     * in or for another platform.
     */
    private ShadowActivity.IntentForResult login(String platform) {
        activity.login(platform);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Delivers the result against the chooser's own intent so its request code matches, then runs
     * posted callbacks.
     */
    private void answer(ShadowActivity.IntentForResult chooser, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data);
        shadowOf(getMainLooper()).idle();
    }

    private void signIn() {
        answer(login("google"), Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "108234"));
    }

    @Test
    public void chooserSignsInAndTheNextLoginSkipsIt() {
        ShadowActivity.IntentForResult chooser = login("google");
        // Login is expected to start the chooser with request code 606; a result under another
        // code is ignored, as a later test checks.
        assertEquals(606, chooser.requestCode);
        answer(chooser, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "108234"));
        // A successful chooser sends the open id before the login result.
        assertEquals(Arrays.asList(OPEN_ID, LOGIN_0), received());

        // The platform matches regardless of case, and with an account already signed in, login
        // answers at once without a chooser.
        assertNull(login("GOOGLE"));
        assertEquals(Arrays.asList(OPEN_ID, LOGIN_0, OPEN_ID, LOGIN_0), received());
    }

    @Test
    public void cancelledChooserAnswersItsStatusCode() {
        answer(login("google"), Activity.RESULT_CANCELED, null);
        // A cancelled chooser with no data answers 12501 as the login result.
        assertEquals(Collections.singletonList("CSharpListener.LoginCallback(12501)"), received());
    }

    @Test
    public void otherPlatformOrRequestCodeIsIgnored() {
        // Only google starts a chooser.
        assertNull(login("facebook"));
        // A result under request code 7 is dropped even when it carries a valid account.
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "108234"));
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.emptyList(), received());
    }

    @Test
    public void logoutAnswersZeroAndTheNextLoginOpensTheChooser() {
        signIn();
        activity.logout("google");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(OPEN_ID, LOGIN_0, "CSharpListener.LogoutCallback(0)"), received());
        // Logout clears the signed-in account, so the next login opens the chooser again under the
        // same code.
        assertEquals(606, login("google").requestCode);
    }
}
