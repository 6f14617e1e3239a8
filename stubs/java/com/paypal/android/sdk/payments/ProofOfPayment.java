// Stand-in for the PayPal SDK (billing service that cannot be had here), not the real SDK.
// It never charges anyone: see PaymentActivity for what it answers.
package com.paypal.android.sdk.payments;

public class ProofOfPayment {

    private final String transactionId;
    private final String paymentId;

    ProofOfPayment(String transactionId, String paymentId) {
        this.transactionId = transactionId;
        this.paymentId = paymentId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
