/*
 * Gson fills these private fields by reflection when it parses the get_user_vitamins reply, and
 * the getters only read them back; no method here sets them after parsing.
 */
package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the get_user_vitamins reply, JSON {status, error, response_status,
 * response: VitaminResponse}.
 */
public class StatusVitamins {

    /**
     * A key missing from the reply leaves this false, the same as an explicit false.
     */
    @SerializedName("status")
    private boolean status;

    /**
     * Stays null when the reply has no error key.
     */
    @SerializedName("error")
    private String error;

    @SerializedName("response_status")
    private boolean responseStatus;

    /**
     * Null when response is absent or JSON null, so it must be checked before its vitamins are
     * read.
     */
    @SerializedName("response")
    private VitaminResponse vitaminsResponse;

    public boolean isStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public boolean isResponseStatus() {
        return responseStatus;
    }

    public VitaminResponse getVitaminsResponse() {
        return vitaminsResponse;
    }

    @Override
    public String toString() {
        // Formats error in quotes, so a missing error prints as 'null'.
        return "StatusVitamins{" +
                "status=" + status +
                ", error='" + error + '\'' +
                ", responseStatus=" + responseStatus +
                ", vitaminsResponse=" + vitaminsResponse +
                '}';
    }
}
