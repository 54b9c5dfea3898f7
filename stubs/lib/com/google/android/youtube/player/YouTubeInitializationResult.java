/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no package
 * registry here serves: the result of starting a player.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public enum YouTubeInitializationResult {
    UNKNOWN_ERROR,
    SERVICE_MISSING,
    SERVICE_VERSION_UPDATE_REQUIRED,
    SERVICE_DISABLED;

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    /**
     * True when the user can fix it: by installing, updating or enabling the YouTube app.
     */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED || this == SERVICE_DISABLED;
    }

    /**
     * A dialog that sends the user to fix a recoverable error: the YouTube app's store page to
     * install or update it, or its settings page to enable it. The page is started for result with
     * requestCode. Any other error gets a dialog that only says so.
     */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final Intent fix;
        switch (this) {
            case SERVICE_MISSING:
                builder.setMessage("This video needs the YouTube app. Install it?");
                fix = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + YOUTUBE_PACKAGE));
                break;
            case SERVICE_VERSION_UPDATE_REQUIRED:
                builder.setMessage("This video needs a newer YouTube app. Update it?");
                fix = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + YOUTUBE_PACKAGE));
                break;
            case SERVICE_DISABLED:
                builder.setMessage("This video needs the YouTube app, which is turned off. Turn it on?");
                fix = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + YOUTUBE_PACKAGE));
                break;
            default:
                return builder.setMessage("The video could not be played (" + name() + ").")
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
        }
        return builder
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(fix, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
