/*
 * Turns a content Uri into a filesystem path. getRealPathFromURI passes straight to
 * getRealPathFromURI_API19. For a document Uri, that method looks up the image's DATA column in
 * the external images table, using the part of the document id after the colon. Any other Uri
 * returns its own path component.
 */
package com.braravia.dvo.helpers.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtil {

    public static String getRealPathFromURI(final Context context, final Uri uri) {
        return getRealPathFromURI_API19(context, uri);
    }

    public static String getRealPathFromURI_API19(final Context context, final Uri uri) {
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");

            String path = "";

            // Only ids with exactly one colon are looked up. For example, "image:42" splits into
            // ["image", "42"] and the query uses id "42", without checking the prefix. An id with
            // no colon or with several colons returns the empty string.
            if(split.length == 2) {
                final String id = split[1];
                final String[] column = {MediaStore.Images.Media.DATA};
                final String sel = MediaStore.Images.Media._ID + "=?";

                final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);

                if (cursor != null) {
                    int index = cursor.getColumnIndex(column[0]);

                    if (cursor.moveToFirst()) {
                        // When no row has that id, path stays the empty string, so callers get ""
                        // rather than null.
                        path = cursor.getString(index);
                    }

                    cursor.close();
                }
            }

            return path;
        }

        return uri.getPath();
    }
}
