package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

import java.util.List;

/**
 * Sugar ORM record for a voice tip fetched for a user: its text, the address of its recording and
 * the user's like. globalId is the server's id of the tip.
 */
public class VoiceTipOfDay extends SugarRecord {
    private String userId;
    private long globalId;
    private String tipInfo;
    private String voiceUrl;
    private String date;
    private int likeCount;
    // Not named "like": that is an SQL keyword and cannot be a column name.
    private boolean liked;
    private boolean sync = true;

    public VoiceTipOfDay() {
    }

    public VoiceTipOfDay(String userId, Integer globalId, String tipInfo, String voiceUrl, String date, int likeCount, boolean like) {
        this.userId = userId;
        this.globalId = globalId;
        this.tipInfo = tipInfo;
        this.voiceUrl = voiceUrl;
        this.date = date;
        this.likeCount = likeCount;
        this.liked = like;
    }

    /**
     * The user's newest voice tips, newest first, at most count of them.
     */
    public static List<VoiceTipOfDay> getLastNoOfRecord(int count, String userId) {
        return VoiceTipOfDay.find(VoiceTipOfDay.class, "user_id = ?", new String[]{userId}, null, "global_id DESC", String.valueOf(count));
    }

    public long getGlobalId() {
        return globalId;
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    /**
     * Date of the tip, yyyy-MM-dd.
     */
    public String getDate() {
        return date;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLike() {
        return liked;
    }

    public void setLike(boolean like) {
        this.liked = like;
    }

    /**
     * False while a like is not sent to the server yet.
     */
    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    @Override
    public String toString() {
        return "VoiceTipOfDay{" +
                "userId='" + userId + '\'' +
                ", globalId=" + globalId +
                ", tipInfo='" + tipInfo + '\'' +
                ", voiceUrl='" + voiceUrl + '\'' +
                ", date='" + date + '\'' +
                ", likeCount=" + likeCount +
                ", liked=" + liked +
                ", sync=" + sync +
                '}';
    }
}
