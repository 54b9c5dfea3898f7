/*
 * Describes one open-house session that is read from JSON via Gson, saved as a Sugar ORM row and
 * passed between Android components as a Parcelable. The times and the video id stay as the text
 * received. userAttending is a local flag that the Parcel carries along with the six strings.
 */
package com.dorvino.nourish.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class OpenHouse extends SugarRecord implements Parcelable {

    @SerializedName("session_id")
    private String sessionId;
    /**
     * JSON key session_name fills name, while JSON key name fills title.
     */
    @SerializedName("session_name")
    private String name;
    @SerializedName("name")
    private String title;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("video_id")
    private String videoId;

    /**
     * Defaults to false until setUserAttending is called.
     */
    private boolean userAttending;

    public OpenHouse() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isUserAttending() {
        return userAttending;
    }

    public void setUserAttending(boolean userAttending) {
        this.userAttending = userAttending;
    }


    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings, then userAttending as one byte (1 or 0). The Parcel constructor reads
     * them back in this order, so both must change together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionId);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.videoId);
        dest.writeByte(userAttending ? (byte) 1 : (byte) 0);
    }

    private OpenHouse(Parcel in) {
        this.sessionId = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.videoId = in.readString();
        // Any nonzero byte reads back as true.
        this.userAttending = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild sessions from a Parcel and allocate arrays of them.
     */
    public static final Creator<OpenHouse> CREATOR = new Creator<OpenHouse>() {
        @Override
        public OpenHouse createFromParcel(Parcel source) {
            return new OpenHouse(source);
        }

        @Override
        public OpenHouse[] newArray(int size) {
            return new OpenHouse[size];
        }
    };

    /**
     * Includes every field, userAttending too.
     */
    @Override
    public String toString() {
        return "OpenHouse{" +
                "sessionId='" + sessionId + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", videoId='" + videoId + '\'' +
                ", userAttending=" + userAttending +
                '}';
    }

}
