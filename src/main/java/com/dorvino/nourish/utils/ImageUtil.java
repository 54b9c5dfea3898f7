/*
 * Static helpers for images, colours and icons, plus a background loader that fetches a bitmap
 * from a URL. Photos flow through getImageOrientation, then rotateImage, then saveBitmap or
 * convertToBase64String, ending up either as a JPEG-encoded Base64 string or as a compressed file
 * in the app's internal files directory. saveBitmap creates or reuses that file through
 * getCacheFile, and deleteCacheFile removes it from the same directory. The icon and background
 * helpers map an activity (by index or by case-insensitive name) or a goal type to a drawable and
 * a tint colour. Both sets of mappings must be kept in step by hand.
 */
package com.dorvino.nourish.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Returns null when the file is missing or cannot be decoded as an image. Otherwise the
     * decoded pixels are re-encoded as JPEG at quality 100, so the string is always JPEG data
     * whatever the file's original format. The string is not the file's original bytes.
     */
    public static String convertToBase64String(File file){

        if(!file.exists())
            return null;

        String base64String = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding to 32-bit ARGB keeps full colour before the JPEG re-encode.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = null;

        bitmap = BitmapFactory.decodeFile(file.getPath(), options);

        if(bitmap == null)
            return base64String;

        base64String = decodeBitmapBase64(bitmap);

        // Recycling is safe here because decodeBitmapBase64 has already copied the pixels into the
        // encoded string; the bitmap was created locally and is not handed out.
        bitmap.recycle();

        return base64String;

    }

    /**
     * The result is a new ARGB bitmap of the same size with everything outside a centred circle
     * left transparent. The source bitmap is not modified or recycled. The radius is half the
     * width, so for a 100x150 source the circle has a diameter of 100 and the top and bottom 25
     * rows stay transparent.
     */
    public static Bitmap createRoundBitmap(Context context, Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true); // making paint object ready to paint on canvas

        canvas.drawARGB(0, 0, 0, 0); // Drawing the whole canvas with argb color i.e (0,0,0,0)

        paint.setColor(ContextCompat.getColor(context,R.color.black_transfer)); // color of the circular mask

        // Only the mask's alpha matters for SRC_IN below: wherever the circle was drawn, the
        // bitmap's pixels are kept, and elsewhere they are dropped.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint); // drawing the circular mask

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); // Telling porter duff how to blend the image

        canvas.drawBitmap(bitmap, rect, rect, paint); //drawing the bitmap

        return output; //returning the rounded bitmap.


    }

    /**
     * Scales one 0–255 channel down by the fraction and clamps at 0. For example, 200 with 0.25
     * gives 200 - 50 = 150, and any fraction above 1 yields 0.
     */
    private static int darken(int color, double fraction) {
        return (int)Math.max(color - (color * fraction), 0);
    }

    /**
     * Applies darken to red, green and blue separately and keeps the original alpha. For example,
     * with fraction 0.5 the colour 0xFF804020 becomes 0xFF402010.
     */
    public static int darkenColor(int color,double fraction){
        int red = darken(Color.red(color), fraction);
        int green = darken(Color.green(color), fraction);
        int blue = darken(Color.blue(color), fraction);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Encodes as JPEG at quality 100, which discards any alpha channel, then Base64 with the
     * DEFAULT flag, which inserts line breaks. Returns null only for a null bitmap.
     */
    private static String decodeBitmapBase64(Bitmap bitmap){
        String encoded = null;

        if(bitmap != null) {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArrayImage = byteArrayOutputStream.toByteArray();

            encoded = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        }

        return encoded;

    }

    /**
     * The file name is resolved inside the app's internal files directory, the same place
     * getCacheFile creates it.
     */
    public static boolean deleteCacheFile(Context context,String filename){

        File cacheFile = new File(context.getFilesDir(), filename);
        boolean delete = cacheFile.delete();

        // After deleting, a media-scanner broadcast is sent for the file's URI so the system can
        // drop any media entry for it.
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        try {

            i.setData(Uri.fromFile(cacheFile));
            context.sendBroadcast(i);

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // If sending the broadcast throws, false is returned even when the delete itself
            // succeeded.
            return false;
        }

        // Otherwise the result is File.delete's outcome, which is false when the file did not
        // exist.
        return delete;

    }

    /**
     * The gradient runs diagonally from the top-left corner (first colour) to the bottom-right
     * corner (second colour) and keeps the default rectangle shape.
     */
    public static GradientDrawable generateGradientDrawable(int colorMinLight ,
                                                            int colorMinDark){

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[] {colorMinLight,colorMinDark});

        return gradientDrawable;

    }

    /**
     * Same diagonal two-colour gradient as generateGradientDrawable, but drawn as an oval.
     */
    public static GradientDrawable generateOvalGradienDrawable(int colorMinLight ,
                                                               int colorMinDark){

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[] {colorMinLight,colorMinDark});
        gradientDrawable.setShape(GradientDrawable.OVAL);

        return gradientDrawable;
    }

    /**
     * Maps a numeric activity index from 0 to 17 to its icon. Any other value, negative ones
     * included, falls back to the walking icon, which is also what index 2 returns. Keep these
     * indices in step with getActivityIconBackground(int, Context).
     */
    public static Drawable getActivityIcon(int estimatedActivity, Context context){
        Drawable icon;

        switch(estimatedActivity){
            case 0:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_running);
                break;

            case 1:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_cycling);
                break;

            case 2:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_walking);
                break;

            case 3:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_nordic_walking);
                break;

            case 4:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_mountain_biking);
                break;

            case 5:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_skating);
                break;

            case 6:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_crosscountry_skiing);
                break;

            case 7:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_hiking);
                break;

            case 8:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_walk_the_dog);
                break;

            case 9:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_longboarding);
                break;

            case 10:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_golfing);
                break;

            case 11:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_riding);
                break;

            case 12:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_sledging);
                break;

            case 13:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_ice_skating);
                break;

            case 14:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_snowboarding);
                break;

            case 15:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_ski_touring);
                break;

            case 16:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_skiing);
                break;

            case 17:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_workout);
                break;

            default:
                icon = ContextCompat.getDrawable(context, R.drawable.icon_walking);
                break;
        }

        return icon;

    }

    /**
     * Matches the activity name case-insensitively, so "running" and "RUNNING" both hit the first
     * branch. The name must be non-null because equalsIgnoreCase is called on it. Unknown names
     * fall back to the workout icon, the same one used for "Aerobics".
     */
    public static Drawable getActivityIcon(String estimatedActivity, Context context){
        Drawable icon;

        if (estimatedActivity.equalsIgnoreCase("Running")) {
            icon = ContextCompat.getDrawable(context, R.drawable.icon_running);

        } else if (estimatedActivity.equalsIgnoreCase("Walking")) {
            icon = ContextCompat.getDrawable(context, R.drawable.icon_walking);

        } else if (estimatedActivity.equalsIgnoreCase("Aerobics")) {
            icon = ContextCompat.getDrawable(context, R.drawable.icon_workout);

        } else if (estimatedActivity.equalsIgnoreCase("Swimming")) {
            icon = ContextCompat.getDrawable(context, R.drawable.swimming_icon);

        } else if (estimatedActivity.equalsIgnoreCase("Spot Jogging")) {
            icon = ContextCompat.getDrawable(context, R.drawable.icon_nordic_walking);

        } else if (estimatedActivity.equalsIgnoreCase("Cycling")) {
            icon = ContextCompat.getDrawable(context, R.drawable.icon_cycling);

        } else {
            icon = ContextCompat.getDrawable(context, R.drawable.icon_workout);
        }
        return icon;
    }

    /**
     * Case-insensitive match on the goal type; anything other than "Duration" or "Distance" gets
     * the calories logo. A null goal type throws because equalsIgnoreCase is called on it.
     */
    public static Drawable getActivityGoalTypeIcon(String goalType, Context context){

        Drawable icon;

        if(goalType.equalsIgnoreCase("Calories")) {
            icon = ContextCompat.getDrawable(context, R.drawable.logo_calories);

        }else if(goalType.equalsIgnoreCase("Duration")) {
            icon = ContextCompat.getDrawable(context, R.drawable.logo_duration);

        }else if(goalType.equalsIgnoreCase("Distance")) {
            icon = ContextCompat.getDrawable(context,R.drawable.logo_distance);

        }else{
            icon = ContextCompat.getDrawable(context,R.drawable.logo_calories);
        }

        return icon;
    }

    /**
     * Starts from the rounded orange button drawable and tints it by goal type. Unknown types get
     * the same orange tint as "Calories".
     */
    public static Drawable getActivityGoalTypeIconBackground(String goalType,Context context){

        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.button_orange_rounded);

        // setTint is only called from API 21 on. On older devices the drawable is returned
        // untinted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            if(goalType.equalsIgnoreCase("Calories")){
                drawable.setTint(context.getResources().getColor(R.color.orange));

            }else if(goalType.equalsIgnoreCase("Duration")){
                drawable.setTint(context.getResources().getColor(R.color.white_semi));

            }else if(goalType.equalsIgnoreCase("Distance")){
                drawable.setTint(context.getResources().getColor(R.color.white));

            }else{
                drawable.setTint(context.getResources().getColor(R.color.orange));
            }

        }

        return drawable;

    }

    /**
     * Uses the same activity names as getActivityIcon(String, Context), matched
     * case-insensitively. Unknown names are tinted orange, the same as "Walking".
     */
    public static Drawable getActivityIconBackground(String estimatedActivity,Context context){
        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.button_orange_rounded);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            if (estimatedActivity.equalsIgnoreCase("Running")) {
                drawable.setTint(context.getResources().getColor(R.color.green));

            } else if (estimatedActivity.equalsIgnoreCase("Walking")) {
                drawable.setTint(context.getResources().getColor(R.color.orange));

            } else if (estimatedActivity.equalsIgnoreCase("Aerobics")) {
                drawable.setTint(context.getResources().getColor(R.color.brown));

            } else if (estimatedActivity.equalsIgnoreCase("Swimming")) {
                drawable.setTint(context.getResources().getColor(R.color.holo_blue_bright));

            } else if (estimatedActivity.equalsIgnoreCase("Spot Jogging")) {
                drawable.setTint(context.getResources().getColor(R.color.color_primary_gray_blue));

            } else if (estimatedActivity.equalsIgnoreCase("Cycling")) {
                drawable.setTint(context.getResources().getColor(R.color.amber_500));

            }else{
                drawable.setTint(context.getResources().getColor(R.color.orange));
            }

        }

        return drawable;
    }

    /**
     * Indices 0 to 17 match getActivityIcon(int, Context). Most indices tint green; 1 and 4 tint
     * brown, and 2 and 3 tint orange.
     */
    public static Drawable getActivityIconBackground(int estimatedActivity, Context context){

        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.button_orange_rounded);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            switch(estimatedActivity){
                case 0:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 1:
                    drawable.setTint(context.getResources().getColor(R.color.brown));
                    break;

                case 2:
                    drawable.setTint(context.getResources().getColor(R.color.orange));
                    break;

                case 3:
                    drawable.setTint(context.getResources().getColor(R.color.orange));
                    break;

                case 4:
                    drawable.setTint(context.getResources().getColor(R.color.brown));
                    break;

                case 5:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 6:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 7:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 8:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 9:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 10:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 11:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 12:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 13:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 14:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 15:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 16:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                case 17:
                    drawable.setTint(context.getResources().getColor(R.color.green));
                    break;

                // Out-of-range indices apply no tint, so the drawable keeps its own colours from
                // the resource.
                default:
            }

        }

        return drawable;
    }

    /**
     * Returns a File in the app's internal files directory, creating it empty if absent.
     * createNewFile returns false without throwing when the file already exists, so an existing
     * file is returned as is. Null is returned only when creation throws an IOException.
     */
    public static File getCacheFile(String filename, boolean all, Context context) {

        File cachefile = new File(context.getFilesDir(), filename);

        try {
            cachefile.createNewFile();

        } catch (IOException e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

        return cachefile;
    }

    /**
     * Converts the EXIF orientation tag of the image at this path into a rotation in degrees. The
     * standard EXIF values 6, 3 and 8 map to 90, 180 and 270. A missing tag (-1), normal
     * orientation and every other value give 360. A failure reading the file gives 0, which makes
     * rotateImage return null.
     */
    public static int getImageOrientation(String image){

        ExifInterface exif;
        int orientation;

        try {
            exif = new ExifInterface(image);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    -1);

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return 0;
        }

        switch (orientation) {
            case 6:
                return 90;

            case 3:
                return 180;

            case 8:
                return 270;

            default:
                return 360;
        }

    }

    /**
     * The same drawable instance is returned after its colour filter is changed.
     */
    public static Drawable getTintDrawable(Drawable drawable, int color){

        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        // mutate gives this drawable its own state, so the colour filter does not spread to other
        // drawables loaded from the same resource.
        drawable.mutate();
        // SRC_ATOP paints the colour only over the drawable's existing pixels and keeps their
        // alpha, so the shape's silhouette becomes solid in the given colour.
        drawable.setColorFilter(color,mode);

        return drawable;
    }

    /**
     * True if the device reports a back camera, a front camera or any camera.
     */
    public static boolean hasCamera(Context context){
        PackageManager packageManager = context.getPackageManager();

        if(packageManager == null)
            return false;

        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);

    }

    /**
     * Scales one 0–255 channel up by the fraction and clamps at 255. For example, 200 with 0.5
     * gives 300, clamped to 255. Because the increase is proportional, a channel at 0 stays 0.
     */
    private static int lighten(int color, double fraction){
        return (int) Math.min(color + (color * fraction), 255);
    }

    /**
     * Applies lighten per channel and keeps alpha. For example, 0xFF804000 with 0.5 becomes
     * 0xFFC06000; the blue channel at 0 does not change.
     */
    public static int lightenColor(int color,double fraction){
        int red = lighten(Color.red(color), fraction);
        int green = lighten(Color.green(color), fraction);
        int blue = lighten(Color.blue(color), fraction);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Returns a new bitmap rotated clockwise by the given degrees, with filtering. The result is
     * null for 0 degrees or when rotation fails. A value of 360 from getImageOrientation still
     * goes through createBitmap with a full-turn matrix.
     */
    public static Bitmap rotateImage(Bitmap bitmap, int orientation) {

        if(orientation == 0)
            return null;

        Bitmap bmp = null;

        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bmp = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // The input is recycled when createBitmap returned a different object. From then on,
            // callers must use only the returned bitmap and not the one they passed in.
            if (!bmp.equals(bitmap))
                bitmap.recycle();

        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

            return null;
        }

        return bmp;

    }

    /**
     * Writes the bitmap, compressed in the given format and quality, into the file from
     * getCacheFile, replacing any earlier content because FileOutputStream truncates. Returns null
     * for a null bitmap, when the file cannot be created, or when writing fails.
     */
    public static File saveBitmap(Bitmap bitmap,String filename,Bitmap.CompressFormat format,
                                  int quality, Context context) {

        if(bitmap == null)
            return null;

        File file = null;

        try {

            file = getCacheFile(filename, true, context);

            if (file != null) {

                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(format, quality, out);
                out.flush();
                out.close();

            }

        } catch (IOException e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;

        }

        return file;
    }

    /**
     * Shortcut with quality 80. The saved File is not returned to the caller.
     */
    public static void saveBitmap(Bitmap bitmap, String filename,
                                  Bitmap.CompressFormat format, Context context) {
        saveBitmap(bitmap,filename,format,80,context);

    }

    /**
     * Converts a 0–1 alpha into the 0–255 image alpha, truncating; for example, 0.5 gives 127
     * rather than 128.
     */
    public static void setImageViewAlpha(ImageView view, float alpha){

        int setAlpha = (int) (255 * alpha);
        view.setImageAlpha(setAlpha);

    }

    public static void showTitleImageIn(Context context, ImageView view){

    }

    /**
     * Downloads and decodes an image from a URL off the main thread. Callers get the bitmap
     * through AsyncTask's onPostExecute or get(). The constructor is protected, so instances come
     * from this package or from subclasses.
     */
    public static class LoadImage extends AsyncTask<Void,Void,Bitmap>{

        private String url;

        /**
         * Holds the decoded image between decoding and the return below, so an exception thrown
         * after decoding still returns the decoded bitmap.
         */
        Bitmap bitmap = null;

        protected LoadImage(String url){
            this.url = url;

        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // try-with-resources closes the connection's stream on every path. decodeStream
            // returns null if the data is not an image.
            try (InputStream is = new URL(url).openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(is);

            } catch (MalformedURLException me) {
                FirebaseCrashlytics.getInstance().recordException(me);

                me.printStackTrace();
                // A malformed URL always yields null.
                return null;

            } catch (IOException io) {
                FirebaseCrashlytics.getInstance().recordException(io);

                io.printStackTrace();

                Log.d(TAG, "LoadImage: " + io.getMessage());

            }
            // After an IOException, the result is whatever the field holds: null unless decoding
            // had already finished, for example when only the close failed.
            return bitmap;
        }

    }

}
