package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the update_fb_status reply, JSON {status, message, error}; only status is read.
 */
public class StatusFacebookShare {

    @SerializedName("status")
    private boolean status;

    public boolean isStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "StatusFacebookShare{" +
                "status=" + status +
                '}';
    }
}
