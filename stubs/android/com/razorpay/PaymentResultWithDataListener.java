/*
 * Stand-in for Razorpay's PaymentResultWithDataListener (com.razorpay:checkout): the activity
 * that opens Checkout implements it to learn the outcome. See Checkout for why it is replaced.
 */
package com.razorpay;

public interface PaymentResultWithDataListener {

    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String description, PaymentData paymentData);
}
