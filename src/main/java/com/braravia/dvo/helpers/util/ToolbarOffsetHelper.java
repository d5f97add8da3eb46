/*
 * Pads a view's top by the height of its BaseActivity toolbar while keeping the view's own
 * padding. The original padding is saved once in a view tag, so repeated calls add the offset to
 * that original top instead of stacking. The offset is applied after the toolbar's next layout
 * through post, and again on each window-insets dispatch through a listener attached once per
 * view.
 */
package com.braravia.dvo.helpers.util;

import android.content.Context;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.braravia.dvo.R;
import com.braravia.dvo.views.activity.BaseActivity;

public final class ToolbarOffsetHelper {

    private ToolbarOffsetHelper() {
    }

    /**
     * Does nothing when the view is null or the context is not a BaseActivity, such as an
     * application context.
     */
    public static void applyToolbarOffset(View targetView, Context context) {
        if (targetView == null || !(context instanceof BaseActivity)) {
            return;
        }

        BaseActivity activity = (BaseActivity) context;
        View toolbar = activity.toolbar;
        PaddingState paddingState = getOrCreatePaddingState(targetView);
        // Used when there is no toolbar or it has not been measured yet (height 0).
        int fallbackOffset = context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);

        Runnable applyOffset = () -> {
            // For example, an original top padding of 8 and a measured toolbar of 168 give a top
            // of 176, and running it again still gives 176.
            int toolbarHeight = fallbackOffset;
            if (toolbar != null) {
                int measuredHeight = toolbar.getHeight();
                if (measuredHeight > 0) {
                    toolbarHeight = measuredHeight;
                }
            }
            targetView.setPadding(
                paddingState.left,
                paddingState.top + toolbarHeight,
                paddingState.right,
                paddingState.bottom
            );
        };

        attachInsetListenerIfNeeded(targetView, applyOffset);

        // Without a toolbar there is nothing to wait for, so the fallback height is applied right
        // away.
        if (toolbar == null) {
            applyOffset.run();
            return;
        }

        // Posting to the toolbar delays the run until after layout, so its measured height is
        // usually available.
        toolbar.post(applyOffset);
    }

    private static void attachInsetListenerIfNeeded(View targetView, Runnable applyOffset) {
        // The tag stops duplicate listeners, which means the listener keeps the runnable from the
        // first call on this view.
        if (Boolean.TRUE.equals(targetView.getTag(R.id.tag_toolbar_offset_listener))) {
            return;
        }

        ViewCompat.setOnApplyWindowInsetsListener(targetView, (view, insets) -> {
            applyOffset.run();
            // Insets are returned unconsumed so other views still receive them.
            return insets;
        });
        targetView.setTag(R.id.tag_toolbar_offset_listener, true);
        ViewCompat.requestApplyInsets(targetView);
    }

    /**
     * The first call captures the padding before any offset; later calls reuse it, so the base
     * never includes an earlier offset.
     */
    private static PaddingState getOrCreatePaddingState(View targetView) {
        PaddingState paddingState = (PaddingState) targetView.getTag(R.id.tag_toolbar_offset_state);
        if (paddingState == null) {
            paddingState = new PaddingState(
                targetView.getPaddingLeft(),
                targetView.getPaddingTop(),
                targetView.getPaddingRight(),
                targetView.getPaddingBottom()
            );

            targetView.setTag(R.id.tag_toolbar_offset_state, paddingState);
        }
        return paddingState;
    }

    private static final class PaddingState {
        final int left;
        final int top;
        final int right;
        final int bottom;

        PaddingState(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
