/*
 * Keeps, per diet and date, the quantity of each food still left to eat, one Sugar ORM row per
 * food name. createQuontaReminingDate seeds the rows from a diet's items. updateQuotaRemainig
 * recomputes what remains from the day's food entries and writes each value back through
 * updateQuantity. getQuotaRemaining reads the prescribed rows into a map keyed by food or item
 * name. Quantities are kept as text, and the Vegetables row holds two numbers, vegetables and
 * juice, as "veg,juice".
 */
package com.dorvino.nourish.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.utils.FoodDiaryArrays;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.fooddiary.InstantFeedbackUtility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orm.SugarRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuotaRemaining extends SugarRecord implements Parcelable {
    private String dietId;
    private String foodName;
    /**
     * Numeric text; for the Vegetables row, two comma-separated numbers.
     */
    private String quantity;
    private String date;
    private boolean synced;
    private String prescribed;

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
        // A missing quantity reads as "0.0", so callers that parse it get zero instead of a null.
        if (quantity == null) {
            return "0.0";
        } else {
            return quantity;
        }
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public boolean getPrescribed() {
        // Only the exact text "1" counts as prescribed; null, "0" and any other text give false.
        return (prescribed != null && prescribed.equals("1"));
    }

    public void setPrescribed(String prescribed) {
        this.prescribed = prescribed;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public QuotaRemaining(String dietId, String foodName, String quantity, String date, String prescribed) {
        this.dietId = dietId;
        this.foodName = foodName;
        this.quantity = quantity;
        this.date = date;
        this.prescribed = prescribed;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order differs from the field declarations: prescribed comes before synced, which
     * is written as a byte. The Parcel constructor reads in this same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dietId);
        dest.writeString(this.foodName);
        dest.writeString(this.quantity);
        dest.writeString(this.date);
        dest.writeString(this.prescribed);
        dest.writeByte(synced ? (byte) 1 : (byte) 0);
    }

    public QuotaRemaining() {
    }

    private QuotaRemaining(Parcel in) {
        this.dietId = in.readString();
        this.foodName = in.readString();
        this.quantity = in.readString();
        this.date = in.readString();
        this.prescribed = in.readString();
        this.synced = in.readByte() != 0;
    }

    public static final Creator<QuotaRemaining> CREATOR = new Creator<QuotaRemaining>() {
        @Override
        public QuotaRemaining createFromParcel(Parcel source) {
            return new QuotaRemaining(source);
        }

        @Override
        public QuotaRemaining[] newArray(int size) {
            return new QuotaRemaining[size];
        }
    };


    @Override
    public String toString() {
        return "QuotaRemaining{" +
                "dietId='" + dietId + '\'' +
                ", foodName='" + foodName + '\'' +
                ", quantity='" + quantity + '\'' +
                ", prescribed='" + prescribed + '\'' +
                ", date='" + date + '\'' +
                ", synced=" + synced +
                '}';
    }

    /**
     * to get prescribed food with quantity
     *
     * @param dietId
     * @param date
     */
    public static HashMap<String, Float> getQuotaRemaining(String dietId, String date) {
        // Builds a name-to-quantity map for the diet and date from prescribed rows only, skipping
        // Oil and Other. Group rows also copy their value to every item of their group, so later
        // lookups by item name find a quota. If a name is written twice, the later put wins.
        HashMap<String, Float> quota = new HashMap<>();
        List<QuotaRemaining> data = QuotaRemaining.find(QuotaRemaining.class, "diet_id = ? and date = ?",
                dietId, date);
        if (data != null && data.size() > 0) {
            for (QuotaRemaining quotaRemaining : data) {
                if (quotaRemaining.getPrescribed() && !quotaRemaining.getFoodName().equals("Oil") &&
                        !quotaRemaining.getFoodName().equals("Other")) {
                    if (quotaRemaining.getFoodName().equals("Vegetables")) {
                        float vegQuantity = 0;
                        float juiceQuantity = 0;
                        // Without a comma, both values stay 0. For example, "2.0,1.5" gives
                        // Vegetables 2.0, Vegetable Juice 1.5, and 2.0 for each vegetable item.
                        if (quotaRemaining.getQuantity().contains(",")) {
                            String[] vegQuAndJuiceQu = quotaRemaining.getQuantity().split(",");
                            vegQuantity = Float.parseFloat(vegQuAndJuiceQu[0]);
                            juiceQuantity = Float.parseFloat(vegQuAndJuiceQu[1]);
                        }
                        quota.put("Vegetables", vegQuantity);
                        quota.put("Vegetable Juice", juiceQuantity);

                        for (String item : FoodDiaryArrays.vegetableItems) {
                            quota.put(item, vegQuantity);
                        }

                    } else if (quotaRemaining.getFoodName().equals("Snack")) {
                        // Non-numeric quantity text makes Float.valueOf throw, and the exception
                        // leaves this method.
                        float snackQuantity = Float.valueOf(quotaRemaining.getQuantity());
                        quota.put(quotaRemaining.getFoodName(), snackQuantity);

                        for (String item : FoodDiaryArrays.snakItem) {
                            quota.put(item, snackQuantity);
                        }
                    } else if (quotaRemaining.getFoodName().equals("Skimmed Milk/Curds")) {
                        float skimmedMilkQuantity = Float.valueOf(quotaRemaining.getQuantity());
                        quota.put("Skimmed Milk/Curds", skimmedMilkQuantity);

                        for (String item : FoodDiaryArrays.milkItems) {
                            float unitAdjusted = skimmedMilkQuantity;
                            // Items listed in NourishConstants.skimmedMilkCurds have the quota
                            // divided by their factor; with a quota of 2 and a factor of 0.5, the
                            // item gets 4. Other milk items get the quota unchanged.
                            if (NourishConstants.skimmedMilkCurds.containsKey(item)) {
                                unitAdjusted = skimmedMilkQuantity / NourishConstants.skimmedMilkCurds.get(item).floatValue();
                            }
                            quota.put(item, unitAdjusted);
                        }
                    } else {
                        float quantity = Float.valueOf(quotaRemaining.getQuantity());
                        quota.put(quotaRemaining.getFoodName(), quantity);
                    }
                }
            }
        }
        return quota;
    }

    /**
     * Overwrites the stored quantity on the first row matching diet, date and name; nothing
     * changes when no row matches. Vegetable Juice is redirected to the Vegetables row, where only
     * its half of "veg,juice" is replaced: setting juice to 0.5 on "2.0,1.5" saves "2.0,0.5". That
     * row's text must contain a comma, or reading the second half throws.
     */
    public static void updateQuantity(String date, String dietId, String foodName, double value) {
        // vegetable juice is stored in the "Vegetables" row as "vegetables,juice"
        String storedName = foodName;
        if (foodName.equalsIgnoreCase("Vegetable Juice")) {
            storedName = "Vegetables";
        }

        List<QuotaRemaining> quotaRemaining = QuotaRemaining.find(QuotaRemaining.class,
                "diet_id = ? and date = ? and food_name = ?", dietId, date, storedName);
        if (quotaRemaining != null && quotaRemaining.size() > 0) {
            QuotaRemaining quota = quotaRemaining.get(0);
            if (storedName.equalsIgnoreCase("Vegetables")) {
                String valueSeparated[] = quota.getQuantity().split(",");
                double vegQuantity = Double.valueOf(valueSeparated[0]);
                double juiceQuantity = Double.valueOf(valueSeparated[1]);
                if (foodName.equalsIgnoreCase("Vegetables")) {
                    vegQuantity = value;
                } else {
                    juiceQuantity = value;
                }
                quota.setQuantity(vegQuantity + "," + juiceQuantity);
            } else {
                // The value is stored as Java prints a double, so 3.0 becomes "3.0".
                quota.setQuantity(String.valueOf(value));
            }
            quota.save();
        }
    }

    /**
     * updating values for all prescribed items by subtracting as per consumed
     *
     * @param date
     * @param model
     */
    public static void updateQuotaRemainig(String date, String model) {
        // Recomputes the day's totals from the food entries, then expects nested maps under
        // diet_prescribed and quantity_remaining; if either key is missing, nothing is updated.
        // The model argument is used as the diet id in each updateQuantity call.
        HashMap<String, Object> response = InstantFeedbackUtility.checkQuotaAlert(
                FoodEntry.convertFoodEntryToMealSectionModel(date, model), false, null);

        if (response.containsKey("diet_prescribed")) {
            HashMap<String, Object> prescribded = (HashMap<String, Object>) response.get("diet_prescribed");
            if (prescribded.containsKey("quantity_remaining")) {
                HashMap<String, Float> quantityRemaining = (HashMap<String, Float>) prescribded.get("quantity_remaining");
                for (Map.Entry<String, Float> entry : quantityRemaining.entrySet()) {
                    // Each Float value widens to the double that updateQuantity takes.
                    QuotaRemaining.updateQuantity(date, model, entry.getKey(), entry.getValue());
                }
            }
        }
    }


    /**
     * initializing remaining quanity for current date
     *
     * @param date
     * @param dietId
     */
    public static void createQuontaReminingDate(List<DietItem> dietItems, String date, String dietId) {
        // Rows are rebuilt only when none exist for the diet and date, or when their count differs
        // from dietItems. A matching count leaves the stored rows and their remaining values
        // untouched, even if the items changed.
        try {
            List<QuotaRemaining> existingQuota = QuotaRemaining.find(QuotaRemaining.class,
                    "diet_id = ? and date = ?", dietId, date);

            if (existingQuota == null || existingQuota.size() == 0 || dietItems.size() != existingQuota.size()) {
                // Deletes by diet and date, so only this diet's rows for this date are removed
                // before the new ones are inserted.
                QuotaRemaining.deleteAll(QuotaRemaining.class, "diet_id = ? and date = ?", dietId, date);
                for (DietItem dietItem : dietItems) {
                    // Each new row takes its diet id from the item itself, while the lookup and
                    // delete above use the dietId argument.
                    QuotaRemaining quotaRemaining = new QuotaRemaining(dietItem.getDietId(), dietItem.getFoodName(),
                            dietItem.getQuantity(), date, dietItem.prescribed);
                    quotaRemaining.save();
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException, for example from a null dietItems list, is reported to
            // Crashlytics and not rethrown. If it happens during the loop, the rows for this diet
            // and date are left partly written.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
