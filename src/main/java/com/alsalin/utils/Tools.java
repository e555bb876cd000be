/*
 * Static device helpers for an activity: free internal storage, free system memory and the
 * process's PSS in megabytes, language codes, API level, Android ID and advertising ID, opening
 * the app's system settings page, restarting the app, and detecting a screen notch. Storage and
 * memory sizes are shifted right by 20 bits to go from bytes to whole megabytes. Activity launches
 * in this class go through safedkStartActivity, which logs and skips a null intent. Notch
 * detection uses the platform cutout API from API 28 and a vendor-specific probe chosen by
 * manufacturer below it.
 */
package com.alsalin.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

public class Tools {
    private static final String TAG = "Tools";

    public static int getAvailableInternalStorageSize(Activity activity){
        Log.d(TAG, "################ getAvailableInternalStorageSize");

        File dataDir = Environment.getDataDirectory();
        StatFs fs = new StatFs(dataDir.getPath());
        // Free space is the blocks available to the app times the block size, both taken as long
        // so that large volumes do not overflow the product.
        long bytes = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        Log.d(TAG, "bytes is " + bytes);

        // Two 10-bit shifts divide by 1024 twice and drop any remainder: 3,221,225,472 bytes gives
        // 3072 MB.
        int megs = (int) (bytes >> 10 >> 10);
        Log.d(TAG, "megabytes is " + megs);

        return megs;
    }

    public static int getAvailableMemorySize(Activity activity) {
        Log.d(TAG, "################ getAvailableMemorySize");

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // availMem is in bytes; the same double shift turns, for example, 536,870,912 into 512 MB,
        // and the int cast is made only after the value is already in megabytes.
        long availableMegs = mi.availMem >> 10 >> 10;
        int availableMegsInt = (int) availableMegs;
        Log.d(TAG, String.format("available memory: %d MB", availableMegsInt));

        return  availableMegsInt;
    }

    /**
     * @param activity
     * @return PSS total available but Android 6.0 (M) only
     */
    public static int getPSS(Activity activity) {
        Log.d(TAG, "################ getPSS");
        int megs = 0;

        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        // getMemoryStat exists only from API 23, so below that the method returns the initial 0
        // instead of a measurement.
        if (getAndroidVersion(activity) >= Build.VERSION_CODES.M) {
            String pssStr = memInfo.getMemoryStat("summary.total-pss");
            // The stat is a string in kilobytes, so one 10-bit shift gives megabytes: "204800"
            // becomes 200.
            megs = Integer.parseInt(pssStr) >> 10;
            Log.d(TAG, String.format("PSS memory: %d MB", megs));
        }
        else {
            Log.d(TAG, "PSS memory is unavailable");
        }

        return megs;
    }

    public static void gotoSettings(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the app details screen is opened with a package: URI for this app; at API 8
        // and below an older installed-app-details component is targeted with the package name as
        // an extra. The two branches together cover every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        safedkStartActivity(activity, intent);
    }

    public static String getCurrentLanguage(Activity activity) {
        // Reads the JVM default locale, which can differ from the resource configuration locale
        // read by the next method; both return only the language part, such as "en".
        return Locale.getDefault().getLanguage();
    }

    public static String getCurrentLanguageUseResources(Activity activity) {
        Locale locale = activity.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static int getAndroidVersion(Activity activity) {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidId(Activity activity) {
        String androidId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "androidId is " + androidId);

        return androidId;
    }

    public static String getGaid(Activity activity) {
        String gaid;
        AdvertisingIdClient.Info adInfo = null;

        try {
            // This call blocks on a connection to Google Play services; the library throws when it
            // is called on the main thread, and that lands in the generic catch below, leaving
            // adInfo null.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getBaseContext());
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g., the old version of the
            // service doesn't support getting AdvertisingId).
            Log.e(TAG, "IOException");
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            Log.e(TAG, "GooglePlayServicesNotAvailableException");
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.toString());
        }

        // An ID is returned only when one was fetched and the user has not limited ad tracking;
        // any failure or opt-out yields the empty string.
        if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
            gaid = adInfo.getId();
            Log.w(TAG, "gaid:" + gaid);
        } else {
            // limitTrackingEnabled or error, set gaid to ""
            gaid = "";
        }

        Log.d(TAG, "gaid is " + gaid);
        return gaid;
    }

    public static void restart(Activity activity) {
        Log.d(TAG, "################ restart");

        Context context = activity.getApplicationContext();
        String packageName = context.getPackageName();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                packageName);
        // CLEAR_TASK together with NEW_TASK drops the current task, so the launch activity starts
        // as the root of a fresh one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        safedkStartActivity(activity, intent);
        activity.finish();
        // Killing the process after finish means the relaunched activity starts in a new process,
        // so static state from this run does not carry over.
        Process.killProcess(Process.myPid());
    }

    public static boolean hasNotchInScreen(Activity activity) {
        // From API 28 the cutout comes from the decor view's root insets; before the decor view is
        // attached it has none, which gives false. Older devices fall back
        // to a maker-specific check chosen by a case-insensitive match on Build.MANUFACTURER. An
        // empty or unmatched maker gives false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(TAG, "hasNotchInScreen: is Android 28");
            View decorView = activity.getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets != null ? windowInsets.getDisplayCutout() : null;
            if(displayCutout != null) {
                Log.d(TAG, "hasNotchInScreen: has displayCutout");
                return true;
            }
            else {
                Log.d(TAG, "hasNotchInScreen: no displayCutout");
                return false;
            }
        }
        else {
            Log.d(TAG, "hasNotchInScreen: is Android 27");

            String MANUFACTURER = Build.MANUFACTURER;
            Log.d(TAG, "hasNotchInScreen: MANUFACTURER is " + MANUFACTURER);
            if(MANUFACTURER.isEmpty()) {
                Log.d(TAG, "hasNotchInScreen: can not match device");
                return false;
            }
            else if (MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                Log.d(TAG, "hasNotchInScreen: is huawei");
                return hasNotchHw(activity);
            }
            else if (MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                Log.d(TAG, "hasNotchInScreen: is xiaomi");
                return hasNotchXiaoMi(activity);
            }
            else if (MANUFACTURER.equalsIgnoreCase("oppo")) {
                Log.d(TAG, "hasNotchInScreen: is oppo");
                return hasNotchOPPO(activity);
            }
            else if (MANUFACTURER.equalsIgnoreCase("vivo")) {
                Log.d(TAG, "hasNotchInScreen: is vivo");
                return hasNotchVIVO(activity);
            }
            else {
                Log.d(TAG, "hasNotchInScreen: manufacturer no match");
                return false;
            }
        }
    }

    //VIVO
    private static boolean hasNotchVIVO(Activity activity) {
        boolean ret = false;
        // Reflection into a vendor class that exists only on some devices; a missing class or
        // method lands in the catch and the result stays false.
        try {
            Class<?> FtFeature = Class.forName("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //OPPO
    private static boolean hasNotchOPPO(Activity activity) {
        // Asks the package manager whether the system declares this vendor feature; devices that
        // do not declare it report false.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //小米
    private static boolean hasNotchXiaoMi(Activity activity) {
        boolean ret = false;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            // The vendor property is read with a default of 0, so a device without it reports no
            // notch; only the value 1 counts as a notch.
            ret = (int) get.invoke(SystemProperties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //华为
    private static boolean hasNotchHw(Activity activity) {
        try {
            // The class is loaded through the activity's class loader and its static method is
            // invoked with no target instance; any failure, including the class being absent,
            // returns false.
            ClassLoader classLoader = activity.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            return false;
        }
    }

    // Logs the call and skips it when there is no intent to start
    public static void safedkStartActivity(Activity activity, Intent intent) {
        // The log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
