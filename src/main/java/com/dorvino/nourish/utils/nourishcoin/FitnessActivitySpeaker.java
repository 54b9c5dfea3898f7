package com.dorvino.nourish.utils.nourishcoin;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.dorvino.nourish.model.bean.ProgressFitnessActivity;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;

/**
 * Spoken announcements of the live tracking: start, pause, resume and end, goal milestones and
 * a summary of the distance and time so far. Nothing is spoken while voice output is switched
 * off in the settings (NourishPreferences.isLiveDiaryVoiceOutputActivated), except a summary the
 * user asked for. Announcements made before the text-to-speech engine is ready are dropped.
 */
public class FitnessActivitySpeaker implements TextToSpeech.OnInitListener {

    private static final String TAG = "FitnessActivitySpeaker";

    private final Context context;
    private final TextToSpeech textToSpeech;
    private boolean isReady;
    private int utteranceCount;
    private int finishedCount;
    private boolean isShutdownRequested;

    public FitnessActivitySpeaker(Context context) {
        this.context = context;
        textToSpeech = new TextToSpeech(context, this);
        // Utterances are queued, so they finish in the order of their numbers.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                finished(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                finished(utteranceId);
            }
        });
    }

    /**
     * Releases the engine once the announcements already queued, such as the completion, have
     * been spoken.
     */
    public synchronized void shutdown() {
        isShutdownRequested = true;
        if (finishedCount == utteranceCount) {
            textToSpeech.shutdown();
        }
    }

    private synchronized void finished(String utteranceId) {
        finishedCount = Integer.parseInt(utteranceId.substring(TAG.length()));
        if (isShutdownRequested && finishedCount == utteranceCount) {
            textToSpeech.shutdown();
        }
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            Log.w(TAG, "Text to speech is not available: " + status);
            return;
        }
        // The announcements are written in English.
        int result = textToSpeech.setLanguage(DateFormatOperation.getAppLocal());
        isReady = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
        if (!isReady) {
            Log.w(TAG, "No English voice available.");
        }
    }

    public void announceTrackingStart() {
        speak("Activity tracking started.", false);
    }

    public void announceTrackingPause() {
        speak("Activity tracking paused.", false);
    }

    public void announceTrackingResumed() {
        speak("Activity tracking resumed.", false);
    }

    public void announceTrackingCompleted() {
        speak("Activity tracking completed.", false);
    }

    /**
     * @param goalProgressPercentage how much of the activity goal is reached, in percent. 100 or
     *                               more announces the goal as reached.
     */
    public void announceGoalMilestone(int goalProgressPercentage) {
        if (goalProgressPercentage >= 100) {
            speak("Congratulations, you have reached your goal.", false);
        } else {
            speak("You have reached " + goalProgressPercentage + " percent of your goal.", false);
        }
    }

    /**
     * The periodic summary, spoken only while voice output is on.
     */
    public void summarizeOngoingActivity(ProgressFitnessActivity activity) {
        summarizeOngoingActivity(activity, false);
    }

    /**
     * Speaks the distance, in the unit system of the settings, and the time of the activity.
     *
     * @param requested true when the user asked for the summary; it is then spoken even while
     *                  voice output is off.
     */
    public void summarizeOngoingActivity(ProgressFitnessActivity activity, boolean requested) {
        String text = "Distance " + ActivityUtil.getDistanceString(context, activity.getDistance())
                + ". Time " + getDurationText(activity.getDuration()) + ".";
        speak(text, requested);
    }

    /**
     * A duration in milliseconds as words, for example "1 hour 5 minutes 9 seconds". Zero parts
     * are left out, except the seconds of a duration under a minute.
     */
    private static String getDurationText(long durationMillis) {
        long totalSeconds = durationMillis / DateFormatOperation.SECOND_IN_MILLIS;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append(hours == 1 ? " hour " : " hours ");
        }
        if (minutes > 0) {
            builder.append(minutes).append(minutes == 1 ? " minute " : " minutes ");
        }
        if (seconds > 0 || builder.length() == 0) {
            builder.append(seconds).append(seconds == 1 ? " second" : " seconds");
        }
        return builder.toString().trim();
    }

    /**
     * Queues the text after anything still being spoken.
     */
    private synchronized void speak(String text, boolean ignoreSetting) {
        if (!ignoreSetting && !NourishPreferences.isLiveDiaryVoiceOutputActivated(context)) {
            return;
        }
        if (!isReady) {
            Log.d(TAG, "Not ready, dropping: " + text);
            return;
        }
        utteranceCount++;
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, TAG + utteranceCount);
    }
}
