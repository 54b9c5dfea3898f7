/*
 * Represents one food line of a diet as a Sugar ORM row parsed from JSON, with a nested list of
 * DietData variants from the "data" key that is kept in memory and in Parcels but not in the
 * table. The same object is a row of an expandable list through CellContentTypeInterface and
 * CellExpansionListener, whose flags are likewise not stored. Pending amounts entered per variant
 * live in DietData.quantityToUpdate; updateQuantityToUpdate writes them into FoodLog rows and
 * totals them here, getParentQuanrity sums them for display, and resetQuantityToUpdate clears
 * them. Both summing methods need dataList set and each pending value parseable as a float.
 */
package com.dorvino.nourish.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.interfaces.CellExpansionListener;
import com.dorvino.nourish.utils.NourishConstants;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.List;

public class DietItem extends SugarRecord implements Parcelable, CellContentTypeInterface, CellExpansionListener, Serializable {

    @Ignore
    private boolean cellExpanded = false;
    @Ignore
    public boolean section = false;
    @Ignore
    public boolean subcategory = false;
    @Ignore
    public boolean other = false;
    @Ignore
    private boolean expansionIndicator = false;

    /**
     * dietId has no SerializedName and is set through setDietId; getDietItemList and getDietItem
     * filter on its column diet_id.
     */
    private String dietId;
    @SerializedName("food_name")
    private String foodName;
    @SerializedName("quantity")
    private String quantity;

    /**
     * Totals of the variants' pending amounts, kept as strings and written by
     * updateQuantityToUpdate; "0.0" means nothing pending.
     */
    @Ignore
    public String quantityToUpdate = "0.0";

    @Ignore
    public String juiceQuantityToUpdate = "0.0";

    @SerializedName("unit")
    private String unit;
    @SerializedName("is_prescribe")
    public String prescribed;
    @SerializedName("info")
    private String info;

    /**
     * The variant list is not stored in the table, so a DietItem loaded through find has a null
     * dataList until setDataList is called.
     */
    @SerializedName("data")
    @Ignore
    private List<DietData> dataList;

    public DietItem() {
    }

    public String getDietId() {
        return dietId;
    }

    public void setDietId(String dietId) {
        this.dietId = dietId;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Only the exact string "1" counts as prescribed; null or any other value gives false.
     */
    public boolean getPrescribed() {
        return prescribed != null && prescribed.equals("1");
    }

    public void setPrescribed(String prescribed) {
        this.prescribed = prescribed;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<DietData> getDataList() {
        return dataList;
    }

    public void setDataList(List<DietData> dataList) {
        this.dataList = dataList;
    }

    /**
     * For each variant with a pending amount it adds that amount to the FoodLog row matching
     * foodlogId and the variant title, or saves a new row, then recomputes the item totals from
     * all variants.
     */
    public void updateQuantityToUpdate(long foodlogId, String mealType) {
        float skimmedQuantity = 0.0f;
        float juiceQuantity = 0.0f;
        for (DietData dietData : getDataList()) {
            // temp is parsed before the check below, so a "0.0" variant still enters the totals,
            // as 0.
            float temp = Float.parseFloat(dietData.quantityToUpdate);
            // Only the exact string "0.0" is skipped, so a pending value written as "0" would
            // still be logged.
            if (!dietData.quantityToUpdate.equals("0.0")) {
                String where = "food_entry_id = ? and food_name = ?";
                List<FoodLog> foodLogs = FoodLog.find(FoodLog.class, where, String.valueOf(foodlogId), dietData.getTitle());
                if (foodLogs.size() > 0) {
                    FoodLog foodLog = foodLogs.get(0);
                    // The stored and pending amounts are added as floats, e.g. stored "1.5" plus
                    // pending "0.5" saves "2.0".
                    foodLog.setQuantity(String.valueOf(Float.parseFloat(foodLog.getQuantity()) + Float.parseFloat(dietData.quantityToUpdate)));
                    foodLog.save();
                } else {
                    // The new FoodLog takes its priority from food_log_entry_with_priority keyed
                    // by the variant title.
                    new FoodLog(foodlogId, dietData.getTitle(), dietData.quantityToUpdate, this.foodName, NourishConstants.food_log_entry_with_priority.get(dietData.getTitle()), mealType).save();
                }
            }
            // For Skimmed Milk/Curds each pending amount is scaled by the factor stored for its
            // title in skimmedMilkCurds, so every title must have an entry there.
            if (this.foodName.equalsIgnoreCase("Skimmed Milk/Curds")) {
                temp = Float.parseFloat(dietData.quantityToUpdate) * NourishConstants.skimmedMilkCurds.get(dietData.getTitle());
            } else if (this.foodName.equalsIgnoreCase("Vegetables")) {
                // Vegetable Juice is summed apart into the juice total and skips the main total
                // below.
                if (dietData.getTitle().equalsIgnoreCase("Vegetable Juice")) {
                    juiceQuantity += temp;
                    continue;
                }
            }
            // Every other variant adds its unscaled amount.
            skimmedQuantity += temp;
        }
        quantityToUpdate = String.valueOf(skimmedQuantity);
        juiceQuantityToUpdate = String.valueOf(juiceQuantity);
    }

    /**
     * Sums pending amounts without touching FoodLog, but only Skimmed Milk/Curds, Vegetables and
     * Snack add anything, so other foods give "0.0". Vegetables returns the main and juice totals
     * joined, e.g. 2 and 1 give "2.0, 1.0"; otherwise a zero total gives "0.0" and any other a
     * two-decimal string such as "1.50".
     */
    public String getParentQuanrity() {
        float temp = 0;
        float juiceQuantity = 0;
        for (DietData dietData : getDataList()) {
            float temp2 = Float.parseFloat(dietData.quantityToUpdate);
            if (this.foodName.equalsIgnoreCase("Skimmed Milk/Curds")) {
                temp += Float.parseFloat(dietData.quantityToUpdate) * NourishConstants.skimmedMilkCurds.get(dietData.getTitle());
            } else if (this.foodName.equalsIgnoreCase("Vegetables")) {
                if (dietData.getTitle().equalsIgnoreCase("Vegetable Juice")) {
                    juiceQuantity += temp2;
                } else {
                    temp += temp2;
                }
            } else if (this.foodName.equalsIgnoreCase("Snack")) {
                temp += Float.parseFloat(dietData.quantityToUpdate);
            }
        }
        if (this.foodName.equalsIgnoreCase("Vegetables")) {
            return (String.valueOf(temp) + ", " + String.valueOf(juiceQuantity));
        } else if (temp == 0) {
            return String.valueOf(temp);
        }
        // String.format uses the default locale, so the decimal separator follows the device
        // setting.
        return String.format("%.2f", temp);
    }

    /**
     * Clears every variant's pending amount and both totals, skipping the list when it is null.
     */
    public void resetQuantityToUpdate() {
        if (dataList != null) {
            for (DietData data : dataList) {
                data.quantityToUpdate = "0.0";
            }
        }
        quantityToUpdate = String.valueOf(0.0f);
        juiceQuantityToUpdate = String.valueOf(0.0f);
    }

    /**
     * UI flags and pending amounts are not parcelled; the Parcel constructor must read the written
     * fields in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dietId);
        dest.writeString(this.foodName);
        dest.writeString(this.quantity);
        dest.writeString(this.unit);
        dest.writeString(this.info);
        dest.writeString(this.prescribed);
        // writeTypedList records a null list as absent, and createTypedArrayList then gives back
        // null, so a missing dataList survives the round trip.
        dest.writeTypedList(this.dataList);
    }

    private DietItem(Parcel in) {
        this.dietId = in.readString();
        this.foodName = in.readString();
        this.quantity = in.readString();
        this.unit = in.readString();
        this.info = in.readString();
        this.prescribed = in.readString();
        this.dataList = in.createTypedArrayList(DietData.CREATOR);
    }

    public static final Parcelable.Creator<DietItem> CREATOR = new Parcelable.Creator<DietItem>() {
        public DietItem createFromParcel(Parcel in) {
            return new DietItem(in);
        }

        public DietItem[] newArray(int size) {
            return new DietItem[size];
        }
    };

    @Override
    public boolean isSection() {
        return section;
    }

    @Override
    public boolean isOther() {
        return other;
    }

    @Override
    public boolean isSubCategory() {
        return subcategory;
    }

    @Override
    public boolean isCellExpanded() {
        return cellExpanded;
    }

    @Override
    public void setCellExpanded(boolean isExpanded) {
        this.cellExpanded = isExpanded;
    }

    @Override
    public void showExpansionIndicator(boolean yes) {
        this.expansionIndicator = yes;
    }

    @Override
    public boolean isIndicatorShown() {
        return expansionIndicator;
    }

    @Override
    public String toString() {
        return "DietItem{" +
                "cellExpanded=" + cellExpanded +
                ", section=" + section +
                ", subcategory=" + subcategory +
                ", other=" + other +
                ", expansionIndicator=" + expansionIndicator +
                ", dietId='" + dietId + '\'' +
                ", foodName='" + foodName + '\'' +
                ", quantity='" + quantity + '\'' +
                ", quantityToUpdate='" + quantityToUpdate + '\'' +
                ", juiceQuantityToUpdate='" + juiceQuantityToUpdate + '\'' +
                ", unit='" + unit + '\'' +
                ", prescribed='" + prescribed + '\'' +
                ", info='" + info + '\'' +
                ", dataList=" + dataList +
                '}';
    }

    /**
     * Gives every stored item of the diet, or an empty list when none match.
     */
    public static List<DietItem> getDietItemList(String dietid) {
        String where = "diet_id = " + "?";
        return find(DietItem.class, where, dietid);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the first item with this diet id and food name, or null when none match or dietid is
     * null.
     */
    public static DietItem getDietItem(String dietid, String foodName) {
        String where = "diet_id = " + "?" + " and " + "food_name = ?";
        List<DietItem> dietItems = find(DietItem.class, where, dietid, foodName);
        if (dietid != null && dietItems.size() > 0) {
            return dietItems.get(0);
        } else {
            return null;
        }
    }
}
