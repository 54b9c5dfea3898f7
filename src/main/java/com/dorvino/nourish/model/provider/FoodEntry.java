/*
 * Stores each logged meal as a Sugar ORM row keyed by diet id, date and time. The meal's food
 * items are FoodLog rows that point back to it by food entry id. recordFoodEntry writes a day's
 * meal sections into these rows, replacing the items and feedback of any entry already recorded at
 * the same time. It then calls updateQuotaAndInstantFeedback, which reads the whole day back
 * through convertFoodEntryToMealSectionModel and getFoodEntryList, refreshes the remaining quota
 * and starts the feedback service with the rebuilt sections. getFoodEntryList fills the transient
 * dateTime field that both the sort and compareTo rely on.
 */
package com.dorvino.nourish.model.provider;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.MyApplication;
import com.dorvino.nourish.model.fooddiary.MealSection;
import com.dorvino.nourish.model.service.InstantFeedbackIntentService;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.fooddiary.FoodUtility;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FoodEntry extends SugarRecord implements Parcelable,
        Comparable<FoodEntry> {
    /**
     * Stored as the diet_id column; together with date and time it is the key that recordFoodEntry
     * uses to find an existing entry.
     */
    private String dietId;
    private String date;
    private String time;
    /**
     * Entries created by recordFoodEntry start with this false.
     */
    private boolean synced;
    /**
     * Set to the current time in the 24-hour-with-seconds format when recordFoodEntry creates the
     * entry; both this and mealType default to "" rather than null.
     */
    public String timeStamp = "";
    public String mealType = "";
    /**
     * Not stored by Sugar ORM, so it is null on rows loaded with a plain find until
     * getFoodEntryList parses date and time into it.
     */
    @Ignore
    public Date dateTime;

    public FoodEntry() {
    }

    public String getDietId() {
        return dietId;
    }

    public void setDietId(String dietId) {
        this.dietId = dietId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; mealType is not in the parcel,
     * so it keeps its "" default, and dateTime stays null.
     */
    private FoodEntry(Parcel in) {
        dietId = in.readString();
        date = in.readString();
        time = in.readString();
        timeStamp = in.readString();
        synced = in.readByte() != 0;
    }

    public FoodEntry(String dietId, String date, String time, boolean synced,
                     String timeStamp, String mealType
    ) {
        this.dietId = dietId;
        this.date = date;
        this.time = time;
        this.synced = synced;
        this.timeStamp = timeStamp;
        this.mealType = mealType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    @Override
    public String toString() {
        return "FoodEntry{" +
                "dietId='" + dietId + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", synced=" + synced +
                ", timeStamp=" + timeStamp +
                '}';
    }

    /**
     * The field order must match the Parcel constructor; synced travels as a single byte, 1 for
     * true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dietId);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(timeStamp);
        dest.writeByte((byte) (synced ? 1 : 0));
    }

    public static final Creator<FoodEntry> CREATOR = new Creator<FoodEntry>() {
        @Override
        public FoodEntry createFromParcel(Parcel in) {
            return new FoodEntry(in);
        }

        @Override
        public FoodEntry[] newArray(int size) {
            return new FoodEntry[size];
        }
    };

    /**
     * Returns 0 whenever either side has no dateTime, so entries that getFoodEntryList has not
     * processed all compare as equal.
     */
    @Override
    public int compareTo(FoodEntry another) {
        if (dateTime != null && another.dateTime != null)
            return dateTime.compareTo(another.dateTime);
        else
            return 0;

    }

    /**
     * Returns false and shows a toast, writing nothing, when there is no NourishData for the date
     * and diet or it has no wakeUpTime. Otherwise it returns true, even if every section was
     * skipped because it fell inside sleep time.
     */
    public static boolean recordFoodEntry(List<MealSection> mealSectionList, String foodDiaryDate,
                                          String dietId, int feedbackNo, Context context) {
        NourishData nourishData = NourishData.getNourishDataObject(foodDiaryDate, dietId);
        if (nourishData != null && nourishData.wakeUpTime != null) {
            // Called once, before any section is written.
            NourishData.updateSyncFlag(foodDiaryDate, dietId);

            for (int i = 0; i < mealSectionList.size(); i++) {
                MealSection mealSetcion = mealSectionList.get(i);

                // Sections whose date and time fall inside the user's sleep time are skipped with
                // a toast; the remaining sections are still written.
                if (!UserSleepTime.checkTimeBetweenSleepTime(mealSetcion.date,
                        mealSetcion.time,
                        DateFormatOperation.DATE_TIME_FORMAT_24_HOURS,
                        context)) {
                    // Reusing the first match means recording the same time again overwrites that
                    // entry instead of adding a duplicate; a reused entry keeps its original
                    // mealType and timeStamp.
                    List<FoodEntry> foodEntryList = FoodEntry.find(FoodEntry.class,
                            "diet_id = ? and date = ? and time = ?",
                            dietId,
                            mealSetcion.date,
                            mealSetcion.time);

                    FoodEntry foodEntry = null;

                    if (foodEntryList.size() > 0) {
                        foodEntry = foodEntryList.get(0);
                    } else {
                        // save() assigns the database id that the FoodLog rows and the
                        // deleteFeedback call below depend on.
                        String timeStamp = DateFormatOperation.getDateTime(DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS);
                        foodEntry = new FoodEntry(dietId,
                                mealSetcion.date,
                                mealSetcion.time,
                                false, timeStamp, mealSetcion.mealType);
                        foodEntry.save();
                    }

                    if (foodEntry != null) {

                        // Deleting first makes this section's items a full replacement of the
                        // entry's logs. A section with an empty foodItems list leaves the entry
                        // with no logs, and convertFoodEntryToMealSectionModel then omits it.
                        FoodLog.deleteFoodLogs(foodEntry.getId());
                        InstantFeedback.deleteFeedback(foodEntry.getId().longValue());

                        for (MealSection.FoodItem foodItem : mealSetcion.foodItems) {
                            // Parent rules, applied in order: "Vegetable Juice" gets "Vegetables";
                            // a food whose parent equals its own name (ignoring case) gets "". An
                            // isOtherFood item gets "Other" whatever came before, and
                            // convertFoodEntryToMealSectionModel reads that back as isOtherFood.
                            String parentName = FoodUtility.getParentFoodName(foodItem.foodName);

                            if (foodItem.foodName.equalsIgnoreCase("Vegetable Juice")) {
                                parentName = "Vegetables";

                            }

                            if (parentName.equalsIgnoreCase(foodItem.foodName)) {
                                parentName = "";
                            }
                            if (foodItem.isOtherFood) {
                                parentName = "Other";
                            }
                            // The quantity is stored as text, so 2.0 becomes "2.0" and is parsed
                            // back with Double.valueOf. The section's mealType goes into the sixth
                            // FoodLog argument, which is stored as combinationName.
                            new FoodLog(foodEntry.getId(),
                                    foodItem.foodName,
                                    String.valueOf(foodItem.quantity),
                                    parentName,
                                    foodItem.priority,
                                    mealSetcion.mealType
                            ).save();

                        }

                    }
                } else {
                    ToastHelper.showMessage(MyApplication.getInstance(), "Meal time between sleep time");
                }
            }
        } else {
            ToastHelper.showMessage(MyApplication.getInstance(), "please set the wake-up time");
            return false;
        }


        // Runs once after all sections, with offline false; nourishData is non-null here because
        // the else branch has already returned.
        updateQuotaAndInstantFeedback(context, foodDiaryDate, dietId, nourishData.wakeUpTime, false, feedbackNo);
        return true;
    }

    /**
     * Sections are rebuilt from the stored rows, so the service receives every entry of that date
     * and diet, not only those just recorded. The quota is updated after this read, and the
     * service is started with the wake-up time, date, diet, sections, offline flag and feedback
     * entry number.
     */
    public static void updateQuotaAndInstantFeedback(Context context, String foodDiaryDate, String dietId,
                                                     String wakeupTime, boolean offline, int feedbackEntryNo) {
        List<MealSection> mealSectionList = convertFoodEntryToMealSectionModel(foodDiaryDate,
                dietId);
        QuotaRemaining.updateQuotaRemainig(foodDiaryDate, dietId);

        context.startService(InstantFeedbackIntentService.newInstance(context,
                wakeupTime,
                foodDiaryDate,
                dietId,
                mealSectionList,
                offline,
                feedbackEntryNo
        ));
    }

    /**
     * Builds one MealSection per entry that has at least one FoodLog, in getFoodEntryList's order.
     * A quantity that Double.valueOf cannot parse throws NumberFormatException.
     */
    public static List<MealSection> convertFoodEntryToMealSectionModel(String foodDiaryDate, String dietId) {
        List<FoodEntry> foodEntryList = getFoodEntryList(foodDiaryDate, dietId);

        List<MealSection> mealSectionList = new ArrayList<>();

        for (FoodEntry foodEntry : foodEntryList) {
            MealSection mealSection = new MealSection(foodEntry.getId(),
                    foodEntry.mealType,
                    foodEntry.time,
                    foodDiaryDate,
                    new ArrayList<>(),
                    new ArrayList<>(),
                    foodEntry.dateTime
            );
            List<FoodLog> foodLogList = FoodLog.find(FoodLog.class, "food_entry_id = ?",
                    String.valueOf(foodEntry.getId()));

            List<MealSection.FoodItem> foodItemList = new ArrayList<>();
            for (FoodLog foodLog : foodLogList) {
                foodItemList.add(new MealSection.FoodItem(
                        foodLog.getFoodName(),
                        Double.valueOf(foodLog.getQuantity()),
                        foodLog.getParentCategory(),
                        foodLog.getPriority(),
                        mealSection,
                        foodLog.getParentCategory().equalsIgnoreCase("Other") ? true : false));
            }

            // Replaces the list passed to the constructor; sections left with no items are not
            // added.
            mealSection.foodItems = foodItemList;
            if (foodItemList.size() > 0)
                mealSectionList.add(mealSection);
        }

        return mealSectionList;
    }

    /**
     * Returns the date's entries for the diet with dateTime filled in, ordered by time but with
     * night entries placed after the day's entries.
     */
    public static List<FoodEntry> getFoodEntryList(String foodDiaryDate, String dietId) {

        List<FoodEntry> foodEntryList = FoodEntry.find(FoodEntry.class, "diet_id = ? and date = ?",
                dietId, foodDiaryDate);

        for (FoodEntry foodEntry : foodEntryList) {
            // The "date time" string is parsed with the 24-hour format; the result feeds both the
            // sort and the night check.
            foodEntry.dateTime = DateFormatOperation.getDateFromString(
                    foodEntry.getDate() + " " + foodEntry.getTime(),
                    DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
        }
        // Collections.sort is stable, so entries that compare equal, including those without a
        // dateTime, keep the order the query returned.
        Collections.sort(foodEntryList, new Comparator<FoodEntry>() {
            @Override
            public int compare(FoodEntry lhs, FoodEntry rhs) {
                if (lhs.dateTime != null && rhs.dateTime != null) {
                    return lhs.dateTime.compareTo(rhs.dateTime);
                } else
                    return 0;
            }
        });

        // Night entries are moved after the entries of the day
        if (foodEntryList != null && foodEntryList.size() > 0) {
            // Each group keeps its sorted order. For example, if checkNightEntry flags a 00:30
            // entry, the times 00:30, 08:00, 20:00 become 08:00, 20:00, 00:30.
            List<FoodEntry> nightOutList = new ArrayList<>();
            List<FoodEntry> insideDayList = new ArrayList<>();
            for (FoodEntry foodEntry : foodEntryList) {
                if (DateFormatOperation.checkNightEntry(MyApplication.getInstance(), foodEntry.dateTime))
                    nightOutList.add(foodEntry);
                else
                    insideDayList.add(foodEntry);
            }
            // The same list object is refilled in place and returned.
            foodEntryList.clear();
            foodEntryList.addAll(insideDayList);
            foodEntryList.addAll(nightOutList);
        }

        return foodEntryList;

    }

}
