// Stand-in for the PayPal SDK (billing service that cannot be had here), not the real SDK.
// It never charges anyone: see PaymentActivity for what it answers.
package com.paypal.android.sdk.payments;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfiguration implements Parcelable {

    private String environment;
    private boolean acceptCreditCards = true;
    private String clientId;
    private String merchantName;
    private Uri merchantPrivacyPolicyUri;
    private Uri merchantUserAgreementUri;

    public PayPalConfiguration() {
    }

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration acceptCreditCards(boolean acceptCreditCards) {
        this.acceptCreditCards = acceptCreditCards;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public PayPalConfiguration merchantName(String merchantName) {
        this.merchantName = merchantName;
        return this;
    }

    public PayPalConfiguration merchantPrivacyPolicyUri(Uri uri) {
        this.merchantPrivacyPolicyUri = uri;
        return this;
    }

    public PayPalConfiguration merchantUserAgreementUri(Uri uri) {
        this.merchantUserAgreementUri = uri;
        return this;
    }

    private PayPalConfiguration(Parcel in) {
        environment = in.readString();
        acceptCreditCards = in.readInt() != 0;
        clientId = in.readString();
        merchantName = in.readString();
        merchantPrivacyPolicyUri = readUri(in);
        merchantUserAgreementUri = readUri(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(environment);
        dest.writeInt(acceptCreditCards ? 1 : 0);
        dest.writeString(clientId);
        dest.writeString(merchantName);
        dest.writeString(merchantPrivacyPolicyUri == null ? null : merchantPrivacyPolicyUri.toString());
        dest.writeString(merchantUserAgreementUri == null ? null : merchantUserAgreementUri.toString());
    }

    private static Uri readUri(Parcel in) {
        String text = in.readString();
        return text == null ? null : Uri.parse(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
        @Override
        public PayPalConfiguration createFromParcel(Parcel in) {
            return new PayPalConfiguration(in);
        }

        @Override
        public PayPalConfiguration[] newArray(int size) {
            return new PayPalConfiguration[size];
        }
    };
}
