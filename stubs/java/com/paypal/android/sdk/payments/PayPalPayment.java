// Stand-in for the PayPal SDK (billing service that cannot be had here), not the real SDK.
// It never charges anyone: see PaymentActivity for what it answers.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PayPalPayment implements Parcelable {

    private final BigDecimal amount;
    private final String currency;
    private final String shortDescription;
    private final String intent;

    public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.shortDescription = shortDescription;
        this.intent = intent;
    }

    private PayPalPayment(Parcel in) {
        String text = in.readString();
        amount = text == null ? null : new BigDecimal(text);
        currency = in.readString();
        shortDescription = in.readString();
        intent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount == null ? null : amount.toString());
        dest.writeString(currency);
        dest.writeString(shortDescription);
        dest.writeString(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            return new PayPalPayment(in);
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
