/*
 * Adds system bar insets to the top or bottom padding or margin of a view. applySystemBarSpacing
 * records the view's current padding and margins once. It then installs an insets listener that
 * rebuilds the spacing from those recorded values on every dispatch, and finally asks for an
 * insets pass so the listener runs. Because each dispatch starts from the recorded base, repeated
 * dispatches do not stack the inset.
 */
package com.braravia.dvo.helpers.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsUtil {

    private InsetsUtil() {}

    public enum Edge {
        TOP, BOTTOM
    }

    public enum SpacingType {
        PADDING, MARGIN
    }

    /**
     * Adjusts top or bottom spacing for a view based on system bar insets.
     * Does nothing if any argument is null.
     *
     * @param view the target view
     * @param edge TOP or BOTTOM
     * @param type MARGIN or PADDING
     */
    public static void applySystemBarSpacing(View view, Edge edge, SpacingType type) {
        if (view == null || edge == null || type == null) {
            return;
        }

        // Read before the listener is installed, so these are the layout's own values. The
        // listener adds the inset to them, never to spacing it has already adjusted.
        int initialPaddingStart = view.getPaddingStart();
        int initialPaddingTop = view.getPaddingTop();
        int initialPaddingEnd = view.getPaddingEnd();
        int initialPaddingBottom = view.getPaddingBottom();

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int initialMarginStart = 0;
        int initialMarginTop = 0;
        int initialMarginEnd = 0;
        int initialMarginBottom = 0;
        ViewGroup.MarginLayoutParams marginLayoutParams = null;

        // Layout params without margin support leave marginLayoutParams null. MARGIN mode then
        // changes nothing, while PADDING mode still works.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            initialMarginStart = marginLayoutParams.getMarginStart();
            initialMarginTop = marginLayoutParams.topMargin;
            initialMarginEnd = marginLayoutParams.getMarginEnd();
            initialMarginBottom = marginLayoutParams.bottomMargin;
        }

        // Capture values to avoid lambda accessing non-final locals
        final ViewGroup.MarginLayoutParams finalMarginParams = marginLayoutParams;
        final int finalInitialMarginStart = initialMarginStart;
        final int finalInitialMarginTop = initialMarginTop;
        final int finalInitialMarginEnd = initialMarginEnd;
        final int finalInitialMarginBottom = initialMarginBottom;

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the chosen edge's inset is used. For example, with TOP, a 24px status bar and
            // an initial top padding of 8, the new top padding is 32 and the bottom padding keeps
            // its initial value.
            int systemInset = (edge == Edge.TOP) ? systemBars.top : systemBars.bottom;

            if (type == SpacingType.PADDING) {
                int newTop = initialPaddingTop + (edge == Edge.TOP ? systemInset : 0);
                int newBottom = initialPaddingBottom + (edge == Edge.BOTTOM ? systemInset : 0);

                v.setPaddingRelative(
                        initialPaddingStart,
                        newTop,
                        initialPaddingEnd,
                        newBottom
                );
            } else {
                // Start and end margins are written back unchanged so the whole set of margins
                // matches the recorded base after each dispatch.
                if (finalMarginParams != null) {
                    int newTopMargin = finalInitialMarginTop + (edge == Edge.TOP ? systemInset : 0);
                    int newBottomMargin = finalInitialMarginBottom + (edge == Edge.BOTTOM ? systemInset : 0);

                    finalMarginParams.setMarginStart(finalInitialMarginStart);
                    finalMarginParams.topMargin = newTopMargin;
                    finalMarginParams.setMarginEnd(finalInitialMarginEnd);
                    finalMarginParams.bottomMargin = newBottomMargin;

                    // Setting the layout params again makes the view request a new layout.
                    // Changing the fields alone would not trigger a relayout.
                    v.setLayoutParams(finalMarginParams);
                }
            }

            // The insets are returned unchanged rather than consumed, so the listener does not
            // stop them from reaching the view's children.
            return insets;
        });

        // Requests a fresh dispatch so the listener applies the spacing even when the view has
        // already received its insets.
        ViewCompat.requestApplyInsets(view);
    }
}
