package com.dorvino.nourish.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages to the user, as a Toast or as a Snackbar at the bottom of a given view. Like any
 * Toast or Snackbar, they must be shown from the main thread.
 */
public class ToastHelper {

    private static final String NO_INTERNET_MESSAGE = "Please check your internet connection";
    private static final String UNABLE_TO_PROCESS_MESSAGE = "Unable to process your request, please try again later";

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private ToastHelper() {
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showNoInternetConnectionError(Context context) {
        showLongMessage(context, NO_INTERNET_MESSAGE);
    }

    /**
     * For a failed or unusable server response.
     */
    public static void showUnableToProcess(Context context) {
        showLongMessage(context, UNABLE_TO_PROCESS_MESSAGE);
    }

    /**
     * The Snackbar attaches to the nearest CoordinatorLayout or content view above the given
     * view, so any view of the screen will do.
     */
    public static void showSnakbar(Context context, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A Snackbar on a red background, for input errors.
     */
    public static void showSnakbarError(Context context, CoordinatorLayout layout, String message) {
        Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.red));
        snackbar.show();
    }
}
