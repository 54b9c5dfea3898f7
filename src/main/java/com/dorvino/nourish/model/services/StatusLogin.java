package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the login reply, JSON {status, error, response_status, response_message,
 * response: LoginResponse}. The user details also come back when response_status is false, so
 * the clinic id and SID are kept while response_message is shown.
 */
public class StatusLogin {

    @SerializedName("status")
    private boolean status;

    @SerializedName("error")
    private String error;

    @SerializedName("response_status")
    private boolean responseStatus;

    @SerializedName("response_message")
    private String responseMessage;

    @SerializedName("response")
    private LoginResponse loginResponse;

    public boolean isStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public boolean isResponseStatus() {
        return responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    @Override
    public String toString() {
        return "StatusLogin{" +
                "status=" + status +
                ", error='" + error + '\'' +
                ", responseStatus=" + responseStatus +
                ", responseMessage='" + responseMessage + '\'' +
                ", loginResponse=" + loginResponse +
                '}';
    }
}
