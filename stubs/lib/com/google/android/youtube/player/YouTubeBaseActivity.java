/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no package
 * registry here serves: the Activity a YouTubePlayerView must live in. The stand-in's player needs
 * nothing from it.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
