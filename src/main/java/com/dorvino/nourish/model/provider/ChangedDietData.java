package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

/**
 * Sugar ORM record holding a server response as JSON text under a name, kept until it can be
 * applied. The main screen stores the "OfflineDataResponse" of a changed diet here while food is
 * already logged for the day.
 */
public class ChangedDietData extends SugarRecord {
    private String name;
    private String data;

    public ChangedDietData() {
    }

    public ChangedDietData(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ChangedDietData{" +
                "name='" + name + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
