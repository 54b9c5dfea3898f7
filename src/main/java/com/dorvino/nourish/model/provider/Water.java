package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

/**
 * Sugar ORM record for a user's water on a date. waterCount holds the glasses still left out of
 * the day's 12, so the sync sends 12 minus it as the glasses drunk.
 */
public class Water extends SugarRecord {
    public String clinicId;
    public String date;
    public int waterCount;

    public Water() {
    }

    @Override
    public String toString() {
        return "Water{" +
                "clinicId='" + clinicId + '\'' +
                ", date='" + date + '\'' +
                ", waterCount=" + waterCount +
                '}';
    }
}
