/*
 * Holds five named StartupKitMenu groups and can be passed between Android components as a
 * Parcelable. Gson fills the fields from JSON keys such as sample_menu and fruit_portion_list.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order,
 * because a parcel is read back by position. CREATOR calls that constructor. Only these five
 * fields are written, so anything else the record holds is not restored from a parcel.
 */
package com.dorvino.nourish.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class StartupKit extends SugarRecord implements Parcelable {

    @SerializedName("sample_menu")
    private StartupKitMenu sampleMenu;

    @SerializedName("veggie_juice_list")
    private StartupKitMenu veggieJuiceList;

    @SerializedName("roti_size")
    private StartupKitMenu rotiSize;

    @SerializedName("permitted_biscuit_list")
    private StartupKitMenu permittedBiscuitList;

    @SerializedName("fruit_portion_list")
    private StartupKitMenu fruitPortionList;

    public StartupKitMenu getSampleMenu() {
        return sampleMenu;
    }

    public void setSampleMenu(StartupKitMenu sampleMenu) {
        this.sampleMenu = sampleMenu;
    }

    public StartupKitMenu getVeggieJuiceList() {
        return veggieJuiceList;
    }

    public void setVeggieJuiceList(StartupKitMenu veggieJuiceList) {
        this.veggieJuiceList = veggieJuiceList;
    }

    public StartupKitMenu getRotiSize() {
        return rotiSize;
    }

    public void setRotiSize(StartupKitMenu rotiSize) {
        this.rotiSize = rotiSize;
    }

    public StartupKitMenu getPermittedBiscuitList() {
        return permittedBiscuitList;
    }

    public void setPermittedBiscuitList(StartupKitMenu permittedBiscuitList) {
        this.permittedBiscuitList = permittedBiscuitList;
    }

    public StartupKitMenu getFruitPortionList() {
        return fruitPortionList;
    }

    public void setFruitPortionList(StartupKitMenu fruitPortionList) {
        this.fruitPortionList = fruitPortionList;
    }

    @Override
    public String toString() {
        return "StartupKit{" +
                "sampleMenu=" + sampleMenu +
                ", veggieJuiceList=" + veggieJuiceList +
                ", rotiSize=" + rotiSize +
                ", permittedBiscuitList=" + permittedBiscuitList +
                ", fruitPortionList=" + fruitPortionList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in StartupKit(Parcel): sample menu, veggie juice,
        // roti size, biscuits, fruit portions. A null menu is written as a null marker and reads
        // back as null.
        dest.writeParcelable(this.sampleMenu, 0);
        dest.writeParcelable(this.veggieJuiceList, 0);
        dest.writeParcelable(this.rotiSize,0);
        dest.writeParcelable(this.permittedBiscuitList,0);
        dest.writeParcelable(this.fruitPortionList,0);
    }

    public StartupKit() {
    }

    private StartupKit(Parcel in) {
        // Each read uses StartupKitMenu's class loader so the parcel can find that class's
        // CREATOR.
        this.sampleMenu = in.readParcelable(StartupKitMenu.class.getClassLoader());
        this.veggieJuiceList = in.readParcelable(StartupKitMenu.class.getClassLoader());
        this.rotiSize = in.readParcelable(StartupKitMenu.class.getClassLoader());
        this.permittedBiscuitList = in.readParcelable(StartupKitMenu.class.getClassLoader());
        this.fruitPortionList = in.readParcelable(StartupKitMenu.class.getClassLoader());
    }

    /**
     * Parcelable requires this field; Android uses it to rebuild kits and arrays of kits from a
     * parcel.
     */
    public static final Parcelable.Creator<StartupKit> CREATOR = new Parcelable.Creator<StartupKit>() {
        @Override
        public StartupKit createFromParcel(Parcel source) {
            return new StartupKit(source);
        }

        @Override
        public StartupKit[] newArray(int size) {
            return new StartupKit[size];
        }
    };
}
