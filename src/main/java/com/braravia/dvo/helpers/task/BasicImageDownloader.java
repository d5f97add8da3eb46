/*
 * Fetches an image URL on the single worker thread of AsyncTaskEx, buffers the whole body in
 * memory, then decodes it. The listener given at construction receives every callback. Progress
 * and the result are posted to the main thread in order, so each onProgressChange comes before the
 * final onComplete or onError. The anonymous task keeps its failure in a field that the worker
 * writes and the main-thread step reads.
 */
package com.braravia.dvo.helpers.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braravia.dvo.helpers.util.AsyncTaskEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image over HTTP on a background thread and decodes it to a Bitmap. Every listener
 * call is made on the main thread.
 */
public class BasicImageDownloader {

    private final OnImageLoaderListener listener;

    public interface OnImageLoaderListener {
        void onError(ImageError error);

        void onProgressChange(int percent);

        void onComplete(Bitmap result);
    }

    /**
     * Why a download failed: the request failed, or the body was not an image.
     */
    public static class ImageError extends Throwable {
        public ImageError(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public BasicImageDownloader(OnImageLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * With displayProgress, onProgressChange gets the percentage read so far, as long as the server
     * sends the content length. Then onComplete gets the bitmap, or onError the failure.
     */
    public void download(final String imageUrl, final boolean displayProgress) {
        new AsyncTaskEx<Void, Integer, Bitmap>() {
            // Left null on success. The worker sets it whenever it returns null, so onPostExecute
            // has a cause to pass to onError.
            private ImageError error;

            @Override
            protected Bitmap doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    // This is -1 when the server sends no length, which turns progress reporting
                    // off below.
                    int contentLength = connection.getContentLength();

                    ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
                    InputStream inputStream = connection.getInputStream();
                    byte[] buffer = new byte[8192];
                    int totalRead = 0;
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        imageBytes.write(buffer, 0, read);
                        totalRead += read;
                        if (displayProgress && contentLength > 0) {
                            // The long product avoids int overflow on large bodies; for example,
                            // 4096 of 16384 bytes read gives 409600 / 16384 = 25 percent.
                            publishProgress((int) (totalRead * 100L / contentLength));
                        }
                    }
                    inputStream.close();

                    byte[] bytes = imageBytes.toByteArray();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // decodeByteArray returns null for bytes it cannot decode, and that null
                    // return then routes onPostExecute to onError with this error.
                    if (bitmap == null) {
                        error = new ImageError("Downloaded data is not an image: " + imageUrl, null);
                    }
                    return bitmap;
                } catch (IOException e) {
                    // Any I/O failure, a malformed URL included, is kept as the cause.
                    error = new ImageError("Failed to download image: " + imageUrl, e);
                    return null;
                } finally {
                    // Runs on both outcomes, so the connection is released either way.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onProgressChange(values[0]);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    listener.onComplete(result);
                } else {
                    listener.onError(error);
                }
            }
        }.execute();
    }
}
