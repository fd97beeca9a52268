/*
 * Stand-in for Razorpay's PaymentData (com.razorpay:checkout), the result of a checkout. Written
 * from the app's calls only; see Checkout for why the service is replaced.
 */
package com.razorpay;

public class PaymentData {

    private final String orderId;
    private final String paymentId;
    private final String signature;

    PaymentData(String orderId, String paymentId, String signature) {
        this.orderId = orderId;
        this.paymentId = paymentId;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getSignature() {
        return signature;
    }
}
