// Stand-in for Google Sign-In (play-services-auth), which can't sign anyone in here without Google
// Play services and Google's account servers. The signed-in account's id is kept in the app's
// SharedPreferences PREFS under KEY_ACCOUNT_ID. The sign-in screen is the platform's account
// chooser, whose result carries the chosen account's id in the extra EXTRA_ACCOUNT_ID.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String PREFS = "google_sign_in";
    public static final String KEY_ACCOUNT_ID = "account_id";
    public static final String EXTRA_ACCOUNT_ID = AccountManager.KEY_ACCOUNT_NAME;

    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String id = prefs(context).getString(KEY_ACCOUNT_ID, null);
        return id == null ? null : new GoogleSignInAccount(id);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            return new Task<>(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        prefs(appContext).edit().putString(KEY_ACCOUNT_ID, id).apply();
        return new Task<>(new GoogleSignInAccount(id), null);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
