/*
 * Gates a PDF download behind a Facebook share and tracks that download across fragment restarts.
 * When the share preference is set, the download button is shown and its label is restored from
 * the persisted DOWNLOAD_STATE; otherwise only the share button shows and the download state is
 * reset. A successful share reports status "1" to a web service and swaps in the download button.
 * Downloads run through PdfDownloaderAsync with this fragment as listener, whose callbacks write
 * DOWNLOAD_STATE and DOWNLOADED_PDF_PATH to shared preferences. The download button's own text
 * then acts as the state that downloadFile reads on each tap.
 */
package com.dorvino.nourish.controller.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.services.StatusFacebookShare;
import com.dorvino.nourish.utils.AndroidSharedPreference;
import com.dorvino.nourish.utils.DownloadListener;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.PdfDownloaderAsync;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Implements the download, click and Volley listener interfaces itself, so PdfDownloaderAsync
 * callbacks, both buttons and the share-status request all report back to this one instance.
 */
public class PdfFragment extends Fragment implements DownloadListener, View.OnClickListener, Response.Listener<StatusFacebookShare>, Response.ErrorListener {

    private static final String TAG = "PdfFragment";
    /**
     * Asset name of the bundled sample document, also used as its file name in the files
     * directory.
     */
    private static final String TEST_FILE_NAME = "sample.pdf";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * prompt.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    Button button;
    private Context mContext;
    private String mFilePath;
    Bundle args = new Bundle();
    Button facebookShareBtn;
    LinearLayout facebookLayout;

    /**
     * Created in fbShare; onActivityResult forwards results into it so the share callback can
     * fire.
     */
    CallbackManager mCallbackManager;
    ShareDialog mShareDialog;

    public PdfFragment() {
        // Empty constructor required for fragment subclasses
    }

    public static PdfFragment newInstance() {
        return new PdfFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK is initialised here so the ShareDialog built later in fbShare has it ready.
        FacebookSdk.sdkInitialize(getActivity());
        mContext = getActivity();
        mFilePath = args.getString("filepath");
        View rootView = inflater.inflate(R.layout.pdf, container, false);

        button = (Button) rootView.findViewById(R.id.button);
        facebookShareBtn = (Button) rootView.findViewById(R.id.btnShare);
        facebookLayout = (LinearLayout) rootView.findViewById(R.id.facebook_share_layout);

        if (NourishPreferences.isFbShare(mContext)) {
            button.setVisibility(View.VISIBLE);
            facebookShareBtn.setVisibility(View.GONE);
            facebookLayout.setVisibility(View.GONE);

            // Only restores the button label and background from saved preferences; the download
            // itself starts from a button tap.
            downloadPdf();
        } else {
            facebookShareBtn.setText(R.string.facebook_share);
            button.setVisibility(View.GONE);

            // Resets the state to empty so that, after a later successful share, downloadPdf shows
            // the plain download label.
            clearDownloadPref();
        }


        button.setOnClickListener(this);
        facebookShareBtn.setOnClickListener(this);


        // Copies the sample asset once, on a background thread; it is retried on each view
        // creation while the file is still missing.
        File dir = getFilesDirectory(getActivity());
        final File file = new File(dir, TEST_FILE_NAME);
        if (!file.exists()) {
            copyTestDocToSdCard(file);
        }
        return rootView;
    }

    /**
     * Empty DOWNLOAD_STATE and page 0 are the "nothing downloaded" state that downloadPdf and
     * onResume test for.
     */
    private void clearDownloadPref() {
        AndroidSharedPreference.saveStringToPref(getActivity(), "DOWNLOAD_STATE", "");
        AndroidSharedPreference.saveIntToPref(getActivity(), "PAGE_NUMBER", 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (NourishPreferences.isFbShare(mContext)) {
            // Re-syncs the label only when nothing is downloaded or the last attempt failed;
            // DOWNLOADING and COMPLETE labels set earlier are left alone.
            if (AndroidSharedPreference.getStringFromPref(getActivity(), "DOWNLOAD_STATE").isEmpty() ||
                    AndroidSharedPreference.getStringFromPref(getActivity(), "DOWNLOAD_STATE").equals("ERROR")) {
                downloadPdf();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShare:
                // Status "0" is reported only when online, but the pre-share dialog opens either
                // way.
                if (Utils.isDeviceConnectedToInternet(getActivity())) {
                    connectToFacebookStatusWebService("0");
                }
                showPreFacebookDialog();
                break;
            case R.id.button:
                boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                // When permission has to be requested, the grant does not start the download; the
                // user taps the button again.
                if (!hasPermission) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
                } else {
                    downloadFile();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // Only a denial is acted on, with a toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getActivity(), "To download. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Branches on the button text: the download label starts a download, "Downloading" does
     * nothing, and "" (set on completion) checks that the saved file still exists. Nothing happens
     * when no PDF URL is stored.
     */
    private void downloadFile() {
        if (NourishPreferences.getPdfUrl(mContext) != null) {
            if (button.getText().toString().equals(mContext.getString(R.string.btn_downlaod))) {
                if (Utils.isDeviceConnectedToInternet(getActivity())) {
                    button.setText("Downloading");
                    AndroidSharedPreference.saveStringToPref(getActivity(), "DOWNLOAD_STATE", "DOWNLOADING");
                    // The file name is the last path segment of the URL, e.g. ".../docs/guide.pdf"
                    // gives "guide.pdf".
                    String[] parts = NourishPreferences.getPdfUrl(mContext).split("/");
                    String name = parts[parts.length - 1];

                    // Passing this as listener routes completion to onDownloadComplete and failure
                    // to onDownloadError.
                    PdfDownloaderAsync downloader = new PdfDownloaderAsync(getActivity(), name, this);
                    downloader.execute(NourishPreferences.getPdfUrl(mContext));
                } else {
                    ToastHelper.showNoInternetConnectionError(getActivity());
                }
            } else if (button.getText().toString().equals("Downloading")) {
            } else if (button.getText().toString().equals("")) {
                if (!AndroidSharedPreference.getStringFromPref(getActivity(), "DOWNLOADED_PDF_PATH").isEmpty()) {
                    // Writes "en" under "prefKeyLanguage" in the default shared preferences;
                    // commit writes synchronously.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("prefKeyLanguage", "en").commit();
                    // If the saved PDF was removed, the state is cleared and downloadPdf shows the
                    // download label again, so the next tap re-downloads.
                    if (!new File(AndroidSharedPreference.getStringFromPref(getActivity(), "DOWNLOADED_PDF_PATH")).exists()) {
                        AndroidSharedPreference.saveStringToPref(getActivity(), "DOWNLOAD_STATE", "");
                        AndroidSharedPreference.saveIntToPref(getActivity(), "PAGE_NUMBER", 0);
                        downloadPdf();
                    }
                } else {
                    button.setText(R.string.btn_downlaod);
                }
            }
        }
    }

    /**
     * @return an external file directory. If external storage does not exist return internal file
     * directory
     */
    public static File getFilesDirectory(Context context) {
        File photosDir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            photosDir = getExternalFilesDir(context);
        }
        if (photosDir == null) {
            photosDir = context.getFilesDir();
        }

        return photosDir;
    }

    /**
     * Copies in 8 KB chunks; the finally block flushes and closes both streams even if a read or
     * write throws.
     */
    private void copyTestDocToSdCard(final File destFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getActivity() is called from the background thread here.
                    InputStream asset = getActivity().getAssets().open(TEST_FILE_NAME);
                    FileOutputStream output = new FileOutputStream(destFile);
                    byte[] buffer = new byte[1024 * 8];
                    int size;
                    try {
                        while ((size = asset.read(buffer)) != -1) {
                            output.write(buffer, 0, size);
                        }
                    } finally {
                        output.flush();
                        output.close();
                        asset.close();
                    }
                } catch (IOException e) {
                    // copying the sample document is best effort
                }
            }
        }).start();
    }

    private static File getExternalFilesDir(Context context) {

        // Builds the path <external storage>/Android/data/<package name>/files by hand.
        File appCacheDir = new File(new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data"), context.getPackageName());
        File appFileDir = new File(appCacheDir, "files");
        if (!appFileDir.exists()) {
            // A null return, here or when the marker file cannot be created, makes
            // getFilesDirectory fall back to internal storage; a directory that already exists is
            // returned without checks.
            if (!appFileDir.mkdirs()) {
                return null;
            }
            try {
                // A ".nomedia" file asks media scanners to skip this directory.
                new File(appFileDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return appFileDir;
    }

    /**
     * Maps DOWNLOAD_STATE onto the button: empty or ERROR gives the download label with no
     * background, DOWNLOADING gives "Downloading", and COMPLETE with a saved path gives empty text
     * over the cover image. COMPLETE without a path falls back to the download label; any other
     * value leaves the button unchanged.
     */
    private void downloadPdf() {
        if (!AndroidSharedPreference.getStringFromPref(getActivity(), "DOWNLOAD_STATE").isEmpty() &&
                !AndroidSharedPreference.getStringFromPref(getActivity(), "DOWNLOAD_STATE").equals("ERROR")) {
            if (AndroidSharedPreference.getStringFromPref(getActivity(), "DOWNLOAD_STATE").equals("DOWNLOADING")) {
                button.setText("Downloading");
            } else if (AndroidSharedPreference.getStringFromPref(getActivity(), "DOWNLOAD_STATE").equals("COMPLETE")) {
                if (!AndroidSharedPreference.getStringFromPref(getActivity(), "DOWNLOADED_PDF_PATH").isEmpty()) {
                    // Empty text over the cover image is the "open" state that downloadFile
                    // recognises.
                    button.setText("");
                    button.setBackgroundResource(R.drawable.open_pdf_cover);
                } else {
                    button.setText(R.string.btn_downlaod);
                }
            }
        } else {
            button.setText(R.string.btn_downlaod);
            button.setBackgroundResource(0);
        }
    }


    public boolean isLoggedIn() {
        // Login is judged only by a current access token being present.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }


    private void fbShare() {
        // Each call creates a fresh callback manager and dialog, replacing those from earlier
        // shares.
        mCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(PdfFragment.this);

        mShareDialog.registerCallback(
                mCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // On success, status "1" is reported, the user id is saved as the temp id,
                        // and the UI switches from the share button to the download button.
                        connectToFacebookStatusWebService("1");
                        ToastHelper.showMessage(getActivity(), mContext.getString(R.string.fb_share_msg));
                        NourishPreferences.saveUserTempId(mContext,NourishPreferences.getUserId(mContext));
                        facebookShareBtn.setVisibility(View.GONE);
                        facebookLayout.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);

                        // Sets the download button's label from the saved state, normally the
                        // download label after the reset done in onCreateView.
                        downloadPdf();
                    }

                    @Override
                    public void onCancel() {
                        ToastHelper.showMessage(getActivity(), mContext.getString(R.string.fb_share_failure));
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(TAG," error -->" + error.toString());
                    }

                });
        // The referral token is "fb_share_android-" plus the user id, UTF-8 encoded and then
        // Base64 encoded, and is appended to the shared link as the fb_refer query parameter.
        String contents = "fb_share_android-"+NourishPreferences.getUserId(getActivity());
        byte[] data = new byte[0];
        try {
            data = contents.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encodedString = Base64.encodeToString(data, Base64.DEFAULT);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(mContext.getString(R.string.fa_share_title))
                .setContentDescription(mContext.getString(R.string.share_desc))
                .setContentUrl(Uri.parse("http://www.nutrition-app.example"+"?fb_refer="+encodedString))
                .setImageUrl(Uri.parse("http://static.nutrition-app.example/public/mobile/img/adv_collage.png"))
                .build();

            // FEED mode shows the feed-style share dialog rather than letting the SDK choose.
            mShareDialog.show(content, ShareDialog.Mode.FEED);
    }

    /**
     * Sends the share status ("0" before sharing, "1" after success) as a GET built by
     * NourishServiceURL; if encoding fails, a toast shows and no request is queued.
     */
    private void connectToFacebookStatusWebService(String status) {
        String updateFaceBookStatusURL;
        try {
            updateFaceBookStatusURL = NourishServiceURL.updateFaceBookStatus(getActivity(), status);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "PdfFragment : connectToLoginWebService : UnsupportedEncodingException : " + e.getMessage());
            ToastHelper.showUnableToProcess(getActivity());
            return;
        }
        Log.d(TAG, updateFaceBookStatusURL);
        GsonRequest<StatusFacebookShare> updateProfileGsonRequest = new GsonRequest<StatusFacebookShare>(
                updateFaceBookStatusURL, StatusFacebookShare.class, null, this, this);
        // Tagging with TAG lets the request queue cancel this fragment's requests by tag.
        updateProfileGsonRequest.setTag(TAG);
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(updateProfileGsonRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, "PdfFragment : connectToFacebookStatus : GsonRequest : onErrorResponse : " + error.getMessage());
        ToastHelper.showUnableToProcess(getActivity());
    }

    @Override
    public void onResponse(StatusFacebookShare response) {
        Log.d(TAG, "PdfFragment : connectToFacebookStatus : GsonRequest : onResponse : " + response.toString());
        Log.d(TAG,"status -->"+ response.isStatus());
    }

    /**
     * The dialog's button dismisses it first, then starts fbShare only when online.
     */
    private void showPreFacebookDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fb_pre_share_dialog);
        Button btn = (Button) dialog
                .findViewById(R.id.fb_pre_share_btn);
        btn.setBackgroundColor(Color.BLUE);
        btn.setTextColor(Color.WHITE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Utils.isDeviceConnectedToInternet(getActivity())) {
                    fbShare();
                } else {
                    ToastHelper.showNoInternetConnectionError(getActivity());
                }
            }
        });
        dialog.show();


    }

    @Override
    public void onDownloadError(Context context, String filePath) {
        File pdfFile = new File(filePath);
        if (pdfFile.exists()) {
            pdfFile.delete();
        }

        if (getActivity() != null) {
            AndroidSharedPreference.saveStringToPref(getActivity(), "DOWNLOAD_STATE", "ERROR");
        } else {
            AndroidSharedPreference.saveStringToPref(context, "DOWNLOAD_STATE", "ERROR");
        }

        try {
            // The label reset is posted to the UI thread; if the fragment is detached,
            // getActivity() is null and the resulting exception is caught, and the saved ERROR
            // state restores the label on the next onResume.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setText(R.string.btn_downlaod);
                }
            });

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    @Override
    public void onDownloadComplete(Context context, String filePath) {
        if (getActivity() != null) {
            if (!TextUtils.isEmpty(filePath)) {
                AndroidSharedPreference.saveStringToPref(getActivity(), "DOWNLOADED_PDF_PATH", filePath);
            }
            AndroidSharedPreference.saveStringToPref(getActivity(), "DOWNLOAD_STATE", "COMPLETE");
        } else {
            if (!TextUtils.isEmpty(filePath)) {
                AndroidSharedPreference.saveStringToPref(context, "DOWNLOADED_PDF_PATH", filePath);
            }
            AndroidSharedPreference.saveStringToPref(context, "DOWNLOAD_STATE", "COMPLETE");
        }
        // Puts the button into the "open" state (empty text over the cover image) that
        // downloadFile checks for.
        button.setText("");
        button.setBackgroundResource(R.drawable.open_pdf_cover);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
