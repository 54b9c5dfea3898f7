/*
 * Helpers for activity screens: labels for activity type codes, distance formatting in the unit
 * chosen in preferences, a circular reveal on a view, and conversion between type codes and the
 * running, cycling and walking button ids.
 */
package com.dorvino.nourish.utils.nourishcoin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.utils.CalculationUtil;
import com.dorvino.nourish.utils.NourishPreferences;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityUtil {

    /**
     * Looks up the category for the type code and returns its title.
     */
    static String getActivityString(Context context, int activityType) {
        ActivityCategory category = ActivityCategory.getActivityCategoryFromType(context, activityType);
        return category.getTitle();
    }

    static String getDistanceString(Context context, double distance) {
        boolean isImperialSystem = NourishPreferences.isImperialSystemActivated(context);
        if (isImperialSystem) {
            distance = CalculationUtil.convertKilometerToMile((float) distance);
        }
        String distanceUnit = isImperialSystem ? "mi" : "km";
        // The number format follows the default locale and always shows exactly two fraction
        // digits, applied after the possibly converted value is divided by 1000.
        NumberFormat formatter = DecimalFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        String value = formatter.format(distance / 1000) + " " + distanceUnit;
        return value;
    }

    /**
     * Play circular reveal animation on a view.
     *
     * @param boundsView           the view that is animated; its boundaries are used to
     *                             compute the center coordinates and radius of the animation.
     * @param revealingView        not used.
     * @param hiddenBackgroundColor background color applied to boundsView when the
     *                             animation ends.
     */
    public static void playRevealAnimation(final View boundsView,
                                           final View revealingView, final int hiddenBackgroundColor) {

        // isAttachedToWindow needs API 19 and the circular reveal needs API 21, so on older
        // versions the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // A circular reveal cannot start on a view that is not attached, so the animation is
            // skipped.
            if (!boundsView.isAttachedToWindow()) {
                return;
            }

            final int centerX = boundsView.getWidth() / 2;
            final int centerY = boundsView.getHeight() / 2;
            // The radius reaches the corners from the center: a 200 by 100 view gives center (100,
            // 50) and a radius of about 111.8.
            final float endRadius = (float) Math.hypot(centerX, centerY);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                final Animator animator = ViewAnimationUtils.createCircularReveal(
                        boundsView, centerX, centerY, 0, endRadius);

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // The background color is applied only after the reveal finishes.
                        if (boundsView != null) {
                            boundsView.setBackgroundColor(hiddenBackgroundColor);
                        }
                    }
                });

                animator.start();

            }
        }
    }

    public static boolean checkStepCountStatus(int type) {
        // Returns true for exactly seven type codes; the list is rebuilt on every call.
        List<Integer> typeList = new ArrayList<>();
        typeList.add(0);
        typeList.add(2);
        typeList.add(3);
        typeList.add(7);
        typeList.add(8);
        typeList.add(10);
        typeList.add(15);

        return typeList.contains(type);
    }

    // Activity types: 0 = running, 1 = cycling, anything else = walking
    public static int getActivityID(int activityType) {
        switch (activityType) {
            case 0:
                return R.id.running_ib;
            case 1:
                return R.id.cycling_ib;
            default:
                return R.id.walking_ib;
        }
    }

    public static int getActivityType(int rId){
        // Inverse of getActivityID for codes 0 and 1. Any other id, including walking, gives 2, so
        // codes 0, 1 and 2 round-trip.
        if (rId == R.id.running_ib) {
            return 0;
        } else if (rId == R.id.cycling_ib) {
            return 1;
        } else {
            return 2;
        }
    }




}
