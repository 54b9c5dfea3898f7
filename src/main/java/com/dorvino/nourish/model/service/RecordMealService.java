/*
 * Dismisses the notification whose id the intent carries, then records a meal only when the
 * intent's clinic_id and date match the stored user id and current date, ignoring case. While
 * holding a partial wake lock, onHandleIntent calls recordMeal. recordMeal does one of two things.
 * If the day's NourishData has no wake-up time, it opens the main screen to collect one. Otherwise
 * it turns the selected food-log rows into one MealSection and passes it to FoodEntry. The
 * recordCalled flag is reset for each intent and keeps recordMeal from acting twice on one intent.
 */
package com.dorvino.nourish.model.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.dorvino.nourish.model.bean.EODFoodLogData;
import com.dorvino.nourish.model.fooddiary.MealSection;
import com.dorvino.nourish.model.provider.FoodEntry;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.nourishmanager.EODAndPlanManager;
import com.dorvino.nourish.nourishmanager.NourishNotificationManager;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordMealService extends IntentService {

    private static final String TAG = "RecordMealService";
    /**
     * Once set, recordMeal does nothing more for the current intent. onHandleIntent resets it for
     * each intent.
     */
    private boolean recordCalled = false;
    /**
     * Set to the service itself in onCreate so the helper calls below receive a Context.
     */
    private Context context;

    public RecordMealService() {
        // IntentService uses this name for its worker thread, on which intents are handled one at
        // a time.
        super("RecordMealService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context=this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String mealType = intent.getStringExtra("meal_type");
            String mealTime = intent.getStringExtra("meal_time");
            String currentDate=intent.getStringExtra("date");
            String clinicId=intent.getStringExtra("clinic_id");
            String dietId=intent.getStringExtra("diet_id");
            // Holds -1 when the extra is missing, and that value is still passed to cancel below.
            int notificationId=intent.getIntExtra("notification_id",-1);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            // Both stored values must match, and a missing clinic_id or date extra makes the test
            // false, since equalsIgnoreCase(null) returns false.
            if(NourishPreferences.getUserId(context).equalsIgnoreCase(clinicId)
                    && NourishPreferences.getCurrentDate(context).equalsIgnoreCase(currentDate)){
                Log.e(TAG,"RecordMealService");
                // Cleared here so that the guarded call in the catch block and the unconditional
                // call after it together record the meal at most once.
                recordCalled = false;
                PowerManager.WakeLock wakeLock = null;
                try {
                    // obtain a partial wake lock.
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (pm != null) {
                        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "nourish:");
                        try {
                            // The lock expires by itself after 6000 ms; the finally block releases
                            // it earlier if it is still held.
                            wakeLock.acquire(6000);
                        }catch (Exception e){
                            // If acquiring fails the meal is still recorded; the later call then
                            // finds recordCalled set and does nothing.
                            if(!recordCalled)
                                recordMeal(context,dietId,currentDate,mealType,mealTime,clinicId);
                        }

                    }

                    recordMeal(context,dietId,currentDate,mealType,mealTime,clinicId);
                } finally {
                    // release the wake lock if it is held.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        try {
                            // Errors from release are swallowed so that nothing escapes the
                            // finally block.
                            wakeLock.release();
                        } catch (Throwable th) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Either opens the main screen to ask for the wake-up time, or builds one MealSection from the
     * food log and stores it. Runs at most once per intent.
     */
    private void recordMeal(Context context, String dietId, String currentDate, String mealType, String mealTime, String clinicId) {

        if(!recordCalled){
            recordCalled=true;
            NourishData data=NourishData.getNourishDataObject(currentDate,dietId);
            // With no NourishData or an empty wake-up time for this date and diet, nothing is
            // stored here; the main screen is opened with the meal details instead.
            if(data==null || StringUtil.isNullOrEmpty(data.wakeUpTime)){
                // ask for the wake up time and then meal entry is taken.
                NourishNotificationManager.openMainAcivityWithWakeUpTime(context,clinicId,mealType,mealTime,currentDate);
            }else{
                // The 12-hour time with AM/PM is converted to the 24-hour format, and the result
                // is stored on the section and joined with the date to build its event time.
                String mealTime24=DateFormatOperation.converDateTimeFormat(mealTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM,DateFormatOperation.TIME_FORMAT_24_HOURS);
                Date eventTime=DateFormatOperation.getDateFromString(currentDate+" "+mealTime24,DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
                // The section starts with id -1L and empty lists; its foodItems is replaced after
                // filtering below.
                MealSection mealSection=new MealSection(-1L,mealType,mealTime24,currentDate,new  ArrayList<MealSection.FoodItem>(),new ArrayList<String>(),eventTime);
                List<MealSection> list = new ArrayList<MealSection>();

                // The log lookup receives the original 12-hour mealTime, not mealTime24.
                List<EODFoodLogData> foodLogList = EODAndPlanManager.newInstance().GET_FOOD_LOG_LIST(clinicId, dietId, currentDate, mealTime, mealType, context);
                if (foodLogList != null && foodLogList.size() > 0) {
                    List<MealSection.FoodItem> foodItemList = new ArrayList<MealSection.FoodItem>();
                    for (EODFoodLogData data1 : foodLogList) {
                        // A row is kept only if its select status is 1 and its quantity is above
                        // zero, and Double.valueOf throws on a null or non-numeric quantity; for
                        // example, status-1 rows with quantities "2", "0" and "1.5" give two
                        // items.
                        if (data1.getSelectStatus() == 1 && Double.valueOf(data1.getFoodQuantity()) > 0) {
                            // The last argument is true when the row's other value equals "0",
                            // ignoring case.
                            foodItemList.add(new MealSection.FoodItem(data1.getFoodName(), Double.valueOf(data1.getFoodQuantity()), data1.getContentType(), data1.getPriority(), mealSection, data1.getOther().equalsIgnoreCase("0")));
                        }
                    }
                    mealSection.foodItems = foodItemList;
                    // A section with no kept items is dropped, so FoodEntry is called only when at
                    // least one item passes the filter.
                    if(foodItemList.size()>0)
                        list.add(mealSection);
                }
                if (list.size() > 0)
                    FoodEntry.recordFoodEntry(list, currentDate,dietId,9,context);
            }
        }
    }
}
