/*
 * A row of equal dots with one highlighted dot that steps along it, as an indeterminate progress
 * indicator. onMeasure takes the width the parent offers and makes the height one dot plus
 * padding, then works out how many dots fit and the left offset that centers them. onDraw paints
 * every dot in the inactive style and, while running, paints currentDot over it in the active
 * style. start sets running and posts a Runnable that advances currentDot, redraws and reposts
 * itself every delay milliseconds. Detaching removes the Runnable; attaching posts it again if
 * running is still set.
 */
package com.briderio.videoandimageeditor.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import res.Styleable;

public class DottedProgressBar extends View {
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // A dotCount of 0, before the first measure or when no dot fits, would make the modulo
            // divide by zero.
            if (dotCount != 0) {
                // With dotCount 4 the index goes 0, 1, 2, 3, 0, so the highlight wraps back to the
                // first dot.
                currentDot = (currentDot + 1) % dotCount;
            }
            invalidate();
            // Reposting keeps the loop going until removeCallbacks cancels it.
            handler.postDelayed(animationRunnable, delay);
        }
    };
    private boolean activeIsDrawable = false;
    private int activeColor;
    private Drawable activeDrawable;
    private final int delay;
    private int dotCount;
    private final float dotSize;
    private final float dotSpacing;
    private Handler handler;
    private boolean inactiveIsDrawable = false;
    private int inactiveColor;
    private Drawable inactiveDrawable;
    private Paint paint;
    /**
     * Half the width left over after the whole dots, so the row sits centered.
     */
    private int firstDotOffset;
    private int currentDot;
    private boolean running;

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, Styleable.DottedProgressBar, 0, 0);
        running = false;
        // The Handler uses the looper of the thread that builds the view, so the Runnable and its
        // invalidate calls run on that thread.
        this.handler = new Handler();
        try {
            TypedValue typedValue = new TypedValue();
            attributes.getValue(Styleable.DottedProgressBar_activeDot, typedValue);
            int colorType = typedValue.type;
            // A plain color value is stored as an int and drawn as a filled circle.
            boolean isActiveColorId = colorType >= TypedValue.TYPE_FIRST_COLOR_INT && colorType <= TypedValue.TYPE_LAST_COLOR_INT;
            if (isActiveColorId) {
                activeIsDrawable = false;
                activeColor = typedValue.data;
            } else if (colorType == TypedValue.TYPE_STRING) {
                activeIsDrawable = true;
                activeDrawable = getResources().getDrawable(typedValue.resourceId);
            }
            attributes.getValue(Styleable.DottedProgressBar_inactiveDot, typedValue);
            colorType = typedValue.type;
            boolean isInactiveColorId = colorType >= TypedValue.TYPE_FIRST_COLOR_INT && colorType <= TypedValue.TYPE_LAST_COLOR_INT;
            if (isInactiveColorId) {
                inactiveIsDrawable = false;
                inactiveColor = typedValue.data;
            } else if (colorType == TypedValue.TYPE_STRING) {
                inactiveIsDrawable = true;
                inactiveDrawable = getResources().getDrawable(typedValue.resourceId);
            }
            // The defaults, 5 for the dot size and 10 for the spacing, are in pixels.
            dotSize = attributes.getDimensionPixelSize(Styleable.DottedProgressBar_dotSize, 5);
            dotSpacing = attributes.getDimensionPixelSize(Styleable.DottedProgressBar_spacing, 10);
            currentDot = attributes.getInteger(Styleable.DottedProgressBar_startDot, 0);
            delay = attributes.getInt(Styleable.DottedProgressBar_delay, 500);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        } finally {
            attributes.recycle();
        }
    }

    private int computeDotCount(int width) {
        // With a width of 100, a dot size of 5 and a spacing of 10, each step is 15, so 6 dots
        // fit, 10 pixels are left over, and the offset is 5.
        firstDotOffset = (int) (width % (dotSize + dotSpacing) / 2);
        return (int) (width / (dotSize + dotSpacing));
    }

    public void start() {
        running = true;
        // Set to -1 so the first run of the Runnable advances it to dot 0.
        currentDot = -1;
        // Removing first means repeated start calls keep a single loop instead of stacking loops
        // that step faster.
        handler.removeCallbacks(animationRunnable);
        handler.post(animationRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            handler.removeCallbacks(animationRunnable);
            handler.post(animationRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the reposting while off screen; running stays set so onAttachedToWindow can
        // resume.
        handler.removeCallbacks(animationRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int d = 0; d < dotCount; ++d) {
            // Left edge of dot d: padding, centering offset, half a spacing, then one step per
            // dot. With the numbers above, dot 0 starts at 10 and dot 5 at 85, ending at 90, so 10
            // pixels remain on each side.
            int left = (int) (getPaddingLeft() + firstDotOffset + dotSpacing / 2 + (dotSize + dotSpacing) * d);
            if (inactiveIsDrawable) {
                inactiveDrawable.setBounds(left, getPaddingTop(), (int) (left + dotSize), getPaddingTop() + (int) dotSize);
                inactiveDrawable.draw(canvas);
            } else {
                paint.setColor(inactiveColor);
                canvas.drawCircle(left + dotSize / 2, getPaddingTop() + dotSize / 2, dotSize / 2, paint);
            }
        }
        // Drawn after the inactive row so the active dot covers one inactive dot at the same spot.
        if (running) {
            int left = (int) (getPaddingLeft() + firstDotOffset + dotSpacing / 2 + (dotSize + dotSpacing) * currentDot);
            if (activeIsDrawable) {
                activeDrawable.setBounds(left, getPaddingTop(), (int) (left + dotSize), getPaddingTop() + (int) dotSize);
                activeDrawable.draw(canvas);
            } else {
                paint.setColor(activeColor);
                canvas.drawCircle(left + dotSize / 2, getPaddingTop() + dotSize / 2, dotSize / 2, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        parentWidth -= getPaddingLeft();
        parentWidth -= getPaddingRight();
        int heightWithoutPadding = parentHeight - getPaddingTop();
        int desiredHeight = heightWithoutPadding - getPaddingBottom();
        // The height is one dot plus vertical padding, whatever the parent offers.
        int height = getPaddingTop() + getPaddingBottom() + (int) dotSize;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is the parent's full size, whatever the measure mode.
        setMeasuredDimension(parentWidth + getPaddingLeft() + getPaddingRight(), height);
        // The count uses the width without padding, so dots never reach into the padding.
        dotCount = computeDotCount(parentWidth);
    }
}
