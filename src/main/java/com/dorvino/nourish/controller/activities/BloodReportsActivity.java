/*
 * Lets the user pick several report images through an external multiple-pick intent and uploads
 * each one as its own POST with a base64-encoded image and the stored session values. A stored
 * flag controls leaving the screen: until it reads "1", the up arrow is not enabled for logged-in
 * users, and back clears preferences and returns to login. All uploads share progressDialog,
 * totalNumberOfFiles and filesDone. Each successful response raises the count, and the last
 * success or the first failure dismisses the dialog and cancels every request still tagged with
 * TAG. If storage permission is missing, it is requested first, and the picker starts from either
 * the click or the permission result.
 */
package com.dorvino.nourish.controller.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodReportsActivity extends AppCompatActivity {

    public static final int REQUEST_ID_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 3;
    private static final int IMAGE_PICK_REQUEST_CODE = 100;
    private static final String TAG = "BloodReportsActivity";

    private ProgressDialog progressDialog;
    /**
     * Reset at the start of each batch in uploadImage and compared on every response; they count
     * responses, not which file finished.
     */
    private int totalNumberOfFiles;
    private int filesDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_reports);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Logged-out users always get the up arrow. Logged-in users get it only after a report has
        // been submitted.
        if(NourishPreferences.isLoggedIn(this)){
            if(NourishPreferences.getBloodReportSubmitted(this).equals("1")){
                if(getSupportActionBar() != null)
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }else {
            if(getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.add_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(BloodReportsActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BloodReportsActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_ID_WRITE_EXTERNAL_STORAGE_PERMISSIONS);
                }else {
                    // An implicit intent handled by an external picker, which returns the chosen
                    // file paths in the "all_path" extra read in onActivityResult.
                    Intent intent = new Intent("monty.ACTION_MULTIPLE_PICK");
                    startActivityForResult(intent, IMAGE_PICK_REQUEST_CODE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Connectivity is checked only after picking, so a selection made while offline is dropped
        // and must be picked again.
        if(requestCode == IMAGE_PICK_REQUEST_CODE && resultCode == RESULT_OK && data != null){
            if(Utils.isDeviceConnectedToInternet(this)){
                String[] allPath = data.getStringArrayExtra("all_path");
                // An empty selection starts no upload and shows no dialog.
                if(allPath.length > 0){
                    uploadImage(allPath);
                }
            }else {
                ToastHelper.showNoInternetConnectionError(this);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes directly, without the flag check done in onBackPressed.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Any value other than "1" logs the user out by clearing all preferences and sends them to
        // LoginActivity instead of going back.
        if (NourishPreferences.getBloodReportSubmitted(this).equals("1")) {
            super.onBackPressed();
        } else {
            NourishPreferences.clearPreferences(this);
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops queued and in-flight uploads when the screen is no longer visible. Volley does not
        // deliver callbacks for cancelled requests, so the progress dialog is closed here.
        NetworkSingleton.getInstance(this).cancelAllRequests(TAG);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog is not cancelable, so it stays up until all files succeed, one fails, or onStop
     * closes it.
     */
    private void uploadImage(final String[] allPath) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Uploading blood reports");
        progressDialog.setMessage("0 of "+allPath.length+" done");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        totalNumberOfFiles = allPath.length;
        filesDone = 0;

        // One request per path, all queued at once, so responses can arrive in any order.
        for(final String path : allPath){
            String url = "https://clinic.example/clinic_app/apps/activity/blood_reports";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if(jsonObject.getBoolean("status")){
                                    // With 3 files, successes move filesDone to 1, 2 and then 3,
                                    // and at 3 >= 3 the dialog closes with the server's message.
                                    // If the second response has status false, the dialog closes
                                    // at once and filesDone stays 1.
                                    filesDone++;
                                    progressDialog.setMessage(filesDone+" of "+ allPath.length+" done");
                                    if(filesDone >= totalNumberOfFiles){
                                        progressDialog.dismiss();
                                        ToastHelper.showMessage(BloodReportsActivity.this, jsonObject.getString("message"));
                                        // After the last success no upload should remain, so this
                                        // cancel only clears anything still tagged.
                                        NetworkSingleton.getInstance(BloodReportsActivity.this).cancelAllRequests(TAG);
                                    }
                                }else {
                                    progressDialog.dismiss();
                                    ToastHelper.showMessage(BloodReportsActivity.this, jsonObject.getString("message"));
                                    NetworkSingleton.getInstance(BloodReportsActivity.this).cancelAllRequests(TAG);
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON, or that lacks "status" or "message", is
                                // treated as a failed upload.
                                progressDialog.dismiss();
                                ToastHelper.showMessage(BloodReportsActivity.this, "Error while uploading files");
                                NetworkSingleton.getInstance(BloodReportsActivity.this).cancelAllRequests(TAG);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    ToastHelper.showMessage(BloodReportsActivity.this, "Error while uploading files");
                    NetworkSingleton.getInstance(BloodReportsActivity.this).cancelAllRequests(TAG);
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params = new HashMap<>();
                    params.put("clinic_id", NourishPreferences.getUserId(BloodReportsActivity.this));
                    params.put("SID", NourishPreferences.getSID(BloodReportsActivity.this));
                    params.put("device_id", Utils.getAndroidId(BloodReportsActivity.this));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Halves each dimension, so a 4000x3000 photo decodes as 2000x1500, a quarter
                    // of the pixels, which shrinks the base64 payload.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    String image = Utils.encodeToBase64(bitmap);
                    params.put("image", image);

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return super.getHeaders();
                }
            };

            request.setTag(TAG);

            NetworkSingleton.getInstance(this).addToRequestQueue(request);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_ID_WRITE_EXTERNAL_STORAGE_PERMISSIONS:

                // grantResults is empty when the permission request is interrupted; that case also
                // shows the explanation toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent("monty.ACTION_MULTIPLE_PICK");
                    startActivityForResult(intent, IMAGE_PICK_REQUEST_CODE);
                }else {
                    ToastHelper.showLongMessage(this, "Application need external storage permission for this functionality");
                }
                break;
        }
    }
}
