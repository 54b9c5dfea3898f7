/*
 * Checks a day's planned meals against timing, portion and calorie rules and applies corrections
 * to them. The meals are EODSection rows in an EODListAdapter. The adapter-wide CHECK_ methods
 * walk the sections in list order and append a ValidInstantFeedback to the shared static
 * validInstantFeedbackList for each breach, while the single-section CHECK_ overloads only return
 * whether a rule is broken. The BALANCE_, REMOVE_, add and minus methods edit a section's
 * first-content food log, move amounts in and out of the quota map they return, and append their
 * own feedback. They copy the edit to oldSection when the earlier feedback carries the same title.
 */
package com.dorvino.nourish.nourishmanager;

import android.content.Context;
import android.util.Log;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.adapters.EODListAdapter;
import com.dorvino.nourish.model.bean.EODContent;
import com.dorvino.nourish.model.bean.EODFoodLogData;
import com.dorvino.nourish.model.bean.EODSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.DietItem;
import com.dorvino.nourish.model.provider.ValidInstantFeedback;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.FoodDiaryArrays;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.fooddiary.FoodUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class InstantFeedbackManager {

   /**
    * Fluid_With_Meal and Fluid_After_Meal have the same title text, and their messages also match.
    * The correction methods compare titles with equalsIgnoreCase to decide whether to mirror a
    * change into oldSection. An earlier feedback of either kind therefore matches a new feedback
    * of the other.
    */
   public static final String Fluid_With_Meal = "Drinking problem!";
   public static final String Fluid_With_Meal_Msg = "You are drinking fluids either to soon after or with your meals. Fluids slow down digestion so drink them either immediately before or 45 minutes after your meals.";

   public static final String First_Hour_Of_Rising = "Failure to jumpstart";
   public static final String First_Hour_Of_Rising_Msg = "You must eat within the first hour of rising. That’s the best way to kickstart your body into calorie-burning mode. Please go back and change your first meal time.";

   public static final String All_Together = "Time please!";
   public static final String All_Together_Msg = "Will you really eat all that at once? It looks like you’ve clubbed various meal times together. Noting down the individual time for each meal is a crucial part of the programme to help genie monitor and assess your progress. \n" +
           "Please go back and change the timings so you’re eating 2 hourly meals from the time you wake up.";

   public static final String Long_Break = "Starvation alert!";
   /**
    * The {meal_type} token is not filled in here. CHECK_LONG_BREAK does not use this text
    * directly; it sets its description through ValidInstantFeedback.buildLongBreakDescription with
    * the section title.
    */
   public static final String Long_Break_Msg = "You have kept more than a two-hour gap between your meals. Two hourly eating keeps your body in the burning mode. It is the backbone of your fat loss. Eat to delete. Please go back and adjust your {meal_type} timing";

   public static final String FRUITS_WITH_MAIN_MEAL = "Not very fruitful!";
   public static final String FRUITS_WITH_MAIN_MEAL_MSG = "It looks like you’re planning on having a fruit with your main meals. If you want to get the best antioxidant and anti-ageing effect out of the fruit you eat, please eat it as a stand alone snack and not with or immediately after your main meals.";

   public static final String Fluid_After_Meal = "Drinking problem!";
   public static final String Fluid_After_Meal_Msg = "You are drinking fluids either to soon after or with your meals. Fluids slow down digestion so drink them either immediately before or 45 minutes after your meals.";

   public static final String Eating_Often = "Space it out!";
   public static final String Eating_Often_Msg = "You’re breaking genie’s 2 hour rule. It looks like you’ve planned on eating more frequently than the two-hour interval genie advised. Doing so will slow down your results. Eat every two hours to be the best you can be.\n" +
           "Please go back and adjust your meal times.";

   public static final String Heavy_Meal = "That’s a LOT!";
   public static final String Heavy_Meal_Msg = "According to the plan you have currently made, you’re planning on eating too much at one time. In order to get the best results, any one meal should not to be too large even if the food consumed is within the day's permitted quota.";

   public static final String Quata_Alert = "This is too much!";
   public static final String Quata_Alert_Msg = "The plan you have currently designed exceeds your daily permitted quota of food. If you eat more than your body needs – your weight loss will slow down.";

   public static final String InCorrect_WakeUp_Time = "Incorrect wakeup";
   public static final String InCorrect_WakeUp_Time_Msg = "It doesn’t look like you’ve noted your wake-up time correctly. As it can’t be edited once you’ve recorded it, do try and get it write.";

   public static final String More_Biscuits = "More Biscuit";
   public static final String More_Biscuits_Msg = "Not so many at once!\n" +
           "Biscuits should not be eaten more than 2 at a time ever.";

   public static final String More_Breads = "More Bread";
   public static final String More_Breads_Msg = "Cut back on the dough\n" +
           "Bread slices should not be eaten more than 2 at a time ever.";

   public static final String More_Fruits = "More Fruits";
   public static final String More_Fruits_Msg = "You’re being too sweet!\n" +
           "Too much of even the good thing, is a bad thing. Fruits should not be eaten more than 200 grams at a time.";

   public static final String Tea_Coffee_With_Carbs = "Tea coffee with main meals";
   public static final String Tea_Coffee_With_Carbs_Msg = "The tannins and caffeine in the tea and coffee interfere with the absorption of the vitamins and mineral – would be great if you have this after a 30-45 min of your meals.";

   public static final String CARBS_NOT_INCLUDE = "Hey, you forgot the carbs!";
   /**
    * Like Long_Break_Msg, this text keeps a {meal_type} token. addCarbsFoodInSection does not read
    * this constant; it sets its description through bulidCabsDescription with the section title.
    */
   public static final String CARBS_NOT_INCLUDE_MSG = "We did note that {meal_type} did not contain any carbohydrates. Make sure you include carbs in all your three main meals.";

   public static final String Only_Tea_Coffee= "Acid attack alert!";
   public static final String Only_Tea_Coffee_Msg = "It seems you have planned to have tea or coffee on an empty stomach first thing in the morning. You must line your stomach with any food or fruit 20 minutes before drinking caffeine to prevent acidity.";

   public static final String Dinner_Heavier_Than_Lunch = "Dinner heavier than lunch!";
   public static final String Dinner_Heavier_Than_Lunch_msg = "Your meals should follow the same gradient as your activity patterns. Since waking hours are far lesser post dinner than after lunch, please make sure than your dinner should be lighter than your lunch.";

   /**
    * Log tag for the ParseException paths in the heavy-meal and calorie-limit methods.
    */
   public static String TAG = InstantFeedbackManager.class.getSimpleName();
   /**
    * Per-unit calorie values, keyed by food name or by a group name such as "Snack" or
    * "Vegetables". The field refers to the same map object as NourishConstants.allCalories, so it
    * reflects whatever that map holds. A name missing from it makes the calorie sums skip the
    * entry and makes the add methods do nothing for that food.
    */
   public static HashMap<String, Float> ALL_CALORIES_MAP = NourishConstants.allCalories;

   /**
    * Filled by init with five feedback titles. init clears it first, so calling init again leaves
    * the same five entries, not ten.
    */
   public static List<String> ONLY_VALID_FEEDBACK_LIST = new ArrayList<>();
   /**
    * Every adapter check and every correction method appends to this shared list. Nothing in this
    * class removes entries from it, so running the checks twice without the caller clearing it
    * leaves duplicate feedback.
    */
   public static List<ValidInstantFeedback> validInstantFeedbackList = new ArrayList<>();

   public static void init(Context context) {
      ONLY_VALID_FEEDBACK_LIST.clear();
      ONLY_VALID_FEEDBACK_LIST.add(InCorrect_WakeUp_Time);
      ONLY_VALID_FEEDBACK_LIST.add(All_Together);
      ONLY_VALID_FEEDBACK_LIST.add(Eating_Often);
      ONLY_VALID_FEEDBACK_LIST.add(Long_Break);
      ONLY_VALID_FEEDBACK_LIST.add(Quata_Alert);
   }

   /**
    * Flags a section that starts more than NourishConstants.InstantFeedback.long_break minutes
    * after the section before it. Only section rows are compared, content rows in between are
    * ignored, and the first section has nothing to compare with. For example, if long_break were
    * 120, sections at 8:00 AM and 10:30 AM give a 150-minute gap, and the 10:30 AM section gets a
    * Long_Break feedback. A gap of exactly 120 is not flagged, because the test is strict.
    */
   public static void CHECK_LONG_BREAK(EODListAdapter adapter, Context context) {
      if (adapter != null) {
         EODSection previousSection = null;
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection currentSection = (EODSection) cellContentTypeInterface;
               if (previousSection != null) {
                  // Both times are parsed as 12-hour am/pm strings, and the result is the minute
                  // difference between the previous section and the current one.
                  int time = DateFormatOperation.calculateTimeDifference(previousSection.time, currentSection.time, "minutes", context, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                  if ((NourishConstants.InstantFeedback.long_break) < time) {
                     ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
                     validInstantFeedback.setTime(currentSection.time);
                     validInstantFeedback.setFeedbackTitle(Long_Break);
                     validInstantFeedback.setDescription(validInstantFeedback.buildLongBreakDescription(currentSection.title));
                     validInstantFeedback.setMealType(currentSection.title);
                     validInstantFeedback.setCorrectionMsg(new ArrayList<String>());
                     validInstantFeedbackList.add(validInstantFeedback);
                  }
               }
               // Updated on every section row, whether or not feedback was added, so each gap is
               // measured between neighbouring sections.
               previousSection = currentSection;
            }
         }
      }
   }

   /**
    * Compares the wake-up time, given in 24-hour form, with the first section's time only. The
    * break after the first section row ends the loop whether or not feedback was added. An
    * InCorrect_WakeUp_Time feedback is added when compareDateTime returns 1 for the wake-up time
    * against that section's time.
    */
   public static void CHECK_INCORRECT_WAKEUP(EODListAdapter adapter, String wakeUp, Context context) {
      if (adapter != null) {
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection currentSection = (EODSection) cellContentTypeInterface;
               // Section times are stored in 12-hour am/pm form, and compareDateTime is told to
               // parse both values with that format, so the wake-up time is converted to match.
               String wakeup = DateFormatOperation.converDateTimeFormat(wakeUp, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
               if (DateFormatOperation.compareDateTime(wakeup, currentSection.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM) == 1) {
                  ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
                  validInstantFeedback.setTime(currentSection.time);
                  validInstantFeedback.setFeedbackTitle(InCorrect_WakeUp_Time);
                  validInstantFeedback.setDescription(InCorrect_WakeUp_Time_Msg);
                  validInstantFeedback.setMealType(currentSection.title);
                  validInstantFeedback.setCorrectionMsg(new ArrayList<String>());
                  validInstantFeedbackList.add(validInstantFeedback);
               }
               break;
            }
         }
      }
   }

   /**
    * Measures the minutes from wake-up to the first section that is not a lone Tea/Coffee entry,
    * and flags that section when the gap exceeds first_hour_of_rising. A section whose food log is
    * exactly one Tea/Coffee item is skipped with continue, so the next section is measured
    * instead. For example, with wake-up at 07:00, a 7:45 AM section holding only Tea/Coffee is
    * skipped, and a 9:00 AM breakfast is measured at 120 minutes.
    */
   public static void CHECK_FIRST_HOUR_OF_RISING(EODListAdapter adapter, String wakeUp, Context context) {

      if (adapter != null) {
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection currentSection = (EODSection) cellContentTypeInterface;
               // Assumes every section has at least one content. An empty food log is not skipped
               // and is measured like any other section. The name match ignores case and quantity.
               if (currentSection.contents.get(0).foodLogList.size() == 1) {
                  if (currentSection.contents.get(0).foodLogList.get(0).getFoodName().equalsIgnoreCase("Tea/Coffee")) {
                     continue;
                  }
               }
               String wakeup = DateFormatOperation.converDateTimeFormat(wakeUp, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
               int time = DateFormatOperation.calculateTimeDifference(wakeup, currentSection.time, "minutes", context, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
               // The comparison is strict, so a first meal exactly first_hour_of_rising minutes
               // after wake-up is accepted.
               if ((NourishConstants.InstantFeedback.first_hour_of_rising) < time) {
                  ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
                  validInstantFeedback.setTime(currentSection.time);
                  validInstantFeedback.setFeedbackTitle(First_Hour_Of_Rising);
                  validInstantFeedback.setDescription(First_Hour_Of_Rising_Msg);
                  validInstantFeedback.setMealType(currentSection.title);
                  validInstantFeedback.setCorrectionMsg(new ArrayList<String>());
                  validInstantFeedbackList.add(validInstantFeedback);
               }
               // Only the first non-skipped section is ever measured.
               break;
            }
         }
      }
   }

   /**
    * Looks only at the first section row, because the break after it stops the scan, so Tea/Coffee
    * in later sections is never considered. A Tea/Coffee entry anywhere in that first section's
    * log adds one Only_Tea_Coffee feedback, whatever its quantity and whatever else is logged with
    * it.
    */
   public static void CHECK_ONLY_TEA_COFFEE(EODListAdapter adapter, Context context) {

      if (adapter != null) {
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection currentSection = (EODSection) cellContentTypeInterface;
               for (EODFoodLogData foodLogData : currentSection.contents.get(0).foodLogList) {
                  if (foodLogData.getFoodName().equalsIgnoreCase("Tea/Coffee")) {
                     ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
                     validInstantFeedback.setTime(currentSection.time);
                     validInstantFeedback.setFeedbackTitle(Only_Tea_Coffee);
                     validInstantFeedback.setDescription(Only_Tea_Coffee_Msg);
                     validInstantFeedback.setMealType(currentSection.title);
                     validInstantFeedback.setCorrectionMsg(new ArrayList<String>());
                     validInstantFeedbackList.add(validInstantFeedback);
                     // Returning here keeps the feedback to one, even if the first section lists
                     // Tea/Coffee twice.
                     return;
                  }
               }
               break;
            }
         }
      }
   }

   /**
    * Flags every section whose first content lists more than all_together entries. It counts log
    * entries, not quantities, so two slices in one entry count as one. The scan does not stop
    * after the first hit, so several sections can be flagged in one run.
    */
   public static void CHECK_ALL_TOGETHER(EODListAdapter adapter, Context context) {
      if (adapter != null) {
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection currentSection = (EODSection) cellContentTypeInterface;
               if ((NourishConstants.InstantFeedback.all_together) < currentSection.contents.get(0).foodLogList.size()) {
                  ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
                  validInstantFeedback.setTime(currentSection.time);
                  validInstantFeedback.setFeedbackTitle(All_Together);
                  validInstantFeedback.setDescription(All_Together_Msg);
                  validInstantFeedback.setMealType(currentSection.title);
                  validInstantFeedback.setCorrectionMsg(new ArrayList<String>());
                  validInstantFeedbackList.add(validInstantFeedback);
               }
            }
         }
      }
   }

   /**
    * Adds one More_Breads feedback for each section that has a Bread Slices entry above 2 units.
    * The inner break only leaves that section's log, so later sections are still checked, but a
    * second over-limit bread entry in the same section adds nothing more. Float.valueOf throws
    * NumberFormatException on a quantity that is not a number, and it is not caught here.
    */
   public static void CHECK_MORE_BREAD(EODListAdapter adapter, Context context) {
      if (adapter != null) {
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection currentSection = (EODSection) cellContentTypeInterface;
               for (EODFoodLogData foodLogData : currentSection.contents.get(0).foodLogList) {
                  if (foodLogData.getFoodName().equalsIgnoreCase("Bread Slices")) {
                     if ((Float.valueOf(foodLogData.getFoodQuantity())) > 2) {
                        ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
                        validInstantFeedback.setTime(currentSection.time);
                        validInstantFeedback.setFeedbackTitle(More_Breads);
                        validInstantFeedback.setDescription(More_Breads_Msg);
                        validInstantFeedback.setMealType(currentSection.title);
                        validInstantFeedback.setCorrectionMsg(new ArrayList<String>());
                        validInstantFeedbackList.add(validInstantFeedback);
                        break;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Applies the same per-section rule as CHECK_MORE_BREAD to entries named Biscuits above 2
    * units.
    */
   public static void CHECK_MORE_BISCUITS(EODListAdapter adapter, Context context) {
      if (adapter != null) {
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection currentSection = (EODSection) cellContentTypeInterface;
               for (EODFoodLogData foodLogData : currentSection.contents.get(0).foodLogList) {
                  if (foodLogData.getFoodName().equalsIgnoreCase("Biscuits")) {
                     if ((Float.valueOf(foodLogData.getFoodQuantity())) > 2) {
                        ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
                        validInstantFeedback.setTime(currentSection.time);
                        validInstantFeedback.setFeedbackTitle(More_Biscuits);
                        validInstantFeedback.setDescription(More_Biscuits_Msg);
                        validInstantFeedback.setMealType(currentSection.title);
                        validInstantFeedback.setCorrectionMsg(new ArrayList<String>());
                        validInstantFeedbackList.add(validInstantFeedback);
                        break;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Applies the same per-section rule to Fruits, with a limit that depends on the diet. When
    * dietType equals the diabetic_diet string resource, ignoring case, the limit is half of
    * more_fruits. For example, if more_fruits were 2, a diabetic plan flags fruit quantities above
    * 1, and any other plan flags those above 2.
    */
   public static void CHECK_MORE_FRUITS(EODListAdapter adapter, String dietType, Context context) {
      if (adapter != null) {
         // dietType must not be null, because equalsIgnoreCase is called on it.
         float fruitsMore = ((dietType.equalsIgnoreCase(context.getString(R.string.diabetic_diet)) ? ((NourishConstants.InstantFeedback.more_fruits) / 2.0f) : (NourishConstants.InstantFeedback.more_fruits)));
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection currentSection = (EODSection) cellContentTypeInterface;
               for (EODFoodLogData foodLogData : currentSection.contents.get(0).foodLogList) {
                  if (foodLogData.getFoodName().equalsIgnoreCase("Fruits")) {
                     if ((Float.valueOf(foodLogData.getFoodQuantity())) > fruitsMore) {
                        ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
                        validInstantFeedback.setTime(currentSection.time);
                        validInstantFeedback.setFeedbackTitle(More_Fruits);
                        validInstantFeedback.setDescription(More_Fruits_Msg);
                        validInstantFeedback.setMealType(currentSection.title);
                        validInstantFeedback.setCorrectionMsg(new ArrayList<String>());
                        validInstantFeedbackList.add(validInstantFeedback);
                        break;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Warns when a section lists a fluid that comes after its solid food. Each entry is sorted into
    * liquid, solid or other by its membership in FoodDiaryArrays.liquidArray and solidArray, and
    * names in neither array count as other. The priorities of those groups are then compared, and
    * a section gets at most one Fluid_With_Meal feedback.
    */
   public static void CHECK_FLUID_WITH_MEAL(EODListAdapter adapter, Context context) {
      if (adapter != null) {
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection currentSection = (EODSection) cellContentTypeInterface;
               List<String> foodNameList = new ArrayList<>();
               boolean isSolidFood = false;
               boolean isLiquidFood = false;
               boolean isOtherFood = false;
               int solidPriority = -1;
               int liquidPriority = -1;
               int otherPriority = -1;
               for (EODFoodLogData foodLogData : currentSection.contents.get(0).foodLogList) {
                  foodNameList.add(foodLogData.getFoodName());
                  // Arrays.asList(...).contains uses equals, so a name must match the array
                  // entry's case exactly, unlike the equalsIgnoreCase matches elsewhere in this
                  // class.
                  if (Arrays.asList(FoodDiaryArrays.liquidArray).contains(foodLogData.getFoodName())) {
                     isLiquidFood = true;
                     // Overwritten for each liquid, so the last liquid entry's priority is the one
                     // compared. The solid and other groups keep the priority of their first
                     // entry.
                     liquidPriority = foodLogData.getPriority();
                  } else if (Arrays.asList(FoodDiaryArrays.solidArray).contains(foodLogData.getFoodName())) {
                     isSolidFood = true;
                     if (solidPriority == -1) {
                        solidPriority = foodLogData.getPriority();
                     }
                  } else {
                     isOtherFood = true;
                     if (otherPriority == -1) {
                        otherPriority = foodLogData.getPriority();
                     }
                  }

               }

               boolean warning = false;
               if (foodNameList.size() == 2) {
                  if (!(foodNameList.contains("Bread Slices") && foodNameList.contains("Plain Skimmed Milk"))
                          && !(foodNameList.contains("Branflakes") && foodNameList.contains("Plain Skimmed Milk"))
                          && !(foodNameList.contains("Cornflakes") && foodNameList.contains("Plain Skimmed Milk"))) {

                  }
               }

               // A fluid logged after the solid (or other) food of the same meal
               if (isLiquidFood == true && isSolidFood == true && isOtherFood == true) {
                  // When all three groups are present, a liquid priority above either the first
                  // solid's or the first other item's priority is enough to warn. For example,
                  // solid priority 0, other priority 2 and liquid priority 1 warns, because 1 > 0.
                  if (liquidPriority > solidPriority || liquidPriority > otherPriority) {
                     warning = true;
                  }
               } else {
                  // Without any solid item no warning is possible, so a section of only liquids
                  // and other items passes. A section with liquid priority 0 and solid priority 1
                  // also passes.
                  if (isLiquidFood == true && isSolidFood == true) {
                     if (liquidPriority > solidPriority) {
                        warning = true;
                     }
                  }
               }

               if (warning == true) {
                  ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
                  validInstantFeedback.setTime(currentSection.time);
                  validInstantFeedback.setFeedbackTitle(Fluid_With_Meal);
                  validInstantFeedback.setDescription(Fluid_With_Meal_Msg);
                  validInstantFeedback.setMealType(currentSection.title);
                  validInstantFeedback.setCorrectionMsg(new ArrayList<String>());
                  validInstantFeedbackList.add(validInstantFeedback);
               }

            }
         }
      }
   }

   /**
    * Flags a section that holds a fluid when it comes less than fluid_after_meal minutes after the
    * latest earlier section with solid food. lastSolidTime holds that solid section's time and
    * stays empty until one is seen, so fluids before any solid meal are not flagged. For example,
    * with solid food at 1:00 PM and a fluid at 1:30 PM the gap is 30 minutes, which is flagged if
    * fluid_after_meal were 45.
    */
   public static void CHECK_FLUID_After_MEAL(EODListAdapter adapter, Context context) {
      if (adapter != null) {
         String lastSolidTime = "";
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection currentSection = (EODSection) cellContentTypeInterface;
               // The solid test runs before the liquid test, so a section holding both sets
               // lastSolidTime to its own time. The equality check below then skips that section,
               // leaving fluids inside a meal to CHECK_FLUID_WITH_MEAL.
               if (CHEAK_SOLID_IN_MEAL_EOD((List<EODFoodLogData>) currentSection.contents.get(0).foodLogList)) {
                  lastSolidTime = currentSection.time;
               }
               // CHEAK_LIQUID_IN_MEAL_EOD ignores quantity, while the solid test above only counts
               // entries above zero.
               if (CHEAK_LIQUID_IN_MEAL_EOD((List<EODFoodLogData>) currentSection.contents.get(0).foodLogList)) {
                  if (!lastSolidTime.equalsIgnoreCase(currentSection.time)) {
                     if (!lastSolidTime.equalsIgnoreCase("")) {
                        int mini = DateFormatOperation.calculateTimeDifference(lastSolidTime, currentSection.time, "minutes", context, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                        if (mini < NourishConstants.InstantFeedback.fluid_after_meal) {
                           ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
                           validInstantFeedback.setTime(currentSection.time);
                           validInstantFeedback.setFeedbackTitle(Fluid_After_Meal);
                           validInstantFeedback.setDescription(Fluid_After_Meal_Msg);
                           validInstantFeedback.setMealType(currentSection.title);
                           validInstantFeedback.setCorrectionMsg(new ArrayList<String>());
                           validInstantFeedbackList.add(validInstantFeedback);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Flags a non-liquid section that starts less than eating_often minutes after the previous
    * non-liquid section. Sections are only checked from the first one whose calories reach
    * eatingOften_allowed onward. Liquid-only sections are neither checked nor kept as previous, so
    * a drink between two meals does not shorten the measured gap. previousSection and
    * secondPreviousSection form a sliding window of the last two counted sections, used by the
    * filler exception.
    */
   public static void CHECK_EATING_OFTEN_MEAL(EODListAdapter adapter, Context context) {
      if (adapter != null) {
         EODSection previousSection = null;
         EODSection secondPreviousSection = null;
         boolean shouldValidateTime = false;
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection currentSection = (EODSection) cellContentTypeInterface;

               // Computed for every section, including liquid-only ones, so a liquid-only section
               // can also switch validation on.
               float calories = getCaloriesBySection(currentSection);

               // Once one meal reaches the allowed calories, all later meals are validated
               if (calories >= NourishConstants.InstantFeedback.eatingOften_allowed) {
                  shouldValidateTime = true;
               }

               // CHEAK_ONLY_LIQUID_MEAL_EOD also returns true for an empty log or for one whose
               // quantities are all zero, so such sections are skipped here too.
               if (CHEAK_ONLY_LIQUID_MEAL_EOD((List<EODFoodLogData>) currentSection.contents.get(0).foodLogList) == false) {
                  // -1 marks that there is no previous counted section, so the first counted
                  // section never warns.
                  int min = -1;
                  int prevFilter = -1;
                  if (previousSection != null) {
                     min = DateFormatOperation.calculateTimeDifference(previousSection.time, currentSection.time, "minutes", context, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                  }

                  if (previousSection != null && secondPreviousSection != null) {
                     // prevFilter is the gap between the two earlier counted sections. The filler
                     // exception needs it to lie between two_filler_entry_gap_minimum and
                     // two_filler_entry_gap_maximum, both inclusive.
                     prevFilter = DateFormatOperation.calculateTimeDifference(secondPreviousSection.time, previousSection.time, "minutes", context, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                  }
                  float calorie1 = -1;
                  if (previousSection != null) {
                     calorie1 = getCaloriesBySection(previousSection);
                  }
                  float calorie2 = -1;
                  if (secondPreviousSection != null) {
                     calorie2 = getCaloriesBySection(secondPreviousSection);
                  }
                  boolean WARNING = false;
                  // For example, if eating_often were 120 and an 8:00 AM breakfast had already
                  // reached eatingOften_allowed, a non-liquid section at 9:00 AM has min 60 and
                  // warns, unless the filler exception below applies.
                  if (shouldValidateTime == true && min < (NourishConstants.InstantFeedback.eating_often) && min != -1) {
                     WARNING = true;

                     // Three filler entries spaced within the allowed gap are accepted
                     if (calories < NourishConstants.InstantFeedback.filler_calories && previousSection != null && secondPreviousSection != null) {
                        // calorie1 and calorie2 stay -1 when their section is missing, but the
                        // null checks above already exclude that case.
                        if (calorie1 < NourishConstants.InstantFeedback.filler_calories && calorie2 < NourishConstants.InstantFeedback.filler_calories) {
                           if (prevFilter <= NourishConstants.InstantFeedback.two_filler_entry_gap_maximum && prevFilter >= NourishConstants.InstantFeedback.two_filler_entry_gap_minimum) {
                              WARNING = false;
                           }
                        }
                     }

                     if (WARNING == true) {
                        ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
                        validInstantFeedback.setTime(currentSection.time);
                        validInstantFeedback.setFeedbackTitle(Eating_Often);
                        validInstantFeedback.setDescription(Eating_Often_Msg);
                        validInstantFeedback.setMealType(currentSection.title);
                        validInstantFeedback.setCorrectionMsg(new ArrayList<String>());
                        validInstantFeedbackList.add(validInstantFeedback);
                     }
                  }
                  // The window moves only on counted sections, and it moves even when the section
                  // warned, so the next gap is measured from this section.
                  secondPreviousSection = previousSection;
                  previousSection = currentSection;
               }

            }
         }
      }
   }

   /**
    * Keeps a running quota account for the day. Each section's entries are subtracted from a copy
    * of nourishQuotaMap in list order, and a section gets a Quata_Alert naming every entry that
    * left a quota below zero. Because the account carries over, a later section can be flagged for
    * amounts that only exceed what earlier sections left. Bread, biscuits, fruits, dosa and idli
    * entries may borrow from each other's quotas, and chicken, fish and paneer are charged to
    * pulses.
    */
   public static void CHECK_QUATA_ALERT_MEAL(EODListAdapter adapter, HashMap<String, Float> nourishQuotaMap, Context context) {

      // The clone is shallow, which is enough because Float values are immutable and are only
      // replaced with put, so the caller's map is left unchanged. nourishQuotaMap must be
      // non-null, because it is cloned before the adapter check.
      HashMap<String, Float> quotaMap = (HashMap<String, Float>) nourishQuotaMap.clone();
      if (adapter != null) {
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection currentSection = (EODSection) cellContentTypeInterface;

               String remainingFoodAlert = "";
               for (EODFoodLogData foodLogData : currentSection.contents.get(0).foodLogList) {

                  String foodName = foodLogData.getFoodName();
                  // These three renames run in sequence, grouping names under the quota keys
                  // Snack, Vegetables and Skimmed Milk/Curds before the lookup. A name in more
                  // than one list ends up under the last matching group.
                  if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName)) {
                     foodName = "Snack";
                  }

                  if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
                     foodName = "Vegetables";
                  }

                  if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName)) {
                     foodName = "Skimmed Milk/Curds";
                  }

                  // Entries are not charged at all when their name has no quota key, when the name
                  // is Other, or when the quantity is zero or less. Passing this check also
                  // guarantees that quotaMap.get(foodName) is non-null in the branches below.
                  if (quotaMap.containsKey(foodName) && !foodName.equalsIgnoreCase("Other")) {
                     if ((Float.valueOf(foodLogData.getFoodQuantity()) > 0)) {
                        float quota = 0;
                        if (foodName.equalsIgnoreCase("Skimmed Milk/Curds")) {
                           // Milk items are charged against the shared Skimmed Milk/Curds quota,
                           // as quantity times a per-item factor from
                           // NourishConstants.skimmedMilkCurds. An item missing from that factor
                           // map makes get return null, and unboxing it throws
                           // NullPointerException.
                           quota = ((quotaMap.get(foodName) - (NourishConstants.skimmedMilkCurds.get(foodLogData.getFoodName()) * Float.valueOf(foodLogData.getFoodQuantity()))));
                           quotaMap.put(foodName, quota);
                           if (quota < 0) {
                              remainingFoodAlert = remainingFoodAlert + " " + foodLogData.getFoodName() + ",";
                           }
                        } else {
                           // One unit of Idli/Khakra uses one bread slice or two biscuits, and one
                           // unit of Sada Dosa uses two bread slices or four biscuits. For
                           // example, 3 units of Idli/Khakra with a bread quota of 2 and a biscuit
                           // quota of 4 set bread to 0 and leave 1 unit. That unit takes 2
                           // biscuits, leaving 2, so there is no alert.
                           if (foodName.equalsIgnoreCase("Sada Dosa") || foodName.equalsIgnoreCase("Idli/Khakra")) {
                              // Taken from the bread slices quota first, then from the biscuits quota
                              float totalQuantity = Float.valueOf(foodLogData.getFoodQuantity());
                              float biscuitsQuota = 0;
                              float breadsQuota = 0;

                              int oneBreadEqualBiscuit = 2;
                              if (foodName.equalsIgnoreCase("Sada Dosa")) {
                                 oneBreadEqualBiscuit = 4;
                              }

                              float oneFruitEquleBread = 1;
                              if (foodName.equalsIgnoreCase("Sada Dosa")) {
                                 oneFruitEquleBread = 2;
                              }

                              float remainingQuantity = totalQuantity;
                              {
                                 if (quotaMap.containsKey("Bread Slices")) {
                                    // Bread is only drawn on while its quota is above zero. The
                                    // biscuit step below has no such guard, so the biscuit quota
                                    // may go negative, and that is what raises the alert.
                                    if ((Float) quotaMap.get("Bread Slices") > 0) {
                                       breadsQuota = (Float) quotaMap.get("Bread Slices");
                                       float newQuantity = ((breadsQuota - (totalQuantity * oneFruitEquleBread)));
                                       if (newQuantity >= 0) {
                                          remainingQuantity = 0;
                                       } else {
                                          newQuantity = 0;
                                          // newQuantity is 0 here, so this converts the bread that
                                          // was available back into dosa or idli units and leaves
                                          // the rest for biscuits. For example, with 2 slices
                                          // available and 3 units at one slice each,
                                          // remainingQuantity is 3 - 2 / 1 = 1.
                                          remainingQuantity = totalQuantity - ((breadsQuota - newQuantity) / oneFruitEquleBread);
                                       }
                                       quotaMap.put("Bread Slices", newQuantity);
                                    }
                                 }
                                 if (quotaMap.containsKey("Biscuits")) {
                                    if (remainingQuantity > 0) {
                                       biscuitsQuota = (Float) quotaMap.get("Biscuits");
                                       float newQuantity = ((biscuitsQuota - (remainingQuantity * oneBreadEqualBiscuit)));
                                       quotaMap.put("Biscuits", newQuantity);
                                       if (newQuantity < 0) {
                                          remainingFoodAlert = remainingFoodAlert + " " + foodLogData.getFoodName() + ",";
                                       }
                                    }
                                 }

                              }

                           } else if (foodName.equalsIgnoreCase("Bread Slices") || foodName.equalsIgnoreCase("Biscuits")) {
                              // Bread slices and biscuits can cover each other's quota
                              float totalQuantity = Float.valueOf(foodLogData.getFoodQuantity());
                              float biscuitsQuota = 0;
                              float breadsQuota = 0;

                              // One bread slice equals two biscuits, and one biscuit equals half a
                              // bread slice. The own-item factor is 1 in both cases
                              // (oneFruitEquleBread for bread, oneBreadEquleBiscuit for biscuits),
                              // so each item first uses its own quota unit for unit.
                              float oneBreadEquleBiscuit =
                                      (foodName.equalsIgnoreCase("Bread Slices") ? 2 : 1f);

                              float oneFruitEquleBread = (foodName.equalsIgnoreCase("Bread Slices") ? 1 : 0.5f);


                              float remainingQuantity = totalQuantity;
                              // For example, take 4 bread slices with a bread quota of 1 and a
                              // biscuit quota of 4. Bread drops to 0 and 3 slices remain. Those
                              // need 6 biscuits, so biscuits drop to 0 and 3 - 4 / 2 = 1 slice
                              // remains. That slice is then charged to the bread quota, which
                              // becomes -1 and raises the alert.
                              if (foodName.equalsIgnoreCase("Bread Slices")) {
                                 if (quotaMap.containsKey(foodName)) {
                                    if ((Float) quotaMap.get(foodName) > 0) {
                                       breadsQuota = (Float) quotaMap.get(foodName);
                                       float newQuantity = ((breadsQuota - (totalQuantity * oneFruitEquleBread)));
                                       if (newQuantity >= 0) {
                                          remainingQuantity = 0;
                                       } else {
                                          newQuantity = 0;
                                          remainingQuantity = totalQuantity - ((breadsQuota - newQuantity) / oneFruitEquleBread);
                                       }
                                       quotaMap.put(foodName, newQuantity);
                                    }
                                 }
                                 if (quotaMap.containsKey("Biscuits")) {
                                    if (remainingQuantity > 0) {
                                       if ((Float) quotaMap.get("Biscuits") > 0) {
                                          biscuitsQuota = (Float) quotaMap.get("Biscuits");
                                          float newQuantity = ((biscuitsQuota - (remainingQuantity * oneBreadEquleBiscuit)));
                                          if (newQuantity >= 0) {
                                             remainingQuantity = 0;
                                          } else {
                                             newQuantity = 0;
                                             remainingQuantity = remainingQuantity - ((biscuitsQuota - newQuantity) / oneBreadEquleBiscuit);
                                          }
                                          quotaMap.put("Biscuits", newQuantity);
                                       }
                                    }
                                 }
                              } else if (foodName.equalsIgnoreCase("Biscuits")) {
                                 if (quotaMap.containsKey(foodName)) {
                                    if ((Float) quotaMap.get(foodName) > 0) {

                                       biscuitsQuota = (Float) quotaMap.get(foodName);
                                       float newQuantity = ((biscuitsQuota - (totalQuantity * oneBreadEquleBiscuit)));
                                       if (newQuantity >= 0) {
                                          remainingQuantity = 0;
                                       } else {
                                          newQuantity = 0;
                                          remainingQuantity = totalQuantity - ((biscuitsQuota - newQuantity) / oneBreadEquleBiscuit);
                                       }
                                       quotaMap.put(foodName, newQuantity);
                                    }
                                 }
                                 if (quotaMap.containsKey("Bread Slices")) {
                                    if (remainingQuantity > 0) {
                                       if ((Float) quotaMap.get("Bread Slices") > 0) {
                                          breadsQuota = (Float) quotaMap.get("Bread Slices");
                                          float newQuantity = ((breadsQuota - (remainingQuantity * oneFruitEquleBread)));
                                          if (newQuantity >= 0) {
                                             remainingQuantity = 0;
                                          } else {
                                             newQuantity = 0;
                                             remainingQuantity = remainingQuantity - ((breadsQuota - newQuantity) / oneFruitEquleBread);
                                          }
                                          quotaMap.put("Bread Slices", newQuantity);
                                       }
                                    }
                                 }
                              }
                              // Whatever neither quota could cover is charged to the item's own
                              // key, which may go negative. Only then is the entry named in the
                              // alert.
                              if (remainingQuantity > 0) {
                                 float quantity = ((Float) quotaMap.get(foodName) - (remainingQuantity));
                                 quotaMap.put(foodName, quantity);
                                 if (quantity < 0) {
                                    remainingFoodAlert = remainingFoodAlert + " " + foodLogData.getFoodName() + ",";
                                 }
                              }

                           } else if (foodName.equalsIgnoreCase("Fruits")) {
                              // Fruits use their own quota first, then biscuits, then bread slices
                              float totalQuantity = Float.valueOf(foodLogData.getFoodQuantity());
                              float biscuitsQuota = 0;
                              float breadsQuota = 0;
                              float fruitQuota = 0;

                              // Once the fruit quota runs out, one fruit equals two biscuits or
                              // one bread slice, and biscuits are tried before bread.
                              float oneFruitEquleBiscuit = 2;

                              float oneFruitEquleBread = 1;

                              float remainingQuantity = totalQuantity;


                              // For example, take 3 fruits with a fruit quota of 1, a biscuit
                              // quota of 2 and a bread quota of 0. Fruit drops to 0 and 2 remain.
                              // Those need 4 biscuits, so biscuits drop to 0 and 2 - 2 / 2 = 1
                              // fruit remains. Bread is not above zero, so it is skipped, and the
                              // last fruit makes the fruit quota -1.
                              if (quotaMap.containsKey(foodName)) {
                                 if ((Float) quotaMap.get(foodName) > 0) {
                                    fruitQuota = (Float) quotaMap.get(foodName);
                                    float newQuantity = ((fruitQuota - (totalQuantity)));
                                    if (newQuantity >= 0) {
                                       remainingQuantity = 0;
                                    } else {
                                       newQuantity = 0;
                                       remainingQuantity = totalQuantity - ((fruitQuota - newQuantity) / 1);
                                    }
                                    quotaMap.put(foodName, newQuantity);
                                 }
                              }

                              if (quotaMap.containsKey("Biscuits")) {
                                 if (remainingQuantity > 0) {
                                    if ((Float) quotaMap.get("Biscuits") > 0) {
                                       biscuitsQuota = (Float) quotaMap.get("Biscuits");
                                       float newQuantity = ((biscuitsQuota - (remainingQuantity * oneFruitEquleBiscuit)));
                                       if (newQuantity >= 0) {
                                          remainingQuantity = 0;
                                       } else {
                                          newQuantity = 0;
                                          remainingQuantity = remainingQuantity - ((biscuitsQuota - newQuantity) / oneFruitEquleBiscuit);
                                       }
                                       quotaMap.put("Biscuits", newQuantity);
                                    }
                                 }
                              }


                              if (quotaMap.containsKey("Bread Slices")) {
                                 if (remainingQuantity > 0) {
                                    if ((Float) quotaMap.get("Bread Slices") > 0) {
                                       breadsQuota = (Float) quotaMap.get("Bread Slices");
                                       float newQuantity = ((breadsQuota - (remainingQuantity * oneFruitEquleBread)));
                                       if (newQuantity >= 0) {
                                          remainingQuantity = 0;
                                       } else {
                                          newQuantity = 0;
                                          remainingQuantity = remainingQuantity - ((breadsQuota - newQuantity) / oneFruitEquleBread);
                                       }
                                       quotaMap.put("Bread Slices", newQuantity);
                                    }
                                 }
                              }


                              if (remainingQuantity > 0) {
                                 float quantity = ((Float) quotaMap.get(foodName) - (remainingQuantity));
                                 quotaMap.put(foodName, quantity);
                                 if (quantity < 0) {
                                    remainingFoodAlert = remainingFoodAlert + " " + foodLogData.getFoodName() + ",";
                                 }
                              }

                           } else if (foodName.equalsIgnoreCase("Chicken/Fish") || foodName.equalsIgnoreCase("Paneer(small cubes)")) {
                              // Proteins are counted against the pulses quota
                              float quantity = Float.valueOf(foodLogData.getFoodQuantity());
                              float pulsesQuota = 0;

                              // Chicken/Fish costs half a pulses unit per quantity, and Paneer
                              // costs 0.33. For example, 3 Chicken/Fish against a pulses quota of
                              // 1 leaves -0.5 and names the entry in the alert. The item's own
                              // quota key is checked above but never reduced, and nothing is
                              // charged when the pulses key is absent.
                              float oneQuantityEquleProtein = foodName.equalsIgnoreCase("Chicken/Fish") ? 0.5f : 0.33f;

                              if (quotaMap.containsKey("Pulses/Dal/Sprouts")) {
                                 pulsesQuota = (Float) quotaMap.get("Pulses/Dal/Sprouts");
                                 float newQuantity = pulsesQuota - (quantity * oneQuantityEquleProtein);
                                 quotaMap.put("Pulses/Dal/Sprouts", newQuantity);
                                 if (newQuantity < 0) {
                                    remainingFoodAlert = remainingFoodAlert + " " + foodLogData.getFoodName() + ",";
                                 }
                              }
                           } else {
                              // Any other quota item is charged one for one against its own key.
                              float quantity = (Float) quotaMap.get(foodName) - Float.valueOf(foodLogData.getFoodQuantity());
                              quotaMap.put(foodName, quantity);
                              if (quantity < 0) {
                                 remainingFoodAlert = remainingFoodAlert + " " + foodLogData.getFoodName() + ",";
                              }
                           }
                        }
                     }
                  }
               }

               // remainingFoodAlert is a list of names, each preceded by a space and followed by a
               // comma. It is passed through Utils.replaceLast on the comma before
               // buildQuotaAlertMsg turns it into the single correction message.
               if (!remainingFoodAlert.equalsIgnoreCase("")) {
                  ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
                  validInstantFeedback.setTime(currentSection.time);
                  validInstantFeedback.setFeedbackTitle(Quata_Alert);
                  validInstantFeedback.setDescription(Quata_Alert_Msg);
                  validInstantFeedback.setMealType(currentSection.title);
                  List<String> messageList = new ArrayList<>();
                  messageList.add(validInstantFeedback.buildQuotaAlertMsg(Utils.replaceLast(remainingFoodAlert, ",", ""), currentSection.title));
                  validInstantFeedback.setCorrectionMsg(messageList);
                  validInstantFeedbackList.add(validInstantFeedback);
               }
            }
         }
      }
   }

   /**
    * Decides from the first log entry only. It returns true when that entry is Tea/Coffee with a
    * positive quantity, even if solid food follows, and false for an empty log.
    */
   public static boolean CHECK_ONLY_TEA_COFFEE(EODSection currentSection) {
      if (currentSection.contents.get(0).foodLogList.size() > 0) {
         EODFoodLogData eodFoodLogData = currentSection.contents.get(0).foodLogList.get(0);
         {
            if (eodFoodLogData.getFoodName().equalsIgnoreCase("Tea/Coffee") && (Float.valueOf(eodFoodLogData.getFoodQuantity()) > 0)) {
               return true;
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Fills an empty stomach by adding a measured food to the same section. It adds biscuits,
    * capped at 2, when more than 0.5 remains on their quota, and otherwise fruit, capped at 1. The
    * Only_Tea_Coffee feedback is appended in every case. Its correction list stays empty when
    * neither quota has more than 0.5, or when ADD_FOOD_IN_SECTION adds nothing.
    */
   public static HashMap<String, Float> BALANCE_ONLY_TEA_COFFEE(ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, EODSection section, HashMap<String, Float> quotaMap, Context context, String dietType) {

      ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
      validInstantFeedback.setTime(section.time);
      validInstantFeedback.setFeedbackTitle(Only_Tea_Coffee);
      validInstantFeedback.setDescription(Only_Tea_Coffee_Msg);
      validInstantFeedback.setMealType(section.title);
      validInstantFeedback.setCorrectionMsg(new ArrayList<String>());

      if (quotaMap.containsKey("Biscuits") && Float.valueOf(quotaMap.get("Biscuits")) > 0.5f) {
         quotaMap = ADD_FOOD_IN_SECTION(oldValidInstantFeedback, oldSection, section, quotaMap, context, "Biscuits", dietType, 2.0f, validInstantFeedback);
      } else {
         if (quotaMap.containsKey("Fruits") && Float.valueOf(quotaMap.get("Fruits")) > 0.5f) {
            quotaMap = ADD_FOOD_IN_SECTION(oldValidInstantFeedback, oldSection, section, quotaMap, context, "Fruits", dietType, 1.0f, validInstantFeedback);
         }
      }
      validInstantFeedbackList.add(validInstantFeedback);
      return quotaMap;
   }

   /**
    * Adds one entry of foodName to the section's first content from the remaining quota, and
    * records a correction message. It acts only for names in otherLunchDinnerItems that are
    * neither snack nor vegetable items. The name also needs a quota and a calorie value, a
    * non-null DietItem for dietType, and at least a quarter unit left after rounding down. For
    * example, a biscuit quota of 3.6 rounds to 3.5, which the limit of 2 caps, so 2 is added and
    * the quota becomes 1.6.
    */
   public static HashMap<String, Float> ADD_FOOD_IN_SECTION(ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, EODSection section, HashMap<String, Float> quotaMap, Context context, String foodName, String dietType, float limit, ValidInstantFeedback validInstantFeedback) {

      float quotaValue;
      String shouldAddNew = foodName;
      if (Arrays.asList(FoodDiaryArrays.otherLunchDinnerItems).contains(foodName) && !Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName) && !Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
         if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
            shouldAddNew = "Vegetables";
         }
         if (quotaMap.containsKey(shouldAddNew)) {
            quotaValue = roundDownToQuarter((Float) quotaMap.get(shouldAddNew));
            if (quotaValue >= 0.25) {
               if (ALL_CALORIES_MAP.containsKey(shouldAddNew)) {
                  if (quotaValue <= quotaMap.get(shouldAddNew)) {

                     float carbs = quotaValue;
                     DietItem item = DietItem.getDietItem(dietType, shouldAddNew);
                     if (item != null) {
                        long itemId = item.getId();

                        boolean shouldInsert = false;

                        if (foodName.equalsIgnoreCase("Bread Slices") || foodName.equalsIgnoreCase("Biscuits") || foodName.equalsIgnoreCase("Fruits")) {
                           if (quotaValue > limit) {
                              carbs = limit;
                           }
                        }

                        // Items in subCategoryItem are stored with the Sub_Content type string,
                        // and all others with Content.
                        String contentType = context.getString((Arrays.asList(FoodDiaryArrays.subCategoryItem).contains(foodName)) ? R.string.Sub_Content : R.string.Content);
                        // The position argument is the current log size, so the new entry follows
                        // the existing ones.
                        EODFoodLogData foodLogData = new EODFoodLogData(
                                NourishPreferences.getDietId(context),
                                itemId, foodName,
                                String.valueOf(carbs),
                                section.contents.get(0).foodLogList.size(),
                                section.title, section.mealName, section.time,
                                1, contentType, "1", String.valueOf(carbs));

                        section.contents.get(0).foodLogList.add(foodLogData);
                        quotaMap.put(shouldAddNew, quotaMap.get(shouldAddNew) - carbs);
                        validInstantFeedback.getCorrectionMsg().add(validInstantFeedback.bulidOnlyTeaCoffeeWithMessage(foodName, String.valueOf(carbs), section.title));
                        // When the caller passes an earlier feedback with the same title, the very
                        // same EODFoodLogData object is also added to oldSection. Later edits to
                        // that entry therefore show in both sections.
                        if (oldSection != null && oldValidInstantFeedback != null) {
                           if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
                              shouldInsert = true;
                           } else {
                              shouldInsert = false;
                           }
                        }
                        if (shouldInsert == true) {
                           oldSection.contents.get(0).foodLogList.add(foodLogData);
                        }
                     }
                  }
               }
            }
         }
      }

      return quotaMap;
   }

   /**
    * Moves the first meal to 30 minutes after wake-up. When mirroring applies, it shifts every
    * section by the same amount, so the gaps between meals are kept. diff stays 0 when wakeUp is
    * empty, so the shift then changes nothing and no correction message is written. The quota map
    * is returned unchanged.
    */
   public static HashMap<String, Float> BALANCE_FIRST_HOUR_OF_RISING_2(EODListAdapter adapter, String wakeUp, ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, EODSection section, HashMap<String, Float> quotaMap, Context context) {

      ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
      validInstantFeedback.setTime(section.time);
      validInstantFeedback.setFeedbackTitle(First_Hour_Of_Rising);
      validInstantFeedback.setDescription(First_Hour_Of_Rising_Msg);
      validInstantFeedback.setMealType(section.title);
      List<String> correctionMsg = new ArrayList<>();
      validInstantFeedback.setCorrectionMsg(correctionMsg);

      int diff = 0;
      String wakeup = DateFormatOperation.converDateTimeFormat(wakeUp, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
      if (!wakeUp.equalsIgnoreCase("")) {

         // The first meal is moved to 30 minutes after waking up
         String wakeUpTime = DateFormatOperation.addMinutes(wakeup, 30, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);


         // If diff is the signed number of minutes from section.time to wakeUpTime, adding it to
         // section.time lands exactly on wakeUpTime. For example, waking at 07:00 gives 7:30 AM,
         // so a first meal at 9:00 AM moves every section 90 minutes earlier.
         diff = DateFormatOperation.calculateTimeDifference(section.time, wakeUpTime, "Minutes", context, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);

         String newFirstEntry = DateFormatOperation.addMinutes(section.time, diff, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);

         correctionMsg.add(validInstantFeedback.bulidFirstHourOfRisingShiftMessage(section.time, newFirstEntry, section.title));
      }

      if (adapter != null) {
         // The shift is written into the adapter's sections only when an earlier feedback with the
         // same title is passed; otherwise only the message is recorded.
         if (oldSection != null && oldValidInstantFeedback != null) {
            if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
               for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
                  if (cellContentTypeInterface.isSection()) {
                     EODSection currentSection = (EODSection) cellContentTypeInterface;

                     String newFirstEntry = DateFormatOperation.addMinutes(currentSection.time, diff, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                     currentSection.time = newFirstEntry;
                     // The content row and every log entry each carry their own copy of the time,
                     // so all three are updated to keep them in step.
                     currentSection.contents.get(0).time = newFirstEntry;
                     for (EODFoodLogData data : currentSection.contents.get(0).foodLogList) {
                        data.setTime(newFirstEntry);
                     }
                  }
               }
            }
         }
      }
      validInstantFeedbackList.add(validInstantFeedback);
      return quotaMap;
   }

   /**
    * Adds a small filler meal before the first section, using biscuits when more than 0.5 remains
    * on their quota and fruit otherwise, each capped at 1 unit. The First_Hour_Of_Rising feedback
    * is appended even when neither quota qualifies.
    */
   public static HashMap<String, Float> BALANCE_FIRST_HOUR_OF_RISING(EODListAdapter adapter, String newSectionTime, ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, EODSection section, HashMap<String, Float> quotaMap, Context context, String dietType) {

      ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
      validInstantFeedback.setTime(section.time);
      validInstantFeedback.setFeedbackTitle(First_Hour_Of_Rising);
      validInstantFeedback.setDescription(First_Hour_Of_Rising_Msg);
      validInstantFeedback.setMealType(section.title);
      validInstantFeedback.setCorrectionMsg(new ArrayList<String>());

      if (quotaMap.containsKey("Biscuits") && Float.valueOf(quotaMap.get("Biscuits")) > 0.5f) {
         quotaMap = ADD_NEW_SECTION(adapter, newSectionTime, oldValidInstantFeedback, oldSection, section, quotaMap, context, "Biscuits", dietType, 1.0f, validInstantFeedback);
      } else {
         if (quotaMap.containsKey("Fruits") && Float.valueOf(quotaMap.get("Fruits")) > 0.5f) {
            quotaMap = ADD_NEW_SECTION(adapter, newSectionTime, oldValidInstantFeedback, oldSection, section, quotaMap, context, "Fruits", dietType, 1.0f, validInstantFeedback);
         }
      }
      validInstantFeedbackList.add(validInstantFeedback);
      return quotaMap;
   }

   /**
    * Builds a new Filler section at newSectionTime that holds one entry of foodName, taken from
    * the remaining quota. The rules match ADD_FOOD_IN_SECTION, except that only snack and
    * vegetable items are excluded. The quota is reduced and the message recorded whether or not
    * the section is inserted. Insertion at position 0 happens only when the earlier feedback's
    * title matches.
    */
   public static HashMap<String, Float> ADD_NEW_SECTION(EODListAdapter adapter, String newSectionTime, ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, EODSection section, HashMap<String, Float> quotaMap, Context context, String foodName, String dietType, float limit, ValidInstantFeedback validInstantFeedback) {

      float quotaValue;
      String shouldAddNew = foodName;
      if (!Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName) && !Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
         if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
            shouldAddNew = "Vegetables";
         }
         if (quotaMap.containsKey(shouldAddNew)) {
            quotaValue = roundDownToQuarter((Float) quotaMap.get(shouldAddNew));
            if (quotaValue >= 0.25) {
               if (ALL_CALORIES_MAP.containsKey(shouldAddNew)) {
                  if (quotaValue <= quotaMap.get(shouldAddNew)) {

                     float carbs = quotaValue;
                     DietItem item = DietItem.getDietItem(dietType, shouldAddNew);
                     if (item != null) {
                        long itemId = item.getId();

                        if (foodName.equalsIgnoreCase("Bread Slices") || foodName.equalsIgnoreCase("Biscuits") || foodName.equalsIgnoreCase("Fruits")) {
                           if (quotaValue > limit) {
                              carbs = limit;
                           }
                        }


                        // A separate filler section holds the suggested food
                        ArrayList<EODContent> contents = new ArrayList<>();
                        // The new section has a single content with an empty log, and the entry is
                        // then added to it. This keeps contents.get(0) present for the other
                        // methods.
                        contents.add(new EODContent(new ArrayList<EODFoodLogData>(), newSectionTime, "Filler", ""));
                        EODSection newSection = new EODSection(newSectionTime, "Filler", "", contents, "", false);


                        String contentType = context.getString((Arrays.asList(FoodDiaryArrays.subCategoryItem).contains(foodName)) ? R.string.Sub_Content : R.string.Content);
                        EODFoodLogData foodLogData = new EODFoodLogData(
                                NourishPreferences.getDietId(context),
                                itemId, foodName,
                                String.valueOf(carbs),
                                newSection.contents.get(0).foodLogList.size(),
                                newSection.title, newSection.mealName, newSection.time,
                                1, contentType, "1", String.valueOf(carbs));

                        newSection.contents.get(0).foodLogList.add(foodLogData);


                        quotaMap.put(shouldAddNew, quotaMap.get(shouldAddNew) - carbs);
                        validInstantFeedback.getCorrectionMsg().add(validInstantFeedback.bulidFirstHourOfRisingMessage(foodName, String.valueOf(carbs), section.title, newSectionTime));
                        // When the earlier feedback has the same title, the section goes first in
                        // the list, since it comes 30 minutes after waking, before every meal.
                        if (oldSection != null && oldValidInstantFeedback != null
                                && validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
                           adapter.addAt(newSection, 0);
                        }
                     }
                  }
               }
            }
         }
      }
      return quotaMap;
   }

   /**
    * Returns true as soon as any Bread Slices entry exceeds 2, and false for a null section.
    */
   public static boolean CHECK_MORE_BREAD(EODSection currentSection, Context context) {
      if (currentSection != null) {
         for (EODFoodLogData foodLogData : currentSection.contents.get(0).foodLogList) {
            if (foodLogData.getFoodName().equalsIgnoreCase("Bread Slices")) {
               if ((Float.valueOf(foodLogData.getFoodQuantity()) > 2)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Cuts the first Bread Slices entry above 2 down to exactly 2 and gives the excess back to the
    * Bread Slices quota. For example, 3.5 slices becomes "2.0", and 1.5 is added to the quota and
    * named in the message. When mirroring applies, the first over-limit bread entry in oldSection
    * is also cut to 2, without touching the quota again.
    */
   public static HashMap<String, Float> REMOVE_MORE_BREAD_FROM_MEAL(ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, EODSection section, HashMap<String, Float> quotaMap, Context context) {
      {
         ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
         validInstantFeedback.setTime(section.time);
         validInstantFeedback.setFeedbackTitle(More_Breads);
         validInstantFeedback.setDescription(More_Breads_Msg);
         validInstantFeedback.setMealType(section.title);
         List<String> correctionMsg = new ArrayList<>();
         validInstantFeedback.setCorrectionMsg(correctionMsg);
         for (EODFoodLogData foodLogData : section.contents.get(0).foodLogList) {
            if (foodLogData.getFoodName().equalsIgnoreCase("Bread Slices")) {
               if ((Float.valueOf(foodLogData.getFoodQuantity()) > 2)) {
                  float quantity = (Float.valueOf(foodLogData.getFoodQuantity()) - 2);
                  foodLogData.setFoodQuantity(String.valueOf(2.0f));
                  correctionMsg.add(validInstantFeedback.bulidMoreBreadWithMealMessage(foodLogData.getFoodName(), String.valueOf(quantity), section.title));
                  if (quotaMap.containsKey(foodLogData.getFoodName())) {
                     quotaMap.put(foodLogData.getFoodName(), quotaMap.get(foodLogData.getFoodName()) + Float.valueOf(quantity));
                  }
                  // Only one entry is corrected per call, so a second over-limit entry needs
                  // another call.
                  break;
               }
            }
         }

         boolean shouldInsert = false;
         if (oldSection != null && oldValidInstantFeedback != null) {
            if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
               shouldInsert = true;
            } else {
               shouldInsert = false;
            }
         }

         if (shouldInsert == true) {
            for (EODFoodLogData foodLogData : oldSection.contents.get(0).foodLogList) {
               if (foodLogData.getFoodName().equalsIgnoreCase("Bread Slices")) {
                  if ((Float.valueOf(foodLogData.getFoodQuantity()) > 2)) {
                     foodLogData.setFoodQuantity(String.valueOf(2.0f));
                     break;
                  }
               }
            }
         }
         validInstantFeedbackList.add(validInstantFeedback);
      }
      return quotaMap;
   }


   /**
    * Applies the same test as CHECK_MORE_BREAD(section) to Biscuits.
    */
   public static boolean CHECK_MORE_BISCUITS(EODSection currentSection, Context context) {
      if (currentSection != null) {
         for (EODFoodLogData foodLogData : currentSection.contents.get(0).foodLogList) {
            if (foodLogData.getFoodName().equalsIgnoreCase("Biscuits")) {
               if ((Float.valueOf(foodLogData.getFoodQuantity()) > 2)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Applies the same correction as REMOVE_MORE_BREAD_FROM_MEAL to Biscuits. The first entry above
    * 2 is cut to 2, the excess is returned to the Biscuits quota, and the same cut is mirrored to
    * oldSection.
    */
   public static HashMap<String, Float> REMOVE_MORE_BISCUITS_FROM_MEAL(ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, EODSection section, HashMap<String, Float> quotaMap, Context context) {
      {
         ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
         validInstantFeedback.setTime(section.time);
         validInstantFeedback.setFeedbackTitle(More_Biscuits);
         validInstantFeedback.setDescription(More_Biscuits_Msg);
         validInstantFeedback.setMealType(section.title);
         List<String> correctionMsg = new ArrayList<>();
         validInstantFeedback.setCorrectionMsg(correctionMsg);
         for (EODFoodLogData foodLogData : section.contents.get(0).foodLogList) {
            if (foodLogData.getFoodName().equalsIgnoreCase("Biscuits")) {
               if ((Float.valueOf(foodLogData.getFoodQuantity()) > 2)) {
                  float quantity = (Float.valueOf(foodLogData.getFoodQuantity()) - 2);
                  foodLogData.setFoodQuantity(String.valueOf(2.0f));
                  correctionMsg.add(validInstantFeedback.bulidMoreBiscuitsWithMealMessage(foodLogData.getFoodName(), String.valueOf(quantity), section.title));
                  if (quotaMap.containsKey(foodLogData.getFoodName())) {
                     quotaMap.put(foodLogData.getFoodName(), quotaMap.get(foodLogData.getFoodName()) + Float.valueOf(quantity));
                  }
                  break;
               }
            }
         }

         boolean shouldInsert = false;
         if (oldSection != null && oldValidInstantFeedback != null) {
            if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
               shouldInsert = true;
            } else {
               shouldInsert = false;
            }
         }

         if (shouldInsert == true) {
            for (EODFoodLogData foodLogData : oldSection.contents.get(0).foodLogList) {
               if (foodLogData.getFoodName().equalsIgnoreCase("Biscuits")) {
                  if ((Float.valueOf(foodLogData.getFoodQuantity()) > 2)) {
                     foodLogData.setFoodQuantity(String.valueOf(2.0f));
                     break;
                  }
               }
            }
         }
         validInstantFeedbackList.add(validInstantFeedback);
      }
      return quotaMap;
   }


   /**
    * Uses the same diet-dependent limit as the adapter-wide CHECK_MORE_FRUITS.
    */
   public static boolean CHECK_MORE_FRUITS(EODSection currentSection, String dietType, Context context) {
      if (currentSection != null) {
         float fruitsMore = ((dietType.equalsIgnoreCase(context.getString(R.string.diabetic_diet)) ? ((NourishConstants.InstantFeedback.more_fruits) / 2.0f) : (NourishConstants.InstantFeedback.more_fruits)));
         for (EODFoodLogData foodLogData : currentSection.contents.get(0).foodLogList) {
            if (foodLogData.getFoodName().equalsIgnoreCase("Fruits")) {
               if ((Float.valueOf(foodLogData.getFoodQuantity()) > fruitsMore)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Cuts the first Fruits entry above the diet's limit down to that limit and returns the excess
    * to the Fruits quota. For example, if the limit came to 1 for a diabetic diet, 1.75 fruits
    * becomes 1.0 and 0.75 goes back. When mirroring applies, the same cut is applied to
    * oldSection's first over-limit fruit.
    */
   public static HashMap<String, Float> REMOVE_MORE_FRUIT_FROM_MEAL(ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, EODSection section, HashMap<String, Float> quotaMap, Context context, String dietType) {
      float fruitsMore = ((dietType.equalsIgnoreCase(context.getString(R.string.diabetic_diet)) ? ((NourishConstants.InstantFeedback.more_fruits) / 2.0f) : (NourishConstants.InstantFeedback.more_fruits)));
      {
         ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
         validInstantFeedback.setTime(section.time);
         validInstantFeedback.setFeedbackTitle(More_Fruits);
         validInstantFeedback.setDescription(More_Fruits_Msg);
         validInstantFeedback.setMealType(section.title);
         List<String> correctionMsg = new ArrayList<>();
         validInstantFeedback.setCorrectionMsg(correctionMsg);
         for (EODFoodLogData foodLogData : section.contents.get(0).foodLogList) {
            if (foodLogData.getFoodName().equalsIgnoreCase("Fruits")) {
               if ((Float.valueOf(foodLogData.getFoodQuantity()) > fruitsMore)) {
                  float quantity = (Float.valueOf(foodLogData.getFoodQuantity()) - fruitsMore);
                  foodLogData.setFoodQuantity(String.valueOf(fruitsMore));
                  correctionMsg.add(validInstantFeedback.bulidMoreFruitWithMealMessage(foodLogData.getFoodName(), String.valueOf(quantity), section.title));
                  if (quotaMap.containsKey(foodLogData.getFoodName())) {
                     quotaMap.put(foodLogData.getFoodName(), quotaMap.get(foodLogData.getFoodName()) + Float.valueOf(quantity));
                  }
                  break;
               }
            }
         }

         boolean shouldInsert = false;
         if (oldSection != null && oldValidInstantFeedback != null) {
            if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
               shouldInsert = true;
            } else {
               shouldInsert = false;
            }
         }

         if (shouldInsert == true) {
            for (EODFoodLogData foodLogData : oldSection.contents.get(0).foodLogList) {
               if (foodLogData.getFoodName().equalsIgnoreCase("Fruits")) {
                  if ((Float.valueOf(foodLogData.getFoodQuantity()) > fruitsMore)) {
                     foodLogData.setFoodQuantity(String.valueOf(fruitsMore));
                     break;
                  }
               }
            }
         }
         validInstantFeedbackList.add(validInstantFeedback);
      }
      return quotaMap;
   }


   /**
    * Applies the fluid-after-meal rule to one section. It walks sections up to, but not including,
    * currentSection, found by reference, and tracks the latest earlier solid section. It returns
    * true once a fluid in currentSection comes strictly between 0 and fluid_after_meal minutes
    * after that solid time. The test runs after each earlier section, so an earlier solid meal
    * within range is enough even when a later one exists. If currentSection is not in the adapter,
    * every section is scanned.
    */
   public static boolean CHECK_FLUID_AFTER_MEAL(EODSection currentSection, EODListAdapter adapter, Context context) {
      if (adapter != null) {
         String lastSolidTime = "";
         for (CellContentTypeInterface cellContentTypeInterface : adapter.getAllItems()) {
            if (cellContentTypeInterface.isSection()) {
               EODSection previousSection = (EODSection) cellContentTypeInterface;
               // The identity comparison stops the scan at the section under test, so only earlier
               // sections can supply the solid time.
               if (previousSection == currentSection) break;
               if (CHEAK_SOLID_IN_MEAL_EOD((List<EODFoodLogData>) previousSection.contents.get(0).foodLogList)) {
                  lastSolidTime = previousSection.time;
               }
               if (CHEAK_LIQUID_IN_MEAL_EOD((List<EODFoodLogData>) currentSection.contents.get(0).foodLogList)) {
                  if (!lastSolidTime.equalsIgnoreCase(currentSection.time)) {
                     if (!lastSolidTime.equalsIgnoreCase("")) {
                        int mini = DateFormatOperation.calculateTimeDifference(lastSolidTime, currentSection.time, "minutes", context, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                        if (mini > 0) {
                           if (mini < NourishConstants.InstantFeedback.fluid_after_meal) {
                              return true;
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      return false;
   }

   /**
    * Takes every liquid out of the section and returns each amount to its quota, using the Skimmed
    * Milk/Curds key for milk items. Liquids are collected first and removed afterwards, because
    * removing from the list while iterating it would throw ConcurrentModificationException. When
    * mirroring applies, all liquids are also removed from oldSection, without quota changes.
    */
   public static HashMap<String, Float> REMOVE_FLUID_FROM_MEAL_2(ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, EODSection section, HashMap<String, Float> quotaMap, Context context) {
      {
         ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
         validInstantFeedback.setTime(section.time);
         validInstantFeedback.setFeedbackTitle(Fluid_After_Meal);
         validInstantFeedback.setDescription(Fluid_After_Meal_Msg);
         validInstantFeedback.setMealType(section.title);
         List<String> correctionMsg = new ArrayList<>();
         validInstantFeedback.setCorrectionMsg(correctionMsg);
         EODContent eodContent = section.contents.get(0);
         List<EODFoodLogData> removeItems = new ArrayList<>();
         for (EODFoodLogData foodLogData : eodContent.foodLogList) {
            if (Arrays.asList(FoodDiaryArrays.liquidArray).contains(foodLogData.getFoodName())) {
               String name = foodLogData.getFoodName();
               if (Arrays.asList(FoodDiaryArrays.milkItems).contains(name)) {
                  name = "Skimmed Milk/Curds";
               }
               removeItems.add(foodLogData);
               correctionMsg.add(validInstantFeedback.bulidFluidAfterMealMessage(foodLogData.getFoodName(), String.valueOf(foodLogData.getFoodQuantity()), section.title));
               if (quotaMap.containsKey(name)) {
                  // Milk amounts go back as the raw quantity, one for one, under the group key.
                  quotaMap.put(name, quotaMap.get(name) + Float.valueOf(foodLogData.getFoodQuantity()));
               }

            }
         }
         for (EODFoodLogData foodLogData : removeItems) {
            eodContent.foodLogList.remove(foodLogData);
         }
         // Cleared so the same list can collect oldSection's liquids.
         removeItems.clear();
         boolean shouldInsert = false;
         if (oldSection != null && oldValidInstantFeedback != null) {
            if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
               shouldInsert = true;
            } else {
               shouldInsert = false;
            }
         }

         if (shouldInsert == true) {
            EODContent eodContent1 = oldSection.contents.get(0);
            for (EODFoodLogData foodLogData : eodContent1.foodLogList) {
               if (Arrays.asList(FoodDiaryArrays.liquidArray).contains(foodLogData.getFoodName())) {
                  removeItems.add(foodLogData);
               }
            }
            for (EODFoodLogData foodLogData : removeItems) {
               eodContent1.foodLogList.remove(foodLogData);
            }
         }
         validInstantFeedbackList.add(validInstantFeedback);
      }
      return quotaMap;
   }

   /**
    * Returns the same warning as the adapter-wide CHECK_FLUID_WITH_MEAL, for one section. It is
    * true when the last liquid's priority is above the first solid's, or above the first other
    * item's when all three groups are present. A null section returns false.
    */
   public static boolean CHECK_FLUID_WITH_MEAL(EODSection currentSection, Context context) {
      if (currentSection != null) {
         List<String> foodNameList = new ArrayList<>();
         boolean isSolidFood = false;
         boolean isLiquidFood = false;
         boolean isOtherFood = false;
         int solidPriority = -1;
         int liquidPriority = -1;
         int otherPriority = -1;
         for (EODFoodLogData foodLogData : currentSection.contents.get(0).foodLogList) {
            foodNameList.add(foodLogData.getFoodName());
            if (Arrays.asList(FoodDiaryArrays.liquidArray).contains(foodLogData.getFoodName())) {
               isLiquidFood = true;
               liquidPriority = foodLogData.getPriority();
            } else if (Arrays.asList(FoodDiaryArrays.solidArray).contains(foodLogData.getFoodName())) {
               isSolidFood = true;
               if (solidPriority == -1) {
                  solidPriority = foodLogData.getPriority();
               }
            } else {
               isOtherFood = true;
               if (otherPriority == -1) {
                  otherPriority = foodLogData.getPriority();
               }
            }
         }

         boolean warning = false;
         if (foodNameList.size() == 2) {
            if (!(foodNameList.contains("Bread Slices") && foodNameList.contains("Plain Skimmed Milk"))
                    && !(foodNameList.contains("Branflakes") && foodNameList.contains("Plain Skimmed Milk"))
                    && !(foodNameList.contains("Cornflakes") && foodNameList.contains("Plain Skimmed Milk"))) {

            }
         }

         if (isLiquidFood == true && isSolidFood == true && isOtherFood == true) {
            if (liquidPriority > solidPriority || liquidPriority > otherPriority) {
               warning = true;
            }
         } else {
            if (isLiquidFood == true && isSolidFood == true) {
               if (liquidPriority > solidPriority) {
                  warning = true;
               }
            }
         }
         return warning;
      }
      return false;
   }

   /**
    * Performs the same removal as REMOVE_FLUID_FROM_MEAL_2, but records it under the
    * Fluid_With_Meal title and message.
    */
   public static HashMap<String, Float> REMOVE_FLUID_FROM_MEAL(ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, EODSection section, HashMap<String, Float> quotaMap, Context context) {
      {
         ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
         validInstantFeedback.setTime(section.time);
         validInstantFeedback.setFeedbackTitle(Fluid_With_Meal);
         validInstantFeedback.setDescription(Fluid_With_Meal_Msg);
         validInstantFeedback.setMealType(section.title);
         List<String> correctionMsg = new ArrayList<>();
         validInstantFeedback.setCorrectionMsg(correctionMsg);
         EODContent eodContent = section.contents.get(0);
         List<EODFoodLogData> removeItems = new ArrayList<>();
         for (EODFoodLogData foodLogData : eodContent.foodLogList) {
            if (Arrays.asList(FoodDiaryArrays.liquidArray).contains(foodLogData.getFoodName())) {
               String name = foodLogData.getFoodName();
               if (Arrays.asList(FoodDiaryArrays.milkItems).contains(name)) {
                  name = "Skimmed Milk/Curds";
               }
               removeItems.add(foodLogData);
               correctionMsg.add(validInstantFeedback.bulidFluidWithMealMessage(foodLogData.getFoodName(), String.valueOf(foodLogData.getFoodQuantity()), section.title));
               if (quotaMap.containsKey(name)) {
                  quotaMap.put(name, quotaMap.get(name) + Float.valueOf(foodLogData.getFoodQuantity()));
               }

            }
         }
         for (EODFoodLogData foodLogData : removeItems) {
            eodContent.foodLogList.remove(foodLogData);
         }
         removeItems.clear();
         boolean shouldInsert = false;
         if (oldSection != null && oldValidInstantFeedback != null) {
            if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
               shouldInsert = true;
            } else {
               shouldInsert = false;
            }
         }
         if (shouldInsert == true) {
            EODContent eodContent1 = oldSection.contents.get(0);
            for (EODFoodLogData foodLogData : eodContent1.foodLogList) {
               if (Arrays.asList(FoodDiaryArrays.liquidArray).contains(foodLogData.getFoodName())) {
                  removeItems.add(foodLogData);
               }
            }
            for (EODFoodLogData foodLogData : removeItems) {
               eodContent1.foodLogList.remove(foodLogData);
            }
         }
         validInstantFeedbackList.add(validInstantFeedback);
      }
      return quotaMap;
   }

   /**
    * Returns true when a section titled Breakfast, Lunch or Dinner, ignoring case, has a Fruits
    * entry with a positive quantity. Any other title returns false.
    */
   public static boolean CHECK_FRUIT_WITH_MAIN_MEAL(EODSection currentSection) {
      String title = currentSection.title;

      if (title.equalsIgnoreCase("Breakfast") || title.equalsIgnoreCase("Lunch") || title.equalsIgnoreCase("Dinner")) {
         for (EODFoodLogData foodLogData : currentSection.contents.get(0).foodLogList) {
            if (foodLogData.getFoodName().equalsIgnoreCase("Fruits")) {
               if ((Float.valueOf(foodLogData.getFoodQuantity()) > 0)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Removes the first Fruits entry from a main meal and returns its whole quantity to the Fruits
    * quota. Unlike the check, this takes the first Fruits entry even if its quantity is zero. For
    * a section with another title, only the empty feedback is appended. When mirroring applies,
    * oldSection also loses its first Fruits entry if it is a main meal.
    */
   public static HashMap<String, Float> REMOVE_FRUIT_FROM_MAIN_MEAL(ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, EODSection section, HashMap<String, Float> quotaMap, Context context) {
      {
         ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
         validInstantFeedback.setTime(section.time);
         validInstantFeedback.setFeedbackTitle(FRUITS_WITH_MAIN_MEAL);
         validInstantFeedback.setDescription(FRUITS_WITH_MAIN_MEAL_MSG);
         validInstantFeedback.setMealType(section.title);
         List<String> correctionMsg = new ArrayList<>();
         validInstantFeedback.setCorrectionMsg(correctionMsg);
         String title = section.title;

         EODFoodLogData item = null;

         if (title.equalsIgnoreCase("Breakfast") || title.equalsIgnoreCase("Lunch") || title.equalsIgnoreCase("Dinner")) {

            EODContent eodContent = section.contents.get(0);
            for (EODFoodLogData foodLogData : eodContent.foodLogList) {
               if (foodLogData.getFoodName().equalsIgnoreCase("Fruits")) {
                  correctionMsg.add(validInstantFeedback.bulidFruitWithMainMealMessage(foodLogData.getFoodName(), String.valueOf(foodLogData.getFoodQuantity()), section.title));
                  if (quotaMap.containsKey(foodLogData.getFoodName())) {
                     quotaMap.put(foodLogData.getFoodName(), quotaMap.get(foodLogData.getFoodName()) + Float.valueOf(foodLogData.getFoodQuantity()));
                  }
                  item = foodLogData;
                  break;
               }
            }

            if (item != null) {
               // Removal happens after the loop, because changing the list inside the for-each
               // would throw ConcurrentModificationException.
               eodContent.foodLogList.remove(item);
            }
         }

         boolean shouldInsert = false;
         if (oldSection != null && oldValidInstantFeedback != null) {
            if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
               shouldInsert = true;
            } else {
               shouldInsert = false;
            }
         }
         if (shouldInsert == true) {
            item = null;
            String oldTitle = oldSection.title;
            if (oldTitle.equalsIgnoreCase("Breakfast") || oldTitle.equalsIgnoreCase("Lunch") || oldTitle.equalsIgnoreCase("Dinner")) {
               EODContent eodContent1 = oldSection.contents.get(0);
               for (EODFoodLogData foodLogData : eodContent1.foodLogList) {
                  if (foodLogData.getFoodName().equalsIgnoreCase("Fruits")) {
                     item = foodLogData;
                     break;
                  }
               }
               if (item != null) {
                  eodContent1.foodLogList.remove(item);
               }
            }
         }
         validInstantFeedbackList.add(validInstantFeedback);
      }
      return quotaMap;
   }


   /**
    * Returns true when a Breakfast, Lunch or Dinner section has a Tea/Coffee entry with a positive
    * quantity.
    */
   public static boolean CHECK_TEA_COFFEE_WITH_MAIN_MEAL(EODSection currentSection) {
      String title = currentSection.title;

      if (title.equalsIgnoreCase("Breakfast") || title.equalsIgnoreCase("Lunch") || title.equalsIgnoreCase("Dinner")) {
         for (EODFoodLogData foodLogData : currentSection.contents.get(0).foodLogList) {
            if (foodLogData.getFoodName().equalsIgnoreCase("Tea/Coffee")) {
               if ((Float.valueOf(foodLogData.getFoodQuantity()) > 0)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Performs the same removal as REMOVE_FRUIT_FROM_MAIN_MEAL on the first Tea/Coffee entry,
    * returning its quantity to the Tea/Coffee quota when that key exists.
    */
   public static HashMap<String, Float> REMOVE_TEA_COFFEE_FROM_MAIN_MEAL(ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, EODSection section, HashMap<String, Float> quotaMap, Context context) {
      {
         ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
         validInstantFeedback.setTime(section.time);
         validInstantFeedback.setFeedbackTitle(Tea_Coffee_With_Carbs);
         validInstantFeedback.setDescription(Tea_Coffee_With_Carbs_Msg);
         validInstantFeedback.setMealType(section.title);
         List<String> correctionMsg = new ArrayList<>();
         validInstantFeedback.setCorrectionMsg(correctionMsg);
         String title = section.title;

         EODFoodLogData item = null;

         if (title.equalsIgnoreCase("Breakfast") || title.equalsIgnoreCase("Lunch") || title.equalsIgnoreCase("Dinner")) {

            EODContent eodContent = section.contents.get(0);
            for (EODFoodLogData foodLogData : eodContent.foodLogList) {
               if (foodLogData.getFoodName().equalsIgnoreCase("Tea/Coffee")) {
                  correctionMsg.add(validInstantFeedback.bulidTeaCoffeeWithMainMealMessage(foodLogData.getFoodName(), String.valueOf(foodLogData.getFoodQuantity()), section.title));
                  if (quotaMap.containsKey(foodLogData.getFoodName())) {
                     quotaMap.put(foodLogData.getFoodName(), quotaMap.get(foodLogData.getFoodName()) + Float.valueOf(foodLogData.getFoodQuantity()));
                  }
                  item = foodLogData;
                  break;
               }
            }

            if (item != null) {
               eodContent.foodLogList.remove(item);
            }
         }

         boolean shouldInsert = false;
         if (oldSection != null && oldValidInstantFeedback != null) {
            if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
               shouldInsert = true;
            } else {
               shouldInsert = false;
            }
         }
         if (shouldInsert == true) {
            item = null;
            String oldTitle = oldSection.title;
            if (oldTitle.equalsIgnoreCase("Breakfast") || oldTitle.equalsIgnoreCase("Lunch") || oldTitle.equalsIgnoreCase("Dinner")) {
               EODContent eodContent1 = oldSection.contents.get(0);
               for (EODFoodLogData foodLogData : eodContent1.foodLogList) {
                  if (foodLogData.getFoodName().equalsIgnoreCase("Tea/Coffee")) {
                     item = foodLogData;
                     break;
                  }
               }
               if (item != null) {
                  eodContent1.foodLogList.remove(item);
               }
            }
         }
         validInstantFeedbackList.add(validInstantFeedback);
      }
      return quotaMap;
   }

   /**
    * Decides whether one meal is too heavy by splitting its calories into carbs and the rest and
    * comparing each part with the limit for its time of day. Meals before
    * carbsPercentageChangeTime use the normal limits and later ones the heavy limits, and either
    * part above its limit is enough. For example, 700 calories of which 400 are carbs leaves 300
    * other calories. Before the change time, with a normal carbs limit of 350, 400 > 350 returns
    * true.
    */
   public static boolean CHECK_HEAVY_MEAL(float calories, float carbCalories, String time, SimpleDateFormat format, Context context) {
      float heavyCarbsAllowedCalories = NourishPreferences.getAfter6PMCarbsCalories(context);
      float normalCarbsAllowedCalories = NourishPreferences.getBefor6PMCarbsCalories(context);
      float heavyOtherAlwoedCalories = NourishPreferences.getAfter6PMOtherCalories(context);
      float normalOtherAllowedCalories = NourishPreferences.getBefor6PMOtherCalories(context);
      // A zero limit is read as not set, so no meal is judged heavy until all four limits are
      // stored.
      if (heavyCarbsAllowedCalories == 0 || normalCarbsAllowedCalories == 0 || heavyOtherAlwoedCalories == 0 || normalOtherAllowedCalories == 0) {
         return false;
      }

      float otherCalories = calories - carbCalories;

      boolean before = false;
      try {
         // time is parsed with the caller's format after the current date and a space, but the
         // change time is always parsed with the 24-hour format. format must therefore accept that
         // date text followed by time's own layout.
         before = format.parse(NourishPreferences.getCurrentDate(context) + " " + time).before(DateFormatOperation.DATE_TIME_FORMAT_24_HOURS.parse(NourishPreferences.getCurrentDate(context) + " " + NourishConstants.Calories.carbsPercentageChangeTime));
      } catch (ParseException e) {
         Log.d(TAG, e.toString());
         // An unparsable time is logged and treated as not heavy.
         return false;
      }

      if (before) {
         if (carbCalories > normalCarbsAllowedCalories || otherCalories > normalOtherAllowedCalories) {
            return true;
         }
      } else {
         if (carbCalories > heavyCarbsAllowedCalories || otherCalories > heavyOtherAlwoedCalories) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns the carbs calorie limit for a meal at time. time must be a 24-hour string, because
    * both sides are parsed with DATE_TIME_FORMAT_24_HOURS, so callers convert section times from
    * 12-hour form first. It returns 0 when any of the four limits is unset or parsing fails, and
    * callers then use 0 as the limit.
    */
   public static float GET_CARBS_CALORIES_LIMIT(String time, Context context) {
      float heavyCarbsAllowedCalories = NourishPreferences.getAfter6PMCarbsCalories(context);
      float normalCarbsAllowedCalories = NourishPreferences.getBefor6PMCarbsCalories(context);
      float heavyOtherAlwoedCalories = NourishPreferences.getAfter6PMOtherCalories(context);
      float normalOtherAllowedCalories = NourishPreferences.getBefor6PMOtherCalories(context);
      if (heavyCarbsAllowedCalories == 0 || normalCarbsAllowedCalories == 0 || heavyOtherAlwoedCalories == 0 || normalOtherAllowedCalories == 0) {
         return 0;
      }

      boolean before = false;
      try {
         before = DateFormatOperation.DATE_TIME_FORMAT_24_HOURS.parse(NourishPreferences.getCurrentDate(context) + " " + time).before(DateFormatOperation.DATE_TIME_FORMAT_24_HOURS.parse(NourishPreferences.getCurrentDate(context) + " " + NourishConstants.Calories.carbsPercentageChangeTime));
      } catch (ParseException e) {
         Log.d(TAG, e.toString());
         return 0;
      }

      if (before) {
         return normalCarbsAllowedCalories;
      } else {
         return heavyCarbsAllowedCalories;
      }
   }

   /**
    * Same as GET_CARBS_CALORIES_LIMIT, but for the non-carb limit.
    */
   public static float GET_OTHER_CALORIES_LIMIT(String time, Context context) {
      float heavyCarbsAllowedCalories = NourishPreferences.getAfter6PMCarbsCalories(context);
      float normalCarbsAllowedCalories = NourishPreferences.getBefor6PMCarbsCalories(context);
      float heavyOtherAlwoedCalories = NourishPreferences.getAfter6PMOtherCalories(context);
      float normalOtherAllowedCalories = NourishPreferences.getBefor6PMOtherCalories(context);
      if (heavyCarbsAllowedCalories == 0 || normalCarbsAllowedCalories == 0 || heavyOtherAlwoedCalories == 0 || normalOtherAllowedCalories == 0) {
         return 0;
      }

      boolean before = false;
      try {
         before = DateFormatOperation.DATE_TIME_FORMAT_24_HOURS.parse(NourishPreferences.getCurrentDate(context) + " " + time).before(DateFormatOperation.DATE_TIME_FORMAT_24_HOURS.parse(NourishPreferences.getCurrentDate(context) + " " + NourishConstants.Calories.carbsPercentageChangeTime));
      } catch (ParseException e) {
         Log.d(TAG, e.toString());
         return 0;
      }

      if (before) {
         return normalOtherAllowedCalories;
      } else {
         return heavyOtherAlwoedCalories;
      }
   }

   /**
    * Trims a heavy meal in place. While the section's carb calories stay above the time-of-day
    * limit, carb items are reduced one by one in log order through
    * minusCarbsForBalanceDinnerLunch. The same is then done for entries whose other value is "1",
    * while the non-carb calories stay above their limit. The feedback is appended in either time
    * branch, and only the minus methods set its description. A ParseException skips all of this,
    * including the feedback.
    */
   public static HashMap<String, Float> BALANCE_HEAVY_MEAL(ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, HashMap<String, Float> quotaMap, EODSection section, float calories, float carbCalories, String time, SimpleDateFormat format, Context context) {

      ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
      validInstantFeedback.setTime(section.time);
      validInstantFeedback.setFeedbackTitle(Heavy_Meal);
      validInstantFeedback.setMealType(section.title);
      List<String> correctionMsg = new ArrayList<>();
      validInstantFeedback.setCorrectionMsg(correctionMsg);
      List<EODFoodLogData> foodLogDataToRemove = new ArrayList<>();

      float heavyCarbsAllowedCalories = NourishPreferences.getAfter6PMCarbsCalories(context);
      float normalCarbsAllowedCalories = NourishPreferences.getBefor6PMCarbsCalories(context);
      float heavyOtherAlwoedCalories = NourishPreferences.getAfter6PMOtherCalories(context);
      float normalOtherAllowedCalories = NourishPreferences.getBefor6PMOtherCalories(context);


      float otherCalories = calories - carbCalories;

      try {
         boolean before = format.parse(NourishPreferences.getCurrentDate(context) + " " + time).before(DateFormatOperation.DATE_TIME_FORMAT_24_HOURS.parse(NourishPreferences.getCurrentDate(context) + " " + NourishConstants.Calories.carbsPercentageChangeTime));
         if (before) {
            if (carbCalories > normalCarbsAllowedCalories) {
               for (EODFoodLogData foodLogData : section.contents.get(0).foodLogList) {
                  if (Arrays.asList(FoodDiaryArrays.carbsArray).contains(foodLogData.getFoodName())) {
                     // Recomputed for each item, so trimming stops at the first carb item reached
                     // after the section is back within the limit.
                     if (getCarbsCaloriesBySection(section) > normalCarbsAllowedCalories) {
                        quotaMap = minusCarbsForBalanceDinnerLunch(section, null, foodLogData, quotaMap, context, validInstantFeedback);
                        // Entries collected here stay in the section with their reduced quantity.
                        // The list only drives the copy into oldSection below.
                        foodLogDataToRemove.add(foodLogData);
                     } else {
                        break;
                     }
                  }
               }
            }
            if (otherCalories > normalOtherAllowedCalories) {
               for (EODFoodLogData foodLogData : section.contents.get(0).foodLogList) {
                  if (!Arrays.asList(FoodDiaryArrays.carbsArray).contains(foodLogData.getFoodName())) {
                     if (foodLogData.getOther().equalsIgnoreCase("1")) {
                        // Non-carb calories are recomputed as total minus carbs for each entry, so
                        // trimming stops at the first qualifying entry reached once the meal is
                        // within its other limit.
                        if ((getCaloriesBySection(section) - getCarbsCaloriesBySection(section)) > normalOtherAllowedCalories) {
                           quotaMap = minusOtherForBalanceDinnerLunch(section, foodLogData, quotaMap, context, validInstantFeedback);
                           foodLogDataToRemove.add(foodLogData);
                        } else {
                           break;
                        }
                     }
                  }
               }
            }
            // Appended even when no item was trimmed, so the feedback may carry no corrections.
            validInstantFeedbackList.add(validInstantFeedback);
         } else {
            if (carbCalories > heavyCarbsAllowedCalories) {
               for (EODFoodLogData foodLogData : section.contents.get(0).foodLogList) {
                  if (Arrays.asList(FoodDiaryArrays.carbsArray).contains(foodLogData.getFoodName())) {
                     if (getCarbsCaloriesBySection(section) > heavyCarbsAllowedCalories) {
                        quotaMap = minusCarbsForBalanceDinnerLunch(section, null, foodLogData, quotaMap, context, validInstantFeedback);
                        foodLogDataToRemove.add(foodLogData);
                     } else {
                        break;
                     }
                  }
               }
            }
            if (otherCalories > heavyOtherAlwoedCalories) {
               for (EODFoodLogData foodLogData : section.contents.get(0).foodLogList) {
                  if (!Arrays.asList(FoodDiaryArrays.carbsArray).contains(foodLogData.getFoodName())) {
                     if (foodLogData.getOther().equalsIgnoreCase("1")) {
                        if ((getCaloriesBySection(section) - getCarbsCaloriesBySection(section)) > heavyOtherAlwoedCalories) {
                           quotaMap = minusOtherForBalanceDinnerLunch(section, foodLogData, quotaMap, context, validInstantFeedback);
                           foodLogDataToRemove.add(foodLogData);
                        } else {
                           break;
                        }
                     }
                  }
               }
            }
            validInstantFeedbackList.add(validInstantFeedback);
         }

         // Mirroring copies each trimmed quantity to every oldSection entry with the same name. It
         // happens only when at least one correction message was produced.
         if (oldSection != null && oldValidInstantFeedback != null) {
            if (correctionMsg.size() != 0) {
               if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
                  for (EODFoodLogData foodLogData : foodLogDataToRemove) {
                     for (EODFoodLogData old : oldSection.contents.get(0).foodLogList) {
                        if (old.getFoodName().equalsIgnoreCase(foodLogData.getFoodName())) {
                           old.setFoodQuantity(foodLogData.getFoodQuantity());
                        }
                     }
                  }
               }
            }
         }

      } catch (ParseException e) {
         Log.d(TAG, e.toString());
      }

      return quotaMap;
   }

   /**
    * Returns true when any entry's name is in liquidArray, whatever its quantity.
    */
   public static boolean CHEAK_LIQUID_IN_MEAL_EOD(List<EODFoodLogData> foodLogList) {

      for (EODFoodLogData foodLogData : foodLogList) {
         if (Arrays.asList(FoodDiaryArrays.liquidArray).contains(foodLogData.getFoodName())) {
            return true;
         }
      }
      return false;
   }

   /**
    * Returns true when an entry with a positive quantity is in solidArray. Every quantity up to
    * the first match is parsed, so a non-numeric quantity on an earlier entry throws.
    */
   public static boolean CHEAK_SOLID_IN_MEAL_EOD(List<EODFoodLogData> foodLogList) {

      for (EODFoodLogData foodLogData : foodLogList) {
         String name = foodLogData.getFoodName();
         if (Float.valueOf(foodLogData.getFoodQuantity()) > 0) {
            if (Arrays.asList(FoodDiaryArrays.solidArray).contains(name)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Returns true unless some positive-quantity entry is missing from liquidArrayForEatingOften.
    * An empty log, or one with only zero quantities, also counts as only liquid.
    */
   public static boolean CHEAK_ONLY_LIQUID_MEAL_EOD(List<EODFoodLogData> foodLogList) {

      for (EODFoodLogData foodLogData : foodLogList) {
         String name = foodLogData.getFoodName();
         if (Float.valueOf(foodLogData.getFoodQuantity()) > 0) {
            if (!Arrays.asList(FoodDiaryArrays.liquidArrayForEatingOften).contains(name)) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Returns true when a positive-quantity entry is named in carbsArray or carbsArrayHeavyMeal.
    */
   public static boolean CHEAK_CARBS_IN_MEAL_EOD(List<EODFoodLogData> foodLogList) {

      for (EODFoodLogData foodLogData : foodLogList) {
         String name = foodLogData.getFoodName();
         if (Float.valueOf(foodLogData.getFoodQuantity()) > 0) {
            if (Arrays.asList(FoodDiaryArrays.carbsArray).contains(name) || Arrays.asList(FoodDiaryArrays.carbsArrayHeavyMeal).contains(name)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Adds carbohydrate foods to a meal that has none. It walks carbsArray in order and takes each
    * item's remaining quota, rounded down to a quarter and shrunk so the meal stays within its
    * carbs calorie limit. It then tops up an entry already in the section or adds a new one.
    * Breakfast stops after one new item, other meals after two, and the loop also stops once the
    * meal's carbs reach the limit. Nothing happens unless carbsNotAdd is true and section is
    * non-null.
    */
   public static HashMap<String, Float> addCarbsFoodInSection(ValidInstantFeedback oldValidInstantFeedback, EODSection oldSection, boolean carbsNotAdd, EODSection section, String dietType, HashMap<String, Float> quotaMap, Context context) {
      if (carbsNotAdd && section != null) {
         ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
         validInstantFeedback.setTime(section.time);
         validInstantFeedback.setFeedbackTitle(CARBS_NOT_INCLUDE);
         validInstantFeedback.setMealType(section.title);
         List<String> correctionMsg = new ArrayList<>();
         List<EODFoodLogData> foodUpdated = new ArrayList<>();

         int limit = (section.title.equalsIgnoreCase("Breakfast") ? 1 : 2);
         int count = 0, countmax = 0;

         // The snack and vegetable renames only pick the quota key. carbWord itself stays the name
         // written to the log and used for the calorie lookup.
         for (String carbWord : Arrays.asList(FoodDiaryArrays.carbsArray)) {

            String name = carbWord;
            if (Arrays.asList(FoodDiaryArrays.snakItem).contains(carbWord)) {
               name = "Snack";
            }

            if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(name)) {
               name = "Vegetables";
            }

            if (quotaMap.containsKey(name)) {
               float quotaValue = roundDownToQuarter(quotaMap.get(name));
               if (quotaValue > 0) {
                  if (ALL_CALORIES_MAP.containsKey(name)) {

                     // For example, a meal already has 200 carb calories and a limit of 350. If
                     // getCaloriesByFoodName gives 240 for a quota of 3 units and ALL_CALORIES_MAP
                     // holds 80 per unit, adding all 3 would reach 440. The 90 surplus is 1.125
                     // units, so 3 - 1.125 = 1.875, which rounds down to 1.75.
                     float carbsCalories = (float) (getCarbsCaloriesBySection(section) + FoodUtility.getCaloriesByFoodName(carbWord, quotaValue));
                     float carbsLimit = GET_CARBS_CALORIES_LIMIT(DateFormatOperation.converDateTimeFormat(section.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS), context);

                     // Reduce the quantity so the meal stays within its carbs limit
                     if (carbsCalories > carbsLimit) {
                        float calorieDiff = carbsCalories - carbsLimit;
                        quotaValue = roundDownToQuarter(quotaValue - (calorieDiff / ALL_CALORIES_MAP.get(name)));
                     }

                     if (quotaValue > 0) {
                        if (quotaValue <= quotaMap.get(name)) {
                           boolean doesFoodFontain = true;
                           for (EODFoodLogData dataPoint : section.contents.get(0).foodLogList) {
                              if (dataPoint.getFoodName().equalsIgnoreCase(carbWord)) {
                                 // Topping up keeps bread slices and biscuits at no more than 2 in
                                 // total. An entry already at 2 gets nothing, and one at 1.5 gets
                                 // at most 0.5.
                                 if (carbWord.equalsIgnoreCase("Bread Slices") || carbWord.equalsIgnoreCase("Biscuits")) {
                                    if (Float.valueOf(dataPoint.getFoodQuantity()) >= 2) {
                                       quotaValue = 0.0f;
                                    } else {
                                       if (Float.valueOf(dataPoint.getFoodQuantity()) + quotaValue > 2) {
                                          quotaValue = 2 - Float.valueOf(dataPoint.getFoodQuantity());
                                       }
                                    }
                                 }
                                 // The existing entry is updated even when quotaValue ended at 0,
                                 // but a message is only written for a positive amount. Topping up
                                 // does not raise count.
                                 dataPoint.setFoodQuantity(String.valueOf(Float.valueOf(dataPoint.getFoodQuantity()) + quotaValue));
                                 quotaMap.put(name, quotaMap.get(name) - quotaValue);
                                 if (quotaValue > 0) {
                                    correctionMsg.add(validInstantFeedback.bulidCabsMessage(carbWord, String.valueOf(quotaValue), section.title));
                                 }
                                 validInstantFeedback.setDescription(validInstantFeedback.bulidCabsDescription(section.title));
                                 doesFoodFontain = false;
                                 break;
                              }
                           }

                           if (doesFoodFontain) {

                              // New bread or biscuit entries start at no more than 2.
                              if ((carbWord.equalsIgnoreCase("Bread Slices") || carbWord.equalsIgnoreCase("Biscuits")) && quotaValue > 2) {
                                 quotaValue = 2;
                              }

                              String contentType = context.getString((Arrays.asList(FoodDiaryArrays.subCategoryItem).contains(carbWord)) ? R.string.Sub_Content : R.string.Content);
                              // New entries here get item id -1, unlike the balancing methods,
                              // which look the id up through DietItem.
                              EODFoodLogData foodLogData = new EODFoodLogData(
                                      NourishPreferences.getDietId(context),
                                      -1, carbWord,
                                      String.valueOf(quotaValue),
                                      section.contents.get(0).foodLogList.size(),
                                      section.title, section.mealName, section.time,
                                      1, contentType, "1", String.valueOf(quotaValue));
                              section.contents.get(0).foodLogList.add(foodLogData);
                              foodUpdated.add(foodLogData);
                              count++;
                              quotaMap.put(name, quotaMap.get(name) - quotaValue);
                              if (quotaValue > 0) {
                                 // countmax grows only when a new entry gets a positive amount,
                                 // and count is at least 1 by then. The check below ends the loop
                                 // once countmax reaches limit.
                                 countmax += count;
                                 correctionMsg.add(validInstantFeedback.bulidCabsMessage(carbWord, String.valueOf(quotaValue), section.title));
                              }
                              validInstantFeedback.setDescription(validInstantFeedback.bulidCabsDescription(section.title));
                           }

                           // The carb calories and limit are re-read after each applied item. The
                           // loop ends once the meal reaches its carbs limit or enough new items
                           // have been added.
                           carbsCalories = getCarbsCaloriesBySection(section);
                           carbsLimit = GET_CARBS_CALORIES_LIMIT(DateFormatOperation.converDateTimeFormat(section.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS), context);
                           if (carbsCalories >= carbsLimit) {
                              break;
                           } else {
                              if (countmax >= limit) {
                                 break;
                              }
                              if (count >= limit) {
                                 break;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // A placeholder message keeps the correction list non-empty when no item could be added.
         if (correctionMsg.size() == 0) {
            correctionMsg.add("No carbs item found");
         }

         validInstantFeedback.setCorrectionMsg(correctionMsg);
         validInstantFeedbackList.add(validInstantFeedback);
         // Only newly created entries are mirrored into oldSection, as the same objects. Top-ups
         // of existing entries are not copied.
         if (oldSection != null && oldValidInstantFeedback != null && correctionMsg.size() != 0) {
            if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
               for (EODFoodLogData foodLogData : foodUpdated) {
                  oldSection.contents.get(0).foodLogList.add(foodLogData);
               }
            }
         }
      }
      return quotaMap;
   }

   /**
    * The comparison is strict, so a dinner with the same calories as lunch is not flagged. A null
    * section returns false.
    */
   public static boolean checkDinnerHeavierThanLunchEOD(EODSection lunchSection, EODSection dinnerSection, Context context) {

      if (lunchSection != null && dinnerSection != null) {
         float lunchCalories = getCaloriesBySection(lunchSection);
         float dinnerCalories = getCaloriesBySection(dinnerSection);
         if (dinnerCalories > lunchCalories) {
            return true;
         } else {
            return false;
         }
      }
      return false;
   }

   /**
    * Copies by reference, so afterwards oldLunchSection and oldDinnerSection hold the very same
    * log lists as lunchSection and dinnerSection. Any later change to one shows in the other.
    */
   public static void applyBalanceDinnerLunchChanges(ValidInstantFeedback oldValidInstantFeedback, EODSection oldLunchSection, EODSection oldDinnerSection, EODSection lunchSection, EODSection dinnerSection, ValidInstantFeedback validInstantFeedback) {
      if (oldLunchSection != null && oldDinnerSection != null) {
         if (oldValidInstantFeedback != null) {
            if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(oldValidInstantFeedback.getFeedbackTitle())) {
               oldLunchSection.contents.get(0).foodLogList = lunchSection.contents.get(0).foodLogList;
               oldDinnerSection.contents.get(0).foodLogList = dinnerSection.contents.get(0).foodLogList;
            }
         }
      }
   }

   /**
    * Tries to make lunch heavier than dinner in escalating steps, stopping as soon as lunch's
    * calories exceed dinner's. The steps are: add carbs to lunch if it has none, trim dinner
    * carbs, trim dinner's other items, add other items to lunch, top up other items already in
    * lunch, then top up or add lunch carbs. If every step fails, it records "No more options to
    * balance dinner and lunch". Both limits come from lunch's time slot, and every outcome mirrors
    * the result to the old sections.
    */
   public static HashMap<String, Float> balanceDinnerLunchEOD(ValidInstantFeedback oldValidInstantFeedback, EODSection oldLunchSection, EODSection oldDinnerSection, EODSection lunchSection, EODSection dinnerSection, String dietType, HashMap<String, Float> quotaMap, Context context) {

      if (lunchSection != null && dinnerSection != null) {
         ValidInstantFeedback validInstantFeedback = new ValidInstantFeedback();
         validInstantFeedback.setTime(dinnerSection.time);
         validInstantFeedback.setFeedbackTitle(Dinner_Heavier_Than_Lunch);
         validInstantFeedback.setMealType(dinnerSection.title);
         validInstantFeedback.setCorrectionMsg(new ArrayList<String>());

         float dinnerCalories = getCaloriesBySection(dinnerSection);
         float lunchCalories = getCaloriesBySection(lunchSection);
         // targetCalories is dinner's surplus over lunch, for example 650 - 500 = 150, and it is
         // passed on to the add helpers.
         float targetCalories = (dinnerCalories - lunchCalories);
         float carbsLimit = GET_CARBS_CALORIES_LIMIT(DateFormatOperation.converDateTimeFormat(lunchSection.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS), context);
         float otherLimit = GET_OTHER_CALORIES_LIMIT(DateFormatOperation.converDateTimeFormat(lunchSection.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS), context);

         boolean cabFountainInLunch = false;
         cabFountainInLunch = CHEAK_CARBS_IN_MEAL_EOD(lunchSection.contents.get(0).foodLogList);

         // Each step stops as soon as lunch has more calories than dinner
         boolean meetRequiredCalories = false;

         if (cabFountainInLunch == false) {

            // Step 1 runs only when lunch has no carbs. carbsArray items are offered to lunch
            // until its carb calories reach carbsLimit.
            for (String name : Arrays.asList(FoodDiaryArrays.carbsArray)) {
               if (getCarbsCaloriesBySection(lunchSection) >= carbsLimit) {
                  break;
               }
               quotaMap = addCarbsForBalanceDinnerLunch(lunchSection, name, targetCalories, dietType, quotaMap, context, validInstantFeedback);
               lunchCalories = getCaloriesBySection(lunchSection);

            }

            if (lunchCalories <= dinnerCalories) {
            } else {
               meetRequiredCalories = true;
            }
         }

         if (meetRequiredCalories == false) {

            // Step 2 trims dinner carb items while dinner's carb calories exceed the limit.
            // Passing lunchSection lets minusCarbsForBalanceDinnerLunch lower that limit further,
            // to lunch's carb calories.
            for (EODFoodLogData foodLogData : dinnerSection.contents.get(0).foodLogList) {
               if (Arrays.asList(FoodDiaryArrays.carbsArray).contains(foodLogData.getFoodName())) {
                  if (getCarbsCaloriesBySection(dinnerSection) > carbsLimit) {
                     quotaMap = minusCarbsForBalanceDinnerLunch(dinnerSection, lunchSection, foodLogData, quotaMap, context, validInstantFeedback);
                  } else {
                     break;
                  }
               }
            }
            // lunchCalories still holds lunch's total here, because steps 2 and 3 only change
            // dinner.
            if (lunchCalories <= getCaloriesBySection(dinnerSection)) {
            } else {
               meetRequiredCalories = true;
            }


            if (meetRequiredCalories == false) {

               // Step 3 trims dinner entries outside carbsArray whose other value is "1", while
               // dinner's non-carb calories exceed otherLimit.
               for (EODFoodLogData foodLogData : dinnerSection.contents.get(0).foodLogList) {
                  if (!Arrays.asList(FoodDiaryArrays.carbsArray).contains(foodLogData.getFoodName())) {
                     if (foodLogData.getOther().equalsIgnoreCase("1")) {
                        if ((getCaloriesBySection(dinnerSection) - getCarbsCaloriesBySection(dinnerSection)) > otherLimit) {
                           quotaMap = minusOtherForBalanceDinnerLunch(dinnerSection, foodLogData, quotaMap, context, validInstantFeedback);
                        } else {
                           break;
                        }
                     }
                  }
               }

               if (lunchCalories <= getCaloriesBySection(dinnerSection)) {
               } else {
                  meetRequiredCalories = true;
               }

               if (meetRequiredCalories == false) {

                  // Step 4 offers each otherLunchDinnerItems item to lunch until lunch's non-carb
                  // calories reach otherLimit.
                  for (String item : Arrays.asList(FoodDiaryArrays.otherLunchDinnerItems)) {
                     if (getCaloriesBySection(lunchSection) - getCarbsCaloriesBySection(lunchSection) >= otherLimit) {
                        break;
                     }
                     quotaMap = addOtherForBalanceDinnerLunch(lunchSection, item, targetCalories, dietType, quotaMap, context, validInstantFeedback);
                  }
                  lunchCalories = getCaloriesBySection(lunchSection);

                  if (lunchCalories <= getCaloriesBySection(dinnerSection)) {
                  } else {
                     meetRequiredCalories = true;
                  }

                  if (meetRequiredCalories == false) {

                     // Step 5 tops up other items already in lunch from their quota, under the
                     // same limit.
                     for (EODFoodLogData foodLogData : lunchSection.contents.get(0).foodLogList) {
                        if (Arrays.asList(FoodDiaryArrays.otherLunchDinnerItems).contains(foodLogData.getFoodName())) {
                           if (getCaloriesBySection(lunchSection) - getCarbsCaloriesBySection(lunchSection) >= otherLimit) {
                              break;
                           }
                           quotaMap = addOtherForBalanceDinnerLunch(lunchSection, foodLogData.getFoodName(), targetCalories, dietType, quotaMap, context, validInstantFeedback);
                        }
                     }
                     lunchCalories = getCaloriesBySection(lunchSection);

                     if (lunchCalories <= getCaloriesBySection(dinnerSection)) {
                     } else {
                        meetRequiredCalories = true;
                     }

                     if (meetRequiredCalories == false) {


                        // Step 6 tops up lunch carbs that are already present. When lunch started
                        // with carbs, step 1 never ran, so the else branch also offers carbsArray
                        // afterwards.
                        if (cabFountainInLunch == false) {

                           for (EODFoodLogData foodLogData : lunchSection.contents.get(0).foodLogList) {
                              if (Arrays.asList(FoodDiaryArrays.carbsArray).contains(foodLogData.getFoodName())) {
                                 if (getCarbsCaloriesBySection(lunchSection) >= carbsLimit) {
                                    break;
                                 }
                                 quotaMap = addCarbsForBalanceDinnerLunch(lunchSection, foodLogData.getFoodName(), targetCalories, dietType, quotaMap, context, validInstantFeedback);
                              }
                           }
                           lunchCalories = getCaloriesBySection(lunchSection);

                           if (lunchCalories <= getCaloriesBySection(dinnerSection)) {
                           } else {
                              meetRequiredCalories = true;
                           }

                           // This early exit writes the same message, feedback and mirroring as
                           // the normal end of the method.
                           if (meetRequiredCalories == false) {
                              validInstantFeedback.getCorrectionMsg().add("No more options to balance dinner and lunch");
                              validInstantFeedbackList.add(validInstantFeedback);
                              applyBalanceDinnerLunchChanges(oldValidInstantFeedback, oldLunchSection, oldDinnerSection, lunchSection, dinnerSection, validInstantFeedback);
                              return quotaMap;
                           }
                        } else {


                           for (EODFoodLogData foodLogData : lunchSection.contents.get(0).foodLogList) {
                              if (Arrays.asList(FoodDiaryArrays.carbsArray).contains(foodLogData.getFoodName())) {
                                 if (getCarbsCaloriesBySection(lunchSection) >= carbsLimit) {
                                    break;
                                 }
                                 quotaMap = addCarbsForBalanceDinnerLunch(lunchSection, foodLogData.getFoodName(), targetCalories, dietType, quotaMap, context, validInstantFeedback);
                              }
                           }
                           lunchCalories = getCaloriesBySection(lunchSection);

                           if (lunchCalories <= getCaloriesBySection(dinnerSection)) {
                           } else {
                              meetRequiredCalories = true;
                           }

                           if (meetRequiredCalories == false) {
                              for (String name : Arrays.asList(FoodDiaryArrays.carbsArray)) {
                                 if (getCarbsCaloriesBySection(lunchSection) >= carbsLimit) {
                                    break;
                                 }
                                 quotaMap = addCarbsForBalanceDinnerLunch(lunchSection, name, targetCalories, dietType, quotaMap, context, validInstantFeedback);
                              }
                              lunchCalories = getCaloriesBySection(lunchSection);

                              if (lunchCalories <= getCaloriesBySection(dinnerSection)) {
                              } else {
                                 meetRequiredCalories = true;
                              }

                              if (meetRequiredCalories == false) {
                                 validInstantFeedback.getCorrectionMsg().add("No more options to balance dinner and lunch");
                                 validInstantFeedbackList.add(validInstantFeedback);
                                 applyBalanceDinnerLunchChanges(oldValidInstantFeedback, oldLunchSection, oldDinnerSection, lunchSection, dinnerSection, validInstantFeedback);
                                 return quotaMap;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         validInstantFeedbackList.add(validInstantFeedback);
         applyBalanceDinnerLunchChanges(oldValidInstantFeedback, oldLunchSection, oldDinnerSection, lunchSection, dinnerSection, validInstantFeedback);

      }
      return quotaMap;
   }

   /**
    * Offers one carb food to lunch. The remaining quota is rounded down to a quarter and shrunk so
    * lunch's carb calories stay within the time-of-day limit. It is then added to an existing
    * entry of the same name or as a new entry, with bread slices and biscuits held to 2 in total.
    * Nothing changes when the quota key, calorie value or DietItem is missing, or when less than a
    * quarter unit remains.
    */
   public static HashMap<String, Float> addCarbsForBalanceDinnerLunch(EODSection lunchSection, String foodName, float targetCalories, String dietType, HashMap<String, Float> quotaMap, Context context, ValidInstantFeedback validInstantFeedback) {
      String name = foodName;
      if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName)) {
         name = "Snack";
      }
      if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(name)) {
         name = "Vegetables";
      }


      if (quotaMap.containsKey(name)) {
         float quotaValue = roundDownToQuarter(quotaMap.get(name));
         if (quotaValue >= 0.25) {
            if (ALL_CALORIES_MAP.containsKey(name)) {

               float carbsCalories = (float) (getCarbsCaloriesBySection(lunchSection) + FoodUtility.getCaloriesByFoodName(foodName, quotaValue));
               float carbsLimit = GET_CARBS_CALORIES_LIMIT(DateFormatOperation.converDateTimeFormat(lunchSection.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS), context);

               // For example, lunch has 300 carb calories and a limit of 350, and the candidate
               // would add 120 calories for 3 units at 40 per unit. The 70-calorie surplus is 1.75
               // units, so 3 - 1.75 = 1.25 units remain.
               if (carbsCalories > carbsLimit) {
                  float calorieDiff = carbsCalories - carbsLimit;
                  quotaValue = roundDownToQuarter(quotaValue - (calorieDiff / ALL_CALORIES_MAP.get(name)));
               }

               if (quotaValue > 0) {
                  if (quotaValue <= quotaMap.get(name)) {

                     DietItem item = DietItem.getDietItem(dietType, name);
                     if (item != null) {
                        long itemId = item.getId();

                        boolean doesFoodFontain = true;
                        for (EODFoodLogData dataPoint : lunchSection.contents.get(0).foodLogList) {
                           if (dataPoint.getFoodName().equalsIgnoreCase(foodName)) {
                              if (foodName.equalsIgnoreCase("Bread Slices") || foodName.equalsIgnoreCase("Biscuits")) {
                                 if (Float.valueOf(dataPoint.getFoodQuantity()) >= 2) {
                                    quotaValue = 0.0f;
                                 } else {
                                    if (Float.valueOf(dataPoint.getFoodQuantity()) + quotaValue > 2) {
                                       quotaValue = 2 - Float.valueOf(dataPoint.getFoodQuantity());
                                    }
                                 }
                              }
                              // The message is written even if the bread or biscuit cap brought
                              // quotaValue to 0.
                              dataPoint.setFoodQuantity(String.valueOf(Float.valueOf(dataPoint.getFoodQuantity()) + quotaValue));
                              quotaMap.put(name, quotaMap.get(name) - quotaValue);
                              validInstantFeedback.getCorrectionMsg().add(validInstantFeedback.bulidBalanceDinnerLunchAddMessage(foodName, String.valueOf(quotaValue), lunchSection.title));
                              validInstantFeedback.setDescription(validInstantFeedback.bulidBalanceDinnerLunchDescription(lunchSection.title));
                              doesFoodFontain = false;
                              break;
                           }
                        }

                        if (doesFoodFontain) {

                           if ((foodName.equalsIgnoreCase("Bread Slices") || foodName.equalsIgnoreCase("Biscuits")) && quotaValue > 2) {
                              quotaValue = 2;
                           }

                           String contentType = context.getString((Arrays.asList(FoodDiaryArrays.subCategoryItem).contains(foodName)) ? R.string.Sub_Content : R.string.Content);
                           EODFoodLogData foodLogData = new EODFoodLogData(
                                   NourishPreferences.getDietId(context),
                                   itemId, foodName,
                                   String.valueOf(quotaValue),
                                   lunchSection.contents.get(0).foodLogList.size(),
                                   lunchSection.title, lunchSection.mealName, lunchSection.time,
                                   1, contentType, "1", String.valueOf(quotaValue));

                           lunchSection.contents.get(0).foodLogList.add(foodLogData);
                           quotaMap.put(name, quotaMap.get(name) - quotaValue);
                           validInstantFeedback.getCorrectionMsg().add(validInstantFeedback.bulidBalanceDinnerLunchAddMessage(foodName, String.valueOf(quotaValue), lunchSection.title));
                           validInstantFeedback.setDescription(validInstantFeedback.bulidBalanceDinnerLunchDescription(lunchSection.title));
                        }
                     }
                  }
               }
            }
         }
      }
      return quotaMap;
   }

   /**
    * Offers one non-carb food to lunch the same way addCarbsForBalanceDinnerLunch offers carbs,
    * but measured against the other-calorie limit. It applies only to otherLunchDinnerItems names
    * that are neither snack nor vegetable items. Bread slices, biscuits and fruits are held to 2
    * in total.
    */
   public static HashMap<String, Float> addOtherForBalanceDinnerLunch(EODSection lunchSection, String foodName, float targetCalories, String dietType, HashMap<String, Float> quotaMap, Context context, ValidInstantFeedback validInstantFeedback) {
      String name = foodName;
      if (Arrays.asList(FoodDiaryArrays.otherLunchDinnerItems).contains(foodName) && !Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName) && !Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {

         if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(name)) {
            name = "Vegetables";
         }

         if (quotaMap.containsKey(name)) {
            float quotaValue = roundDownToQuarter(quotaMap.get(name));
            if (quotaValue >= 0.25) {
               if (ALL_CALORIES_MAP.containsKey(name)) {

                  // This sum is lunch's non-carb calories plus the candidate's calories, and it is
                  // compared with the other-calorie limit below.
                  float carbsCalories = (float) (getCaloriesBySection(lunchSection) - getCarbsCaloriesBySection(lunchSection) + FoodUtility.getCaloriesByFoodName(foodName, quotaValue));
                  float carbsLimit = GET_OTHER_CALORIES_LIMIT(DateFormatOperation.converDateTimeFormat(lunchSection.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS), context);

                  if (carbsCalories > carbsLimit) {
                     float calorieDiff = carbsCalories - carbsLimit;
                     quotaValue = roundDownToQuarter(quotaValue - (calorieDiff / ALL_CALORIES_MAP.get(name)));
                  }

                  if (quotaValue > 0) {
                     if (quotaValue <= quotaMap.get(name)) {

                        DietItem item = DietItem.getDietItem(dietType, name);
                        if (item != null) {
                           long itemId = item.getId();

                           boolean doesFoodFontain = true;
                           for (EODFoodLogData dataPoint : lunchSection.contents.get(0).foodLogList) {
                              if (dataPoint.getFoodName().equalsIgnoreCase(foodName)) {
                                 if (foodName.equalsIgnoreCase("Bread Slices") || foodName.equalsIgnoreCase("Biscuits") || foodName.equalsIgnoreCase("Fruits")) {
                                    if (Float.valueOf(dataPoint.getFoodQuantity()) >= 2) {
                                       quotaValue = 0.0f;
                                    } else {
                                       if (Float.valueOf(dataPoint.getFoodQuantity()) + quotaValue > 2) {
                                          quotaValue = 2 - Float.valueOf(dataPoint.getFoodQuantity());
                                       }
                                    }
                                 }
                                 dataPoint.setFoodQuantity(String.valueOf(Float.valueOf(dataPoint.getFoodQuantity()) + quotaValue));
                                 quotaMap.put(name, quotaMap.get(name) - quotaValue);
                                 validInstantFeedback.getCorrectionMsg().add(validInstantFeedback.bulidBalanceDinnerLunchAddMessage(foodName, String.valueOf(quotaValue), lunchSection.title));
                                 validInstantFeedback.setDescription(validInstantFeedback.bulidBalanceDinnerLunchDescription(lunchSection.title));
                                 doesFoodFontain = false;
                                 break;
                              }
                           }

                           if (doesFoodFontain) {

                              if ((foodName.equalsIgnoreCase("Bread Slices") || foodName.equalsIgnoreCase("Biscuits") || foodName.equalsIgnoreCase("Fruits")) && quotaValue > 2) {
                                 quotaValue = 2;
                              }

                              String contentType = context.getString((Arrays.asList(FoodDiaryArrays.subCategoryItem).contains(foodName)) ? R.string.Sub_Content : R.string.Content);
                              EODFoodLogData foodLogData = new EODFoodLogData(
                                      NourishPreferences.getDietId(context),
                                      itemId, foodName,
                                      String.valueOf(quotaValue),
                                      lunchSection.contents.get(0).foodLogList.size(),
                                      lunchSection.title, lunchSection.mealName, lunchSection.time,
                                      1, contentType, "1", String.valueOf(quotaValue));

                              lunchSection.contents.get(0).foodLogList.add(foodLogData);
                              quotaMap.put(name, quotaMap.get(name) - quotaValue);
                              validInstantFeedback.getCorrectionMsg().add(validInstantFeedback.bulidBalanceDinnerLunchAddMessage(foodName, String.valueOf(quotaValue), lunchSection.title));
                              validInstantFeedback.setDescription(validInstantFeedback.bulidBalanceDinnerLunchDescription(lunchSection.title));
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      return quotaMap;
   }

   /**
    * Shrinks one carb entry of dinnerSection so the section's carb calories fit the limit for its
    * time, and returns the removed amount to the quota. When lunchSection is given and titled
    * Lunch, the limit is lowered to lunch's carb calories if those are smaller, so dinner never
    * keeps more carbs than lunch. Entries are cut to a quarter-unit amount and never below 0.
    */
   public static HashMap<String, Float> minusCarbsForBalanceDinnerLunch(EODSection dinnerSection, EODSection lunchSection, EODFoodLogData foodLogData, HashMap<String, Float> quotaMap, Context context, ValidInstantFeedback validInstantFeedback) {

      String foodName = foodLogData.getFoodName();
      String name = foodName;

      if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName)) {
         name = "Snack";
      }

      if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(name)) {
         name = "Vegetables";
      }

      if (quotaMap.containsKey(name)) {
         float quotaValue = Float.valueOf(foodLogData.getFoodQuantity());
         if (quotaValue > 0) {
            if (ALL_CALORIES_MAP.containsKey(name)) {
               float carbsDinner = getCarbsCaloriesBySection(dinnerSection);
               float carbsLimit = GET_CARBS_CALORIES_LIMIT(DateFormatOperation.converDateTimeFormat(dinnerSection.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS), context);

               // Dinner carbs should not exceed lunch carbs
               if (lunchSection != null) {
                  if (lunchSection.title.equalsIgnoreCase("Lunch")) {
                     float carbsLunch = getCarbsCaloriesBySection(lunchSection);
                     if (carbsLunch < carbsLimit) {
                        carbsLimit = carbsLunch;
                     }
                  }
               }

               if (carbsDinner > carbsLimit) {
                  float calorieDiff = carbsDinner - carbsLimit;
                  // For example, dinner carbs of 500 against a limit of 350 leave a 150 surplus.
                  // At 100 calories per unit, an entry of 3 becomes 3 - 1.5 = 1.5, and 1.5 goes
                  // back to the quota. An entry that would go negative is set to 0 and stays in
                  // the log.
                  quotaValue = roundDownToQuarter(quotaValue - (calorieDiff / ALL_CALORIES_MAP.get(name)));
                  if (quotaValue < 0) {
                     quotaValue = 0;
                  }
                  float quote = Float.valueOf(foodLogData.getFoodQuantity()) - quotaValue;
                  quotaMap.put(name, quotaMap.get(name) + quote);
                  // The new quantity is written to the first entry in the section with the same
                  // name. That is foodLogData itself, unless an earlier entry shares its name.
                  for (EODFoodLogData orgData : dinnerSection.contents.get(0).foodLogList) {
                     if (orgData.getFoodName().equalsIgnoreCase(foodName)) {
                        orgData.setFoodQuantity(String.valueOf(quotaValue));

                        // The message depends on the feedback's title. For any title other than
                        // Heavy_Meal and Dinner_Heavier_Than_Lunch, the quantity still changes,
                        // but no message or description is written.
                        if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(Heavy_Meal)) {
                           validInstantFeedback.getCorrectionMsg().add(validInstantFeedback.bulidBalanceHeavyMealMessage(foodName, String.valueOf(quotaValue), dinnerSection.title));
                           validInstantFeedback.setDescription(validInstantFeedback.bulidBalanceHeavyMealDescription(dinnerSection.title));
                        } else if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(Dinner_Heavier_Than_Lunch)) {
                           validInstantFeedback.getCorrectionMsg().add(validInstantFeedback.bulidBalanceDinnerLunchRemoveMessage(foodName, String.valueOf(quotaValue), dinnerSection.title));
                           validInstantFeedback.setDescription(validInstantFeedback.bulidBalanceDinnerLunchDescription(dinnerSection.title));
                        }
                        break;
                     }
                  }
               }
            }
         }
      }

      return quotaMap;
   }

   /**
    * Applies the same trimming as minusCarbsForBalanceDinnerLunch to non-carb calories, against
    * the other-calorie limit. Only vegetable names are grouped here, so snack items look up their
    * own quota key.
    */
   public static HashMap<String, Float> minusOtherForBalanceDinnerLunch(EODSection dinnerSection, EODFoodLogData foodLogData, HashMap<String, Float> quotaMap, Context context, ValidInstantFeedback validInstantFeedback) {

      String foodName = foodLogData.getFoodName();
      String name = foodName;

      if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(name)) {
         name = "Vegetables";
      }

      if (quotaMap.containsKey(name)) {
         float quotaValue = Float.valueOf(foodLogData.getFoodQuantity());
         if (quotaValue > 0) {
            if (ALL_CALORIES_MAP.containsKey(name)) {
               // Holds the section's non-carb calories, which are compared with the other-calorie
               // limit.
               float carbsDinner = getCaloriesBySection(dinnerSection) - getCarbsCaloriesBySection(dinnerSection);
               float carbsLimit = GET_OTHER_CALORIES_LIMIT(DateFormatOperation.converDateTimeFormat(dinnerSection.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS), context);

               if (carbsDinner > carbsLimit) {
                  float calorieDiff = carbsDinner - carbsLimit;
                  quotaValue = roundDownToQuarter(quotaValue - (calorieDiff / ALL_CALORIES_MAP.get(name)));
                  if (quotaValue < 0) {
                     quotaValue = 0;
                  }
                  float quote = Float.valueOf(foodLogData.getFoodQuantity()) - quotaValue;
                  quotaMap.put(name, quotaMap.get(name) + quote);
                  for (EODFoodLogData orgData : dinnerSection.contents.get(0).foodLogList) {
                     if (orgData.getFoodName().equalsIgnoreCase(foodName)) {
                        orgData.setFoodQuantity(String.valueOf(quotaValue));

                        if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(Heavy_Meal)) {
                           validInstantFeedback.getCorrectionMsg().add(validInstantFeedback.bulidBalanceHeavyMealMessage(foodName, String.valueOf(quotaValue), dinnerSection.title));
                           validInstantFeedback.setDescription(validInstantFeedback.bulidBalanceHeavyMealDescription(dinnerSection.title));
                        } else if (validInstantFeedback.getFeedbackTitle().equalsIgnoreCase(Dinner_Heavier_Than_Lunch)) {
                           validInstantFeedback.getCorrectionMsg().add(validInstantFeedback.bulidBalanceDinnerLunchRemoveMessage(foodName, String.valueOf(quotaValue), dinnerSection.title));
                           validInstantFeedback.setDescription(validInstantFeedback.bulidBalanceDinnerLunchDescription(dinnerSection.title));
                        }
                        break;
                     }
                  }
               }
            }
         }
      }

      return quotaMap;
   }

   /**
    * Sums per-unit calories times quantity over the section's first content. It skips entries
    * whose other value is "0" and names without a calorie value. Snack, vegetable and milk names
    * are grouped as in the quota account, but milk items keep their own calorie value. For
    * example, with 70 per bread slice and 60 per fruit, 2 slices and 1 fruit sum to 200. A
    * NullPointerException, such as from a null other value, stops the sum and returns what was
    * added so far.
    */
   public static float getCaloriesBySection(EODSection section) {
      float calories = 0;
      if (section != null) {
         for (EODFoodLogData foodLogData : section.contents.get(0).foodLogList) {
            try {
               if (!foodLogData.getOther().equalsIgnoreCase("0")) {
                  float quantity = Float.valueOf(foodLogData.getFoodQuantity());
                  String name = foodLogData.getFoodName();

                  if (Arrays.asList(FoodDiaryArrays.snakItem).contains(name)) {
                     name = "Snack";
                  }

                  if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(name)) {
                     name = "Vegetables";
                  }

                  if (Arrays.asList(FoodDiaryArrays.milkItems).contains(name)) {
                     name = "Skimmed Milk/Curds";
                  }

                  float allCalories;
                  if (name.equalsIgnoreCase("Skimmed Milk/Curds")) {
                     if (ALL_CALORIES_MAP.containsKey(foodLogData.getFoodName())) {
                        allCalories = ALL_CALORIES_MAP.get(foodLogData.getFoodName());
                     } else {
                        continue;
                     }
                  } else {
                     if (ALL_CALORIES_MAP.containsKey(name)) {
                        allCalories = ALL_CALORIES_MAP.get(name);
                     } else {
                        continue;
                     }
                  }


                  float c = (allCalories * quantity);
                  calories = calories + c;
               }
            } catch (NullPointerException e) {
               return calories;
            }
         }
      }
      return calories;
   }

   /**
    * Computes the same sum as getCaloriesBySection, limited to entries whose grouped name is in
    * carbsArrayHeavyMeal. The grouped name is looked up first and the entry's own name second. The
    * trimming and adding methods pick items by carbsArray but measure them with this sum, so an
    * item counts toward carbs only if its name is in carbsArrayHeavyMeal.
    */
   public static float getCarbsCaloriesBySection(EODSection section) {
      float carbsCalories = 0;
      if (section != null) {
         for (EODFoodLogData foodLogData : section.contents.get(0).foodLogList) {
            try {
               if (!foodLogData.getOther().equalsIgnoreCase("0")) {
                  float quantity = Float.valueOf(foodLogData.getFoodQuantity());
                  String name = foodLogData.getFoodName();

                  if (Arrays.asList(FoodDiaryArrays.snakItem).contains(name)) {
                     name = "Snack";
                  }

                  if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(name)) {
                     name = "Vegetables";
                  }

                  if (Arrays.asList(FoodDiaryArrays.milkItems).contains(name)) {
                     name = "Skimmed Milk/Curds";
                  }

                  float allCalories;
                  if (Arrays.asList(FoodDiaryArrays.carbsArrayHeavyMeal).contains(name)) {
                     if (ALL_CALORIES_MAP.containsKey(name)) {
                        allCalories = ALL_CALORIES_MAP.get(name);
                     } else {
                        if (ALL_CALORIES_MAP.containsKey(foodLogData.getFoodName())) {
                           allCalories = ALL_CALORIES_MAP.get(foodLogData.getFoodName());
                        } else {
                           continue;
                        }
                     }


                     float c = (allCalories * quantity);
                     carbsCalories = carbsCalories + c;
                  }
               }
            } catch (NullPointerException e) {
               return carbsCalories;
            }
         }
      }
      return carbsCalories;
   }

   // Rounds down to the nearest quarter
   public static float roundDownToQuarter(float number) {
      // Examples: 2.6 gives 2.5 and 0.2 gives 0. A negative input keeps only its whole part,
      // because the cast and % both truncate toward zero: -1.6 gives -1 and -0.3 gives 0.
      int whole = (int) number;
      float decimal = number % 1;
      float quarter;
      if (decimal < 0.25) {
         quarter = 0;
      } else if (decimal < 0.5) {
         quarter = 0.25f;
      } else if (decimal < 0.75) {
         quarter = 0.50f;
      } else if (decimal < 1) {
         quarter = 0.75f;
      } else {
         // Reached only for a NaN or infinite input, since float % 1 is otherwise below 1 in size;
         // such an input returns NaN.
         quarter = decimal;
      }
      number = whole + quarter;
      return number;
   }

   // Rounds up to the nearest quarter
   public static float roundUpToQuarter(float number) {
      // For example, 2.1 gives 2.25, 2.6 gives 2.75, 2.8 gives 3.0 and 2.0 stays 2.0. A negative
      // input with a fraction gets 0.25 added to its whole part, because the negative remainder
      // passes the first non-zero test: -1.3 gives -0.75.
      int whole = (int) number;
      float decimal = number % 1;
      float quarter;
      if (decimal == 0) {
         quarter = 0;
      } else if (decimal <= 0.25) {
         quarter = 0.25f;
      } else if (decimal <= 0.5) {
         quarter = 0.5f;
      } else if (decimal <= 0.75) {
         quarter = 0.75f;
      } else if (decimal <= 1) {
         quarter = 1;
      } else {
         // As in roundDownToQuarter, only a NaN remainder reaches this branch.
         quarter = decimal;
      }
      number = whole + quarter;
      return number;
   }


}
