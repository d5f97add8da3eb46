/*
 * Saves a Bitmap as a JPEG in the shared external image collection, and builds android.resource
 * Uris from resource ids. insertImage creates the MediaStore row first, then writes the compressed
 * image into it. Below API 29 it also stores a small thumbnail. If there is no bitmap or any step
 * throws, the row is deleted and null is returned. ResourceToUri stands on its own.
 */
package com.braravia.dvo.helpers.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import java.io.IOException;
import java.io.OutputStream;

public class PhotoUtils {
    /**
     * Used as both the requested loadThumbnail size and the target width and height for the legacy
     * thumbnail.
     */
    private static final int THUMBNAIL_SIZE_PX = 50;

    public static Uri insertImage(ContentResolver cr,
                                  Bitmap source,
                                  String title,
                                  String description) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds. For example, a clock
        // reading of 5,000 ms stores 5 and 5000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        Uri url = null;

        try {
            // Inserting first yields the Uri the image bytes are written to. A null result means
            // no row was created, so there is nothing to clean up.
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (url == null) return null;

            if (source != null) {
                try (OutputStream imageOut = cr.openOutputStream(url)) {
                    if (imageOut == null) throw new IOException("Unable to open output stream for image insert.");
                    // JPEG quality 50 trades image fidelity for file size. The try-with-resources
                    // closes the stream before the thumbnail is read back.
                    source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
                }

                // Handle thumbnail for legacy devices
                long imageId = ContentUris.parseId(url);
                Bitmap miniThumb = loadMiniThumbnail(cr, imageId);

                // The scaled thumbnail row is written only below API 29 and only when a thumbnail
                // could be loaded.
                if (miniThumb != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    storeLegacyThumbnail(cr, miniThumb, imageId);
                }

                return url;
            } else {
                // With no bitmap, the row created above is removed, so no empty image entry is
                // left.
                cr.delete(url, null, null);
                return null;
            }
        } catch (Exception e) {
            // Any exception, including one thrown after the image was written, deletes the row, so
            // a failed insert leaves no partial entry.
            if (url != null) cr.delete(url, null, null);
            return null;
        }
    }

    private static Bitmap loadMiniThumbnail(ContentResolver cr, long imageId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                // An IOException while producing the thumbnail returns null, and insertImage then
                // skips the legacy thumbnail step.
                return cr.loadThumbnail(uri, new Size(THUMBNAIL_SIZE_PX, THUMBNAIL_SIZE_PX), null);
            } catch (IOException e) {
                return null;
            }
        } else {
            return loadMiniThumbnailLegacy(cr, imageId);
        }
    }

    @SuppressWarnings("deprecation")
    private static Bitmap loadMiniThumbnailLegacy(ContentResolver cr, long imageId) {
        return MediaStore.Images.Thumbnails.getThumbnail(cr, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    @SuppressWarnings("deprecation")
    private static void storeLegacyThumbnail(ContentResolver cr, Bitmap source, long imageId) {
        Matrix matrix = new Matrix();
        // Width and height are scaled separately to 50px, ignoring aspect ratio. For example, a
        // 1000x500 source gets factors 0.05 and 0.1 and becomes 50x50.
        matrix.setScale(THUMBNAIL_SIZE_PX / (float) source.getWidth(), THUMBNAIL_SIZE_PX / (float) source.getHeight());

        Bitmap thumb = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        ContentValues thumbValues = new ContentValues(4);
        thumbValues.put(MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.MICRO_KIND);
        thumbValues.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) imageId);
        thumbValues.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.getHeight());
        thumbValues.put(MediaStore.Images.Thumbnails.WIDTH, thumb.getWidth());

        // Failures here are absorbed: a null row or a failed write returns quietly, so insertImage
        // still returns the image's Uri.
        Uri turl = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbValues);
        if (turl != null) {
            try (OutputStream thumbOut = cr.openOutputStream(turl)) {
                if (thumbOut == null) return;
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            } catch (IOException ignored) {
            }
        }
    }

    public static Uri ResourceToUri (Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID) );
    }
}
