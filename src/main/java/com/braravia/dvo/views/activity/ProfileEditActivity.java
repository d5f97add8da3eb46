package com.braravia.dvo.views.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.task.UploadImageToCloudinaryTask;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.helpers.widget.DialogPermissionSetting;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.request.EditProfileRequest;
import com.braravia.dvo.viewmodels.request.GetUserProfileRequest;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Edits the signed-in user's name, email and photo. The photo is taken with the camera or chosen
 * from the gallery and uploaded to Cloudinary, which hands its URL back through profileImageUrl.
 * After a successful save the cached user is updated and RESULT_OK is returned.
 */
public class ProfileEditActivity extends BaseActivity {

    private static final String TAG = "ProfileEditActivity";
    /**
     * Separates messages so one alert can list every failed check.
     */
    private final static String LINE_BREAK = "\n";
    private static final int NAME_MAXIMUM_LENGTH = 40;
    private static final int EMAIL_MAXIMUM_LENGTH = 40;
    private static final String PROFILE_PHOTO_FILE_NAME = "profile_photo.jpg";

    /**
     * URL of the photo uploaded on this screen, written by UploadImageToCloudinaryTask. It is
     * empty when the upload failed and null before any upload.
     */
    public String profileImageUrl;

    private ImageView profileImageView;
    private EditText nameEditText, emailEditText;

    /**
     * The profile being edited: the cached user until the server's profile arrives.
     */
    private User profileUser;

    private ActivityResultLauncher<Void> takePhotoLauncher;
    private ActivityResultLauncher<String> choosePhotoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launchers must be registered before the activity is started. A cancelled camera or
        // gallery gives null and changes nothing.
        takePhotoLauncher = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), bitmap -> {
            if (bitmap != null) {
                saveAndUploadProfilePhoto(bitmap, null);
            }
        });
        choosePhotoLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri != null) {
                saveAndUploadProfilePhoto(null, uri);
            }
        });

        setContentView(R.layout.profile_edit_activity);
        setupToolbar(getString(R.string.title_edit_profile).toUpperCase(), false);
        setupBackMenu();

        initializeComponents();

        profileUser = CacheManager.getCachedLoginUser(this);
        populateUserProfile(profileUser);
        loadUserProfileRequest();
    }

    private void initializeComponents() {
        profileImageView = findViewById(R.id.img_profile_photo);
        nameEditText = findViewById(R.id.edit_txt_name);
        emailEditText = findViewById(R.id.edit_txt_email);
        Button saveBtn = findViewById(R.id.btn_save_profile);

        profileImageView.setOnClickListener(v -> showPhotoOptionsDialog());
        saveBtn.setOnClickListener(v -> saveUserProfile());
    }

    private void populateUserProfile(User user) {
        nameEditText.setText(user.getName());
        emailEditText.setText(user.getEmail());

        String imagePath = user.getProfilePhotoUrl(this);
        // An empty path leaves the default image from the layout in place.
        if (!StringUtil.isNullOrEmpty(imagePath)) {
            Picasso.get()
                    .load(imagePath)
                    .placeholder(R.drawable.img_icon_accountdefault)
                    .error(R.drawable.img_icon_accountdefault)
                    .fit()
                    .centerCrop()
                    .into(profileImageView);
        }
    }

    /**
     * The camera needs the CAMERA permission, which is asked for first; the gallery needs none.
     */
    private void showPhotoOptionsDialog() {
        String[] options = {getString(R.string.title_take_photo), getString(R.string.title_choose_from_gallery)};
        new AlertDialog.Builder(this)
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        requestCameraPermissionAndTakePhoto();
                    } else {
                        choosePhotoLauncher.launch("image/*");
                    }
                })
                .show();
    }

    private void requestCameraPermissionAndTakePhoto() {
        Dexter.withContext(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        takePhotoLauncher.launch(null);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        new DialogPermissionSetting(ProfileEditActivity.this).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // This goes straight on to the system prompt without showing any rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Writes the camera picture, or a copy of the chosen image, to a file in the cache folder and
     * uploads that file, which DataController holds as the captured photo.
     */
    private void saveAndUploadProfilePhoto(Bitmap bitmap, Uri uri) {
        File photoFile = new File(getCacheDir(), PROFILE_PHOTO_FILE_NAME);
        try (OutputStream out = new FileOutputStream(photoFile)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to store the profile photo", e);
            Toast.makeText(this, getString(R.string.msg_photo_uoload_failure), Toast.LENGTH_LONG).show();
            return;
        }

        DataController.getInstance().capturedPhoto = photoFile;
        // With no path, the task uploads DataController's captured photo.
        new UploadImageToCloudinaryTask(this, profileImageView).execute();
    }

    /**
     * Each failed rule appends one message plus a newline; the input is valid when none was added.
     */
    private String validateInput(String name, String email) {
        String validationMsg = "";

        if (StringUtil.isNullOrEmpty(name)) {
            validationMsg += getString(R.string.msg_name_mandatory) + LINE_BREAK;
        } else if (name.length() > NAME_MAXIMUM_LENGTH) {
            validationMsg += getString(R.string.msg_name_maximum_characters) + LINE_BREAK;
        }
        if (StringUtil.isNullOrEmpty(email)) {
            validationMsg += getString(R.string.msg_email_mandatory) + LINE_BREAK;
        } else {
            if (!AppUtil.isValidEmail(email)) {
                validationMsg += getString(R.string.msg_email_format_wrong) + LINE_BREAK;
            }
            if (email.length() > EMAIL_MAXIMUM_LENGTH) {
                validationMsg += getString(R.string.msg_email_maximum_characters) + LINE_BREAK;
            }
        }
        return validationMsg;
    }

    private void saveUserProfile() {
        String name = nameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();

        String validationMsg = validateInput(name, email);
        if (!StringUtil.isNullOrEmpty(validationMsg)) {
            createAlertDialog(validationMsg, null);
            return;
        }

        profileUser.setName(name);
        profileUser.setEmail(email);
        // A failed upload leaves the photo the profile already has.
        if (!StringUtil.isNullOrEmpty(profileImageUrl)) {
            profileUser.setProfilePhotoUrl(profileImageUrl);
        }
        editUserProfileRequest(profileUser);
    }

    private void loadUserProfileRequest() {
        // Both listener callbacks dismiss this dialog.
        showProgressDialog();

        GetUserProfileRequest request = new GetUserProfileRequest(this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager(this).execute(request, null, -1L, new GetUserProfileRequestListener());
    }

    private void editUserProfileRequest(User user) {
        // Both listener callbacks dismiss this dialog.
        showProgressDialog();

        EditProfileRequest request = new EditProfileRequest(this, user);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager(this).execute(request, null, -1L, new EditProfileRequestListener());
    }

    /**
     * An unauthorized answer ends the session; any other failure is shown in an alert.
     */
    private void handleRequestFailure(SpiceException spiceException) {
        dismissProgressDialog();
        String errMessage = AppUtil.getSpiceRequestExceptionMsg(this, spiceException);
        if (errMessage.toUpperCase().equals(getString(R.string.status_unauthorized))) {
            sessionExpiredLogoutUser();
        } else {
            createAlertDialog(errMessage, null);
        }
    }

    private class GetUserProfileRequestListener implements RequestListener<User[]> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            handleRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(User[] users) {
            dismissProgressDialog();
            // The form keeps the cached values when the server sends no profile.
            if (users != null && users.length > 0) {
                profileUser = users[0];
                populateUserProfile(profileUser);
            }
        }
    }

    private class EditProfileRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            handleRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(User savedUser) {
            dismissProgressDialog();

            // The cached user keeps its token and subscription; only the edited values change.
            User cachedUser = CacheManager.getCachedLoginUser(ProfileEditActivity.this);
            cachedUser.setName(savedUser.getName());
            cachedUser.setEmail(savedUser.getEmail());
            cachedUser.setProfilePhotoUrl(savedUser.getProfilePhotoUrl(ProfileEditActivity.this));
            CacheManager.cacheLoginUser(ProfileEditActivity.this, cachedUser);

            // AccountFragment shows its success message and re-reads the cached user.
            setResult(RESULT_OK);
            finishWithBackAnimation();
        }
    }
}
