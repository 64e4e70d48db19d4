// Stands in for the Unity engine's IUnityPlayerLifecycleEvents (only the quit event the host uses).
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {

    void onUnityPlayerQuitted();
}
