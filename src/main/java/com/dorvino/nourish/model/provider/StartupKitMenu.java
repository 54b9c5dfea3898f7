/*
 * Holds a named startup-kit menu and a list of image strings, filled from JSON through Gson and
 * carried across a Parcel. Sugar ORM stores only the name, because images is marked @Ignore.
 */
package com.dorvino.nourish.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;

public class StartupKitMenu extends SugarRecord implements Parcelable {

    @SerializedName("name")
    private String name;

    @SerializedName("images")
    @Ignore
    private ArrayList<String> images;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    @Override
    public String toString() {
        return "StartupKitMenu{" +
                "name='" + name + '\'' +
                ", images=" + images +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // The list is written as a Serializable, so the reader must take the name first and then
        // cast the Serializable back to ArrayList<String>.
        dest.writeSerializable(this.images);
    }

    public StartupKitMenu() {
    }

    private StartupKitMenu(Parcel in) {
        this.name = in.readString();
        this.images = (ArrayList<String>) in.readSerializable();
    }

    public static final Parcelable.Creator<StartupKitMenu> CREATOR = new Parcelable.Creator<StartupKitMenu>() {
        @Override
        public StartupKitMenu createFromParcel(Parcel source) {
            return new StartupKitMenu(source);
        }

        @Override
        public StartupKitMenu[] newArray(int size) {
            return new StartupKitMenu[size];
        }
    };
}
