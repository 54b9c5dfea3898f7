package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one payment mode, JSON {payment_method}. The method string is shown as the row
 * text and compared, ignoring case, with the names in NourishConstants.ModeOfPayment. This class
 * is not Parcelable.
 */
public class PaymentMode {

    @SerializedName("payment_method")
    String paymentMethod;

    public String getPaymentMethod() {
        return paymentMethod;
    }

    @Override
    public String toString() {
        return "PaymentMode{" +
                "paymentMethod='" + paymentMethod + '\'' +
                '}';
    }
}
