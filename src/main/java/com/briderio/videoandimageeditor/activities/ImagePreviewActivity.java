/*
 * Shows one image full-screen. It takes a uri from a serialized MediaItem extra or from the intent
 * data, then waits for the image view's first layout to learn its measured size. A .gif path or
 * uri is decoded as a looping GifDrawable with a sample size. Anything else is decoded as a bitmap
 * scaled to the view. The application's isPaused flag is cleared on create and set on pause, and
 * the banner ad is loaded on create and destroyed on destroy.
 */
package com.briderio.videoandimageeditor.activities;

import media.MediaItem;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.billing.ui.BaseActivity;

import app.util.AdBannerHelper;
import app.util.BitmapUtils;
import app.util.GalleryQuery;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.briderio.videoandimageeditor.VideoEditorApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifDrawableInit;

public class ImagePreviewActivity extends BaseActivity {

   @Override
   public void onBackPressed() {
      // Leaving by back always reports RESULT_OK.
      setResult(Activity.RESULT_OK);
      finish();
   }
   
   /**
    * The serialized extra wins over the intent data, and the result is null when neither is
    * present.
    */
   private Uri getImageUri() {
      Uri uri = null;
      if (getIntent().hasExtra("IntentData_Video_salon")) {
         MediaItem item = (MediaItem) getIntent().getSerializableExtra("IntentData_Video_salon");
         // item.path must not be null, because File(null) throws NullPointerException.
         uri = Uri.fromFile(new File(item.path));
      }
      else if (getIntent().getData() != null) {
         uri = getIntent().getData();
      }
      return uri;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(LayoutIds.video_activity_preview);
      VideoEditorApplication.isPaused = false;
      final Uri uri = getImageUri();
      if (uri != null) {
         AdBannerHelper.loadBannerIntoFrame(this, new WeakReference<FrameLayout>(findViewById(ViewIds.banner)));
         // Decoding waits for layout so that the measured width and height are known.
         findViewById(ViewIds.full_image_view).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
             try {
                ImageView imgView = findViewById(ViewIds.full_image_view);
                // The listener removes itself on its first call, so the image is decoded only
                // once.
                imgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int w = imgView.getMeasuredWidth(), h = imgView.getMeasuredHeight();
                String filePath = null;
                try {
                   // A failed lookup leaves filePath null, and the uri string alone then decides
                   // the GIF case.
                   filePath = GalleryQuery.queryDataPath(ImagePreviewActivity.this, uri, null, null);
                } catch (Exception e) {
                   // the file path is optional; the uri is checked as well
                }
                if ((filePath != null && filePath.endsWith(".gif")) || uri.toString().endsWith(".gif")) {
                   InputStream stream = getContentResolver().openInputStream(uri);
                   BitmapFactory.Options options = new BitmapFactory.Options();
                   // A bounds-only decode reads just the image size into outWidth and outHeight.
                   // The consumed stream is closed, and the builder reopens the uri.
                   options.inJustDecodeBounds = true;
                   BitmapFactory.decodeStream(stream, null, options);
                   if (stream != null) {
                      stream.close();
                   }
                   GifDrawableInit builder = new GifDrawableBuilder();
                   builder.from(getContentResolver(), uri);
                   // The sample size comes from the GIF's full size and the view's measured size.
                   int inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, w, h);
                   builder.sampleSize(inSampleSize);
                   GifDrawable gif;
                   try {
                      gif = builder.build();
                      gif.setBounds(0, 0, w, h);
                      gif.setLoopCount(0);
                      imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                      imgView.setImageDrawable(gif);
                      gif.start();

                   } catch (IOException e) {
                      e.printStackTrace();
                      Toast.makeText(ImagePreviewActivity.this, StringIds.error_no_image, Toast.LENGTH_LONG).show();
                   }
                } else {
                   imgView = (ImageView) findViewById(ViewIds.full_image_view);
                   // Images that are not GIFs are decoded scaled to the view's measured size.
                   imgView.setImageBitmap(BitmapUtils.decodeUriScaled(uri, imgView.getContext(), h, w, -1));
                }
             } catch (IOException | SecurityException e) {
                // I/O and permission failures both end in the same no-image toast.
                e.printStackTrace();
                Toast.makeText(ImagePreviewActivity.this, StringIds.error_no_image, Toast.LENGTH_LONG).show();
             }
          } // end of onGlobalLayout
          }); // end of globalLayoutListener
      } else {
         Toast.makeText(this, StringIds.error_no_image, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Raises the divisor by one per step, not by powers of two. Example: a 4000x3000 image for a
    * 1000x800 view gives halves of 2000 and 1500. With 1, 1500/1 ≥ 800 and 2000/1 ≥ 1000, so the
    * size becomes 2. With 2, 1500/2 = 750 < 800 stops the loop, giving 2. An image that already
    * fits gives 1.
    */
   private int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
      int inSampleSize = 1;

      if (height > reqHeight || width > reqWidth) {

         final int halfHeight = height / 2;
         final int halfWidth = width / 2;

         // Raise the sample size step by step while the halved dimensions
         // divided by it still reach the requested height and width.
         while ((halfHeight / inSampleSize) >= reqHeight
               && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize++;
         }
      }

      return inSampleSize;
   }

   @Override
   protected void onPause() {
      super.onPause();
      VideoEditorApplication.isPaused = true;
   }

   @Override
   protected void onDestroy() {
      // The banner is torn down before super.onDestroy, while its view can still be found.
      AdBannerHelper.destroyAds((FrameLayout) findViewById(ViewIds.banner));
      super.onDestroy();
   }
}
