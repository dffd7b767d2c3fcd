/*
 * A SeekBar that draws markers at chosen progress values along its track. The positions come from
 * an int array named in XML or from setDots; each is drawn either as dotsBitmap or as a 5 pixel
 * wide bar in the seekBarDot color spanning the full height. setThumb also stores the thumb so
 * getSeekBarThumb can return it.
 */
package com.briderio.videoandimageeditor.components;

import app.util.AppUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import res.ColorIds;
import res.Styleable;

public class DottedSeekBar extends AppCompatSeekBar {
    /**
     * Progress values, in the same units as getMax, where markers are drawn.
     */
    private int[] dots = null;

    private Bitmap dotsBitmap = null;

    private Paint dotPaint;
    /**
     * Holds the last Drawable passed to setThumb.
     */
    Drawable thumb;
    public DottedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }


    /**
     * Loads the attributes from XML.
     */
    private void loadAttributes(AttributeSet attrs) {
        TypedArray arr = getContext().obtainStyledAttributes(
                attrs, Styleable.DottedSeekBar, 0, 0);

        // 0 means the attribute is absent, which leaves dots null and draws no markers.
        int res = arr.getResourceId(Styleable.DottedSeekBar_dotsPositions, 0);
        if (res != 0) // dots array
            dots = getResources().getIntArray(res);
        int drawableId = arr.getResourceId(Styleable.DottedSeekBar_dotsDrawable, 0);
        // The drawable id is read out before the recycle, so decoding afterwards does not need the
        // TypedArray.
        arr.recycle();

        if (drawableId != 0)
            dotsBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
    }

    public Drawable getSeekBarThumb() {
        return thumb;
    }
    @Override
    protected synchronized void onDraw(Canvas c) {
        super.onDraw(c);

        if (dots == null || dots.length == 0)
            return; // before data loaded etc...

        int w = getWidth() - getPaddingLeft() - getPaddingRight();

        // In left-to-right layouts this takes the right padding, in right-to-left layouts the left
        // padding.
        int init = !AppUtils.isLtrLayout( getContext()) ? getPaddingLeft() : getPaddingRight();
        // Pixels per progress unit; a width of 500 with a max of 100 gives 5.
        float marginLeftRight = (float) (w * 1d / getMax());

        for (int dot : dots) {
            if (dotsBitmap != null)  {
                // Bitmaps go at the scaled offset from the view's left edge, with no padding
                // added, at the top.
                c.drawBitmap(dotsBitmap, marginLeftRight * dot, 0 , null);
            }  else {
                // Created on first use and reused for later markers and frames.
                if (dotPaint == null) {
                    dotPaint = new Paint();
                    dotPaint.setColor(ContextCompat.getColor(getContext(), ColorIds.seekBarDot));
                }
                int calculatedWidthLimit = (int) (marginLeftRight * dot);
                // In left-to-right layouts the offset is added to the padding. Otherwise it is
                // measured back from the width.
                int leftPos = AppUtils.isLtrLayout( getContext()) ? calculatedWidthLimit + init : w - (calculatedWidthLimit  - init);
                // With 5 pixels per unit, dot 20 and 16 pixels of padding, a left-to-right layout
                // gives 100 + 16 = 116, and a right-to-left layout gives 500 - (100 - 16) = 416.
                c.drawRect(leftPos, 0, leftPos + 5, getMeasuredHeight(), dotPaint);
            }
        }
    }
    /**
     * Replaces the marker positions and asks for a redraw so they show at once.
     */
    public void setDots(int[] dots) {
        this.dots = dots;
        invalidate();
    }
    public void setDotsDrawable(int resId) {
        dotsBitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }
    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }
}
