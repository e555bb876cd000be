/*
 * Extends the Unity player activity so that a bridge object receives the activity's lifecycle
 * events and activity results, and so that payload, purchase, purchase-query, login and logout
 * calls can be forwarded to it. onCreate builds the bridge and hands it a callback that relays
 * (method, message) pairs to the Unity object named CSharpListener. Every later method checks that
 * the bridge exists before forwarding, so calls arriving before onCreate do nothing.
 */
package com.alsalin.androidsdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityPlayerActivityExpand extends UnityPlayerActivity {
    /**
     * Null until onCreate assigns it; every forwarding method tests for null instead of assuming
     * creation has already run.
     */
    private BridgeBase sdkBridge = null;

    private static final String TAG = "ActivityExpand";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callback handed to the bridge: each sendMessage becomes a UnitySendMessage call on the
        // CSharpListener game object, naming the method to invoke and passing its string argument.
        UnityCallBackFunc callBack = new UnityCallBackFunc() {
            @Override
            public void sendMessage(String methodName, String message) {
                UnityPlayer.UnitySendMessage("CSharpListener", methodName, message);
            }
        };

        sdkBridge = new Bridge();
        // init runs after super.onCreate, so the Unity player has already been created by the base
        // activity before the bridge receives this callback.
        sdkBridge.init(this, callBack);
    }

    @Override
    protected void onDestroy() {
        // Forwarded before super.onDestroy, unlike the other lifecycle hooks, so the bridge is
        // told while the base activity has not yet torn down.
        if(sdkBridge != null) {
            sdkBridge.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(sdkBridge != null) {
            sdkBridge.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(sdkBridge != null) {
            sdkBridge.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(sdkBridge != null) {
            sdkBridge.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(sdkBridge != null) {
            sdkBridge.onStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "################ onActivityResult: IN");

        super.onActivityResult(requestCode, resultCode, data);

        if(sdkBridge != null) {
            sdkBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setDevPayload(String devPayload)
    {
        Log.d(TAG, "################ setDevPayload: IN");

        if(sdkBridge != null) {
            Log.d(TAG, "################ setDevPayload: devPayload is " + devPayload);

            sdkBridge.setDevPayload(devPayload);
        }
    }

    public void Pay(String goodsID) {
        Log.d(TAG, "################ Pay: IN");

        if(sdkBridge != null) {
            Log.d(TAG, "################ Pay: goodsID is " + goodsID);

            sdkBridge.Pay(goodsID);
        }
    }

    public void quaryPurchase() {
        Log.d(TAG, "################ quaryPurchase ");

        if(sdkBridge != null) {
            sdkBridge.quaryPurchase();
        }
    }

    public void login(String loginType)
    {
        Log.d(TAG, "################ login: IN");

        if(sdkBridge != null) {
            Log.d(TAG, "################ login: platform is " + loginType);

            sdkBridge.login(loginType);
        }
    }

    public void logout(String loginType) {
        Log.d(TAG, "################ logout: IN");

        if(sdkBridge != null) {
            Log.d(TAG, "################ logout: platform is " + loginType);

            sdkBridge.logout(loginType);
        }
    }

}
