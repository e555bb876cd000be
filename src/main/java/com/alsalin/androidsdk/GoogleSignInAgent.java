/*
 * Signs the player in with a Google account and reports the account id and result codes to the
 * game. init builds a client with default options. login reuses a cached account if there is one;
 * otherwise it starts the sign-in activity, whose result must be passed back through
 * onActivityResult. Both successful paths send SetOpenID and then LoginCallback 0, while a failure
 * sends only the status code. logout signs out and reports 0 once the sign-out task completes.
 */
package com.alsalin.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

public class GoogleSignInAgent {

    private static final String TAG = "GoogleSignIn";

    /**
     * Tags the sign-in activity so onActivityResult can tell its result apart from those of other
     * activities.
     */
    private static final int RC_SIGN_IN = 606;

    private UnityCallBackFunc mCallFunc;
    private GoogleSignInClient mGoogleSignInClient;
    private Activity mActivity;

    public void init(Activity activity, UnityCallBackFunc callBackFunc) {
        Log.d(TAG, "################ init");
        mActivity = activity;
        mCallFunc = callBackFunc;

        // Default options with nothing added; the code below reads only the account id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this.mActivity, gso);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Bridge forwards these lifecycle events, but the sign-in client needs no work on any of them.
     */
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    //登录
    public void login() {
        Log.d(TAG, "################ login IN");
        // An account already signed in on this device skips the sign-in screen and reports success
        // at once, with no activity result involved.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        if (account == null) {
            Log.d(TAG, "################ login signIn");
            signIn();
        } else {
            Log.d(TAG, "################ login auto");
            mCallFunc.sendMessage("SetOpenID", account.getId());
            onLoginCallBack(Integer.toString(0));
        }
    }

    private void signIn() {
        Log.d(TAG, "################ signIn IN");
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through the host Activity's onActivityResult, which must forward
        // it here through Bridge or no LoginCallback is sent.
        safedkStartActivityForResult(mActivity, signInIntent, RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "################ onActivityResult IN");
        Log.d(TAG, "################ onActivityResult requestCode is " + requestCode);
        Log.d(TAG, "################ onActivityResult resultCode is " + resultCode);
        // Results with any other request code are ignored, so other activities never trigger a
        // login callback.
        if (requestCode == RC_SIGN_IN) {
            Log.d(TAG, "################ onActivityResult RC_SIGN_IN");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.d(TAG, "################ handleSignInResult IN");
        try {
            // getResult rethrows the task's failure as ApiException. Its status code becomes the
            // LoginCallback text; a cancelled sign-in, for example, sends the cancel status code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String openID = account.getId();
            Log.d(TAG, "################ handleSignInResult openID is " + openID);

            // 设置OpenID
            mCallFunc.sendMessage("SetOpenID", openID);
            onLoginCallBack(Integer.toString(0));
        } catch (ApiException e) {
            int statusCode = e.getStatusCode();
            String statusMessage = GoogleSignInStatusCodes.getStatusCodeString(statusCode);
            Log.d(TAG, "signInResult:failed code=" + statusCode);
            Log.d(TAG, "signInResult:failed info=" + statusMessage);
            onLoginCallBack(Integer.toString(statusCode));
        }
    }

    private void onLoginCallBack(String code) {
        Log.d(TAG, "onLoginCallBack code=" + code);
        mCallFunc.sendMessage("LoginCallback", code);
    }

    public void logout() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        onLogoutCallBack(Integer.toString(0));
                    }
                });
    }

    private void onLogoutCallBack(String code) {
        mCallFunc.sendMessage("LogoutCallback", code);
    }

    /**
     * Logs the call, then starts the activity for a result. A null intent returns quietly, so no
     * LoginCallback follows.
     */
    public static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;

        activity.startActivityForResult(intent, requestCode);
    }
}
