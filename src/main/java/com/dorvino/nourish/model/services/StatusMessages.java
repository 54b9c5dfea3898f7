/*
 * Gson fills the fields from the reply, and they are read only through getters, with no setters.
 * status and response_status are separate flags: an absent flag reads false, and an absent error
 * or response reads null.
 */
package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the get_user_messages reply, JSON {status, error, response_status,
 * response: MessagesResponse}.
 */
public class StatusMessages {

    @SerializedName("status")
    private boolean status;

    @SerializedName("error")
    private String error;

    @SerializedName("response_status")
    private boolean responseStatus;

    /**
     * Null when the reply carries no "response" object, so callers must check it before reading
     * the messages.
     */
    @SerializedName("response")
    private MessagesResponse messagesResponse;

    public boolean isStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public boolean isResponseStatus() {
        return responseStatus;
    }

    public MessagesResponse getMessagesResponse() {
        return messagesResponse;
    }

    @Override
    public String toString() {
        return "StatusMessages{" +
                "status=" + status +
                ", error='" + error + '\'' +
                ", responseStatus=" + responseStatus +
                ", messagesResponse=" + messagesResponse +
                '}';
    }
}
