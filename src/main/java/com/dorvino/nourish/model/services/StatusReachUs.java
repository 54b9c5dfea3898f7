package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the send_request and save_session_question_attendance replies, JSON {status,
 * error, response_message}. response_message is shown on success and error otherwise.
 */
public class StatusReachUs {

    @SerializedName("status")
    private boolean status;

    @SerializedName("error")
    private String error;

    @SerializedName("response_message")
    private String responseMessage;

    public boolean isStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public String toString() {
        return "StatusReachUs{" +
                "status=" + status +
                ", error='" + error + '\'' +
                ", responseMessage='" + responseMessage + '\'' +
                '}';
    }
}
