/*
 * Extends the Unity player so that it skips adding the phone-call listener on API level 31 and
 * above, and defers to the superclass below that.
 */
package com.unity3d.player;

import android.content.Context;
import android.os.Build;

public class XUUnityPlayer extends UnityPlayer {

    public XUUnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context, events);
    }

    @Override
    public void addPhoneCallListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }
        super.addPhoneCallListener();
    }
}
