/*
 * Gson sets these fields by reflection while parsing the get_user_weight_check_done reply, and the
 * getters only return them; nothing here changes them afterwards.
 */
package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the get_user_weight_check_done reply, JSON {status, error, response_status,
 * response: WeightCheckResponse}.
 */
public class StatusWeightCheck {

    /**
     * A missing key leaves each boolean false, the same as an explicit false.
     */
    @SerializedName("status")
    private boolean status;

    @SerializedName("error")
    private String error;

    @SerializedName("response_status")
    private boolean responseStatus;

    /**
     * Null when response is absent or JSON null, so check it before reading the weight check.
     */
    @SerializedName("response")
    private WeightCheckResponse weightCheckResponse;

    public boolean isStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public boolean isResponseStatus() {
        return responseStatus;
    }

    public WeightCheckResponse getWeightCheckResponse() {
        return weightCheckResponse;
    }

    @Override
    public String toString() {
        // A null error prints as 'null' inside the quotes.
        return "StatusWeightCheck{" +
                "status=" + status +
                ", error='" + error + '\'' +
                ", responseStatus=" + responseStatus +
                ", weightCheckResponse=" + weightCheckResponse +
                '}';
    }
}
