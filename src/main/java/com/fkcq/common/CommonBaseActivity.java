/*
 * Activity that hosts the Unity player and is the object the game calls. It shows an
 * XUUnityPlayer, passes resume/pause/destroy to it, keeps the role fields the game reports and
 * closes when the player quits. Subclasses connect the calls to an SDK.
 */
package com.fkcq.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.XUUnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonBaseActivity extends Activity implements IUnityPlayerLifecycleEvents {

    private static final String TAG = "Unity";

    /**
     * Created in onCreate; resume, pause, destroy and Exit all assume onCreate has already run.
     */
    protected XUUnityPlayer mUnityPlayer;

    /**
     * Last role values the game reported through CreateRole, UpdatePlayerInfo or UpdateLevel; each
     * stays null until reported.
     */
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String vip;
    public String zoneId;
    public String zoneName;
    public String httpUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is both the context and the IUnityPlayerLifecycleEvents receiver, which is
        // how the player's quit reaches onUnityPlayerQuitted.
        mUnityPlayer = new XUUnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // The player is torn down first, the reverse of onCreate, where it is built after
        // super.onCreate.
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public void onUnityPlayerQuitted() {
        // Follows the player's quit, for example after Exit, and closes the activity with it.
        finish();
    }

    public void Login() {
        Print("Login");
    }

    public void LoginOut() {
        Print("LoginOut");
    }

    public void CreateRole(String json) {
        Print("CreateRole " + json);
        // A JSON such as {"roleId":"7","zoneId":"2"} sets roleId and zoneId and leaves the other
        // role fields as they were.
        keepRoleFields(json);
    }

    public void UpdatePlayerInfo(String json) {
        Print("UpdatePlayerInfo " + json);
        keepRoleFields(json);
    }

    public void UpdateLevel(int level) {
        Print("UpdateLevel " + level);
        // Level 30 is kept as "30", the same string form that keepRoleFields stores.
        roleLevel = String.valueOf(level);
    }

    public void Pay(String param) {
        Print("Pay " + param);
    }

    public void Exit() {
        Print("Exit");
        // Only asks the player to quit; the activity finishes later, when onUnityPlayerQuitted is
        // called.
        mUnityPlayer.quit();
    }

    public void callbackMethod(String id, String param) {
        Print("callbackMethod " + id + " " + param);
    }

    public void Print(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Keeps each role field present in the JSON; fields it lacks keep their values.
     */
    private void keepRoleFields(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // getString turns a JSON number into its text, so {"roleLevel":12} is kept as "12".
            if (obj.has("roleId")) roleId = obj.getString("roleId");
            if (obj.has("roleName")) roleName = obj.getString("roleName");
            if (obj.has("roleLevel")) roleLevel = obj.getString("roleLevel");
            if (obj.has("vip")) vip = obj.getString("vip");
            if (obj.has("zoneId")) zoneId = obj.getString("zoneId");
            if (obj.has("zoneName")) zoneName = obj.getString("zoneName");
        } catch (JSONException e) {
            // Malformed JSON changes no field, and the call is only logged.
            Log.w(TAG, "role data is not JSON: " + json);
        }
    }
}
