package com.dorvino.nourish.model.services;

import com.dorvino.nourish.model.provider.OpenHouse;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the get_upcoming_online_session reply, JSON {status, response_status, response:
 * OpenHouse}, where response is the one session object itself (session_id, name, session_name,
 * start_time, end_time, video_id).
 */
public class StatusUpcomingSession {

    @SerializedName("status")
    private boolean status;

    @SerializedName("response_status")
    private boolean responseStatus;

    @SerializedName("response")
    private OpenHouse openHouse;

    public boolean isStatus() {
        return status;
    }

    public boolean isResponseStatus() {
        return responseStatus;
    }

    public OpenHouse getOpenHouse() {
        return openHouse;
    }

    @Override
    public String toString() {
        return "StatusUpcomingSession{" +
                "status=" + status +
                ", responseStatus=" + responseStatus +
                ", openHouse=" + openHouse +
                '}';
    }
}
