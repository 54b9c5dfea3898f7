/*
 * Holds one message between a user and an admin. It is read from JSON through the Gson field
 * names, stored as a Sugar ORM row, passed between Android components as a Parcelable, and written
 * back to JSON by toJSONObject. Every field is a String, so flags such as read and soft-delete
 * state keep whatever text the server sent. Messages sort by their date text, parsed as a 24-hour
 * date-time with seconds.
 */
package com.dorvino.nourish.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.utils.DateFormatOperation;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends SugarRecord implements Parcelable, Comparable<Message> {

    /**
     * These SerializedName keys are the same keys toJSONObject writes, so a message read by Gson
     * and written back keeps its key names.
     */
    @SerializedName("msg_id")
    private String msgId;
    @SerializedName("to_id")
    private String toId;
    @SerializedName("from_id")
    private String fromId;
    @SerializedName("admin_id")
    private String adminId;
    @SerializedName("msg_text")
    private String msgText;
    @SerializedName("date")
    private String date;
    @SerializedName("is_read")
    private String isRead;
    @SerializedName("user_soft_delete")
    private String userSoftDelete;
    @SerializedName("admin_soft_delete")
    private String adminsoftDelete;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getUserSoftDelete() {
        return userSoftDelete;
    }

    public void setUserSoftDelete(String userSoftDelete) {
        this.userSoftDelete = userSoftDelete;
    }

    public String getAdminsoftDelete() {
        return adminsoftDelete;
    }

    public void setAdminsoftDelete(String adminsoftDelete) {
        this.adminsoftDelete = adminsoftDelete;
    }

    @Override
    public String toString() {
        return "Message{" +
                "msgId='" + msgId + '\'' +
                ", toId='" + toId + '\'' +
                ", fromId='" + fromId + '\'' +
                ", adminId='" + adminId + '\'' +
                ", msgText='" + msgText + '\'' +
                ", date='" + date + '\'' +
                ", isRead='" + isRead + '\'' +
                ", userSoftDelete='" + userSoftDelete + '\'' +
                ", adminsoftDelete='" + adminsoftDelete + '\'' +
                '}';
    }


    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine strings in a fixed order, and the private Parcel constructor reads them back
     * in exactly this order. Adding, removing or reordering a field must change both places
     * together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msgId);
        dest.writeString(this.toId);
        dest.writeString(this.fromId);
        dest.writeString(this.adminId);
        dest.writeString(this.msgText);
        dest.writeString(this.date);
        dest.writeString(this.isRead);
        dest.writeString(this.userSoftDelete);
        dest.writeString(this.adminsoftDelete);
    }

    public Message() {
    }

    /**
     * Rebuilds a message from a Parcel by reading fields in the order writeToParcel wrote them; a
     * mismatch would shift every later value into the wrong field.
     */
    private Message(Parcel in) {
        this.msgId = in.readString();
        this.toId = in.readString();
        this.fromId = in.readString();
        this.adminId = in.readString();
        this.msgText = in.readString();
        this.date = in.readString();
        this.isRead = in.readString();
        this.userSoftDelete = in.readString();
        this.adminsoftDelete = in.readString();
    }

    /**
     * Used by Android to recreate messages from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Builds a JSON object under the same keys Gson reads. With org.json, putting a null value
     * removes the key, so unset fields are left out rather than written as null.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("msg_id", msgId);
        object.put("to_id", toId);
        object.put("from_id", fromId);
        object.put("admin_id", adminId);
        object.put("msg_text", msgText);
        object.put("date", date);
        object.put("is_read", isRead);
        object.put("user_soft_delete", userSoftDelete);
        object.put("admin_soft_delete", adminsoftDelete);

        return object;
    }


    /**
     * Orders messages by the instant their date text parses to, earliest first when sorting
     * ascending. If either date is null or either fails to parse, the two compare as equal (0).
     */
    @Override
    public int compareTo(Message message) {
        if (date != null && message.date != null)
            try {
                return DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS.parse(date)
                        .compareTo(DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS.parse(message.date));
            } catch (ParseException e) {
                // The parse error is only printed; control falls through to return 0.
                e.printStackTrace();
            }
        return 0;
    }
}
