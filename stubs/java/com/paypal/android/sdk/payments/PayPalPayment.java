// Stand-in for the PayPal SDK (billing service that cannot be had here), not the real SDK.
// It never charges anyone: see PaymentActivity for what it answers.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/** Keeps nothing: the stand-in's PaymentActivity reads none of it. */
public class PayPalPayment implements Parcelable {

    public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String intent) {
    }

    private PayPalPayment() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            return new PayPalPayment();
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
