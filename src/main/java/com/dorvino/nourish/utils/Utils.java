/*
 * Static helpers for the Android app: reading device and package details, checking network state,
 * hiding the keyboard, converting between dp, sp and pixels, building a GET query string and
 * formatting dates. Bitmaps can be decoded at reduced size, turned into Base64 JPEG text and back,
 * and cached as PNG files in an external-storage folder; saveImage and getImage find the same file
 * because both derive its name from the image URL. getMealValidTypeBasedOnTime reads an EOD
 * adapter's sections and, from the nearest ones before and after a given time, picks a list of
 * meal types. Other helpers work on stored state: a notification id counter in preferences, a
 * wake-up time from NourishData, and a background deletion of recent plan rows.
 */
package com.dorvino.nourish.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;

import com.dorvino.nourish.controller.adapters.EODListAdapter;
import com.dorvino.nourish.model.bean.EODSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.EODPlanRecentDiaryDetailData;
import com.dorvino.nourish.model.provider.EODPlanRecentSectionData;
import com.dorvino.nourish.model.provider.NourishData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Utils {

    /**
     * Private so the class serves only its static methods.
     */
    private Utils() {
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reports only whether the active network is connected; a missing connectivity service and no
     * active network both give false.
     */
    public static boolean isDeviceConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Parses date with dateFormat and loads it into the caller's calendar, which keeps that time
     * afterwards. It then joins the day number plus whatever getDayNumberSuffix returns,
     * dateFormat1's rendering of the time, and the year, separated by spaces. A string that
     * dateFormat cannot parse throws ParseException before the calendar is touched.
     */
    public static String formatDateToDescriptiveDate(String date,
                                                     SimpleDateFormat dateFormat,
                                                     Calendar calendar,
                                                     SimpleDateFormat dateFormat1) throws ParseException {
        Date date1 = dateFormat.parse(date);
        calendar.setTime(date1);
        StringBuilder builder = new StringBuilder();
        int dayNumber = calendar.get(Calendar.DAY_OF_MONTH);
        builder.append(dayNumber).append(DateFormatOperation.getDayNumberSuffix(dayNumber)).append(" ");
        builder.append(dateFormat1.format(calendar.getTime()));
        builder.append(" ").append(calendar.get(Calendar.YEAR));
        return builder.toString();
    }

    /**
     * Greets the saved first name and puts item into the message text as given; the <br>, &nbsp;
     * and <b> markup means the result is meant to be shown as HTML.
     */
    public static String exceededHTML(Context context, String item) {
        StringBuilder builder = new StringBuilder();
        builder.append("Hello ").append(NourishPreferences.getFirstName(context));
        builder.append("!<br><br>Oops! Your food diary indicates that you have exceeded the daily quota of " + item + " on your meal plan.<br><br>The quota of food items prescribed to you&nbsp;as part of your meal&nbsp;plan&nbsp;is extremely specific. And specific for a reason.&nbsp;The gap between your BMR&nbsp;and&nbsp;the calorie count in your meal plan is&nbsp;so&nbsp;small that in order to lose weight or meet your other goals, excess consumption of any food item/s&nbsp;may significantly&nbsp;slow down your progress.&nbsp;<br><br>DON'T worry but DO remember to stay on track! If you have any clarifications with regard to your meal plan, let us help you by&nbsp;<b>getting in touch</b>&nbsp;with us. That's what we're here for.<br><br>Happy eating!<br><br>The Nourish Genie<br><span>\ufeff</span>");

        return builder.toString();
    }

    /**
     * Does nothing when no view has focus, since the window token is taken from the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Expects options already filled by a bounds-only decode. The factor doubles while both halved
     * sides, divided by it, stay above the request, so it is always a power of two. Example:
     * 4000x3000 with a 500x500 request gives halves 2000x1500; the factor goes 1, 2, 4 and stops
     * because 2000/4 = 500 is not above 500, so 4 is returned. An image already within the request
     * gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes twice. The first pass, with inJustDecodeBounds set, only fills outWidth and
     * outHeight for calculateInSampleSize. The flag must be cleared before the second pass,
     * because a bounds-only decode returns no bitmap.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources resources,
                                                         int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Always compresses as JPEG at quality 75, so transparency is dropped and the image is lossy;
     * decodeBase64 reverses the Base64 step.
     */
    public static String encodeToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray returns
     * null when the bytes are not a decodable image.
     */
    public static Bitmap decodeBase64(String source) {
        byte[] decodedByte = Base64.decode(source, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Builds on Arrays.toString, stripping the brackets and replacing each ", " with separator.
     * Example: {"a", "b"} with "|" gives "a|b". Null or empty obj gives "", and a null separator
     * keeps ", ". Brackets and ", " inside the elements are removed or replaced as well.
     */
    public static String arrayToString(String separator, Object[] obj) {
        String text = "";
        if (obj != null && obj.length > 0) {
            text = Arrays.toString(obj).replace("[", "").replace("]", "");
        }

        if (separator != null) {
            text = text.replace(", ", separator);
        }

        return text;
    }

    /**
     * Returns a new list with the same elements in order, so changes to it leave source untouched;
     * a null source makes addAll throw NullPointerException.
     */
    public static List<String> cloneStringArraylist(List<String> source) {
        List<String> dest = new ArrayList<String>();
        dest.addAll(source);
        return dest;
    }

    /**
     * The file name comes from URLUtil.guessFileName on the URL, the same way getImage builds it,
     * so the two meet on one file. Any failure is printed and swallowed, and the caller gets no
     * result to check.
     */
    public static void saveImage(String imageUrl, Bitmap bitmap, Context context) {
        String filename = URLUtil.guessFileName(imageUrl, null, null);
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/nourish");
            myDir.mkdirs();
            File file = new File(myDir, filename);
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the file saveImage wrote for the same URL and returns null when it is absent or not
     * decodable. It also creates the nourish folder when that folder is missing.
     */
    public static Bitmap getImage(String imageUrl) {
        String filename = URLUtil.guessFileName(imageUrl, null, null);
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/nourish");
            myDir.mkdirs();
            File file = new File(myDir, filename);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static int convertDpToPixels(Context context, int dp) {
        Resources r = context.getResources();
        // Adds 0.5 before the int cast to round to the nearest pixel. Example: density 1.5 and 3
        // dp give 4.5 + 0.5 = 5.
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Unrounded counterpart of convertDpToPixels; convertPxToDp divides by the same density, so
     * the two undo each other.
     */
    public static float convertDpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float convertPxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Uses the display's scaled density, so the user's font size setting changes the result; the
     * fraction is cut off, not rounded.
     */
    public static int spToPx(Context context, float sp) {
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        return (int)pixels;
    }

    /**
     * Keys and values are inserted as given, in the map's own iteration order. Example: {id=5,
     * day=2} gives "?id=5&day=2" when iterated in that order. An empty map gives "".
     */
    public static String convertToGetParam(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (index == 0) {
                builder.append(String.format("?%s", entry.getKey()));
            } else {
                builder.append(String.format("&%s", entry.getKey()));
            }
            builder.append(String.format("=%s", entry.getValue()));
            index++;
        }
        return builder.toString();
    }

    public static String getOSVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }


    /**
     * Returns "NA" when the package lookup fails and versionCode as text otherwise.
     */
    public static String getAppVersionCode(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "NA";
        }
        return String.valueOf(packageInfo.versionCode);
    }


    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "NA";
        }
        // A null versionName becomes the text "null" through String.valueOf.
        return String.valueOf(packageInfo.versionName);
    }

    public static String getDeviceName() {
        return String.valueOf(Build.MODEL);
    }

    /**
     * A literal match, not a regex. For example,
     * replaceLast("a,b,c", ",", " and ") gives "a,b and c".
     */
    public static String replaceLast(String text, String target, String replacement) {
        // An empty target matches at text.length(), so replacement is appended to the end.
        int pos = text.lastIndexOf(target);
        if (pos == -1) return text;

        return text.substring(0, pos) + replacement
                + text.substring(pos + target.length());

    }

    /**
     * Sections for which compareDateTime(currentTime, time) gives -1 are candidates for
     * nextSection, and those giving 1 for previousSection; within each side, the smallest minute
     * gap from calculateTimeDifference wins. The result lists the main meal types lying between
     * those two titles in the fixed order Breakfast, Lunch, Evening Snack, Dinner, with titles
     * matched ignoring case, and Filler is appended in every branch except one case noted below.
     */
    public static List<String> getMealValidTypeBasedOnTime(EODListAdapter adapter,
                                                           String currentTime,
                                                           SimpleDateFormat format,
                                                           Context context) {
        List<String> mealTypes = new ArrayList<>();
        List<String> mainMealTypes = new ArrayList<>();
        mainMealTypes.add("Breakfast");
        mainMealTypes.add("Lunch");
        mainMealTypes.add("Evening Snack");
        mainMealTypes.add("Dinner");

        EODSection nextSection = null;
        EODSection previousSection = null;
        double lowerDiff = 0;
        double upperDiff = 0;
        // A null adapter leaves both sections null, which selects the no-section branch.
        if (adapter != null) {
            List<CellContentTypeInterface> list = adapter.getAllItems();
            for (CellContentTypeInterface item : list) {
                if (item.isSection()) {
                    EODSection section = (EODSection) item;

                    // Filler sections never count as neighbours; Filler is added to the result by
                    // the branches below instead.
                    if (!section.title.equalsIgnoreCase("Filler")) {
                        if (DateFormatOperation.compareDateTime(currentTime,
                                section.time, format) ==
                                -1) {
                            double diff = DateFormatOperation
                                    .calculateTimeDifference(currentTime, section.time, "minutes",
                                            context,
                                            DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM,
                                            format);
                            // Zero stands for "not yet set", so the first candidate is always
                            // taken, and a stored gap of exactly 0 is replaced by any later
                            // candidate.
                            if (lowerDiff == 0 || diff < lowerDiff) {
                                lowerDiff = diff;
                                nextSection = section;
                            }
                        } else if (DateFormatOperation.compareDateTime(currentTime,
                                section.time, format) ==
                                1) {
                            double diff = DateFormatOperation
                                    .calculateTimeDifference(section.time, currentTime, "minutes"
                                            , context,
                                            DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM,
                                            format);
                            if (upperDiff == 0 || diff < upperDiff) {
                                upperDiff = diff;
                                previousSection = section;
                            }
                        }
                    }
                }
            }
        }

        if (previousSection == null && nextSection == null) { //No Section
            mealTypes.addAll(mainMealTypes);
            mealTypes.add("Filler");
        } else if (previousSection == null) { //before First time
            for (String mealType : mainMealTypes) {
                if (mealType.equalsIgnoreCase(nextSection.title)) {
                    mealTypes.add("Filler");
                    break;
                }
                mealTypes.add(mealType);
            }
        } else if (nextSection == null) { //after Last time
            boolean previousSectionFound = false;

            for (String mealType : mainMealTypes) {
                if (previousSectionFound) {
                    mealTypes.add(mealType);
                }
                if (mealType.equalsIgnoreCase(previousSection.title)) {
                    previousSectionFound = true;
                    continue;
                }
            }
            mealTypes.add("Filler");
        } else { //before Next and after Previous
            boolean previousSectionFound = false;
            for (String mealType : mainMealTypes) {
                boolean nextSectionFound = mealType.equalsIgnoreCase(nextSection.title);
                if (previousSectionFound && !nextSectionFound) {
                    mealTypes.add(mealType);
                }
                // the range starts after the previous section and ends at the next one
                previousSectionFound = !nextSectionFound
                        && (mealType.equalsIgnoreCase(previousSection.title) || previousSectionFound);
            }
            mealTypes.add("Filler");
        }
        return mealTypes;
    }

    /**
     * Parses the stored id text; a null or non-numeric value throws NumberFormatException. Reading
     * does not advance the counter.
     */
    public static int getNextNotificationId(Context context) {
        return Integer.valueOf(NourishPreferences.gateNotificationID(context));
    }

    /**
     * Reads the stored id again and saves it plus one, so calling this after using
     * getNextNotificationId moves the counter on.
     */
    public static void saveNextNotificationId(Context context) {
        NourishPreferences.saveNotificationID(context,
                String.valueOf(getNextNotificationId(context) + 1));
    }

    /**
     * Runs on a new thread and returns before anything is deleted, with no signal when the work is
     * done.
     */
    public  static void deleteLastModifiedPlan (final String dates, final Context mContext)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                final List<EODPlanRecentSectionData> list =
                        EODPlanRecentSectionData.getList(NourishPreferences.getUserId(mContext),
                                dates, NourishPreferences.getDietId(mContext));
                if (list != null) {
                    for (EODPlanRecentSectionData data : list) {
                        // Detail rows are deleted first, using the section ids just read, because
                        // those ids can no longer be looked up once the section rows are removed.
                        EODPlanRecentDiaryDetailData.deleteAll(EODPlanRecentDiaryDetailData.class,
                                "section_id = ?", String.valueOf(data.getId()));
                    }
                }
                // The user id from preferences is matched against the clinic_id column.
                EODPlanRecentSectionData.deleteAll(EODPlanRecentSectionData.class,
                        "clinic_id = ? and date = ? and diet_id = ?",
                        NourishPreferences.getUserId(mContext), dates,
                        NourishPreferences.getDietId(mContext));
            }
        });
        thread.start();
    }

    /**
     * Returns "" when no record exists or its wake-up time is null or empty. The lookup takes
     * clinicId first, then userId.
     */
    public static String getWakeUpTime(String userId, String clinicId) {
       NourishData nourishData = NourishData.getNourishDataObject(clinicId, userId);
       if (nourishData != null && !StringUtil.isNullOrEmpty(nourishData.wakeUpTime)) {
           return nourishData.wakeUpTime;
       } else {
           return "";
       }
    }

    /**
     * True only on KitKat or later when the device reports a step counter, a step detector or an
     * accelerometer; any one of the three is enough.
     */
    public static boolean isKitKatWithStepCounter(PackageManager pm) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
        || pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR)
        || pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER));
    }

    /**
     * A null PackageManager and an unknown package both give false.
     */
    public static boolean isAppInstalled(PackageManager pm, String packageName) {
        if (pm != null) {
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }

        return false;
    }
}
