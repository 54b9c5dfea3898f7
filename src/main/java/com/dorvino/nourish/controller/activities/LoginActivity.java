/*
 * Signs a user in with email and password. A tap on the login button hides the keyboard, validates
 * the fields and checks connectivity. It then fades the button out, and when the fade ends or is
 * cancelled it queues a Volley GsonRequest tagged with TAG, with this activity as both listeners.
 * onResponse branches on the status flags in one of two ways: it stores the profile in
 * NourishPreferences and opens MainScreenActivity, or it shows a dialog whose OK leads to
 * BloodReportsActivity. onStop cancels requests carrying TAG and puts the button back, and runtime
 * permissions are requested at creation on Marshmallow and later.
 */
package com.dorvino.nourish.controller.activities;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.dialogs.AlertDialogFragment;
import com.dorvino.nourish.controller.dialogs.ForgotPasswordFragment;
import com.dorvino.nourish.model.services.LoginResponse;
import com.dorvino.nourish.model.services.StatusLogin;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity implements Response.Listener<StatusLogin>, Response.ErrorListener, AlertDialogFragment.AlertDialogFragmentCallback {

    /**
     * Serves both as the log tag and as the request tag that onStop cancels by, so a change here
     * affects both.
     */
    private static final String TAG = "LoginActivity";

    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private EditText mUserName;
    private EditText mPassword;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Error holders for the two inputs; validate sets and clears their messages.
     */
    private TextInputLayout emailLayout, passwordLyout;
    /**
     * The button and the progress bar take turns: animateButton, hideProgressBar and onStop each
     * leave exactly one of them visible.
     */
    private AppCompatButton login;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.test_layout);
        // Runtime permissions exist only from API 23; earlier versions grant them at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //This is for marshmallow application permissions.
            checkApplicationRequiredPermission();
        }
        login = findViewById(R.id.login);
        progressBar = findViewById(R.id.login_progressbar);
        emailLayout = findViewById(R.id.email_id_layout);
        passwordLyout = findViewById(R.id.password_layout);
        mUserName = findViewById(R.id.email_id_edt);
        // Both fields are prefilled from stored values; after a full successful login
        // saveToPreferences stores an empty password, so the password field then comes back empty.
        mUserName.setText(NourishPreferences.getEmail(this));
        mPassword = findViewById(R.id.password_edt);
        mPassword.setText(NourishPreferences.getPassword(this));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Utils.hideKeyboard(LoginActivity.this);
                // Validation runs before the connectivity check, so field errors show even when
                // offline.
                if (validate()) {
                    if (Utils.isDeviceConnectedToInternet(LoginActivity.this)) {
                        final String username = String.valueOf(mUserName.getText());
                        final String password = String.valueOf(mPassword.getText());
                        // Nothing is sent here; animateButton sends the request once the fade has
                        // finished or been cancelled.
                        animateButton(username, password);
                    } else {
                        Toast.makeText(LoginActivity.this, "No internet connection",
                                Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordFragment.newInstance().show(getSupportFragmentManager(), "ForgotPasswordFragment");
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    protected void onStop() {
        super.onStop();
        // The queued login request is dropped when the screen stops, so the spinner is swapped
        // back for the button; otherwise a returning user would see a spinner whose request no
        // longer exists.
        NetworkSingleton.getInstance(this).cancelAllRequests(TAG);
        login.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    //Animate Login Button
    public void animateButton(final String username, final String password) {
        // Fades the button to alpha 0 over 300 ms, then swaps it for the progress bar and sends
        // the request. A cancelled ViewPropertyAnimator calls both onAnimationCancel and
        // onAnimationEnd. The requestSent flag therefore makes the first of them send and the
        // second skip: a cancel sends and sets the flag, and the end that follows only swaps
        // views.
        login.animate().alpha(0).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
            private boolean requestSent;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                login.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Alpha goes back to 1 while the button is hidden, so it is fully opaque when
                // hideProgressBar or onStop shows it again.
                login.setAlpha(1);

                if (!requestSent) {
                    requestSent = true;
                    connectToLoginWebService(username, password);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                login.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                if (!requestSent) {
                    requestSent = true;
                    connectToLoginWebService(username, password);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }



    //Hide Progress Bar
    private void hideProgressBar() {
        // Mirror of animateButton: fades the bar out over 300 ms, then shows the button. Both
        // response callbacks call it first, so the UI is reset whatever the outcome.
        progressBar.animate().alpha(0).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                login.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Restored so the next animateButton shows an opaque bar.
                progressBar.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                login.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Checks, in order, that the email is present, that it matches Patterns.EMAIL_ADDRESS and that
     * the password is present. It stops at the first failure, sets that field's error and focuses
     * it. For example "abc" fails the second check and returns false before the password is looked
     * at. Only when all three pass are both errors cleared.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(mUserName.getText())) {
            emailLayout.setError("Please enter email id");
            mUserName.requestFocus();
            mUserName.setText("");
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(String.valueOf(mUserName.getText())).matches()) {
            emailLayout.setError("Please enter valid email id");
            mUserName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(mPassword.getText())) {
            // The email has passed its checks here, so any earlier email error is removed before
            // the password error is shown.
            emailLayout.setError(null);
            passwordLyout.setError("Please enter password");
            mPassword.requestFocus();
            return false;
        }
        emailLayout.setError(null);
        passwordLyout.setError(null);
        return true;
    }

    /* Redirect the URL to get started*/
    public void newUser(View view) {
        // Opens the sign-up web page in whichever app handles ACTION_VIEW; wired from the layout.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.signup-portal.example/get-started")));
    }

    /* Registration in the app (XML onClick) */
    public void register(View view) {
        startActivity(new Intent(this, UserRegistration.class));
    }

    /**
     * Builds the URL from the credentials. If encoding fails, a generic toast is shown and no
     * request is queued.
     */
    private void connectToLoginWebService(final String username, final String password) {
        String url;
        try {
            url = NourishServiceURL.loginURL(username, password, this);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "LoginActivity : connectToLoginWebService : UnsupportedEncodingException : " + e.getMessage());
            ToastHelper.showUnableToProcess(LoginActivity.this);
            return;
        }
        // This activity is both the success and the error listener, so the reply arrives in
        // onResponse or onErrorResponse on the main thread.
        final GsonRequest<StatusLogin> loginRequest = new GsonRequest<>(
                url,
                StatusLogin.class, null, this,
                this);
        // The tag is what lets onStop cancel this request.
        loginRequest.setTag(TAG);
        NetworkSingleton.getInstance(this).addToRequestQueue(loginRequest);
    }

    @Override
    public void onResponse(final StatusLogin statusLogin) {
        hideProgressBar();
        Log.d(TAG, "LoginActivity : connectToLoginWebService : GsonRequest : onResponse : " + statusLogin.toString());
        if (statusLogin.isStatus()) {
            if (statusLogin.isResponseStatus()) {
                final LoginResponse loginResponse = statusLogin.getLoginResponse();
                if (loginResponse != null) {
                    NourishEvent.getInstance().LogIn(mFirebaseAnalytics, String.valueOf(mUserName.getText()), "Email_Login", true, statusLogin.getResponseMessage());
                    // Saving comes first because launchMainScreen finishes this activity.
                    saveToPreferences(loginResponse);
                    launchMainScreen(loginResponse);
                } else {
                    NourishEvent.getInstance().LogIn(mFirebaseAnalytics, String.valueOf(mUserName.getText()), "Email_Login", true, "Login response is null");
                    ToastHelper.showUnableToProcess(LoginActivity.this);
                }
            } else {
                final LoginResponse loginResponse = statusLogin.getLoginResponse();
                if (loginResponse != null) {
                    // Only the id and SID are stored in this branch; the logged-in flag set in
                    // saveToPreferences stays unset.
                    NourishPreferences.saveUserId(this, loginResponse.getClinicId());
                    NourishPreferences.saveSID(this, loginResponse.getSID());
                    NourishEvent.getInstance().LogIn(mFirebaseAnalytics, String.valueOf(mUserName.getText()), "Email_Login", true, statusLogin.getResponseMessage());
                    mUserName.setText("");
                    mPassword.setText("");
                    AlertDialogFragment.newInstance(statusLogin.getResponseMessage())
                            .show(getSupportFragmentManager(), "AlertDialogFragment");
                } else {
                    ToastHelper.showUnableToProcess(LoginActivity.this);
                }
            }
        } else {
            ToastHelper.showMessage(LoginActivity.this, statusLogin.getError());
            NourishEvent.getInstance().LogIn(mFirebaseAnalytics, String.valueOf(mUserName.getText()), "Email_Login", false, statusLogin.getError());
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // Network and parse failures both land here; the spinner is hidden and a generic toast
        // shown.
        hideProgressBar();
        Log.e(TAG, "LoginActivity : connectToLoginWebService : GsonRequest : onErrorResponse : " + error.getMessage());
        ToastHelper.showUnableToProcess(LoginActivity.this);
    }

    private void launchMainScreen(final LoginResponse loginResponse) {
        // Copies the star list into an array for the intent. A null list gives a zero-length
        // array, so the "stars" extra is always an array; a list of 3 gives length 3.
        final String[] dateStars = new String[loginResponse.getStars() != null ? loginResponse.getStars().size() : 0];
        if (loginResponse.getStars() != null) {
            loginResponse.getStars().toArray(dateStars);
        }
        startActivity(new Intent(LoginActivity.this, MainScreenActivity.class)
                .putExtra("response_status", true)
                .putExtra("stars", dateStars));
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }

    private void saveToPreferences(final LoginResponse response) {
        NourishPreferences.saveUserId(this, response.getClinicId());
        NourishPreferences.saveFirstName(this, response.getFirstName());
        NourishPreferences.saveLastName(this, response.getLastName());
        NourishPreferences.saveEmail(this, response.getEmail());
        // The password is not kept on the device; the SID stands for the session. Saving ""
        // also clears one kept by an earlier login.
        NourishPreferences.savePassword(this, "");
        NourishPreferences.saveDays(this, response.getDays());
        NourishPreferences.saveBloodReportSubmitted(this, response.getBloodReportSubmitted());
        NourishPreferences.saveRegisterDate(this, response.getRegisterDate());
        NourishPreferences.saveOpenHouseStart(this, response.getOpenHouseStart());
        NourishPreferences.saveOpenHouseEnd(this, response.getOpenHouseEnd());
        NourishPreferences.saveWeightDueDate(this, response.getWeightDueDate());
        NourishPreferences.saveWeightLost(this, response.getWeightLost());
        NourishPreferences.saveSID(this, response.getSID());
        NourishPreferences.saveNextWeightCheck(this, response.getNextWeightCheck());
        NourishPreferences.saveStartDate(this, response.getStartDate());
        NourishPreferences.saveDietChangeOn(this, response.getDietChangeOn());
        NourishPreferences.saveSubscriptionEndDate(this, response.getSubscriptionEndDate());
        NourishPreferences.saveDateCheck(this);
        NourishPreferences.setLogginStatus(this, true);

        // Stars are stored only when the list is non-empty; a null or empty list leaves previously
        // stored stars as they were.
        if (response.getStars() != null && response.getStars().size() > 0) {
            NourishPreferences.saveStars(this, response.getStars().toArray(new String[response.getStars().size()]));
        }
        NourishPreferences.saveDietCount(this, response.getDietcount());
        // Stored only for non-empty text; Float.valueOf parses "72.5" to 72.5f but throws
        // NumberFormatException for text such as "72 kg". The same holds for height below.
        if (response.getUserWeight() != null) {
            final String userWeight = response.getUserWeight();
            if (!StringUtil.isNullOrEmpty(userWeight)) {
                NourishPreferences.saveUserCurrentWeight(this, Float.valueOf(userWeight));
            }
        }
        if (response.getUserHeight() != null) {
            final String userHeight = response.getUserHeight();
            if (!StringUtil.isNullOrEmpty(userHeight)) {
                NourishPreferences.saveUserHeight(this, Float.valueOf(userHeight));
            }
        }
        // The comparison ignores case: "FEMALE" gives 0, while "male" or any other text gives 1.
        if (!StringUtil.isNullOrEmpty(response.getGender())) {
            // 0 for female, 1 otherwise
            NourishPreferences.saveUserGender(this, response.getGender().equalsIgnoreCase("female") ? 0 : 1);
        }
        if (!StringUtil.isNullOrEmpty(response.getDob())) {
            NourishPreferences.saveUserDOB(this, response.getDob());
        }
    }

    @Override
    public void alertDialogDismissedWithOk() {
        startActivity(new Intent(LoginActivity.this, BloodReportsActivity.class));
    }

    /**
     * this method checking application required runtime permission
     * if required permission denied this methode return false
     * @return return true for all permission granted
     */
    private boolean checkApplicationRequiredPermission() {
        int internetPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int storgeWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int storgeReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int wakeUpPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);
        int batteryPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // Gathers each of the six permissions not yet granted and asks for them in one call with
        // REQUEST_ID_MULTIPLE_PERMISSIONS. The request is asynchronous, so false means only that a
        // request was made, not that the user refused.
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (internetPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (storgeWritePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (storgeReadPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (wakeUpPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WAKE_LOCK);
        }
        if (batteryPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
}
