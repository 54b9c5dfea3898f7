/*
 * Only Gson writes these fields, and only getters read them. The two booleans come from different
 * keys and default to false when absent; error and the session payload stay null unless the reply
 * carries them.
 */
package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the get_all_online_session reply, JSON {status, error, response_status,
 * response: OpenHouseSession}.
 */
public class StatusOpenHouseSessions {

    @SerializedName("status")
    private boolean status;

    @SerializedName("error")
    private String error;

    @SerializedName("response_status")
    private boolean responseStatus;

    /**
     * A single object, not a list; null when "response" is missing from the reply.
     */
    @SerializedName("response")
    private OpenHouseSession openHouseSession;

    public boolean isStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public boolean isResponseStatus() {
        return responseStatus;
    }

    public OpenHouseSession getOpenHouseSession() {
        return openHouseSession;
    }

    @Override
    public String toString() {
        return "StatusOpenHouseSessions{" +
                "status=" + status +
                ", error='" + error + '\'' +
                ", responseStatus=" + responseStatus +
                ", openHouseSession=" + openHouseSession +
                '}';
    }
}
