/*
 * The SDK's entry point for the game: init, login, logout, role report, payment, review, purchase
 * logging and the host activity's lifecycle calls.
 */
package com.so.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.BillingStandIn;
import com.facebook.appevents.AppEventsLogger;
import com.so.oa.activity.GPReviewActivity;
import com.so.oa.bean.QGOrderInfo;
import com.so.oa.bean.QGRoleInfo;
import com.so.oa.bean.QGUserData;
import com.so.oa.impl.ActivityRegistry;
import com.so.oa.listener.CallBackListener;
import com.so.oa.login.HWLoginActivity;
import com.so.oa.model.QGUserHolder;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import api.UserApi;
import net.RequestCallback;
import net.RequestError;

/**
 * Holds no state of its own: each call goes on to SDKImpl, UserApi, the billing client or an SDK
 * screen.
 */
public class QuickGameManager {

    private static final String TAG = "QuickGameManager";
    private static QuickGameManager instance;

    private QuickGameManager() {
    }

    /**
     * synchronized so that two threads calling it first at the same time still share one instance.
     */
    public static synchronized QuickGameManager getInstance() {
        if (instance == null) {
            instance = new QuickGameManager();
        }
        return instance;
    }

    /**
     * Must run before the rest: logFbPurchase reads the context that init stores, and notifyLogout
     * calls the callback it stores.
     */
    public void init(Activity activity, String productCode, SDKCallback callback) {
        SDKImpl.getInstance().init(activity, productCode, callback);
    }

    /**
     * Opens the SDK login screen; the result reaches the game through SDKCallback.onLoginFinished.
     */
    public void login(Activity activity) {
        // Auto-login is requested unless the game set noAutoLogin; with no options set, it is on.
        HWLoginActivity.start(activity, !SDKImpl.getInstance().getInitConfig().noAutoLogin());
    }

    /**
     * Logs out on the account server (UserApi forgets the kept session); the game is told on
     * either result.
     */
    public void logout(Activity activity) {
        // UserApi reads the session's uid and token before it forgets the session, so the request
        // still carries them.
        UserApi.INSTANCE.logout(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, "logout ok");
                notifyLogout();
            }

            @Override
            public void onFailed(RequestError error) {
                Log.d(TAG, "logout failed: " + error.getMessage());
                notifyLogout();
            }
        });
    }

    /**
     * getCallback is null until init has run, so this call needs init to have happened first.
     */
    private void notifyLogout() {
        SDKImpl.getInstance().getCallback().onLogout();
    }

    public void submitRoleInfo(String userId, QGRoleInfo roleInfo) {
        // The result is only logged; the game is not told whether the submit succeeded.
        UserApi.INSTANCE.submitRole(userId, roleInfo, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, "role submitted: " + roleInfo.getRoleId());
            }

            @Override
            public void onFailed(RequestError error) {
                Log.d(TAG, "role submit failed: " + error.getMessage());
            }
        });
    }

    /**
     * Charges the order's goods through the store billing; the answer carries the order's ids.
     */
    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, QGPaymentCallback callback) {
        Log.d(TAG, "pay " + orderInfo.getOrderSubject() + " " + orderInfo.getAmount() + " " + orderInfo.getSuggestCurrency()
                + " goods=" + orderInfo.getGoodsId() + " order=" + orderInfo.getProductOrderId()
                + " role=" + roleInfo.getRoleId());
        // Captured before the billing call so that the listener answers with the ids of this
        // order.
        final String productOrderId = orderInfo.getProductOrderId();
        final String goodsId = orderInfo.getGoodsId();
        BillingStandIn.purchase(activity, goodsId, new BillingStandIn.Listener() {
            @Override
            public void onResult(int code, String purchaseOrderId) {
                // Only OK passes on the purchase order id; any code other than OK and
                // USER_CANCELED is reported as a failure that carries the code, as in "billing
                // response 5".
                if (code == BillingStandIn.OK) {
                    callback.onPaySuccess(purchaseOrderId, productOrderId, goodsId, orderInfo.getExtrasParams());
                } else if (code == BillingStandIn.USER_CANCELED) {
                    callback.onPayCancel(productOrderId, goodsId, "user canceled");
                } else {
                    callback.onPayFailed(productOrderId, goodsId, "billing response " + code);
                }
            }
        });
    }

    public void openReview(Activity activity, CallBackListener listener) {
        // The listener is stored on the companion before the screen is started, so it is already
        // in place when the screen is created.
        GPReviewActivity.Companion.setCallBackListener(listener);
        GPReviewActivity.start(activity);
    }

    public void logFbPurchase(double amount, String currency, Bundle parameters) {
        // BigDecimal.valueOf uses the double's string form, so 0.99 stays 0.99;
        // Currency.getInstance throws IllegalArgumentException for an unknown currency code.
        AppEventsLogger.newLogger(SDKImpl.getInstance().getContext())
                .logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), parameters);
    }

    /**
     * Lifecycle hooks of the game's activity: nothing in the SDK needs them but onDestroy, which
     * closes the SDK's open screens.
     */
    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate " + activity);
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart " + activity);
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop " + activity);
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy " + activity);
        // Closes every SDK screen still held in the registry, so none stays open after the game's
        // activity is gone.
        ActivityRegistry.INSTANCE.finishAll();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }

    /**
     * The game's listener, handed to init and kept by SDKImpl for every later result.
     */
    public interface SDKCallback {
        /** qgUserData is the logged-in user on state 1, null otherwise. */
        void onLoginFinished(QGUserData qgUserData, QGUserHolder qgUserHolder);

        /**
         * On success the message is "init success"; otherwise it is the request error's message.
         */
        void onInitFinished(boolean success, String message);

        /**
         * Called after logout whether or not the server call succeeded.
         */
        void onLogout();

        void onGooglePlaySub(String goodsId, String sdkOrder, boolean isAutoRenewing, boolean isAcknowledged);
    }

    /**
     * The answer to pay: one of its methods runs for each billing result, and each gets the
     * order's productOrderId and goodsId.
     */
    public interface QGPaymentCallback {
        void onPaySuccess(String orderId, String productOrderId, String goodsId, String extrasParams);

        void onPayFailed(String productOrderId, String goodsId, String message);

        void onPayCancel(String productOrderId, String goodsId, String message);
    }
}
