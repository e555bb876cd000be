package com.alsalin.androidsdk;

/**
 * Carries a result from the agents back to Unity. methodName names a method on the Unity object
 * that receives it.
 */
public interface UnityCallBackFunc {
    void sendMessage(String methodName, String message);
}
