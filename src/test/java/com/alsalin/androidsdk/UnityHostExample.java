package com.alsalin.androidsdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alsalin.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The start: plays Unity's part and no more. It launches UnityPlayerActivityExpand as Unity's player
 * would, then makes each call of the system property calls (separated by ';') in order, as Unity's
 * C# does: "Method argument" calls a public method of the activity with its one string argument,
 * "Tools.name" a static Tools method given the activity (getGaid off the main thread, as Unity
 * calls it from its own). After each call it lets the main looper run and prints what CSharpListener
 * received, what a Tools call returned, and each screen (intent) that a call opened. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private int reported = 0;

    @Test
    public void run() throws Exception {
        UnityPlayerActivityExpand activity = Robolectric.buildActivity(UnityPlayerActivityExpand.class).setup().get();
        System.out.println("> launch UnityPlayerActivityExpand");
        report(activity);
        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            System.out.println("> " + call);
            if (call.startsWith("Tools.")) {
                Method method = Tools.class.getMethod(call.substring("Tools.".length()), Activity.class);
                AtomicReference<Object> result = new AtomicReference<>();
                if (method.getName().equals("getGaid")) {
                    Thread unityThread = new Thread(() -> result.set(Tools.getGaid(activity)));
                    unityThread.start();
                    unityThread.join();
                } else {
                    result.set(method.invoke(null, activity));
                }
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned " + result.get());
                }
            } else {
                String[] parts = call.split("\\s+", 2);
                if (parts.length == 1) {
                    activity.getClass().getMethod(parts[0]).invoke(activity);
                } else {
                    activity.getClass().getMethod(parts[0], String.class).invoke(activity, parts[1]);
                }
            }
            report(activity);
        }
    }

    private void report(Activity activity) {
        shadowOf(getMainLooper()).idle();
        List<String> received = CSharpListenerLog.received();
        for (String message : received.subList(reported, received.size())) {
            System.out.println("  received " + message);
        }
        reported = received.size();
        Intent opened;
        while ((opened = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  opened " + opened.toUri(0));
        }
    }
}
