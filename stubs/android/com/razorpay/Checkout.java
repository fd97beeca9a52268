/*
 * Stand-in for Razorpay's Checkout (com.razorpay:checkout), a billing service that cannot be
 * reached from here. Written from the app's calls only. It never takes a payment: open() answers
 * unpaid, through the activity's PaymentResultWithDataListener.onPaymentError.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Checkout {

    /** The error code open() reports: no payment service is available. */
    public static final int PAYMENT_UNAVAILABLE = 1;

    private String keyId;

    /** The stand-in has nothing to fetch ahead of open(). */
    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    /**
     * Answers on the main thread, as the payment sheet would once closed, with an error that
     * carries the options' order id and no payment.
     */
    public void open(final Activity activity, JSONObject options) {
        final PaymentData data = new PaymentData(options.optString("order_id", null), null, null);
        if (!(activity instanceof PaymentResultWithDataListener)) {
            Log.e("Checkout", "The activity does not implement PaymentResultWithDataListener");
            return;
        }
        final String description = "Payment service not available (key " + keyId + ")";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((PaymentResultWithDataListener) activity).onPaymentError(PAYMENT_UNAVAILABLE, description, data);
            }
        });
    }
}
