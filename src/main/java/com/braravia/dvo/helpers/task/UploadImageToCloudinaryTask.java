/*
 * Uploads a photo to Cloudinary off the UI thread while a modal spinner dialog is shown, then
 * loads the uploaded image into an ImageView. The constructor builds the dialog and onPreExecute
 * shows it. doInBackground uploads either the path passed as the first argument or the photo held
 * by DataController, returning the response map or null on IOException. onPostExecute loads the
 * returned URL through Picasso, dismisses the dialog on every outcome and writes the URL to the
 * activity. The context must be a ProfileEditActivity, because onPostExecute casts it.
 */
package com.braravia.dvo.helpers.task;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AsyncTaskEx;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.views.activity.ProfileEditActivity;
import com.cloudinary.Cloudinary;
import com.cloudinary.utils.ObjectUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * A background task for uploading an image to cloudinary
 */
public class UploadImageToCloudinaryTask extends AsyncTaskEx<String, Integer, Map<String, Object>> {

    private static final String TAG = "UploadCloudinaryTask";
    private final Context context;
    private final ImageView profileImageView;

    private final AlertDialog progressDialog;
    private final TextView progressMessageView;

    private static final String KEY_CLOUD_NAME = "cloud_name";
    private static final String KEY_API_KEY = "api_key";

    public UploadImageToCloudinaryTask(Context context, ImageView profileImageView) {
        this.context = context;
        this.profileImageView = profileImageView;

        // Initialize the progress dialog
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // 24dp is converted to pixels by the screen density, truncated by the int cast. At density
        // 2.0 the layout padding is 48px and the message's left padding is 24px.
        int dpValue = 24;
        float density = context.getResources().getDisplayMetrics().density;
        int margin = (int) (dpValue * density); // margin in pixels

        layout.setPadding(margin, margin, margin, margin);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        // Add a spinner
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        layout.addView(spinner);

        // Add a message
        progressMessageView = new TextView(context);
        progressMessageView.setPadding(margin / 2, 0, 0, 0);
        layout.addView(progressMessageView);

        // The dialog is not cancelable, so back presses and outside touches leave it up; only
        // dismissProgressDialog closes it.
        progressDialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setCancelable(false)
                .create();
    }

    @Override
    protected void onPreExecute() {
        progressMessageView.setText(context.getString(R.string.msg_progress_photo_uploading));
        progressDialog.show();
    }


    @Override
    public Map<String, Object> doInBackground(String... strings) {
        // With no arguments, or an empty first argument, route stays empty and the upload falls
        // back to the photo held by DataController.
        String route = "";
        if (strings != null && strings.length > 0) {
            route = strings[0];
        }
        try {
            String cloudName = context.getString(R.string.cloudinary_cloud_name);
            String apiKey = context.getString(R.string.cloudinary_api_key);
            // An unsigned upload through an upload preset: the app holds no API secret.
            String uploadPreset = context.getString(R.string.cloudinary_upload_preset);
            // The upload_prefix option sets the base URL that upload requests go to. The cloud
            // name, API key, preset and prefix all come from string resources.
            Cloudinary cloud = new Cloudinary(ObjectUtils.asMap(
                    KEY_CLOUD_NAME, cloudName,
                    KEY_API_KEY, apiKey,
                    "upload_prefix", context.getString(R.string.cloudinary_upload_prefix)));
            File photoFile;
            // A non-empty route is used directly as a filesystem path for the upload.
            if(StringUtil.isNullOrEmpty(route)){
                photoFile = DataController.getInstance().capturedPhoto;
            } else {
                photoFile = new File(route);
            }
            // The uploader returns a raw Map, hence the unchecked cast. The folder option places
            // the asset under dvo/android/.
            @SuppressWarnings("unchecked")
            Map<String, Object> uploadedMap = (Map<String, Object>) cloud.uploader().unsignedUpload(photoFile, uploadPreset, ObjectUtils.asMap("folder", "dvo/android/"));
            return uploadedMap;
        } catch (IOException cause) {
            // An exception is thrown if the request cannot be successfully made
            Log.e(TAG, "Failed to upload image to Cloudinary", cause);
            // This exception is caught and handled at onPostExecute()
            // No need to handle it here again
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    public void onPostExecute(Map<String, Object> uploadedMap) {
        // url stays empty unless the response has a non-empty url entry, and that empty string is
        // what the activity receives on failure.
        String url = "";
        if (uploadedMap != null && uploadedMap.containsKey("url") && !StringUtil.isNullOrEmpty(uploadedMap.get("url").toString())) {
            url = uploadedMap.get("url").toString();

            // The dialog stays up until Picasso reports back, so both the success and error
            // callbacks dismiss it. An image display error still leaves url set on the activity,
            // since the upload itself succeeded.
            String compressedUrl = StringUtil.replaceLastOccurancePatternInStr(url, ".jpg", ".webp");
            // Load the compressed image to reduce data
            Picasso.get().load(compressedUrl).fit().centerCrop().placeholder(R.drawable.img_icon_accountdefault).into(profileImageView, new Callback() {
                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    Toast.makeText(context, context.getString(R.string.msg_photo_upload_success), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Exception e) {
                    dismissProgressDialog();
                    Toast.makeText(context, context.getString(R.string.msg_image_display_error), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Either the upload returned null or the response had no usable url. No image load
            // will follow, so the dialog is dismissed here.
            dismissProgressDialog();
            Toast.makeText(context, context.getString(R.string.msg_photo_uoload_failure), Toast.LENGTH_LONG).show();
        }
        // Hand the uploaded image URL (empty on failure) back to the activity
        ((ProfileEditActivity) context).profileImageUrl = url;
    }

    /**
     * Dismisses only while the dialog is still showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
