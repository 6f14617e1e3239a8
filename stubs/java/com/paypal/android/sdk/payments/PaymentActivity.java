// Stand-in for the PayPal SDK (billing service that cannot be had here), not the real SDK.
// It never charges anyone: see PaymentActivity for what it answers.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Answers at once, without UI: RESULT_CANCELED, unless a test called setPaidForTest(true); then
 * RESULT_OK with a PaymentConfirmation under EXTRA_RESULT_CONFIRMATION. Nothing else makes it paid.
 */
public class PaymentActivity extends Activity {

    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

    private static boolean paidForTest;

    public static synchronized void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    private static synchronized boolean isPaidForTest() {
        return paidForTest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPaidForTest()) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(
                    "TX-" + UUID.randomUUID(), "PAY-" + UUID.randomUUID()));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
