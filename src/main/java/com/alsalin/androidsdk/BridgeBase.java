/*
 * Declares what the game side drives: init with an Activity and callback, the Activity lifecycle
 * and result hooks to forward, and the payment and login commands. The commands return nothing and
 * report results only through the callback.
 */
package com.alsalin.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

public interface BridgeBase {
    void init(@NonNull final Activity activity, @NonNull final UnityCallBackFunc callBackFunc);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void setDevPayload(String payload);

    void Pay(String goodsId);

    void quaryPurchase();

    void login(String platform);

    void logout(String platform);
}
