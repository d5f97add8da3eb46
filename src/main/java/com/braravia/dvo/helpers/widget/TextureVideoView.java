package com.braravia.dvo.helpers.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video on a TextureView with a MediaPlayer, scaled to fill the view. play() may be called
 * before the video is prepared: playback then starts once it is. The picture appears once the
 * view's surface is available.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "TextureVideoView";

    public enum ScaleType {
        CENTER_CROP
    }

    private MediaPlayer mediaPlayer;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;
    private boolean isDataSourceSet;
    private boolean isVideoPrepared;
    private boolean isPlayCalled;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Loads the video and starts preparing it in the background.
     */
    public void setDataSource(Context context, Uri uri) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        isDataSourceSet = false;
        isVideoPrepared = false;

        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            Log.e(TAG, "Failed to set video data source " + uri, e);
            return;
        }
        isDataSourceSet = true;

        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            updateTextureViewSize();
        });
        mediaPlayer.setOnPreparedListener(mp -> {
            isVideoPrepared = true;
            if (isPlayCalled) {
                mediaPlayer.start();
            }
        });
        mediaPlayer.prepareAsync();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        updateTextureViewSize();
    }

    public void setLooping(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void play() {
        if (!isDataSourceSet) {
            return;
        }
        isPlayCalled = true;
        if (isVideoPrepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        // Also cancels a start still waiting for the preparation.
        isPlayCalled = false;
        if (isVideoPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * CENTER_CROP: the video keeps its aspect ratio and covers the whole view, centred, with the
     * overflow cut off. The TextureView by itself would stretch the video to the view.
     */
    private void updateTextureViewSize() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }

        float scaleX = 1.0f;
        float scaleY = 1.0f;
        if (scaleType == ScaleType.CENTER_CROP) {
            float viewRatio = viewWidth / viewHeight;
            float videoRatio = (float) videoWidth / videoHeight;
            if (videoRatio > viewRatio) {
                scaleX = videoRatio / viewRatio;
            } else {
                scaleY = viewRatio / videoRatio;
            }
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextureViewSize();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view is gone with its page or screen, so the player is freed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isDataSourceSet = false;
        isVideoPrepared = false;
        isPlayCalled = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Lets the TextureView release the texture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
