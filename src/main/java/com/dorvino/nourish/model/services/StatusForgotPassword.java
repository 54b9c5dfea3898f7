package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the forgot_psw reply, JSON {status, message, error}. The message is shown on
 * success and the error otherwise.
 */
public class StatusForgotPassword {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    @SerializedName("error")
    private String error;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "StatusForgotPassword{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", error='" + error + '\'' +
                '}';
    }
}
