/*
 * Forwards calls from the game side to two agents, which return nothing and report every result
 * through the shared UnityCallBackFunc. init creates a GoogleSignInAgent and a GooglePay and hands
 * each the same Activity and callback. The payment and login methods then delegate to them.
 * Lifecycle methods fan out to both agents and skip any not yet created, while onActivityResult
 * goes only to the sign-in agent. init must run before any payment or login call.
 */
package com.alsalin.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

public class Bridge implements BridgeBase {
    private static final String TAG = "Bridge";

    private UnityCallBackFunc mCallFunc;
    private Activity mActivity;
    private GooglePay googlePay = null;
    private GoogleSignInAgent googleSign = null;

    @Override
    public void init(@NonNull final Activity activity , @NonNull final UnityCallBackFunc callBackFunc) {
        mActivity = activity;
        mCallFunc = callBackFunc;

        // Sign-in is set up first, and GooglePay.init starts connecting to the billing service at
        // once, so both agents exist before init returns.
        googleSign = new GoogleSignInAgent();
        googleSign.init(mActivity, mCallFunc);

        googlePay = new GooglePay();
        googlePay.init(mActivity, mCallFunc);
    }

    @Override
    public void onStart() {
        if (googleSign != null) {
            googleSign.onStart();
        }
        if (googlePay != null) {
            googlePay.onStart();
        }
    }

    @Override
    public void onRestart() {
        if (googleSign != null) {
            googleSign.onRestart();
        }
        if (googlePay != null) {
            googlePay.onRestart();
        }
    }

    @Override
    public void onResume() {
        if (googleSign != null) {
            googleSign.onResume();
        }
        if (googlePay != null) {
            googlePay.onResume();
        }
    }

    @Override
    public void onPause() {
        if (googleSign != null) {
            googleSign.onPause();
        }
        if (googlePay != null) {
            googlePay.onPause();
        }
    }

    @Override
    public void onStop() {
        if (googleSign != null) {
            googleSign.onStop();
        }
        if (googlePay != null) {
            googlePay.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (googleSign != null) {
            googleSign.onDestroy();
        }
        if (googlePay != null) {
            googlePay.onDestroy();
        }
    }

    /**
     * Only the sign-in agent launches an activity for a result; GooglePay gets purchase results
     * through its billing listener instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (googleSign != null) {
            googleSign.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * No agent is told about new intents or saved state, so these two methods do nothing.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void setDevPayload(String payload) {
        Log.d(TAG, "################ Pay: setDevPayload is " + payload);
        googlePay.setDevPayload(payload);
    }

    /**
     * Starts a purchase for one in-app product id. The outcome arrives later as PayCallback
     * messages, or not at all if the billing client was not ready and a reconnect was started
     * instead.
     */
    @Override
    public void Pay(String goodsId) {
        Log.d(TAG, "################ Pay: goodsID is " + goodsId);
        googlePay.payForGoods(goodsId);
    }

    /**
     * Asks the billing service for owned in-app purchases and runs each one through the same
     * verify-and-consume path as a new purchase.
     */
    @Override
    public void quaryPurchase() {
        Log.d(TAG, "################ quaryPurchase ");
        googlePay.quaryPurchase();
    }

    @Override
    public void login(String platform) {
        Log.d(TAG, "################ login " + platform);
        // The platform name is matched case-insensitively. Any value other than google is ignored
        // and gets no callback. A null platform throws.
        switch (platform.toLowerCase()) {
            case "google":
                googleSign.login();
                break;
        }
    }

    /**
     * Matching works as in login: only google signs out and triggers a LogoutCallback message, and
     * other names do nothing.
     */
    @Override
    public void logout(String platform) {
        Log.d(TAG, "################ logout " + platform);
        switch (platform.toLowerCase()) {
            case "google":
                googleSign.logout();
                break;
        }
    }
}
