// Stands in for the Unity engine's UnityPlayer view: it records the messages the game receives
// and logs the lifecycle calls the host activity makes.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "Unity";

    public static Activity currentActivity;

    /** Every message the game received, as "gameObject.method(message)". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private final IUnityPlayerLifecycleEvents events;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context);
        currentActivity = (Activity) context;
        this.events = events;
        Log.i(TAG, "player started");
        addPhoneCallListener();
    }

    public void addPhoneCallListener() {
        Log.i(TAG, "phone-call listener added");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        received.add(line);
        Log.i(TAG, line);
        System.out.println("[game] " + line);
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }

    public void quit() {
        Log.i(TAG, "quit");
        events.onUnityPlayerQuitted();
    }
}
