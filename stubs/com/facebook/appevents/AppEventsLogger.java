// Stand-in for the ad-analytics app events logger: logs each purchase event.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private final Context context;

    private AppEventsLogger(Context context) {
        this.context = context;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    /**
     * Only writes a log line; the Facebook SDK records an app event.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i("AppEvents", "purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode()
                + " params=" + parameters + " app=" + context.getPackageName());
    }
}
