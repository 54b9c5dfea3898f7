/*
 * Gson fills all four fields from the reply, and only getters read them. status and
 * response_status are separate boolean keys, each false when absent. message and error are both
 * kept, so callers can pick either by outcome.
 */
package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the save_user_weights_android reply, JSON {status, message, error,
 * response_status}.
 */
public class StatusSaveWeight {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    @SerializedName("error")
    private String error;

    /**
     * Independent of status: a reply can carry one true and the other false.
     */
    @SerializedName("response_status")
    private boolean responseStatus;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    public boolean isResponseStatus() {
        return responseStatus;
    }

    @Override
    public String toString() {
        return "StatusSaveWeight{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", error='" + error + '\'' +
                ", responseStatus=" + responseStatus +
                '}';
    }
}
