package com.briderio.videoandimageeditor.components;

import app.listeners.OnRangeSeekbarChangeListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import res.ColorIds;

/**
 * Bar with two thumbs that select a range between minValue and maxValue. The setters only store
 * their values; apply() puts the thumbs on the start values. A thumb never comes closer to the
 * other than the gap. With a fixed gap of 0 or more the thumbs move together at that distance.
 * Steps is the number of steps the range is divided into; values snap to them. Data type 0 reports
 * values as Long, any other as Float.
 */
public class RangeSeekbar extends View {

    private float minValue = 0f;
    private float maxValue = 100f;
    private float gap = 0f;
    private float steps = -1f;
    private float fixGap = -1f;
    private float minStartValue = 0f;
    private float maxStartValue = 100f;
    private int dataType = 0;

    private float leftValue = 0f;
    private float rightValue = 100f;
    /** 1 while the left thumb is dragged, 2 for the right one, 0 otherwise. */
    private int draggedThumb = 0;

    private final float thumbRadius;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnRangeSeekbarChangeListener listener;

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(ContextCompat.getColor(context, ColorIds.colorAccent));
        rangePaint.setStrokeWidth(4 * density);
        setMinimumHeight((int) (thumbRadius * 3));
    }

    public RangeSeekbar setMinValue(Number value) {
        minValue = value.floatValue();
        return this;
    }

    public RangeSeekbar setMaxValue(Number value) {
        maxValue = value.floatValue();
        return this;
    }

    public RangeSeekbar setGap(Number value) {
        gap = value.floatValue();
        return this;
    }

    public RangeSeekbar setSteps(Number value) {
        steps = value.floatValue();
        return this;
    }

    /** -1 for none. */
    public RangeSeekbar setFixGap(Number value) {
        fixGap = value.floatValue();
        return this;
    }

    public RangeSeekbar setMinStartValue(Number value) {
        minStartValue = value.floatValue();
        return this;
    }

    public RangeSeekbar setMaxStartValue(Number value) {
        maxStartValue = value.floatValue();
        return this;
    }

    public RangeSeekbar setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the thumbs on the start values. Throws IllegalStateException when the range is empty
     * or the start values are not an ordered pair inside it.
     */
    public void apply() {
        if (maxValue <= minValue || minStartValue < minValue || maxStartValue > maxValue
                || minStartValue > maxStartValue) {
            throw new IllegalStateException("Start values " + minStartValue + ".." + maxStartValue
                    + " do not fit in " + minValue + ".." + maxValue);
        }
        leftValue = minStartValue;
        rightValue = maxStartValue;
        invalidate();
    }

    private Number toNumber(float value) {
        if (dataType == 0) {
            return Long.valueOf(Math.round(value));
        }
        return Float.valueOf(value);
    }

    private float barWidth() {
        return Math.max(1f, getWidth() - 2 * thumbRadius);
    }

    private float toX(float value) {
        return thumbRadius + (value - minValue) / (maxValue - minValue) * barWidth();
    }

    /** The value under x, clamped to the range and snapped to a step when steps are set. */
    private float toValue(float x) {
        float value = minValue + (x - thumbRadius) / barWidth() * (maxValue - minValue);
        if (steps > 0) {
            float step = (maxValue - minValue) / steps;
            value = minValue + Math.round((value - minValue) / step) * step;
        }
        return Math.max(minValue, Math.min(maxValue, value));
    }

    /** Moves the dragged thumb to value, keeping the gap, or the fixed gap with both thumbs. */
    private void moveThumb(float value) {
        if (fixGap >= 0) {
            float distance = Math.min(fixGap, maxValue - minValue);
            float left = draggedThumb == 1 ? value : value - distance;
            left = Math.max(minValue, Math.min(maxValue - distance, left));
            leftValue = left;
            rightValue = left + distance;
        } else if (draggedThumb == 1) {
            leftValue = Math.max(minValue, Math.min(value, rightValue - gap));
        } else {
            rightValue = Math.min(maxValue, Math.max(value, leftValue + gap));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || maxValue <= minValue) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the one on the side of the touch.
                float toLeft = Math.abs(x - toX(leftValue));
                float toRight = Math.abs(x - toX(rightValue));
                draggedThumb = (toLeft < toRight || (toLeft == toRight && x < toX(leftValue))) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedThumb == 0) {
                    return false;
                }
                moveThumb(toValue(x));
                invalidate();
                if (listener != null) {
                    if (draggedThumb == 1) {
                        listener.onLeftValueChanged(this, toNumber(leftValue), toNumber(rightValue));
                    } else {
                        listener.onRightValueChanged(this, toNumber(rightValue), toNumber(leftValue));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedThumb == 0) {
                    return false;
                }
                draggedThumb = 0;
                if (listener != null) {
                    listener.onRangeSelected(this, toNumber(leftValue), toNumber(rightValue));
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, barPaint);
        if (maxValue <= minValue) {
            return;
        }
        float left = toX(leftValue);
        float right = toX(rightValue);
        canvas.drawLine(left, y, right, y, rangePaint);
        canvas.drawCircle(left, y, thumbRadius, rangePaint);
        canvas.drawCircle(right, y, thumbRadius, rangePaint);
    }
}
