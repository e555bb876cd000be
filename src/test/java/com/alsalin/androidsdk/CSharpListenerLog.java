package com.alsalin.androidsdk;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the Unity object CSharpListener received, as "CSharpListener.method(message)", read from the
 * log that the UnityPlayer stand-in writes.
 */
public final class CSharpListenerLog {
    private CSharpListenerLog() {
    }

    public static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
