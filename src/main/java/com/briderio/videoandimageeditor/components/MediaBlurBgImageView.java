/*
 * Paints a blurred, 100-pixel-wide copy of another view's current image, stretched over this
 * view's bounds, or fills the view with a solid color instead. The image comes from a VideoView
 * frame or an ImageView's BitmapDrawable. Blurring runs either on the caller's thread through
 * applyBlur and updateBlur, or on a worker thread that grabs frames through the handler and
 * re-blurs for as long as a video keeps playing. The blur engine and the blurred bitmap are shared
 * between threads and guarded by locking on the view instance. setColor sets the radius to -1,
 * which stops both blur paths.
 */
package com.briderio.videoandimageeditor.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.briderio.videoandimageeditor.utilities.blur.BlurEngine;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.util.concurrent.CountDownLatch;

public class MediaBlurBgImageView extends View {

	private Matrix matrix = null;
	/**
	 * A negative radius means color mode, and every blur path returns without work.
	 */
	private int blurRadius = 20;
	private BlurEngine blurRenderer;
    private boolean flipped;

	/**
	 * When this is non-null, onDraw draws it in preference to the color fill.
	 */
	private Bitmap blurredBitmap;
    public String color;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG); // Anti-alias and bitmap filtering flags for smoother scaling
    private Rect bounds = new Rect();
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so
	 * BlurTask's frame grabs run there.
	 */
	private Handler handler = new Handler();

	public MediaBlurBgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

	}

    /**
     * Runs on the caller's thread. It does nothing when the radius is negative or no bitmap can be
     * taken from the view.
     */
    public void updateBlur(View v) {

        if(blurRadius >= 0) {

            // The engine is created lazily under the same lock that BlurTask uses, so it is built
            // only once.
            synchronized (this) {
                if(blurRenderer == null) {
                    blurRenderer = new BlurEngine();
                }
            }

            Bitmap sourceBitmap = null;
            if (v instanceof VideoView) {
                sourceBitmap = ((VideoView)v).getBitmap();
            }
            else if(v instanceof ImageView) {
                ImageView i_v = ((ImageView)v);
                if(i_v.getDrawable() instanceof BitmapDrawable) {
                    // Only a BitmapDrawable is accepted here. Any other drawable type is skipped.
                    sourceBitmap = ((BitmapDrawable) i_v.getDrawable()).getBitmap();
                }
            }

            if(sourceBitmap != null) {
                // Downscale to 100px wide (keeping aspect ratio) before blurring
                int sHeight = (int)(((float)sourceBitmap.getHeight()/(float)sourceBitmap.getWidth()) * 100);
                // Falls back to the measured size if onSizeChanged has not yet filled bounds.
                if(bounds.isEmpty()) bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, 100, sHeight, true);
                synchronized (this) {
                    blurRenderer.setBitmap(sourceBitmap);
                    blurredBitmap = blurRenderer.blur(blurRadius);
                }

                // postInvalidate is used because this may run off the UI thread.
                postInvalidate();
            }
        }
    }

	/**
	 * Leaves color mode by clearing the color string and restoring the filtering paint.
	 */
	public void applyBlur(int blurRadius, View v) {
        color = "";
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.blurRadius = blurRadius;
        if(blurRadius >= 0) updateBlur(v);
	}

    public void blurInBackground(View v) {

        // Each call starts a separate thread running its own BlurTask.
        Thread thread = new Thread(new BlurTask(v));
        thread.start();
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A null source rect draws the whole small bitmap, scaled up to fill bounds.
		if (blurredBitmap != null) canvas.drawBitmap(blurredBitmap, null, bounds, paint);
        else if(color != null && color.length() > 0) {
            // drawPaint fills the entire canvas with the paint's color.
            canvas.drawPaint(paint);
        }
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// Uses the measured size rather than w and h.
		bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		super.onSizeChanged(w, h, oldw, oldh);
	}

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse.
     */
    public void setColor(String color) {
        this.blurRadius = -1;
        this.color = color;
        this.blurredBitmap = null;
        this.paint = new Paint();
        this.paint.setColor(Color.parseColor(color));
        paint.setStyle(Paint.Style.FILL);
        invalidate();
    }

    public void setFlipped(boolean b) {
        flipped = b;
    }

    private class BlurTask implements Runnable {
        private final View view;
        /**
         * Written on the handler's thread by BitmapLoadTask and read here after the latch wait.
         */
        Bitmap sourceBitmap;

        BlurTask(View v) {
            view = v;
            sourceBitmap = null;
        }

        @Override
        public void run() {
            // Keeps re-blurring frames while the video is playing
            do {
                // A fresh latch for each frame, released once by that frame's BitmapLoadTask.
                CountDownLatch latch = new CountDownLatch(1);

                // The frame has to be grabbed on the UI thread
                handler.post(new BitmapLoadTask(view, latch));
                try {
                    // If interrupted, the loop goes on with whatever sourceBitmap already holds.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (sourceBitmap != null) {
                    int sHeight = (int) (((float) sourceBitmap.getHeight() / (float) sourceBitmap.getWidth()) * 100);
                    if (bounds.isEmpty())
                        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

                    synchronized (MediaBlurBgImageView.this) {
                        if (blurRenderer == null) {
                            blurRenderer = new BlurEngine();
                        }

                        // Checked again under the lock so that a setColor call between frames ends
                        // the task before it publishes another bitmap.
                        if (blurRadius <= -1 || sourceBitmap == null) {
                            return;
                        }

                        blurRenderer.setBitmap(Bitmap.createScaledBitmap(sourceBitmap, 100, sHeight, true));
                        blurredBitmap = blurRenderer.blur(blurRadius);
                    }
                    postInvalidate();

                    try {
                        // Waiting about 16 ms paces re-blurring at up to roughly 60 frames a
                        // second.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            while (view instanceof VideoView && ((VideoView) view).isPlaying());
        }

        class BitmapLoadTask implements Runnable {
            private final View view;
            private final CountDownLatch latch;

            BitmapLoadTask(View v, CountDownLatch l) {
                view = v;
                latch = l;
            }

            @Override
            public void run() {

                // For any other kind of view, sourceBitmap keeps its earlier value.
                if(view instanceof VideoView) {
                    sourceBitmap = ((VideoView)view).getBitmap();
                }
                else if(view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
                    sourceBitmap = ((BitmapDrawable)((ImageView) view).getDrawable()).getBitmap();
                }

                // Counted down whether or not a bitmap was found, so the waiting worker is always
                // released.
                latch.countDown();
            }
        }
    }
}
