// Stand-in for android-gif-drawable's GifDrawable (the served AAR's decoder is native, for Android ABIs only): a
// Drawable that plays the frames GifDecoder decoded, with the members the app calls.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class GifDrawable extends Drawable implements Animatable, Runnable {

    private final GifDecoder.Result gif;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int loopCount;
    private int frameIndex;
    private int loopsDone;
    private boolean running;
    private boolean recycled;

    GifDrawable(GifDecoder.Result gif) {
        this.gif = gif;
        this.loopCount = gif.loopCount;
    }

    /** Length of one loop, in milliseconds. */
    public int getDuration() {
        int duration = 0;
        for (int delay : gif.delays) {
            duration += delay;
        }
        return duration;
    }

    /** getLoopCount: 0 loops forever. */
    public int getLoopCount() {
        return loopCount;
    }

    /** setLoopCount: 0 loops forever. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /** isRecycled. */
    public boolean isRecycled() {
        return recycled;
    }

    /** recycle: stops and frees the frames; the drawable draws nothing after. */
    public void recycle() {
        stop();
        recycled = true;
        for (Bitmap frame : gif.frames) {
            frame.recycle();
        }
    }

    @Override
    public void start() {
        if (running || recycled) {
            return;
        }
        running = true;
        loopsDone = 0;
        if (gif.frames.length > 1) {
            scheduleSelf(this, SystemClock.uptimeMillis() + gif.delays[frameIndex]);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Shows the next frame and schedules the one after, until the loops are done. */
    @Override
    public void run() {
        if (!running) {
            return;
        }
        if (frameIndex == gif.frames.length - 1) {
            loopsDone++;
            if (loopCount != 0 && loopsDone >= loopCount) {
                running = false;
                return;
            }
        }
        frameIndex = (frameIndex + 1) % gif.frames.length;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + gif.delays[frameIndex]);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled) {
            canvas.drawBitmap(gif.frames[frameIndex], null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return gif.frames[0].getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return gif.frames[0].getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
