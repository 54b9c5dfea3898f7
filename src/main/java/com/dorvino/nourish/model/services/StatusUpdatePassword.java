package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the change_password reply, JSON {status, response_status, response_message}.
 * response_message is shown whether response_status is true or false.
 */
public class StatusUpdatePassword {

    @SerializedName("status")
    private boolean status;

    @SerializedName("response_status")
    private boolean responseStatus;

    @SerializedName("response_message")
    private String responseMessage;

    public boolean isStatus() {
        return status;
    }

    public boolean isResponseStatus() {
        return responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public String toString() {
        return "StatusUpdatePassword{" +
                "status=" + status +
                ", responseStatus=" + responseStatus +
                ", responseMessage='" + responseMessage + '\'' +
                '}';
    }
}
