/*
 * A row of diet content (title and data strings) stored by Sugar ORM and linked to a diet item
 * through dietItemId, which getDietData queries. Fields marked Ignore are not columns; they hold
 * display state for list cells and are reset to their initializers whenever an object is loaded or
 * unparceled. As a CellContentTypeInterface it reports its sub-category flag from a field and
 * never reports itself as a section or as other. The parcel carries only childCount, title and
 * data.
 */
package com.dorvino.nourish.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.List;

public class DietData extends SugarRecord implements Parcelable, CellContentTypeInterface, Serializable {
    /**
     * Queried as column diet_item_id by getDietData; it is not written into the parcel.
     */
    public long dietItemId;
    /**
     * Ignore keeps these fields out of the Sugar ORM table, so their values exist only in memory.
     */
    @Ignore
    public boolean isSubCategory = false;
    @Ignore
    public ContentType contentType = ContentType.NORMAL;
    @SerializedName("title")
    private String title;
    @SerializedName("data")
    private String data;
    @Ignore
    private float childCount = 0;
    /**
     * Starts as the string "0.0" and is not carried through the parcel.
     */
    @Ignore
    public String quantityToUpdate = "0.0";

    public DietData() {
    }

    public float getChildCount() {
        return childCount;
    }

    public void setChildCount(float childCount) {
        this.childCount = childCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DietData{" +
                "childCount=" + childCount +
                ", title='" + title + '\'' +
                ", data='" + data + '\'' +
                '}';
    }

    /**
     * Returns the public field, so whoever builds the cell list sets it directly.
     */
    @Override
    public boolean isSubCategory() {
        return isSubCategory;
    }

    /**
     * Fixed false for every instance.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isOther() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes childCount, title, data; the Parcel constructor reads the same three in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.childCount);
        dest.writeString(this.title);
        dest.writeString(this.data);
    }

    /**
     * Field initializers run before this body, so an unparceled copy has isSubCategory false,
     * contentType NORMAL, quantityToUpdate "0.0" and dietItemId 0.
     */
    private DietData(Parcel in) {
        this.childCount = in.readFloat();
        this.title = in.readString();
        this.data = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<DietData> CREATOR = new Creator<DietData>() {
        @Override
        public DietData createFromParcel(Parcel source) {
            return new DietData(source);
        }

        @Override
        public DietData[] newArray(int size) {
            return new DietData[size];
        }
    };

    /**
     * The id is passed as text because Sugar ORM's find takes its where-arguments as strings;
     * every row with that dietItemId matches.
     */
    public static List<DietData> getDietData(long id) {
        return DietData.find(DietData.class, "diet_item_id = ?", String.valueOf(id));
    }

    /**
     * The contentType field defaults to NORMAL; nothing in this class branches on the value.
     */
    public enum ContentType {
        VEGETABLE,
        SNACK,
        MILK,
        OTHER,
        NORMAL,
        NOURISHABLES
    }
}
