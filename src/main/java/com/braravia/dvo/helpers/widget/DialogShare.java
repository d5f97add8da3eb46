/*
 * Shows a bottom sheet of share actions for one devotion: link sharing to social networks and the
 * clipboard, image sharing to two apps, and saving the devotion image to the device. The
 * constructor inflates and docks the layout, then initializeShareComponents wires each panel, and
 * every panel first records an analytics event through trackShareAction. Image actions resolve
 * imgRes either to a bundled drawable or to a URL fetched by BasicImageDownloader, and each fetch
 * reports to one of three listener fields. The save listener writes through the media store on
 * Android 10 and later, or to the public Pictures folder on earlier versions. The context must be
 * a BaseActivity, because the progress dialog and share launches are cast to it.
 */
package com.braravia.dvo.helpers.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.task.BasicImageDownloader;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.PhotoUtils;
import com.braravia.dvo.helpers.util.ShareContentUtil;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DVOApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DialogShare extends Dialog {
    /**
     * Link used by the text-share and copy actions; image actions use imgRes instead.
     */
    private final String urlToShare;
    private final Context context;
    /**
     * Sent with every analytics event, both as the label and as the "Devotion" property.
     */
    private final String devotionDate;
    private static final String TAG = "DialogShare";
    /**
     * Either a drawable resource name or an image URL; a resource lookup at each use decides
     * which.
     */
    private final String imgRes;

    public DialogShare(Activity context, String url, String devotionDate, String imgRes) {
        super(context, R.style.dialog_social_media_sharing);
        urlToShare = url;
        this.context = context;
        this.devotionDate = devotionDate;
        this.imgRes = imgRes;

        // inflate the layout
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating against the content view with attachToRoot false gives the root proper layout
        // params without adding it there; the dialog takes ownership through setContentView.
        ViewGroup viewGroup = (ViewGroup) context.findViewById(android.R.id.content);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_social_media_sharing, viewGroup, false);

        layout.setMinimumWidth(10000);

        // position the dialog at the bottom of the screen
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;
        // Applies the edited attributes to the window so that gravity BOTTOM takes effect and
        // docks the sheet at the screen's lower edge.
        this.onWindowAttributesChanged(params);
        this.setCanceledOnTouchOutside(false);

        this.setContentView(layout);
        this.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        // This later call is the one in force, so touching outside closes the sheet.
        this.setCanceledOnTouchOutside(true);

        initializeShareComponents(url, imgRes);
    }

    /**
     * Builds a one-entry property map and an event name formatted from EVENT_NAME with the home
     * category and the given share type, then reports both through the application object.
     */
    private void trackShareAction(String type) {
        Map<String, String> attribs = new HashMap<String, String>();
        attribs.put("Devotion", devotionDate);
        ((DVOApplication) context.getApplicationContext()).trackEventWithProperties(
                Constant.CATEGORY_HOME,
                String.format(Constant.EVENT_NAME, Constant.CATEGORY_HOME, type),
                devotionDate,
                attribs);
    }

    /**
     * Handles the first image-share panel when imgRes is a URL. It stores the fetched bitmap in
     * the media store, keeps the resulting URI in DataController and starts the share with it. The
     * progress and error callbacks do nothing.
     */
    public BasicImageDownloader.OnImageLoaderListener instagramOnImageDownloadedListener = new BasicImageDownloader.OnImageLoaderListener() {
        @Override
        public void onComplete(Bitmap result) {
            Uri uri = PhotoUtils.insertImage(context.getContentResolver(), result, "abc", "abc");
            DataController.getInstance().setBitmapUri(uri);
            instagramShareImage(uri);
        }

        @Override
        public void onProgressChange(int percent) {

        }

        @Override
        public void onError(BasicImageDownloader.ImageError error) {

        }
    };

    /**
     * Same flow as the previous listener, ending in the Pinterest share instead.
     */
    public BasicImageDownloader.OnImageLoaderListener pintrestOnImageDownloadedListener = new BasicImageDownloader.OnImageLoaderListener() {
        @Override
        public void onComplete(Bitmap result) {
            Uri uri = PhotoUtils.insertImage(context.getContentResolver(), result, "abc", "abc");
            DataController.getInstance().setBitmapUri(uri);
            pintrestShareImage(uri);
        }

        @Override
        public void onProgressChange(int percent) {

        }

        @Override
        public void onError(BasicImageDownloader.ImageError error) {

        }
    };

    /**
     * Shared with the save listener below, which resets, opens and closes it on each call.
     */
    OutputStream outputStream;
    /**
     * Saves a downloaded bitmap as a PNG picture. Both branches leave outputStream either open or
     * null, and a null stream shows the error toast and stops before anything is written. On
     * success the bitmap is compressed at quality 100, which PNG ignores because it is lossless,
     * and the stream is flushed and closed. The uri field is then set to the picture's location.
     */
    public BasicImageDownloader.OnImageLoaderListener imageDownloadedListener = new BasicImageDownloader.OnImageLoaderListener() {
        @Override
        public void onComplete(Bitmap result) {
            ((BaseActivity) context).dismissProgressDialog();

            File file = null;
            // A failed open below leaves it null, not the closed stream of an earlier save.
            outputStream = null;
            // From API 29 on, the picture is saved through MediaStore with RELATIVE_PATH and needs
            // no direct file path; earlier versions write a real file into public storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // With newer versions we can write directly to the pictures dir
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getImageFileName());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE,  "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                // On this branch uri becomes the content URI of the new media row, or null when
                // the insert fails.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    // A null uri means the media store took no row.
                    outputStream = uri == null ? null : resolver.openOutputStream(uri);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Failed to open output stream for downloaded image", e);
                }
            } else {
                String savedImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

                File storageDir = new File(savedImagePath);
                // mkdir creates only the last folder level; if it fails, the FileNotFoundException
                // caught below takes over.
                if (!storageDir.exists()) {
                    storageDir.mkdir();
                }

                file = new File(savedImagePath, getImageFileName() + ".png");
                try {
                    outputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Failed to create image output file", e);
                }
            }
            if (outputStream == null) {
                Toast.makeText(context, context.getString(R.string.msg_error_downloading_img), Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, context.getString(R.string.download_img_success), Toast.LENGTH_SHORT).show();

            result.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Failed to flush/close image output stream", e);
            }

            // Only the pre-Q branch sets file. Scanning makes the new file visible to gallery
            // apps, which the media store insert already achieves on the other branch.
            if (file != null) {
                MediaScannerConnection.scanFile(context, new String[] {file.toString()}, null, null);
                // Also, save the file path for sharing
                uri = Uri.fromFile(file);
            }
        }

        @Override
        public void onProgressChange(int percent) {

        }

        // Clears the progress dialog shown by downloadImageToLocal so that a failed download does
        // not leave it up.
        @Override
        public void onError(BasicImageDownloader.ImageError error) {
            ((BaseActivity) context).dismissProgressDialog();
            Toast.makeText(context, context.getString(R.string.msg_error_downloading_img), Toast.LENGTH_SHORT).show();
        }
    };

    // region Module Methods
    private void instagramShareImage(Uri uri) {
        // Pins the send to the Instagram package and wraps it in a chooser, so the user picks
        // among that app's share targets.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage("com.instagram.android");
        ((BaseActivity)context).launchSocialMediaShare(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * Unlike the other image share, this intent goes to BaseActivity without a chooser, and it
     * carries an empty value under the app's description extra.
     */
    private void pintrestShareImage(Uri uri) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setPackage("com.pinterest");

        shareIntent.putExtra("com.pinterest.EXTRA_DESCRIPTION", "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        ((BaseActivity)context).launchSocialMediaShare(shareIntent);
    }

    /**
     * Location of the last picture saved by imageDownloadedListener: a content URI on Q and later,
     * a file URI before that.
     */
    Uri uri;

    /**
     * A positive id means imgRes names a bundled drawable. Its bitmap is then copied into the
     * media store, and the toast reports success only when insertImage returned a URI. Otherwise
     * the string is treated as a URL, and imageDownloadedListener saves the result asynchronously
     * and dismisses the progress dialog itself.
     */
    private void downloadImageToLocal(String urlToShare) {
        ((BaseActivity) context).showProgressDialog();
        BasicImageDownloader downloader = new BasicImageDownloader(imageDownloadedListener);

        int resId = AppUtil.getResourseId(urlToShare, "drawable", context.getPackageName(), context);

        if (resId > 0) {
            Uri tmpUri = PhotoUtils.ResourceToUri(context, resId);
            Bitmap bitmap = null;
            try {
                // Decodes the drawable through the content resolver from the android.resource URI
                // built just above.
                bitmap = android.provider.MediaStore.Images.Media.getBitmap(context.getContentResolver(), tmpUri);
                Uri saved = PhotoUtils.insertImage(context.getContentResolver(), bitmap, getImageFileName(), "");

                ((BaseActivity) context).dismissProgressDialog();
                Toast.makeText(context, context.getString(saved != null ? R.string.download_img_success : R.string.msg_error_downloading_img), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Log.e(TAG, "Failed to copy resource image for sharing", e);
            }
        } else {
            downloader.download(urlToShare, false);
        }
    }

    private void initializeShareComponents(String url, String imgRes) {
        final LinearLayout panelShareFB = findViewById(R.id.panel_facebook);
        final LinearLayout panelShareTwitter = findViewById(R.id.panel_twitter);
        final LinearLayout panelShareInstagram = findViewById(R.id.panel_instagram);
        final LinearLayout panelSharePintrest = findViewById(R.id.panel_pinterest);
        final LinearLayout panelCopyLink = findViewById(R.id.panel_copy_link);
        final LinearLayout panelDownloadImage = findViewById(R.id.panel_download_image);

        // FB
        panelShareFB.setOnClickListener(view -> {
            trackShareAction(Constant.HOME_SHARE_FACEBOOK);
            ShareContentUtil.shareMessage(ShareContentUtil.SocialMediaType.FACEBOOK, context, url);
        });

        // Twitter
        panelShareTwitter.setOnClickListener(view -> {
            trackShareAction(Constant.HOME_SHARE_TWITTER);
            ShareContentUtil.shareMessage(ShareContentUtil.SocialMediaType.TWITTER, context, url);
        });

        // Instagram
        panelShareInstagram.setOnClickListener(view -> {
            trackShareAction(Constant.HOME_SHARE_INSTAGRAM);
            // Checked first because the share intent is pinned to that package; without the app
            // installed, a toast explains why nothing is shared.
            if (AppUtil.isPackageExisted(context, "com.instagram.android")) {
                ((BaseActivity) context).showProgressDialog();

                int resId = AppUtil.getResourseId(imgRes, "drawable", context.getPackageName(), context);

                // A bundled drawable is shared straight from its resource URI without a copy; only
                // URLs go through the download listener, which inserts the bitmap into the media
                // store first.
                if (resId > 0) {
                    Uri tmpUri = PhotoUtils.ResourceToUri(context, resId);
                    DataController.getInstance().setBitmapUri(tmpUri);
                    instagramShareImage(tmpUri);
                } else {
                    BasicImageDownloader downloader = new BasicImageDownloader(instagramOnImageDownloadedListener);
                    downloader.download(imgRes, false);
                }
            } else {
                Toast.makeText(context, context.getString(R.string.msg_instagram_not_installed), Toast.LENGTH_LONG).show();
            }
        });

        // Pintrest
        panelSharePintrest.setOnClickListener(view -> {
            trackShareAction(Constant.HOME_SHARE_PINTEREST);
            // Same install check and branching as the previous panel, leading to
            // pintrestShareImage.
            if (AppUtil.isPackageExisted(context, "com.pinterest")) {
                ((BaseActivity) context).showProgressDialog();

                int resId = AppUtil.getResourseId(imgRes, "drawable", context.getPackageName(), context);

                if (resId > 0) {
                    Uri tmpUri = PhotoUtils.ResourceToUri(context, resId);
                    DataController.getInstance().setBitmapUri(tmpUri);
                    pintrestShareImage(tmpUri);
                } else {
                    BasicImageDownloader downloader = new BasicImageDownloader(pintrestOnImageDownloadedListener);
                    downloader.download(imgRes, false);
                }
            } else {
                Toast.makeText(context, context.getString(R.string.msg_pinterest_not_installed), Toast.LENGTH_LONG).show();
            }
        });

        // Copy Link
        panelCopyLink.setOnClickListener(view -> {
            trackShareAction(Constant.HOME_COPY_LINK);
            ShareContentUtil.shareMessage(ShareContentUtil.SocialMediaType.COPY_CLIPBOARD, context, url);
            Toast.makeText(context, context.getString(R.string.msg_link_copied), Toast.LENGTH_SHORT).show();
        });

        // Download Image
        panelDownloadImage.setOnClickListener(view -> {
            trackShareAction(Constant.HOME_DOWNLOAD_IMAGE);
            // Passes imgRes, not the link, so the saved picture is the devotion image.
            downloadImageToLocal(imgRes);
        });
    }

    /**
     * Timestamp to the second, 14 digits from year to second, so two saves within the same second
     * get the same name. It serves as the media store display name, and before Q it becomes the
     * file name once ".png" is added.
     */
    private String getImageFileName() {
        Calendar calendar = Calendar.getInstance();
        return new SimpleDateFormat("yyyyMMddHHmmss").format(calendar.getTime());
    }

    // endregion
}
