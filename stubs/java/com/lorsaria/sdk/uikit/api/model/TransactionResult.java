/*
 * Stand-in for the payment gateway's TransactionResult (a billing service, not rebuilt), written
 * for this project: the fields the app reads from a payment result.
 */
package com.lorsaria.sdk.uikit.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionResult implements Parcelable {
    private final String transactionId;
    private final String message;
    private final String status;

    public TransactionResult(String transactionId, String message, String status) {
        this.transactionId = transactionId;
        this.message = message;
        this.status = status;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionId);
        dest.writeString(message);
        dest.writeString(status);
    }

    public static final Creator<TransactionResult> CREATOR = new Creator<TransactionResult>() {
        @Override
        public TransactionResult createFromParcel(Parcel in) {
            return new TransactionResult(in.readString(), in.readString(), in.readString());
        }

        @Override
        public TransactionResult[] newArray(int size) {
            return new TransactionResult[size];
        }
    };
}
