/*
 * Computes today's step totals for the activities that qualify for nourish coins, using each
 * activity's stored location points, and shows them in a fragment with a looping six-bar progress
 * animation. forceSendCoin resets shared counter fields and walks each activity's points in list
 * order. It accepts a point's device steps when the distance and speed to the previous point agree
 * with them. It then gives the first point, too-fast points and too-slow points a second check
 * against the average of the accepted points. Every point and each activity's subtotals go to a
 * tab-separated log file, and the three counters end up in the text views.
 */
package com.dorvino.nourish.controller.fragments.nourishcoin;

import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.provider.TrackingActivtyEntity;
import com.dorvino.nourish.model.provider.TrackingLocationModel;
import com.dorvino.nourish.utils.TimeUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows today's device, GPS and validated step counts for nourish coins
 * and writes a per-point step log to external storage.
 */
public class NourishCoinFragment extends Fragment implements Animation.AnimationListener, View.OnClickListener {
    private static final String TAG = "NourishCoinFragment";
    /**
     * Stays null unless onCreate finds external storage mounted and writable; forceSendCoin then
     * throws and records an IOException instead of writing.
     */
    File myExternalFile;
    private View view;
    private TextView todayTotalStep;
    private TextView stepsToSend;
    private TextView nourishCoinSteps;
    private TextView nourishCoinConverted;
    private TextView nourishCoinEarned;
    private TextView tvForceSend;

    /**
     * Together with filepath, names the log file inside the app-specific external files directory.
     * Each run of forceSendCoin truncates and rewrites the file because the stream is opened
     * without append.
     */
    private String filename = "SampleFile.txt";
    private String filepath = "MyFileStorage";
    String myData = "";

   /**
    * Created in onCreate with two decimal places, so a speed of 1.2567 m/s is logged as 1.26. It
    * must exist before forceSendCoin runs.
    */
   DecimalFormat format;
    private View firstStepProgessView;
    private View secondStepProgessView;
    private View thirdStepProgessView;
    private View fourthStepProgessView;
    private View fiveStepProgessView;
    private View sixStepProgessView;
    /**
     * All six animations load the same resource and share this fragment as their listener;
     * onAnimationEnd tells them apart by identity to chain the bars.
     */
    private Animation animStep1, animStep2, animStep3, animStep4, animStep5, animStep6;

    public static Fragment newInstance() {
        NourishCoinFragment nourishCoinFragment = new NourishCoinFragment();
        return nourishCoinFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        format = new DecimalFormat("0.00");
        // The file object is built only when the storage state is MEDIA_MOUNTED and not read-only;
        // otherwise myExternalFile stays null.
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            myExternalFile = new File(getContext().getExternalFilesDir(filepath), filename);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.nourish_coin_fragment, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            /*
             *   a view can have only one parent. Here we are removing view from old parent
             * */
            if (parent != null)
                parent.removeView(view);
        }
        // Lookups run on every call, so the fields point into the current view whether it was just
        // inflated or reused.
        todayTotalStep = (TextView) view.findViewById(R.id.today_total_step);
        stepsToSend = (TextView) view.findViewById(R.id.steps_to_send);
        nourishCoinSteps = (TextView) view.findViewById(R.id.nourish_coin_steps);
        nourishCoinConverted = (TextView) view.findViewById(R.id.nourish_coin_converted);
        nourishCoinEarned = (TextView) view.findViewById(R.id.today_total_step);

        firstStepProgessView = (View) view.findViewById(R.id.first_step_progess_view);
        secondStepProgessView = (View) view.findViewById(R.id.second_step_progess_view);
        thirdStepProgessView = (View) view.findViewById(R.id.third_step_progess_view);
        fourthStepProgessView = (View) view.findViewById(R.id.fourth_step_progess_view);
        fiveStepProgessView = (View) view.findViewById(R.id.five_step_progess_view);
        sixStepProgessView = (View) view.findViewById(R.id.six_step_progess_view);
        tvForceSend = (TextView) view.findViewById(R.id.tv_force_send);

        // The fragment is the click listener, and onClick filters by id, so only this view
        // triggers a send that shows the validated count.
        tvForceSend.setOnClickListener(this);
        animStep1 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.nourish_vertical_progress);
        animStep2 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.nourish_vertical_progress);
        animStep3 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.nourish_vertical_progress);
        animStep4 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.nourish_vertical_progress);
        animStep5 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.nourish_vertical_progress);
        animStep6 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.nourish_vertical_progress);
        animStep1.setAnimationListener(this);
        animStep2.setAnimationListener(this);
        animStep3.setAnimationListener(this);
        animStep4.setAnimationListener(this);
        animStep5.setAnimationListener(this);
        animStep6.setAnimationListener(this);
        // All bars start invisible and only the first is animated; each finished animation reveals
        // its bar and starts the next.
        hideProgressView();
        firstStepProgessView.startAnimation(animStep1);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with isShowValidStepValue false, so the counts are recomputed and
        // the log is rewritten, but the coin steps field shows 0.
        forceSendCoin(false);
    }

    /**
     * A pair of points counts only when the points are under maxDistanceBetTwoPointInMeter apart
     * and their average speed lies within minAvgSpeedMps to maxAvgSpeedMps, bounds included. These
     * thresholds are static and not final, so any change affects every instance and every later
     * run.
     */
    public  static  double maxAvgSpeedMps  = 1.7;
    public  static  double minAvgSpeedMps  = 0.3;
    public  static  double maxDistanceBetTwoPointInMeter  = 100;
    /**
     * A point is considered at all only when its device steps exceed this value, so it needs at
     * least 3 steps. stepsPerMeterThreshod converts metres to expected steps, e.g. 40 m gives 50
     * GPS steps.
     */
    public  static  int minStepsBetweenPoints  = 2;
    public  static  double stepsPerMeterThreshod  = 1.25;


    /**
     * Shared by forceSendCoin's loops and the views: lastModelObj is the previous point of the
     * current activity, and deviceTotalSteps sums every point's device steps. gpsSteps holds the
     * latest pair's expected steps, totalGpsSteps sums them, and totalSteps sums accepted steps.
     * All are reset at the start of each call.
     */
    TrackingLocationModel lastModelObj = null;
    int deviceTotalSteps = 0;
    int gpsSteps = 0;
    double totalSteps = 0d ;
    double totalGpsSteps = 0d;

    /**
     * Rebuilds all counters from the stored points and rewrites the step log. It must run after
     * onCreateView, because it writes into the text views at the end.
     */
    public void forceSendCoin(boolean isShowValidStepValue) {
        deviceTotalSteps = 0;
        gpsSteps = 0;
        totalSteps = 0d;
        totalGpsSteps = 0d;

        // Fetched before the file check, so the activities are queried even when no log can be
        // written.
        List<ActivityCategory> activityAvailableForNourishCoin = TrackingActivtyEntity.getAllActivityAvailableForNourishCoin(getContext());
        FileOutputStream fos = null;
        try {
            // Throwing here sends a missing file into the same catch as write failures, so the
            // counters stay 0 and the views show zeros.
            if (myExternalFile == null) {
                throw new IOException("External storage is not writable");
            }
            fos = new FileOutputStream(myExternalFile);

            double distanceBetTwoPoint = 0d;
            double avgSpeed  = 0d;
            // Snapshots of the running totals at the end of the previous activity; subtracting
            // them gives each activity's own subtotal for its summary line.
            double lastDeviceTotalSteps = 0d;
            double lastGpsTotalSteps = 0d;
            double lastTotalSteps = 0d;
            for(ActivityCategory acObj: activityAvailableForNourishCoin){

                // Points are selected by the activity's start time, and consecutive points are
                // paired in the order this list returns them.
                List<TrackingLocationModel> todayTrackingLocationPoinSort = TrackingLocationModel.getTodayTrackingLocationPoinSort(NourishCoinFragment.this.getContext(), acObj.getStartTime());
                long timeGapBetTwoPoint = 0l;

                // validList holds accepted points. faultySpeedList and reallySlowList hold paired
                // points rejected only for their speed, kept for a second check after the loop.
                List<TrackingLocationModel> validList = new ArrayList<>();
                List<TrackingLocationModel> faultySpeedList = new ArrayList<>();
                List<TrackingLocationModel> reallySlowList = new ArrayList<>();

                // Reset per activity so the first point of an activity is never paired with a
                // point from the previous activity.
                lastModelObj = null;
                for(TrackingLocationModel dataObj: todayTrackingLocationPoinSort){
                    // Points with too few steps or an invalid velocity are not helpful
                    if(dataObj.getDeviceSteps() > minStepsBetweenPoints && dataObj.getVelocity() > -1){

                        // lastModelObj is null only for the list's first point, because it is set
                        // for every point, filtered or not. That point is not counted here but
                        // gets the first-point check after the loop.
                        if(lastModelObj==null){
                            gpsSteps = 0;
                            avgSpeed = 0d;
                            distanceBetTwoPoint = 0d;
                        }else{
                            // Distance and speed are measured to the previous point even if that
                            // point failed the step or velocity filter.
                            distanceBetTwoPoint = getCurrentDistance(lastModelObj,  dataObj);
                            avgSpeed = getAvgSpeed(lastModelObj,  dataObj);

                            timeGapBetTwoPoint = getTimeGap(lastModelObj,  dataObj);

                            // Pairs 100 m or more apart are skipped entirely: they are neither
                            // counted nor queued for the speed checks.
                            if(distanceBetTwoPoint < maxDistanceBetTwoPointInMeter){
                                if(avgSpeed >= minAvgSpeedMps && avgSpeed <= maxAvgSpeedMps){
                                    // The cast truncates, so 2.3 m gives 2.875 and then 2 steps.
                                    // Below 0.8 m the result is 0, and the point is neither
                                    // counted nor queued.
                                    gpsSteps = (int) (distanceBetTwoPoint * stepsPerMeterThreshod);
                                    // Added to the GPS total before the comparison below, so it
                                    // includes pairs whose device steps are later rejected.
                                    totalGpsSteps +=  (int) (distanceBetTwoPoint * stepsPerMeterThreshod);

                                    if(gpsSteps > 0){

                                        // When device steps are below the GPS estimate, an integer
                                        // quotient gps/device above 2 drops the point. For
                                        // example, 20 device steps against 50 GPS steps gives 2,
                                        // so the 20 device steps are counted.
                                        if(dataObj.getDeviceSteps() < gpsSteps){
                                            if(gpsSteps > dataObj.getDeviceSteps() && (gpsSteps/dataObj.getDeviceSteps() > 2)){

                                            }else{
                                                totalSteps += dataObj.getDeviceSteps();
                                                validList.add(dataObj);

                                            }

                                        }else{
                                            // Here device steps are at least the GPS estimate and
                                            // are compared by integer quotient: 1 keeps the device
                                            // steps, 2 counts the GPS estimate instead, and 3 or
                                            // more drops the point. For example, 60 device steps
                                            // against 25 GPS steps gives 2, so 25 is added.
                                            int diff = dataObj.getDeviceSteps() / gpsSteps;
                                            if(diff > 2){


                                            }else if(diff < 1.1){
                                                totalSteps += dataObj.getDeviceSteps();
                                                validList.add(dataObj);
                                            }else{
                                                totalSteps += gpsSteps;
                                                validList.add(dataObj);
                                            }
                                        }
                                    }
                                }else{

                                    // Speeds equal to a bound count as in range, so each point
                                    // here falls into exactly one list. A zero speed, from
                                    // identical positions or a non-positive time gap, lands in the
                                    // slow list.
                                    if(avgSpeed < minAvgSpeedMps){
                                        reallySlowList.add(dataObj);

                                    }else if(avgSpeed > maxAvgSpeedMps){
                                        faultySpeedList.add(dataObj);
                                    }

                                }

                            }

                        }

                    }

                    // Every point counts toward the device total, including points that fail the
                    // filter or any check.
                    deviceTotalSteps = dataObj.getDeviceSteps() + deviceTotalSteps;
                    // Set even for filtered points, so the next pair is measured from this one.
                    lastModelObj = dataObj;

                    // For points that skip the pair calculation, the GPS, speed and distance
                    // columns repeat the values left from the last computed pair.
                    String deviceStepTxt = String.valueOf(dataObj.getDeviceSteps());
                    String gpsStepTxt = String.valueOf(gpsSteps);
                    String totalStepTxt = String.valueOf(totalSteps);
                    String timeDateTxt = String.valueOf(TimeUtil.getTimeAsString(dataObj.getRecordingTime(),this.getContext()));
                    String avgTxt = String.valueOf(format.format(avgSpeed));
                    String distanceTxt = String.valueOf(format.format(distanceBetTwoPoint));
                    String velocityTxt = String.valueOf(format.format(dataObj.getVelocity()));
                    String accuracyTxt = String.valueOf(format.format(dataObj.getAccuracy()));

                    // Each point is also written to the debug log, including its coordinates.
                    Log.d("N@$#","lattitude  :   "+ String.valueOf(dataObj.getLatitude()));
                    Log.d("N@$#","longitude   :   "+ String.valueOf(dataObj.getLongitude()));
                    Log.d("N@$#","accuracy    :   "+ String.valueOf(dataObj.getAccuracy()));
                    Log.d("N@$#","velocity    :   "+ String.valueOf(dataObj.getVelocity()));
                    Log.d("N@$#","latitude    :   "+ String.valueOf(dataObj.getLatitude()));
                    Log.d("N@$#","record time :   "+ String.valueOf(dataObj.getRecordingTime()));
                    Log.d("N@$#","steps   :   "+ String.valueOf(dataObj.getDeviceSteps()));
                    Log.d("N@$#","gps steps   :   "+ String.valueOf(gpsSteps));
                    Log.d("N@$#","total steps   :   "+ String.valueOf(totalSteps));

                    Log.d("N@$#","avgSpeed   :   "+ String.valueOf(avgSpeed));
                    Log.d("N@$#","distanceBetTwoPoint   :   "+ String.valueOf(distanceBetTwoPoint));
                    Log.d("N@$#","time   :   "+ TimeUtil.getTimeAsString(dataObj.getRecordingTime(),this.getContext()));
                    Log.d("N@$#","-------------------------------");

                    // Row columns are tab separated: device steps, GPS steps, running valid total,
                    // time, average speed, distance, velocity and accuracy, followed by a blank
                    // line.
                    fos.write((deviceStepTxt +"\t"+gpsStepTxt +"\t"+totalStepTxt +"\t  "+timeDateTxt +"\t"+avgTxt+"\t"
                            +distanceTxt+"\t"+velocityTxt+"\t"+accuracyTxt +"\n\n").getBytes());

                }

                if(todayTrackingLocationPoinSort.size() > 0){
                    // The first point has no previous point, so check it against the average of the valid points
                    TrackingLocationModel firstObj = todayTrackingLocationPoinSort.get(0);
                    // Needs at least two accepted points; with fewer, the first point is neither
                    // counted nor logged with the @1 prefix.
                    if(validList.size() > 1){

                        double sum = 0d;
                        for(TrackingLocationModel modelBuff: validList){
                            sum = sum + modelBuff.getDeviceSteps();
                        }

                        // Same ratio bands as the pair check, but in double arithmetic. With avg
                        // 40, a first point of 70 gives 1.75 and adds 40, one of 85 gives 2.125
                        // and is dropped, and one of 42 gives 1.05 and adds 42.
                        double avg = sum/validList.size();
                        if(avg > 0){
                            if(firstObj.getDeviceSteps() >= avg){

                                double newAvg = firstObj.getDeviceSteps()/avg;
                                if(newAvg > 2){



                                }else if(newAvg < 1.1){
                                    totalSteps += firstObj.getDeviceSteps();
                                    validList.add(firstObj);
                                }else{
                                    totalSteps += avg;
                                    validList.add(firstObj);
                                }
                            }else if(avg > firstObj.getDeviceSteps()){

                                // A smaller first point keeps its own count unless the average is
                                // more than twice it. A first point with 0 steps gives an infinite
                                // ratio and is dropped.
                                if((avg / firstObj.getDeviceSteps()) > 2){

                                }else{
                                    totalSteps += firstObj.getDeviceSteps();
                                    validList.add(firstObj);
                                }
                            }
                        }

                        // @1 marks the first-point row; columns that have no pair value are
                        // written as NA.
                        fos.write(("@1  "+String.valueOf(firstObj.getDeviceSteps())+"\tNA\t"+String.valueOf(totalSteps)+"\t  "
                                +TimeUtil.getTimeAsString(firstObj.getRecordingTime(),this.getContext())+"\tNA\tNA\t"
                                +format.format(firstObj.getVelocity())+"\t"+format.format(firstObj.getAccuracy())+"\n\n").getBytes());
                    }
                }

                // Each queued fast point is reconsidered only once more than 10 points are
                // accepted. The averages are recomputed for each item, because accepted items join
                // validList and shift them.
                if(faultySpeedList.size() > 0){

                    for(TrackingLocationModel item: faultySpeedList){
                        if(validList.size() >10){

                            double sum = 0d;
                            double avgVelo = 0d;
                            for(TrackingLocationModel modelBuff: validList){
                                sum = sum + modelBuff.getDeviceSteps();
                                avgVelo = avgVelo + modelBuff.getVelocity();

                            }

                            double avg = sum/validList.size();
                            double avgVel = avgVelo/validList.size();
                            double item2Avg  = item.getVelocity()/avgVel;
                            // The point's velocity must lie within 0.7 to 1.4 times the accepted
                            // average; e.g. 2.0 against an average of 1.6 gives 1.25 and passes.
                            // The step ratio bands then match the first-point check.
                            if((item2Avg >= 0.7 && item2Avg <= 1.4) && (avg > 0 && avgVel > 0)){
                                if(item.getDeviceSteps() >= avg){

                                    double newAvg = item.getDeviceSteps()/avg;
                                    if(newAvg > 2){



                                    }else if(newAvg < 1.1){
                                        totalSteps += item.getDeviceSteps();
                                        validList.add(item);
                                    }else{
                                        totalSteps += avg;
                                        validList.add(item);
                                    }
                                }else if(avg > item.getDeviceSteps()){

                                    if((avg / item.getDeviceSteps()) > 2){

                                    }else{
                                        totalSteps += item.getDeviceSteps();
                                        validList.add(item);
                                    }
                                }

                            }

                            // @2 rows are written for every rechecked fast point, accepted or not,
                            // and show the running valid total after the check.
                            fos.write(("@2  "+String.valueOf(item.getDeviceSteps())+"\tNA\t"+String.valueOf(totalSteps)+"\t  "
                                    +TimeUtil.getTimeAsString(item.getRecordingTime(),this.getContext())+"\tNA\tNA\t"
                                    +format.format(item.getVelocity())+"\t"+format.format(item.getAccuracy())+"\n\n").getBytes());

                        }
                    }
                }



                // Slow points get the same check after the fast ones, so fast points accepted
                // above already count in the averages used here.
                if(reallySlowList.size()>0){
                    for(TrackingLocationModel item: reallySlowList){
                        if(validList.size() >10){

                            double sum = 0d;
                            double avgVelo = 0d;
                            for(TrackingLocationModel modelBuff: validList){
                                sum = sum + modelBuff.getDeviceSteps();
                                avgVelo = avgVelo + modelBuff.getVelocity();

                            }

                            double avg = sum/validList.size();
                            double avgVel = avgVelo/validList.size();
                            double item2Avg  = item.getVelocity()/avgVel;
                            if((item2Avg >= 0.7 && item2Avg <= 1.4) && (avg > 0 && avgVel > 0)){
                                if(item.getDeviceSteps() >= avg){

                                    double newAvg = item.getDeviceSteps()/avg;
                                    if(newAvg > 2){



                                    }else if(newAvg < 1.1){
                                        totalSteps += item.getDeviceSteps();
                                        validList.add(item);
                                    }else{
                                        totalSteps += avg;
                                        validList.add(item);
                                    }
                                }else if(avg > item.getDeviceSteps()){

                                    if((avg / item.getDeviceSteps()) > 2){

                                    }else{
                                        totalSteps += item.getDeviceSteps();
                                        validList.add(item);
                                    }
                                }

                            }

                            // @3 marks rows from the slow-point check.
                            fos.write(("@3  "+String.valueOf(item.getDeviceSteps())+"\tNA\t"+String.valueOf(totalSteps)+"\t  "
                                    +TimeUtil.getTimeAsString(item.getRecordingTime(),this.getContext())+"\tNA\tNA\t"
                                    +format.format(item.getVelocity())+"\t"+format.format(item.getAccuracy())+"\n\n").getBytes());

                        }

                    }
                }




                // Per-activity summary: each figure is a running total minus its snapshot from the
                // previous activity.
                fos.write("\n\n".getBytes());
                fos.write(("Activity Device Total Steps : "+(deviceTotalSteps - lastDeviceTotalSteps)
                        +"Activity Gps Steps : "+(totalGpsSteps - lastGpsTotalSteps)+"Activity Valid Steps : "+(totalSteps - lastTotalSteps)+"\n").getBytes());

                fos.write("----------------------------------------------------------------------------------------------".getBytes());
                fos.write("\n\n".getBytes());

                // The snapshots are taken after the summary is written, so the next activity's
                // subtotals start from here.
                lastDeviceTotalSteps = deviceTotalSteps;
                lastGpsTotalSteps = totalGpsSteps;
                lastTotalSteps = totalSteps;

            }
            // Final totals cover all activities; the device and GPS totals include steps that were
            // never validated.
            fos.write(("Final Device Total Steps : "+(deviceTotalSteps) +"\n"
                    +"Final Gps Steps : "+(totalGpsSteps) +"\n"+"Final Valid Steps : "+(totalSteps)+"\n").getBytes());
            Log.d("N@$#","Final Device Total Steps : "+(deviceTotalSteps));
            Log.d("N@$#","Final Gps Steps : "+(totalGpsSteps));
            Log.d("N@$#","Final Valid Steps : "+(totalSteps));
            fos.close();
        }catch (IOException e) {
            // Failures are reported to Crashlytics and not rethrown; the views still get whatever
            // totals were built up before the failure.
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Closes the stream on the error path too; closing a FileOutputStream that is already
            // closed has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        // totalGpsSteps and totalSteps are doubles, so they display with a decimal part, e.g.
        // 50.0.
        todayTotalStep.setText(String.valueOf(deviceTotalSteps));
        stepsToSend.setText(String.valueOf(totalGpsSteps));
        if (isShowValidStepValue)
            nourishCoinSteps.setText(String.valueOf(totalSteps));
        else
            nourishCoinSteps.setText(String.valueOf(0));
    }

    /**
     * Location.distanceBetween writes the distance in metres into results[0].
     */
    public static double getCurrentDistance(TrackingLocationModel model1, TrackingLocationModel model2){
        float[] results = new float[1];
        Location.distanceBetween(model1.getLatitude(), model1.getLongitude(),
                model2.getLatitude(), model2.getLongitude(), results);
        double distanceFromLastPoint = results[0];
        return distanceFromLastPoint;
    }

    /**
     * Negative when model2 has the earlier recording time.
     */
    public static long getTimeGap(TrackingLocationModel model1, TrackingLocationModel model2){
        return model2.getRecordingTime()-model1.getRecordingTime();
    }

    /**
     * A zero distance or a non-positive gap returns 0, which is below minAvgSpeedMps and sends the
     * point to the slow list.
     */
    public static double getAvgSpeed(TrackingLocationModel model1, TrackingLocationModel model2){
        double currentDistanceInMeter = getCurrentDistance(model1,model2);
        long timeGap = getTimeGap(model1,model2);
        if(currentDistanceInMeter > 0 && timeGap>0){
            // The gap is converted to seconds before dividing, so the result is meters per second.
            // For example, 12 m over 9,500 ms becomes 12 / 9.5 = 1.26 m/s.
            return currentDistanceInMeter / (timeGap / 1000d);
        }else{
            return 0d;
        }
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Each finished animation leaves its bar visible and starts the next bar's animation in
        // order.
        if (animation.equals(animStep1)) {
            firstStepProgessView.setVisibility(View.VISIBLE);
            secondStepProgessView.startAnimation(animStep2);
        } else if (animation.equals(animStep2)) {
            secondStepProgessView.setVisibility(View.VISIBLE);
            thirdStepProgessView.startAnimation(animStep3);
        } else if (animation.equals(animStep3)) {
            thirdStepProgessView.setVisibility(View.VISIBLE);
            fourthStepProgessView.startAnimation(animStep4);
        } else if (animation.equals(animStep4)) {
            fourthStepProgessView.setVisibility(View.VISIBLE);
            fiveStepProgessView.startAnimation(animStep5);
        } else if (animation.equals(animStep5)) {
            fiveStepProgessView.setVisibility(View.VISIBLE);
            sixStepProgessView.startAnimation(animStep6);
        }
        else if (animation.equals(animStep6)) {
            sixStepProgessView.setVisibility(View.VISIBLE);
            // After the sixth bar, all bars are hidden and the cycle restarts, so it keeps running
            // while the views exist.
            hideProgressView();
            firstStepProgessView.startAnimation(animStep1);
        }
    }

    /**
     * INVISIBLE keeps each bar's layout space, so the layout does not shift as the bars appear.
     */
    private void hideProgressView() {
        firstStepProgessView.setVisibility(View.INVISIBLE);
        secondStepProgessView.setVisibility(View.INVISIBLE);
        thirdStepProgessView.setVisibility(View.INVISIBLE);
        fourthStepProgessView.setVisibility(View.INVISIBLE);
        fiveStepProgessView.setVisibility(View.INVISIBLE);
        sixStepProgessView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        // Unlike onResume, this recomputation shows the validated step total.
        if(v.getId() == R.id.tv_force_send){
            forceSendCoin(true);
        }
    }

    /**
     * True only for MEDIA_MOUNTED_READ_ONLY.
     */
    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * True only when the medium is mounted for reading and writing.
     */
    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

}
