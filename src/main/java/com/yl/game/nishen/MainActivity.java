/*
 * Connects game requests that come through the base activity (login, logout, role updates,
 * payment, exit and extension calls) to the QuickGameManager SDK. The SDK is created and
 * initialised in onCreate and receives every lifecycle, activity-result and permission callback.
 * Most SDK calls are posted to the UI thread of UnityPlayer.currentActivity. A successful login
 * stores the user fields, posts them in encoded form to a server on a background thread, and
 * passes the decoded reply to the game. Role and zone fields come from the superclass and go with
 * role updates and payments. Every other method assumes onCreate has already set sdkInstance.
 */
package com.yl.game.nishen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.fkcq.common.CommonBaseActivity;
import com.fkcq.common.J8Util;
import com.fkcq.common.MessageType;
import com.fkcq.common.U3DInterface;
import com.so.oa.QuickGameManager;
import com.so.oa.bean.QGOrderInfo;
import com.so.oa.bean.QGRoleInfo;
import com.so.oa.bean.QGUserData;
import com.so.oa.listener.CallBackListener;
import com.so.oa.model.QGUserHolder;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CommonBaseActivity {

    /**
     * These are set only by a successful onLoginFinished and cleared by onLogout, so userId is
     * null until the first login.
     */
    private String userId;
    private String token;
    private Boolean isGuest;
    private String logintype;

    private String TAG = "MainActivity: ";
    /**
     * Sent as the "protocol" field of the login request and also appended to the request URL.
     */
    private String protocol = "121";
    private String spackage = "21210001";
    private QuickGameManager sdkInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "调用初始化接口");
        SampleSDKCallback sampleSDKCallback = new SampleSDKCallback();
        // init runs before the SDK's onCreate hook, and its result arrives later through
        // SampleSDKCallback.onInitFinished.
        sdkInstance = QuickGameManager.getInstance();
        sdkInstance.init(this, "YOUR_PRODUCT_CODE", sampleSDKCallback);
        sdkInstance.onCreate(this);
    }

    @Override
    public void Login() {
        super.Login();
        Log.d(TAG, "调用登录接口");

        // The SDK login is posted to the UI thread of the current Unity activity instead of
        // running on the caller's thread. The result comes back through onLoginFinished.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInstance.login(MainActivity.this);
            }
        });
    }

    @Override
    public void LoginOut() {
        super.LoginOut();
        Log.d(TAG, "调用登出接口");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInstance.logout(MainActivity.this);
            }
        });

    }
    @Override
    public void CreateRole(String param){
        super.CreateRole(param);
        Log.d(TAG, "调用创角接口");
        UploadRoleData();
    }

    @Override
    public void UpdatePlayerInfo(String playerID){
        super.UpdatePlayerInfo(playerID);
        Log.d(TAG, "调用角色接口");
        UploadRoleData();
    }

    @Override
    public void UpdateLevel(int level) {
        super.UpdateLevel(level);
        Log.d(TAG, "调用更新等级接口");
        UploadRoleData();
    }

    @Override
    public void Pay(final String param) {
        super.Pay(param);

        // param must hold at least six '|'-separated fields:
        // price|coin|orderID|productName|productID|orderType. Fewer fields throw
        // ArrayIndexOutOfBoundsException, and a coin that is not an integer throws
        // NumberFormatException. For example, "0.99|100|A1|Gems|p1|2" gives extraInfo
        // "2|roleId|A1|zoneId|p1|0.99". coin is only logged.
        String[] arr = param.split("\\|");
        String price = arr[0];
        int coin = Integer.parseInt(arr[1]);
        String orderID = arr[2];
        String productName = arr[3];
        String productID = arr[4];
        String orderType = arr[5];

        //原始订单类型|角色ID|订单号|区ID|原始产品id|原始价格
        String extraInfo = orderType + "|" + roleId + "|" + orderID + "|" + zoneId + "|" + productID + "|" + price;

        Log.d(TAG,"调用支付接口 price = " + price + " coinNum = " + coin  + " orderID = " + orderID + " productName = " + productName
        + " productID = " + productID + " orderType = " + orderType + " extraInfo = " + extraInfo);

        SamplePaymentCallback paymentCallback = new SamplePaymentCallback();
        final QGOrderInfo qgOrderInfo = new QGOrderInfo();
        qgOrderInfo.setOrderSubject(productName);
        qgOrderInfo.setProductOrderId(orderID);
        // price must also parse as a double. The currency on the next line is always USD.
        qgOrderInfo.setAmount(Double.parseDouble(price));
        qgOrderInfo.setSuggestCurrency("USD");
        qgOrderInfo.setGoodsId(productID);
        qgOrderInfo.setExtrasParams(extraInfo);

        // These are the same role fields that UploadRoleData sends, except for the server id.
        final QGRoleInfo qgRoleInfo = new QGRoleInfo();
        qgRoleInfo.setRoleId(roleId);
        qgRoleInfo.setRoleLevel(roleLevel);
        qgRoleInfo.setRoleName(roleName);
        qgRoleInfo.setServerName(zoneName);
        qgRoleInfo.setVipLevel(vip);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInstance.pay(MainActivity.this, qgOrderInfo, qgRoleInfo, paymentCallback);
            }
        });

    }

    @Override
    public void Exit() {
        Log.d(TAG, "调用退出接口");
        // This goes down the back-key branch of onKeyDown and calls the base Exit. That branch never
        // reads the null event.
        onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    @Override
    public void callbackMethod(String callbackID, String param) {
        Log.d(TAG, "调用扩展接口，funName="+callbackID + "，param=" + param);

        if (callbackID.equals("DestroyAccount")){
        }
        // "Comment" opens the SDK review flow, and its completion is only logged. Callback IDs
        // with no matching branch are only logged.
        if (callbackID.equals("Comment")){
            sdkInstance.openReview(this, new CallBackListener() {
                @Override
                public void onFinish() {
                    Log.d(TAG, "调用评论接口完毕");
                }
            });
        }

    }

    /**
     * Reads the role fields from the superclass at the moment of the call and submits them with
     * userId. Before any successful login, userId is still null.
     */
    public void UploadRoleData(){
        final QGRoleInfo qgRoleInfo = new QGRoleInfo();
        qgRoleInfo.setRoleId(roleId);
        qgRoleInfo.setRoleLevel(roleLevel);
        qgRoleInfo.setRoleName(roleName);
        qgRoleInfo.setServerName(zoneName);
        qgRoleInfo.setVipLevel(vip);
        qgRoleInfo.setServerId(zoneId);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInstance.submitRoleInfo(userId, qgRoleInfo);
            }
        });
    }

    // 监听系统退出接口
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super.onKeyDown is never called, so the activity's own back handling
        // does not run and exiting is left to the base Exit. Returning false reports the key as
        // not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.Exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle hook calls the superclass first and then the SDK method with the same name.
     */
    @Override
    protected void onStart() {
        super.onStart();
        sdkInstance.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkInstance.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkInstance.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkInstance.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkInstance.onDestroy(this);
    }

    /**
     * Activity results and permission results are also forwarded to the SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Receives the SDK's init, login, logout and subscription events.
     */
    private class SampleSDKCallback implements QuickGameManager.SDKCallback{
        @Override
        public void onLoginFinished(QGUserData qgUserData, QGUserHolder qgUserHolder) {
            // state codes: 1 success, 2 cancel, 3 failed
            if (qgUserHolder.getStateCode() == 1) {
                // Stores the login fields first so the request thread below can read them.
                userId = qgUserData.getUid();
                token = qgUserData.getToken();
                isGuest = qgUserData.isGuest();
                logintype = qgUserData.getOpenType();
                Log.d(TAG, "登录成功  userId=="+userId + "    isGuest=="+isGuest + "    logintype=="+logintype);

                // submitPostData returns the response string, so the request runs on a new thread
                // instead of the SDK callback's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // jsonObject is assigned before any put, so even if a put throws, toString
                        // still returns the fields added so far.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("protocol", protocol);
                            jsonObject.put("package", spackage);
                            jsonObject.put("uid", userId);
                            jsonObject.put("token", token);
                            jsonObject.put("isGuest", isGuest);
                            jsonObject.put("logintype", logintype);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String requestText = jsonObject.toString();
                        // Writes the inherited httpUrl field, made from a fixed base plus
                        // protocol.
                        httpUrl = "https://api.game.example/apil/a" +protocol;
                        String encodedRequest = J8Util.encodeString(requestText);

                        Print("请求链接:" + httpUrl);
                        Print("请求明文:" + requestText);
                        Print("请求密文:" + encodedRequest);

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("data", encodedRequest);
                        // The encoded JSON is posted as the single form field "data", and the
                        // response is expected to be encoded the same way.
                        String response = J8Util.submitPostData(httpUrl, params, "utf-8");

                        Print("PHP返回密文===" + response);
                        Print("PHP返回明文===" + J8Util.decodeString(response));

                        // The decoded reply goes to the game as ON_LOGIN. The cancel and failure
                        // branches only log and send nothing to the game.
                        U3DInterface.SendMessage(MessageType.ON_LOGIN, J8Util.decodeString(response));
                    }
                }).start();

            }else if (qgUserHolder.getStateCode() == 2){
                Log.d(TAG, "login cancel");
            }else if (qgUserHolder.getStateCode() == 3){
                Log.d(TAG, "login failed");
            }
        }

        @Override
        public void onInitFinished(boolean success, String message) {
            // On success, the game is told through Login_Init.OnInitSuccess with an empty
            // argument. On failure, nothing is sent.
            if (success){
                Log.d(TAG, "初始化成功");
                U3DInterface.Call("Login_Init","OnInitSuccess","");
            }else {
                Log.d(TAG, "初始化失败");
            }
        }

        @Override
        public void onLogout() {
            // Login state is cleared on the UI thread, and then ON_LOGOUT is sent with a null
            // payload.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    userId = "";
                    token = "";
                    isGuest = false;
                    logintype = "";
                    Log.d(TAG, "退出成功");
                    U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
                }
            });


        }

        @Override
        public void onGooglePlaySub(String goodsId, String sdkOrder, boolean isAutoRenewing, boolean isAcknowledged) {
            // Subscription events are only logged.
            Log.d(TAG, "goodsId="+goodsId + "&&sdkOrder="+sdkOrder);
        }
    }

    private class SamplePaymentCallback implements QuickGameManager.QGPaymentCallback{
        @Override
        public void onPaySuccess(String orderId, String productOrderId, String goodsId, String extrasParams) {
            Log.d(TAG, "支付成功:"+extrasParams);
            // extrasParams is split on '|' and index 5 is read as the amount, which is where Pay
            // puts the price in extraInfo. For "2|r1|A1|z1|p1|0.99", 0.99 USD is logged as the
            // purchase. Fewer than six fields throws.
            String[] arr = extrasParams.split("\\|");
            sdkInstance.logFbPurchase(Double.parseDouble(arr[5]), "USD", null);
        }

        @Override
        public void onPayFailed(String productOrderId, String goodsId, String message) {
            Log.d(TAG, "支付失败");
        }

        @Override
        public void onPayCancel(String productOrderId, String goodsId, String message) {
            Log.d(TAG, "支付取消");
        }
    }

}
