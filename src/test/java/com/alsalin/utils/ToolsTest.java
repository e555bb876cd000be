/*
 * Checks the static Tools queries and actions against an activity launched as the program launches
 * it, with Robolectric shadows supplying storage, memory, locale, settings, package features and
 * started intents. Storage and memory are expected in megabytes. The advertising id is expected
 * only off the main thread and only while ad tracking isn't limited. Notch detection is checked
 * from the display cutout and, with SDK_INT pinned to 27, from a maker's system feature.
 */
package com.alsalin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import com.alsalin.androidsdk.UnityPlayerActivityExpand;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/** The static Tools calls, given the activity as the program launches it. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivityExpand.class).setup().get();
    }

    @Test
    public void memoryAndStorageInMegabytes() {
        // ShadowStatFs uses 4096-byte blocks, so 1,310,720 available blocks are 5,368,709,120
        // bytes, which divided by 1024 twice is 5120 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_310_720, 1_310_720);
        assertEquals(5120, Tools.getAvailableInternalStorageSize(activity));

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 3,221,225,472 bytes is 3 × 1024³, so the expected size is 3072 MB.
        memoryInfo.availMem = 3_221_225_472L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        assertEquals(3072, Tools.getAvailableMemorySize(activity));

        Debug.MemoryInfo pss = new Debug.MemoryInfo();
        Debug.getMemoryInfo(pss);
        // getTotalPss is in kilobytes; shifting right by 10 divides by 1024, giving the megabytes
        // Tools is expected to return.
        assertEquals(pss.getTotalPss() >> 10, Tools.getPSS(activity));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void languagesVersionAndAndroidId() {
        // The JVM default locale and the fr-rFR resource configuration differ on purpose, so the
        // two language calls are told apart by where each reads the language.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("de", Tools.getCurrentLanguage(activity));
        assertEquals("fr", Tools.getCurrentLanguageUseResources(activity));
        // 35 holds only while Robolectric runs this test at API level 35.
        assertEquals(35, Tools.getAndroidVersion(activity));

        // Tools reads android_id through Settings.System, which a device answers from Settings.Secure;
        // Robolectric keeps the two apart, so the value is put where Tools reads it.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d0c3e9f2b7a44");
        assertEquals("5a1d0c3e9f2b7a44", Tools.getAndroidId(activity));
    }

    /**
     * Calls getGaid on a new thread and waits for it, as Unity calls it from its own thread rather
     * than the main one.
     */
    private static String gaidOffMainThread(Activity activity) throws InterruptedException {
        AtomicReference<String> gaid = new AtomicReference<>();
        Thread thread = new Thread(() -> gaid.set(Tools.getGaid(activity)));
        thread.start();
        thread.join();
        return gaid.get();
    }

    @Test
    public void gaidOffTheMainThreadUnlessTrackingIsLimited() throws InterruptedException {
        String gaid = gaidOffMainThread(activity);
        // Off the main thread the id is non-empty and the same on each call; on the main thread
        // Tools answers an empty string.
        assertNotEquals("", gaid);
        assertEquals(gaid, gaidOffMainThread(activity));
        assertEquals("", Tools.getGaid(activity));

        // With limit ad tracking set in the preferences the advertising client reads, the id comes
        // back empty even off the main thread.
        activity.getSharedPreferences(AdvertisingIdClient.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(AdvertisingIdClient.KEY_LIMIT_AD_TRACKING, true).commit();
        assertEquals("", gaidOffMainThread(activity));
    }

    @Test
    public void notchFromCutoutOrMaker() {
        // The fully set-up activity has no display cutout, so no notch.
        assertFalse(Tools.hasNotchInScreen(activity));
        // During creation the decor view isn't attached yet and has no root insets.
        Activity creating = Robolectric.buildActivity(UnityPlayerActivityExpand.class).create().get();
        assertFalse(Tools.hasNotchInScreen(creating));

        // With SDK_INT pinned to 27 the maker decides; an empty or unrecognised maker gives false.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        ShadowBuild.setManufacturer("");
        assertFalse(Tools.hasNotchInScreen(activity));
        ShadowBuild.setManufacturer("Acme");
        assertFalse(Tools.hasNotchInScreen(activity));
        ShadowBuild.setManufacturer("OPPO");
        // OPPO counts only when its feature is declared.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(Tools.hasNotchInScreen(activity));
    }

    @Test
    public void gotoSettingsOpensThisAppsDetails() {
        // Expected to open this app's details screen in settings, as a new task with no other
        // flags.
        Tools.gotoSettings(activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", opened.getAction());
        assertEquals(Uri.parse("package:com.st.dragoncubs.google"), opened.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
    }

    @Test
    public void restartRelaunchesAsAFreshTaskAndKillsTheProcess() {
        // Expected to start the activity as a fresh task, finish the current one and kill the
        // process; ShadowProcess records the kill instead of ending the test JVM.
        Tools.restart(activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivityExpand.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
