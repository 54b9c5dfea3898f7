/*
 * Converts media positions between milliseconds, timer text and a 0–100 progress scale; the
 * methods keep no state.
 */
package com.dorvino.nourish.utils;

public class VideoUtiliti {

    /**
     * Example: 3,725,000 ms gives 1 hour, 2 minutes, 5 seconds, so "1:2:05"; minutes are not
     * zero-padded, and under an hour the hours part is left out, so 65,000 ms gives "1:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Works in whole seconds. A totalDuration under 1000 ms makes totalSeconds 0: a zero current
     * then gives NaN, which intValue turns into 0, and a positive one gives Infinity, which
     * becomes Integer.MAX_VALUE.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Example: progress 50 of 125,500 ms uses 125 s and gives 62 s, so 62,000 ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / (double) 100) * (double)totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}
