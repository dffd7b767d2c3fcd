/*
 * Tablet editing screen that switches between a media chooser and a preview area, loads one picked
 * item into preview and toolbar fragments, and collapses or expands a side drawer. Toggling the
 * drawer posts resumeFragmentPlayback after 500 ms, which sets pendingRefresh and asks the preview
 * to lay out again. The next onPreviewHeightChanged call consumes that flag and posts resetEditor,
 * which reapplies the aspect ratio or refreshes the rotation, effect and adjust fragments.
 * editModel, selectedIndex and the fragment fields come from EditMediaActivity.
 */
package com.briderio.videoandimageeditor.activities;

import app.brarovio.MediaToolbarFragment;

import app.constants.EditorConstants;
import app.constants.MediaUnit;
import app.constants.MediaUnitsEdit;

import app.editor.preview.MediaPreviewFragment;

import media.MediaInfo;
import media.MediaItem;

import app.project.model.ClipEditSettings;

import res.DrawableIds;
import res.ViewIds;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.briderio.videoandimageeditor.VideoEditorApplication;

public class EditMediaActivityTablets extends EditMediaActivity {
   /**
    * Raised only by a drawer toggle and cleared by the first onPreviewHeightChanged that follows,
    * so each toggle schedules at most one resetEditor.
    */
   private boolean pendingRefresh = false;

   private void resumeFragmentPlayback() {
      if (timelineFragment != null) {
         // The flag is set before updateLayout so that a size callback arriving during the
         // relayout already sees it.
         pendingRefresh = true;
         timelineFragment.updateLayout();
      }
   }

   private void resetEditor() {
      // selectedIndex must point at an existing unit, and the element is cast to MediaUnit.
      MediaUnit selectedUnit = (MediaUnit) editModel.units.get(selectedIndex);
      // With a crop fragment and a background, the aspect ratio is reapplied and the separate
      // refreshes below are skipped.
      if (cropFragment != null && selectedUnit.editInfo.getBackground() != null) {
         applyAspectRatio(true, selectedUnit.editInfo.getBackground(),
               126);
      } else {
         updatePreviewLayout();
         if (rotationFragment != null) {
            rotationFragment.refreshCropListener();
         }
         if (effectFragment != null) {
            effectFragment.refreshBlurOverlay();
         }
         if (adjustFragment != null) {
            adjustFragment.refreshViews();
         }
      }
   }

   public void loadMediaItem(MediaItem item) {
      // Picking the item already loaded as the first unit does nothing; any other item replaces
      // editModel with a fresh MediaUnitsEdit, dropping earlier units.
      if (editModel != null && editModel.units != null && editModel.units.size() != 0) {
         if(((MediaUnit) editModel.units.get(0)).media.equals(item)) {
            return;
         }
      }
      findViewById(ViewIds.media_chooser).setVisibility(View.GONE);
      // A missing extra falls back to AD_TYPE_BANNER_ALT, so the shadow banner also shows when the
      // intent has no media type.
      if (getIntent().getIntExtra(EditorConstants.MEDIA_TYPE_EXTRA, EditorConstants.AD_TYPE_BANNER_ALT) == EditorConstants.AD_TYPE_BANNER_ALT) {
         findViewById(ViewIds.shadow_banner).setVisibility(View.VISIBLE);
      }
      findViewById(ViewIds.preview_wrap).setVisibility(View.VISIBLE);
      editModel = new MediaUnitsEdit();
      editModel.index = getIntent().getIntExtra(EditorConstants.MEDIA_TYPE_EXTRA, EditorConstants.AD_TYPE_BANNER_ALT);
      if (editModel.index == EditorConstants.AD_TYPE_BANNER_ALT) {
         // A positive outHeight keeps outWidth and outHeight. Otherwise width and height come from
         // the current and maximum music volume, for example 7 and 15, or height becomes 0 with
         // width 0 when there is no AudioManager.
         int width = 0, height = editModel.outHeight;
         if (editModel.outHeight > 0) {
            width = editModel.outWidth;
         } else {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
               width = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
               height = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } else {
               height = 0;
            }
         }
         editModel.outWidth = width;
         editModel.outHeight = height;
      }
      // Existing fragments are removed and the toolbar states reset before the new fragments are
      // added.
      removeAllFragments();
      updateToolbarState(67, true);
      updateToolbarState(65, true);
      updateToolbarState(EditorConstants.MEDIA_POSITION_EXTRA, true);
      // One transaction carries both the preview and toolbar additions and is committed once at
      // the end.
      FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
      Fragment fragment = getSupportFragmentManager().findFragmentByTag(MediaPreviewFragment.class.getName());
      MediaUnit unit = new MediaUnit();
      unit.media = (MediaInfo) item;
      unit.editInfo = new ClipEditSettings((MediaInfo) item);
      unit.index = 1;
      // A preview fragment already tagged with its class name is reused through setData; otherwise
      // a new one is created.
      if (fragment == null) {
         timelineFragment = MediaPreviewFragment.newInstance(unit, editModel.index);
         fT.add(ViewIds.preview_holder, timelineFragment,
               MediaPreviewFragment.class.getName());
      } else {
         timelineFragment = (MediaPreviewFragment) fragment;
         timelineFragment.setData(unit);
      }
      fragment = getSupportFragmentManager().findFragmentByTag(MediaToolbarFragment.class.getName());
      // The instanceof test also covers the case where no toolbar fragment exists yet.
      if (fragment instanceof MediaToolbarFragment) {
         MediaToolbarFragment tBF = (MediaToolbarFragment) fragment;
         tBF.clearSelection();
         tBF.resetBackground(ViewIds.background);
      } else {
         MediaToolbarFragment mediaToolbarFragment = MediaToolbarFragment
               .newInstance(editModel.index);
         fT.add(ViewIds.toolbar_holder, mediaToolbarFragment,
               MediaToolbarFragment.class.getName());
      }
      fT.commit();
   }

   @Override
   protected void initEditor() {
      // The preview shows when units already exist and the chooser shows otherwise; the visibility
      // is set before super.initEditor runs.
      if (editModel.units != null && editModel.units.size() > 0) {
         if (findViewById(ViewIds.media_chooser) != null) {
            findViewById(ViewIds.media_chooser).setVisibility(View.GONE);
         }
         if (getIntent().getIntExtra(EditorConstants.MEDIA_TYPE_EXTRA, EditorConstants.AD_TYPE_BANNER_ALT) == EditorConstants.AD_TYPE_BANNER_ALT) {
            findViewById(ViewIds.shadow_banner).setVisibility(View.VISIBLE);
         }
         findViewById(ViewIds.preview_wrap).setVisibility(View.VISIBLE);
      } else {
         if (findViewById(ViewIds.media_chooser) != null) {
            findViewById(ViewIds.media_chooser).setVisibility(View.VISIBLE);
         }
         findViewById(ViewIds.shadow_banner).setVisibility(View.GONE);
         findViewById(ViewIds.preview_wrap).setVisibility(View.INVISIBLE);
      }
      if (findViewById(ViewIds.button_info) != null) {
         // The info button ends the activity, because showInfoDialog only calls finish.
         findViewById(ViewIds.button_info).setOnClickListener(this::showInfoDialog);
      }
      super.initEditor();
   }

   @Override
   protected void onBackClicked(View view) {
      // The button's tag must be "hide" or "show": any other tag leaves the drawer alone, and a
      // null tag throws NullPointerException. Width 0 collapses the drawer and WRAP_CONTENT
      // restores it.
      if (view.getTag().equals("hide")) {
         view.setTag("show");
         ((ImageButton) view).setImageResource(DrawableIds.ic_show);
         View v = findViewById(ViewIds.drawer);
         v.getLayoutParams().width = 0;
      } else if (view.getTag().equals("show")) {
         view.setTag("hide");
         ((ImageButton) view).setImageResource(DrawableIds.ic_hide);
         View v = findViewById(ViewIds.drawer);
         v.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
      }
      if (editModel.units != null && editModel.units.size() > 0) {
         // Only loaded media schedules the relayout, 500 ms later.
         VideoEditorApplication.getInstance().handler.postDelayed(this::resumeFragmentPlayback, 500);
      }
   }

   @Override
   public void adjustPreviewPadding(int padding) {
      super.adjustPreviewPadding(padding);
   }

   private void showInfoDialog(View v) {
      finish();
   }

   @Override
   public void onPreviewHeightChanged(int width, int height) {
      // Once the preview is laid out, the clip is fitted to it, as on a phone.
      if (timelineFragment != null && timelineFragment.getView() != null && timelineFragment.getView().isLaidOut()) {
         super.onPreviewHeightChanged(width, height);
      }
      // The flag is cleared even when the preview is not laid out yet, and resetEditor runs 100 ms
      // later.
      if (pendingRefresh) {
         VideoEditorApplication.getInstance().handler.postDelayed(this::resetEditor, 100);
         pendingRefresh = false;
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The leaderboard banner loads only for layouts that contain its container.
      if (findViewById(ViewIds.leaderboard_ad_container) != null) {
         loadLeaderboardBanner(this, (FrameLayout) findViewById(ViewIds.leaderboard_ad_container));
      }
   }

}
