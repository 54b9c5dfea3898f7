/*
 * Computes live figures for a tracked fitness activity from its points and pauses: duration,
 * distance, velocity, pace, calories and elevation gain. It also rewrites missing point altitudes
 * in place. getCurrentDuration and getCurrentDistance are the base values: getAverageVelocity
 * divides one by the other, and getCalories builds on that velocity. Altitude 0 means "missing" in
 * the gap-filling and sustained-gain code but is a real value in getElevationGain.
 * fillElevationGaps and smoothenElevations change the activity's points, so elevation figures read
 * after them see the filled values.
 */
package com.dorvino.nourish.utils.nourishcoin;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.bean.Pause;
import com.dorvino.nourish.model.bean.ProgressFitnessActivity;
import com.dorvino.nourish.model.bean.TrackedPoint;
import com.dorvino.nourish.utils.CalculationUtil;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;

import java.util.List;

public class OngoingFitnessActivityUtil {

    /**
     * Uses the stored getDuration rather than the live getCurrentDuration, and gives time per
     * distance truncated to a long; for example 1,800,000 ms over a distance that converts to 5
     * gives 30 / 5 = 6. A zero duration or zero distance returns 0 and avoids division by zero.
     */
    public static long getAveragePace(ProgressFitnessActivity progressFitnessActivity) {
        long durationInMillis = progressFitnessActivity.getDuration();
        if (durationInMillis > 0) {
            double distance = progressFitnessActivity.getDistance();
            if (distance > 0) {
                double durationInMinutes = durationInMillis / DateFormatOperation.MINUTE_IN_MILLIS;
                double distanceKm = CalculationUtil.convertMeterToKilometer((float) distance);
                return (long) (durationInMinutes / distanceKm);
            }
        }
        return 0;
    }

    /**
     * Both inputs are computed live, so for an open activity the result changes as time passes.
     * Under one second of active time it returns 0; for example 1000 m over 250,000 ms is 1000 /
     * 250 = 4.
     */
    public static double getAverageVelocity(ProgressFitnessActivity progressFitnessActivity) {
        long currentDuration = getCurrentDuration(progressFitnessActivity);
        double currentDistance = getCurrentDistance(progressFitnessActivity);
        if (currentDuration >= DateFormatOperation.SECOND_IN_MILLIS && currentDistance > 0) {
            return currentDistance / (currentDuration / DateFormatOperation.SECOND_IN_MILLIS); // m/s
        } else {
            return 0;
        }
    }

    /**
     * The category's average velocity is set in km/h before getMet is read, so the MET value is
     * taken after the category has the current speed.
     */
    public static int getCalories(Context context, ProgressFitnessActivity progressFitnessActivity) {
        ActivityCategory activityCategory = ActivityCategory.getActivityCategoryFromType(
                context, progressFitnessActivity.getActivityType());

        activityCategory.setAverageVelocity(
                (float) CalculationUtil.getKmhFromMps(
                        getAverageVelocity(progressFitnessActivity)
                )
        );

        float met = activityCategory.getMet();
        NourishPreferences.getUserCurrentWeight(context);

        // 3.6E06 is the number of milliseconds in an hour, so 1,800,000 ms of active time gives
        // 0.5 hours.
        float durationInHours = getCurrentDuration(progressFitnessActivity) / 3.6E06F;
        int BMR = CalculationUtil.getCurrentUserBMR(context);

        return CalculationUtil.calculateBurnsCalories(BMR,
                met, durationInHours);
    }

    /**
     * Runs the point-to-point gain rule over the activity's whole point list.
     */
    public static int getElevationGain(ProgressFitnessActivity progressFitnessActivity) {
        return getElevationGain(progressFitnessActivity.getPoints());
    }

    /**
     * Sums only climbs of more than two consecutive rising steps and skips points whose altitude
     * is 0. For altitudes 100, 102, 105, 106, 110, 108 the four rises add 10, and the drop to 108
     * closes a run of 4 steps, so the result is 10. A run of only two rises is dropped.
     */
    public static int getSustainedElevationGain(List<TrackedPoint> trackedPoints) {
        int totalGain = 0;
        int conditiveAltitude = 0, gain = 0;
        // -1000 marks that no nonzero altitude has been seen yet; the first real altitude replaces
        // it and is compared with itself, giving change 0, which takes the reset branch.
        int startAltitude = -1000;

        for (int index = 0; index < trackedPoints.size(); index++) {
            int currentAltitude = trackedPoints.get(index).getAltitude();

            if (currentAltitude != 0) {

                if (startAltitude == -1000) {
                    startAltitude = currentAltitude;
                }

                // Each change is measured from the last nonzero altitude, because startAltitude is
                // updated only for points that have an altitude.
                int change = currentAltitude - startAltitude;
                if (change > 0) {
                    conditiveAltitude++;
                    gain += change;
                } else {
                    // Only climbs of at least 3 consecutive rising points are counted.
                    if (conditiveAltitude >= 3) {
                        totalGain += gain;
                    }
                    conditiveAltitude = 0;
                    gain = 0;
                }

                startAltitude = currentAltitude;
            }
        }

        // Count a climb that is still in progress at the last point.
        if (conditiveAltitude >= 3) {
            totalGain += gain;
        }

        return totalGain;
    }

    /**
     * Gain is summed from point-to-point changes, and lists of 3 or fewer points give 0. Unlike
     * getSustainedElevationGain, altitude 0 is used here as a real value.
     */
    public static int getElevationGain(List<TrackedPoint> trackedPoints) {
        double start = 0f, totalGain = 0f;
        TrackedPoint previousTrackedPoint = null;

        getSustainedElevationGain(trackedPoints);

        // The list needs at least four points, that is at least three steps, before any gain is
        // summed.
        if (trackedPoints.size() > 3) {

            for (TrackedPoint trackedPoint : trackedPoints) {
                if (previousTrackedPoint == null) {
                    previousTrackedPoint = trackedPoint;
                    continue;
                }

                int startAltitude = previousTrackedPoint.getAltitude();
                double change = trackedPoint.getAltitude() - startAltitude;

                // A single step of at least 4 meters counts directly.
                if (change >= 4 && start == 0) {
                    totalGain += change;
                } else {
                    // Smaller changes are accumulated until they add up to at least 4 meters.
                    start += change;
                    // Descents make start smaller, so they cancel pending small climbs, and start
                    // can go negative. While start is not 0, even a step of 4 meters or more goes
                    // through start. For altitudes 100, 101, 102, 104, 109 the steps 1, 1, 2 reach
                    // 4 and are added, then the step of 5 counts directly, which gives 9.
                    if (start >= 4) {
                        totalGain += start;
                        start = 0;
                    }
                }
                previousTrackedPoint = trackedPoint;
            }
        }

        return (int) Math.max(0, totalGain);
    }

    /**
     * Replaces runs of altitude 0 between two nonzero altitudes by linear interpolation and
     * returns one tab-separated line per changed point: recording time, old altitude, new
     * altitude. For 100, 0, 0, 0, 108 the step is 8 / 3 = 2 in integer division, so the gaps
     * become 102, 104, 106.
     */
    public static String fillElevationGaps(ProgressFitnessActivity progressFitnessActivity) {

        final List<TrackedPoint> trackedPoints = progressFitnessActivity.getPoints();
        StringBuilder logString = new StringBuilder();

        int startIndex = -1;
        int previousAltitude = 0;

        for (int index = 0; index < trackedPoints.size(); index++) {
            TrackedPoint trackedPoint = trackedPoints.get(index);
            int altitude = trackedPoint.getAltitude();
            boolean isValidElevation = altitude != 0;

            // The branch runs only when at least one zero point lies between this altitude and the
            // previous nonzero one, so nrGaps is at least 1 and the division below cannot divide
            // by zero.
            if (isValidElevation && startIndex != (index - 1)) {
                // For leading zeros there is no earlier altitude, so the first real altitude is
                // used as the start and the gain per point is 0: the leading points take that
                // altitude. Zeros after the last nonzero altitude are left as they are.
                if (previousAltitude == 0) {
                    previousAltitude = altitude;
                }

                int nrGaps = index - (startIndex + 1);
                int elevationGain = altitude - previousAltitude;
                int elevationGainPoint = elevationGain / nrGaps;

                int gapIndex = startIndex + 1;
                int gapAltitude = previousAltitude;
                while (gapIndex < index) {
                    gapAltitude += elevationGainPoint;
                    trackedPoint = trackedPoints.get(gapIndex);
                    {
                        logString.append(""+trackedPoint.getRecordingTime()+"\t");
                        logString.append(""+trackedPoint.getAltitude()+"\t");
                    }
                    trackedPoint.setAltitude(gapAltitude);
                    {
                        logString.append(""+trackedPoint.getAltitude()+"\t");
                        logString.append("\n");
                    }
                    gapIndex++;
                }
            }

            if (isValidElevation) {
                previousAltitude = altitude;
                startIndex = index;
            }
        }
        return logString.toString();
    }
    public static void smoothenElevations(ProgressFitnessActivity progressFitnessActivity) {

        final List<TrackedPoint> trackedPoints = progressFitnessActivity.getPoints();
        StringBuilder logString = new StringBuilder();
        logString.append("OLD DATA");
        // fillElevationGaps already writes the filled altitudes into the points, so the loop
        // below starts from that result.
        logString.append(OngoingFitnessActivityUtil.fillElevationGaps(progressFitnessActivity));
        logString.append("\n");
        logString.append("NEW DATA");

        int startIndex = -1;
        int previousAltitude = 0;

        // Runs the same interpolation a second time over the filled points, so it only changes
        // points whose altitude is still 0 after fillElevationGaps.
        for (int index = 0; index < trackedPoints.size(); index++) {
            TrackedPoint trackedPoint = trackedPoints.get(index);
            int altitude = trackedPoint.getAltitude();
            boolean isValidElevation = altitude != 0;

            if (isValidElevation && startIndex != (index - 1)) {
                if (previousAltitude == 0) {
                    previousAltitude = altitude;
                }

                int nrGaps = index - (startIndex + 1);
                int elevationGain = altitude - previousAltitude;
                int elevationGainPoint = elevationGain / nrGaps;

                int gapIndex = startIndex + 1;
                int gapAltitude = previousAltitude;
                while (gapIndex < index) {
                    gapAltitude += elevationGainPoint;
                    trackedPoint = trackedPoints.get(gapIndex);
                    {
                        logString.append(""+trackedPoint.getRecordingTime()+"\t");
                        logString.append(""+trackedPoint.getAltitude()+"\t");
                    }
                    trackedPoint.setAltitude(gapAltitude);
                    {
                        logString.append(""+trackedPoint.getAltitude()+"\t");
                        logString.append("\n");
                    }
                    gapIndex++;
                }
            }

            if (isValidElevation) {
                previousAltitude = altitude;
                startIndex = index;
            }
        }
    }

    public static long getCurrentDuration(ProgressFitnessActivity progressFitnessActivity) {
        // An open activity (stop time 0 or less) runs until now, and a set stop time is used as
        // is. Open pauses are counted up to now.
        long endTime = progressFitnessActivity.getStopTime() > 0 ? progressFitnessActivity.getStopTime() : System.currentTimeMillis();
        long difference = endTime - progressFitnessActivity.getStartTime();
        long pauseTime = getCurrentPauseDuration(progressFitnessActivity);
        // When the summed pauses exceed the elapsed time, a warning is logged and 0 is returned.
        // For example, a start of 0, a stop of 600,000 and 120,000 ms of pauses give 480,000.
        if (pauseTime > difference) {
            Log.w("OngoingFitnessActivityU",
                    "Pause is longer than activity.");
            return 0;
        } else {
            return Math.max(0, difference - pauseTime);
        }
    }

    /**
     * Pace over the last (up to five) tracked points: the whole minutes elapsed between the
     * first and the last of these points, divided by the distance covered between them.
     *
     * @param progressFitnessActivity The current tracked activity.
     * @return The current pace or 0 if the pace could not be determined.
     */
    public static long getCurrentPace(ProgressFitnessActivity progressFitnessActivity) {
        final int nrPoints = Math.min(5, progressFitnessActivity.getPoints().size());

        // The minimum is 2 points, we can't do anything otherwise
        if (nrPoints < 2) {
            return 0;
        }

        // The window is the last nrPoints entries, so with 8 points it covers indexes 3 through 7.
        final int firstPointsIndex = progressFitnessActivity.getPoints().size() - nrPoints;
        final int lastPointsIndex = progressFitnessActivity.getPoints().size() - 1;

        final long firstPointTimeStamp = progressFitnessActivity.getPoints().get(firstPointsIndex).getRecordingTime();
        final long lastPointTimeStamp = progressFitnessActivity.getPoints().get(lastPointsIndex).getRecordingTime();
        final long durationInMillis = lastPointTimeStamp - firstPointTimeStamp;

        // Equal or backwards timestamps give no usable time span, so the pace is reported as 0.
        if (durationInMillis <= 0) {
            return 0;
        }

        double totalDistance = 0d;

        // Distance is summed over each consecutive pair in the window, not measured straight from
        // the first point to the last.
        for (int i = firstPointsIndex + 1; i <= lastPointsIndex; i++) {
            totalDistance += progressFitnessActivity.getPoints().get(i - 1).distanceTo(progressFitnessActivity.getPoints().get(i));
        }

        if (totalDistance <= 0) {
            return 0;
        }

        return (long) ((double) (durationInMillis / DateFormatOperation.MINUTE_IN_MILLIS) / CalculationUtil.convertMeterToKilometer((float) totalDistance));
    }

    public static long getCurrentPauseDuration(final ProgressFitnessActivity progressFitnessActivity) {
        long pauseDuration = 0;
        // Every pause in the list counts, including one still open; an empty list gives 0.
        for (Pause pause : progressFitnessActivity.getPauses()) {
            pauseDuration += (pause.getEndTime() > 0 ? pause.getEndTime() : System.currentTimeMillis()) - pause.getStartTime();
        }
        return pauseDuration;
    }

    public static double getMaximumVelocity(final ProgressFitnessActivity progressFitnessActivity) {
        // Starting from 0 means an empty list, or points with only negative velocities, gives 0.
        double velocity = 0d;
        for ( TrackedPoint trackedPoint : progressFitnessActivity.getPoints()) {
            velocity = Math.max(velocity, trackedPoint.getVelocity());
        }
        return velocity;
    }

    public static double getCurrentDistance(ProgressFitnessActivity progressFitnessActivity) {
        double currentDistance = 0d;

        // Index 0 is skipped because it has no previous point, so fewer than two points give 0.
        for (int index = 0; index < progressFitnessActivity.getPoints().size(); index++) {
            if (index > 0) {
                TrackedPoint previousTrackedPoint
                        = progressFitnessActivity.getPoints().get(index - 1);
                TrackedPoint currentTrackedPoint
                        = progressFitnessActivity.getPoints().get(index);

                float[] distanceResult = new float[1];
                // Location.distanceBetween writes the distance in meters between the two
                // latitude/longitude pairs into distanceResult[0]; altitude is not part of this
                // distance.
                Location.distanceBetween(
                        previousTrackedPoint.getLatitude(),
                        previousTrackedPoint.getLongitude(),
                        currentTrackedPoint.getLatitude(),
                        currentTrackedPoint.getLongitude(),
                        distanceResult
                );

                currentDistance += distanceResult[0];
            }
        }

        return currentDistance;
    }
}
