package com.dorvino.nourish.utils;

import android.content.Context;
import android.location.Location;

import java.util.Locale;

/**
 * Unit conversions and the body and activity formulas (BMI, BMR, calories burned). Distances are
 * in meters unless a name says otherwise, speeds in m/s, km/h or mph as named.
 */
public class CalculationUtil {

    private static final float KILOMETER_TO_MILE = 0.621371f;
    private static final float METER_TO_FEET = 3.28084f;
    private static final float KG_TO_POUND = 2.20462f;
    private static final float INCH_TO_CM = 2.54f;
    private static final double MPS_TO_KMH = 3.6;
    private static final double MPS_TO_MPH = 2.236936;

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private CalculationUtil() {
    }

    /**
     * Mean of the altitude samples in meters. Empty or unparseable entries and 0, which the
     * tracking service stores when a fix has no altitude, are left out. With no usable sample the
     * result is 0.
     */
    public static float calculateAverageAltitude(String[] altitudes) {
        float sum = 0;
        int count = 0;
        for (String altitude : altitudes) {
            if (StringUtil.isNullOrEmpty(altitude)) {
                continue;
            }
            try {
                float value = Float.parseFloat(altitude.trim());
                if (value != 0) {
                    sum += value;
                    count++;
                }
            } catch (NumberFormatException e) {
                LoggerNourish.d(e);
            }
        }
        return count > 0 ? sum / count : 0;
    }

    /**
     * Basal metabolic rate in kcal per day after Mifflin-St Jeor, from weight in kg, height in cm,
     * age in years and gender (0 female, any other value male). For example 70 kg, 175 cm, 30
     * years, male: 700 + 1093.75 - 150 + 5 = 1648.
     */
    public static int calculateBMR(float weight, float height, int age, int gender) {
        double bmr = 10 * weight + 6.25 * height - 5 * age;
        bmr += (gender == 0) ? -161 : 5;
        return (int) bmr;
    }

    /**
     * Calories burned: the BMR spread over 24 hours, times the MET of the activity, times its
     * duration in hours. BMR 1680 at MET 4 for 1.5 hours gives 70 × 4 × 1.5 = 420.
     */
    public static int calculateBurnsCalories(int bmr, float met, double durationInHours) {
        return (int) (bmr / 24.0 * met * durationInHours);
    }

    /**
     * Centimeters to whole feet and inches, rounded to the nearest inch: 170 cm gives {5, 7}.
     */
    public static int[] convertCmToFeetInches(int cm) {
        int totalInches = Math.round(cm / INCH_TO_CM);
        return new int[]{totalInches / 12, totalInches % 12};
    }

    /**
     * Feet and inches to centimeters, rounded: 5 feet 7 inches gives 170.
     */
    public static int convertFeetInchesToCm(int feet, int inches) {
        return Math.round((feet * 12 + inches) * INCH_TO_CM);
    }

    public static float convertFeetToInch(float feet) {
        return feet * 12;
    }

    public static float convertKgToLb(float kg) {
        return kg * KG_TO_POUND;
    }

    /**
     * Kilograms to pounds as text with one decimal and a "." separator whatever the device locale,
     * so Double.parseDouble can read it back: 60 gives "132.3".
     */
    public static String convertKgToPounds(double kg) {
        return String.format(Locale.US, "%.1f", kg * KG_TO_POUND);
    }

    /**
     * Pounds to kilograms, written like convertKgToPounds: 132.3 gives "60.0".
     */
    public static String convertPoundsToKG(double pounds) {
        return String.format(Locale.US, "%.1f", pounds / KG_TO_POUND);
    }

    public static float convertKilometerToMeter(float kilometers) {
        return kilometers * 1000f;
    }

    public static float convertKilometerToMile(float kilometers) {
        return kilometers * KILOMETER_TO_MILE;
    }

    public static float convertKmhToMph(float kmh) {
        return kmh * KILOMETER_TO_MILE;
    }

    public static float convertMeterToFeet(float meters) {
        return meters * METER_TO_FEET;
    }

    public static float convertMeterToKilometer(float meters) {
        return meters / 1000f;
    }

    /**
     * Body mass index from the stored weight (kg) and height (cm). 0 while either is not stored.
     */
    public static float getBmi(Context context) {
        float weight = NourishPreferences.getUserCurrentWeight(context);
        float heightMeters = NourishPreferences.getUserHeight(context) / 100f;
        if (weight <= 0 || heightMeters <= 0) {
            return 0;
        }
        return weight / (heightMeters * heightMeters);
    }

    /**
     * The BMR of the stored profile. 0 while weight or height is not stored, so no calories are
     * counted for it.
     */
    public static int getCurrentUserBMR(Context context) {
        float weight = NourishPreferences.getUserCurrentWeight(context);
        float height = NourishPreferences.getUserHeight(context);
        if (weight <= 0 || height <= 0) {
            return 0;
        }
        return calculateBMR(weight, height,
                TimeUtil.calculateAge(NourishPreferences.getUserDOB(context)),
                NourishPreferences.getUserGender(context));
    }

    /**
     * Distance in meters between two coordinates, measured the same way as the tracking service
     * measures the distance between its points.
     */
    public static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }

    public static double getKmhFromMps(double metersPerSecond) {
        return metersPerSecond * MPS_TO_KMH;
    }

    public static double getMphFromMps(double metersPerSecond) {
        return metersPerSecond * MPS_TO_MPH;
    }

    /**
     * Average speed in km/h from a distance in km and a duration in hours, as text with a "."
     * separator (for example "8.0"); this is what the categories' getMet(String) receives. A
     * duration of 0 gives "0.0".
     */
    public static String getSpeedKph(double distanceKm, Double durationHours) {
        if (durationHours <= 0) {
            return String.valueOf(0.0);
        }
        return String.valueOf(distanceKm / durationHours);
    }
}
