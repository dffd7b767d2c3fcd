/*
 * Holds a process-wide handle to the running application and one lazily created NativeAdLoader
 * that all the static helpers share. onCreate publishes the instance. Each helper except
 * isModified first creates the loader if it is absent, then calls into it only once the instance
 * is set; until then it returns null or does nothing. runOnMainThread runs a task at once when
 * called on the main thread and otherwise posts it through the instance's handler.
 */
package com.briderio.videoandimageeditor;

import base.BaseApplication;

import app.constants.EditorConstants;
import app.util.NativeAdLoader;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;

public class VideoEditorApplication extends BaseApplication {
   /**
    * The no-argument Handler binds to the looper of the thread that constructs the application,
    * and runOnMainThread posts here.
    */
   public Handler handler = new Handler();
   private static NativeAdLoader manager;
   private static VideoEditorApplication instance;
   public static int defaultMode = EditorConstants.Limits.DEFAULT;
   public static boolean isPaused = true;
   public String title;
   public Toast toast;

   /**
    * Returns null until onCreate has run.
    */
   public synchronized static VideoEditorApplication getInstance() {
      return instance;
   }
   
   @Override
   public void onCreate() {
      super.onCreate();
      instance = this;
   }

   /**
    * Returns the loader's second ad list, not media; it is null before the application instance
    * exists.
    */
   public static List getVideoList() {
      if (manager == null) {
         manager = new NativeAdLoader();
      }
      if (getInstance() != null) {
         return manager.getSecondAds();
      }
      return null;
   }

   public static List getImageList() {
      if (manager == null) {
         manager = new NativeAdLoader();
      }
      if (getInstance() != null) {
         return manager.getFirstAds();
      }
      return null;
   }

   /**
    * Reads the loader's secondReady flag without creating a loader, so it is false until another
    * helper has made one.
    */
   public static boolean isModified() {
      if (manager != null) {
         return manager.secondReady;
      }
      return false;
   }

   public static void initManager() {

      if (manager == null) {
         manager = new NativeAdLoader();
      }

      if (getInstance() != null) {
         manager.preloadAds(getInstance());
      }
   }

   public static void pauseManager() {
      if (manager == null) {
         manager = new NativeAdLoader();
      }
      if (getInstance() != null) {
         manager.refreshSecondAds();
      } 
   }

   public static void resumeManager() {
      if (manager == null) {
         manager = new NativeAdLoader();
      }
      if (getInstance() != null) {
         manager.refreshFirstAds();
      }
   }

   public static void runOnMainThread(Runnable r) {
      if (getInstance() != null) {
         if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
         } else {
            // When the instance is null, the task is dropped without running.
            getInstance().handler.post(r);
         }
      }
   }
}
