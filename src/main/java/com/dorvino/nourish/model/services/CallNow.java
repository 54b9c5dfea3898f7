package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the call_now reply, JSON {status, response_message}. response_message is shown
 * in both outcomes.
 */
public class CallNow {

    @SerializedName("status")
    private boolean status;

    @SerializedName("response_message")
    private String responseMessage;

    public boolean isStatus() {
        return status;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public String toString() {
        return "CallNow{" +
                "status=" + status +
                ", responseMessage='" + responseMessage + '\'' +
                '}';
    }
}
