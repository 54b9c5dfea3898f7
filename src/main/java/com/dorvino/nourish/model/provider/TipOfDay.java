package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

import java.util.List;

/**
 * Sugar ORM record for a tip of the day fetched for a user. globalId is the server's id of the
 * tip; the newest stored one is sent with the next fetch so only newer tips come back.
 */
public class TipOfDay extends SugarRecord {
    private String userId;
    private long globalId;
    private String tipInfo;
    private String date;
    private String author;
    private int likeCount;
    // Not named "like": that is an SQL keyword and cannot be a column name.
    private boolean liked;
    private boolean sync = true;

    public TipOfDay() {
    }

    public TipOfDay(String userId, Integer globalId, String tipInfo, String date, String author, int likeCount, boolean like) {
        this.userId = userId;
        this.globalId = globalId;
        this.tipInfo = tipInfo;
        this.date = date;
        this.author = author;
        this.likeCount = likeCount;
        this.liked = like;
    }

    /**
     * The user's newest tips, newest first, at most count of them.
     */
    public static List<TipOfDay> getLastNoOfRecord(int count, String userId) {
        return TipOfDay.find(TipOfDay.class, "user_id = ?", new String[]{userId}, null, "global_id DESC", String.valueOf(count));
    }

    /**
     * The user's newest tip, or null when none is stored.
     */
    public static TipOfDay getLastRecord(String userId) {
        List<TipOfDay> list = getLastNoOfRecord(1, userId);
        return list.size() > 0 ? list.get(0) : null;
    }

    public long getGlobalId() {
        return globalId;
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public String getDate() {
        return date;
    }

    public String getAuthor() {
        return author;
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
        return "TipOfDay{" +
                "userId='" + userId + '\'' +
                ", globalId=" + globalId +
                ", tipInfo='" + tipInfo + '\'' +
                ", date='" + date + '\'' +
                ", author='" + author + '\'' +
                ", likeCount=" + likeCount +
                ", liked=" + liked +
                ", sync=" + sync +
                '}';
    }
}
