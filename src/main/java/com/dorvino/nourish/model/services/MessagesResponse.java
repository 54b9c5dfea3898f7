/*
 * Wraps the user_messages list from a Gson-parsed reply, and can either carry that list through a
 * Parcel or convert it to an org.json JSONArray.
 */
package com.dorvino.nourish.model.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.model.provider.Message;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessagesResponse implements Parcelable {
    public static final Creator<MessagesResponse> CREATOR = new Creator<MessagesResponse>() {
        @Override
        public MessagesResponse createFromParcel(Parcel source) {
            return new MessagesResponse(source);
        }

        @Override
        public MessagesResponse[] newArray(int size) {
            return new MessagesResponse[size];
        }
    };
    @SerializedName("user_messages")
    private List<Message> messages;

    public MessagesResponse() {
    }

    /**
     * Reads the list with Message.CREATOR, matching writeToParcel, which writes only this field.
     */
    private MessagesResponse(Parcel in) {
        this.messages = in.createTypedArrayList(Message.CREATOR);
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "MessagesResponse{" +
                "messages=" + messages +
                '}';
    }

    /**
     * Builds one JSONObject per message in list order, and an empty list gives an empty array;
     * messages must be non-null, so an instance made with the empty constructor and no setMessages
     * call throws here.
     */
    public JSONArray toJSONArray() throws JSONException {
        JSONArray array=new JSONArray();
        for(Message message : messages){
            array.put(message.toJSONObject());
        }
        return array;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.messages);
    }
}
