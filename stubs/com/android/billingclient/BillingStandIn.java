// Stand-in for the Google Play billing client: a purchase answers unpaid (user canceled).
package com.android.billingclient;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

public class BillingStandIn {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private static final String TAG = "Billing";

    /** Only tests set this, by reflection, to have purchases paid. */
    private static boolean paid = false;

    public interface Listener {
        /** purchaseOrderId is null unless code is OK. */
        void onResult(int code, String purchaseOrderId);
    }

    /**
     * Answers on the activity's UI thread, as the store does.
     */
    public static void purchase(Activity activity, String productId, final Listener listener) {
        final int code = paid ? OK : USER_CANCELED;
        final String purchaseOrderId = paid ? "GPA." + UUID.randomUUID() : null;
        Log.i(TAG, "purchase " + productId + " -> " + (code == OK ? "paid " + purchaseOrderId : "user canceled"));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, purchaseOrderId);
            }
        });
    }
}
