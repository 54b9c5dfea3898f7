/*
 * Collects a weight reading, optional waist and hip measurements with their units, and a comment,
 * then sends them to the server in one request whose URL carries the values. The on-screen submit
 * button and the action-bar submit item run the same check: an empty weight field shakes, no
 * connectivity shows a toast, and otherwise connectToAddWeightWebService builds the URL, shows a
 * blocking progress dialog and queues a GsonRequest. The activity is the listener for both
 * outcomes, and each outcome hides the dialog. Only a fully successful save returns RESULT_OK and
 * closes the screen. onDestroy cancels the pending request and dismisses the dialog.
 */
package com.dorvino.nourish.controller.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.services.StatusSaveWeight;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.io.UnsupportedEncodingException;

public class AddWeightActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener<StatusSaveWeight> {

    private static final String TAG = "AddWeightActivity";
    private ProgressDialog mProgressDialog;
    private EditText mWeight;
    private Spinner mWeightUnit;
    private EditText mWaist;
    private Spinner mWaistUnit;
    private EditText mHip;
    private Spinner mHipUnit;
    private EditText mComment;
    /**
     * Kept so onDestroy can cancel it; each submit overwrites it, so only the latest request is
     * held.
     */
    private GsonRequest<StatusSaveWeight> mSaveWeightRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weight);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Weight");

        mWeight = findViewById(R.id.weight);
        mWaist = findViewById(R.id.waist);
        mHip = findViewById(R.id.hip);
        mComment = findViewById(R.id.comment);

        mWeightUnit = findViewById(R.id.weight_unit);
        // The three unit spinners are filled from string-array resources, and the chosen item text
        // is sent as is. The waist spinner uses the height_unit array, while hip has its own
        // hip_unit array.
        ArrayAdapter<CharSequence> weightArrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.weight_unit, android.R.layout.simple_spinner_item);
        weightArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mWeightUnit.setAdapter(weightArrayAdapter);

        mWaistUnit = findViewById(R.id.waist_unit);
        ArrayAdapter<CharSequence> waistArrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.height_unit, android.R.layout.simple_spinner_item);
        waistArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mWaistUnit.setAdapter(waistArrayAdapter);

        mHipUnit = findViewById(R.id.hip_unit);
        ArrayAdapter<CharSequence> hipArrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.hip_unit, android.R.layout.simple_spinner_item);
        hipArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mHipUnit.setAdapter(hipArrayAdapter);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Weight is the only required field. Waist, hip and comment may be left empty and
                // then go into the URL as empty strings.
                if(TextUtils.isEmpty(mWeight.getText())){
                    Animation animation;
                    animation = AnimationUtils.loadAnimation(AddWeightActivity.this, R.anim.vibrate);
                    mWeight.startAnimation(animation);
                }else {
                    if (Utils.isDeviceConnectedToInternet(AddWeightActivity.this)) {
                        connectToAddWeightWebService();
                    }else {
                        ToastHelper.showNoInternetConnectionError(AddWeightActivity.this);
                    }
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Mirrors the on-screen submit button and returns true so the item counts as handled even
        // when validation fails.
        if(id == R.id.action_submit){
            if(TextUtils.isEmpty(mWeight.getText())){
                Animation animation;
                animation = AnimationUtils.loadAnimation(this, R.anim.vibrate);
                mWeight.startAnimation(animation);
            }else {
                if (Utils.isDeviceConnectedToInternet(this)) {
                    connectToAddWeightWebService();
                }else {
                    ToastHelper.showNoInternetConnectionError(this);
                }
            }
            return true;
        }else if(id == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showProgressDialog(){
        // Indeterminate and not cancelable, so the user cannot dismiss it with back. It stays
        // until a response, an error or onDestroy hides it.
        mProgressDialog = ProgressDialog.show(this,
                null,
                "Please wait...",
                true,
                false);
    }

    private void hideProgressDialog(){
        // The null check makes repeated calls harmless, for example a response followed later by
        // onDestroy; nulling marks the dialog as gone.
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void connectToAddWeightWebService() {
        String requestURL;
        // If building the URL reports an unsupported encoding, nothing is queued and no dialog has
        // been shown yet, so returning early leaves nothing to clean up.
        try {
            requestURL = NourishServiceURL.saveWeightURL(mWeight.getText().toString(),
                    mWeightUnit.getSelectedItem().toString(),
                    mWaist.getText().toString(),
                    mWaistUnit.getSelectedItem().toString(),
                    mHip.getText().toString(),
                    mHipUnit.getSelectedItem().toString(),
                    mComment.getText().toString(),
                    this);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "AddWeightActivity : connectToAddWeightWebService : UnsupportedEncodingException : "+
                    e.getMessage());
            ToastHelper.showUnableToProcess(this);
            return;
        }

        Log.d(TAG, requestURL);

        // Shown before queueing so the dialog is already up when either callback hides it.
        showProgressDialog();
        // This activity is passed as both the success and the error listener, so the result
        // arrives in onResponse or onErrorResponse below.
        GsonRequest<StatusSaveWeight> statusSaveWeightRequestGet = new GsonRequest<>(requestURL,
                StatusSaveWeight.class,
                null,
                this,
                this );
        statusSaveWeightRequestGet.setTag(TAG);
        mSaveWeightRequest = statusSaveWeightRequestGet;
        NetworkSingleton.getInstance(this).addToRequestQueue(statusSaveWeightRequestGet);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops Volley from delivering a callback to this destroyed activity.
        if (mSaveWeightRequest != null) {
            mSaveWeightRequest.cancel();
            mSaveWeightRequest = null;
        }
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onResponse(StatusSaveWeight response) {
        hideProgressDialog();

        Log.d(TAG, "AddWeightActivity : connectToAddWeightWebService : GsonRequest : onResponse : "+response.toString() );

        // Two flags decide the outcome. If status is false, the error text is shown. If status is
        // true but responseStatus is false, the message text is shown. Only when both are true
        // does the screen report RESULT_OK and finish.
        if(response.isStatus()){
            if(response.isResponseStatus()){
                setResult(RESULT_OK);
                finish();
            }else {
                ToastHelper.showMessage(this, response.getMessage());
            }
        }else {
            ToastHelper.showMessage(this, response.getError());
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The screen stays open with the entered values, so the user can submit again.
        hideProgressDialog();
        Log.e(TAG, "AddWeightActivity : connectToAddWeightWebService : GsonRequest : onErrorResponse : " + error.getMessage());
        ToastHelper.showUnableToProcess(this);
    }
}
