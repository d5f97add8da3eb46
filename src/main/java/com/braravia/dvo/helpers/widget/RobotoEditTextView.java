/*
 * Edit text that applies the regular font, draws an underline beneath every text line and reports
 * taps on its compound drawables. setCompoundDrawables keeps each non-null drawable in a field,
 * and onTouchEvent hit-tests those fields on ACTION_DOWN. onFocusChanged stores the focus flag,
 * and onDraw reads it to choose the underline width. Taps reach a DrawableClickListener only after
 * setDrawableClickListener is called; until then they fall through to normal editing.
 */
package com.braravia.dvo.helpers.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.braravia.dvo.R;

public class RobotoEditTextView extends AppCompatEditText {

    /**
     * Null until setDrawableClickListener is called, and every hit branch checks it before
     * calling.
     */
    private DrawableClickListener clickListener;
    /**
     * Coordinates of the latest ACTION_DOWN, truncated to int.
     */
    private int actionX, actionY;
    /**
     * A null argument to setCompoundDrawables never clears these, so each one holds the last
     * non-null drawable passed for its side.
     */
    private Drawable drawableLeft;
    private Drawable drawableRight;
    private Drawable drawableBottom;
    private Drawable drawableTop;
    /**
     * Reused by onDraw for getLineBounds, so no Rect is allocated per frame.
     */
    private Rect mRect;
    private Paint mPaint;
    private boolean isFocus;

    public RobotoEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context);
    }

    public RobotoEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle(context);
    }

    private void initStyle(Context context) {
        // isInEditMode is true in the layout editor preview, where the font asset is not loaded.
        if (!isInEditMode()) {
            Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            setTypeface(mFont);
        }

        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        // Unfocused width. onDraw sets the width again on every frame.
        mPaint.setStrokeWidth(1.5f);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.edit_text_underline_color));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (left != null) {
            drawableLeft = left;
        }
        if (right != null) {
            drawableRight = right;
        }
        if (top != null) {
            drawableTop = top;
        }
        if (bottom != null) {
            drawableBottom = bottom;
        }
        // The superclass receives all four arguments, nulls included, even though the fields keep
        // older drawables.
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    protected void finalize() throws Throwable {
        drawableRight = null;
        drawableBottom = null;
        drawableLeft = null;
        drawableTop = null;
        super.finalize();
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        isFocus = focused;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect r = mRect;
        Paint paint = mPaint;

        // Stroke width is 3 when focused and 1.5 otherwise. Both branches set the colour from the
        // same resource.
        if (isFocus) {
            paint.setStrokeWidth(3f);
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.edit_text_underline_color));
        } else {
            paint.setStrokeWidth(1.5f);
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.edit_text_underline_color));
        }

        // getLineBounds fills r and returns that line's baseline, and the underline is drawn 20 px
        // below it across r's width. For example, a baseline of 40 puts the line at y 60.
        for (int i = 0; i < getLineCount(); i++) {
            int baseline = getLineBounds(i, r);
            canvas.drawLine(r.left, baseline + 20, r.right, baseline + 20, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined; every other action goes straight to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionX = (int) event.getX();
            actionY = (int) event.getY();

            // Ui element bottom
            if (drawableBottom != null && drawableBottom.getBounds().contains(actionX, actionY)) {
                if (clickListener != null) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
                }
                return super.onTouchEvent(event);
            }

            // Ui element top
            if (drawableTop != null && drawableTop.getBounds().contains(actionX, actionY)) {
                if (clickListener != null) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
                }
                return super.onTouchEvent(event);
            }

            // Ui element left
            if (drawableLeft != null) {
                Rect bounds = drawableLeft.getBounds();

                // padding13 is 13 dp converted to pixels and rounded. At density 2, that gives 26.
                final float scale = this.getResources().getDisplayMetrics().density;
                int padding13 = (int) (13 * scale + 0.5f);
                int x = (actionX - padding13 > 0 ? actionX - padding13 : actionX);
                int y = (actionY - padding13 > 0 ? actionY - padding13 : actionY);

                // This makes y the smaller of the two shifted values. For a touch at (30, 50) at
                // density 2, the shifted point is (4, 24), which becomes (4, 4).
                if (x < y) {
                    y = x;
                }

                // A hit on either the raw point or the shifted point counts. With a listener set,
                // the event is turned into ACTION_CANCEL and false is returned without calling the
                // superclass. Without a listener, control moves on to the right-drawable check.
                if (bounds.contains(actionX, actionY) || bounds.contains(x, y)) {
                    if (clickListener != null) {
                        clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return false;
                    }
                }
            }

            // Ui element right
            if (drawableRight != null) {
                Rect rBounds = drawableRight.getBounds();
                int x, y;

                // Offsets here are a fixed 13 px, not scaled by density. x is mirrored from the
                // right edge: on a view 300 px wide, a touch at (280, 40) gives x = 300 − 293 = 7
                // and y = 27.
                x = actionX + 13;
                y = actionY - 13;

                x = getWidth() - x;
                x = x <= 0 ? x + 13 : x;
                y = y <= 0 ? actionY : y;

                if (rBounds.contains(x, y)) {
                    if (clickListener != null) {
                        clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return false;
                    }
                }

                // Whenever a right drawable is stored, the method returns here, after a hit with
                // no listener as well as after a miss.
                return super.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);
    }
}
