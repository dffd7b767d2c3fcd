/*
 * Control panel for a single blur effect on a clip: solid or transparent mode, blur type 111 or
 * 112, whole or custom time range, intensity, and removal. Each control edits the fragment's own
 * BlurSettings, which newInstance fills from the caller's settings, and reports it to the host
 * through EditListener.onBlurFilterChanged. Each button's tag holds its current state, and
 * onControlClick reads and flips it, so setupControls and refreshControls must keep tag and icon
 * in step. The range text and timeline work only in mode EditorConstants.AD_TYPE_BANNER_ALT, and
 * setVideo must follow view creation to load the timeline and wire its handles. The host activity
 * must implement EditListener or attaching throws.
 */
package app.edit.fragments;

import app.brarovio.PendingRunnableFragment;
import app.constants.EditorConstants;
import listeners.EditListener;
import media.MediaItem;
import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.briderio.videoandimageeditor.components.VideoTimelineView;

/**
 * A simple {@link PendingRunnableFragment} subclass.
 * Use the {@link TrimFragment3#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TrimFragment3 extends PendingRunnableFragment {

	/**
	 * Built once and reused by later onCreateView calls; triggerControl and setVideo's timeline
	 * update go through it.
	 */
	View rootView = null;

	private MediaItem mediaInfo;
	private EditListener mListener;
	private app.project.model.BlurSettings blurFilter = null;
	/**
	 * Media type from the arguments; only AD_TYPE_BANNER_ALT shows the range text and timeline.
	 */
	private int mode;
	/**
	 * Set by copyFilterTo, or by refreshControls with no view, so the next onCreateView resets the
	 * buttons and runs setupControls again.
	 */
	private boolean pendingRefresh = false;

	/**
	 * Converts times in milliseconds to fractions of the duration: start 2000 and end 8000 on
	 * 10000 give 0.2 and 0.8, and handles show because the range isn't the whole clip; 0 and the
	 * full duration give 0 and 1 with handles hidden. A zero duration gives NaN or infinite
	 * fractions, not an exception, as the division is floating point.
	 */
	private void updateTimeline(final View rootView) {
		if (blurFilter != null && blurFilter.enabled) {
			float progressRight = (float) ((blurFilter.endTime * 1.000) / (mediaInfo.duration));
			float progressLeft = (float) ((blurFilter.startTime * 1.000) / (mediaInfo.duration));
			((VideoTimelineView) rootView.findViewById(ViewIds.videoTimeline)).setHandlesVisible(progressLeft > 0 || progressRight < 1);
			((VideoTimelineView) rootView.findViewById(ViewIds.videoTimeline)).setLeftProgress(progressLeft);
			((VideoTimelineView) rootView.findViewById(ViewIds.videoTimeline)).setRightProgress(progressRight);
			rootView.findViewById(ViewIds.removeBlur).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(ViewIds.removeBlur).setVisibility(View.GONE);
			((VideoTimelineView) rootView.findViewById(ViewIds.videoTimeline)).setHandlesVisible(false);
		}

	}


	/**
	 * Sets each button's icon and tag from the current settings, then wires the seek bar and
	 * finally the timeline, in that order.
	 */
	private void setupControls(View view) {

		ImageButton blurType = ((ImageButton) view.findViewById(ViewIds.blurSolidButton));
		blurType.setOnClickListener(createClickListener());
		// A disabled filter shows as solid because the block below turns it on as solid.
		if (blurFilter.blurSolid || !blurFilter.enabled) {
			blurType.setTag(getString(StringIds.tag_blur_solid));
			blurType.setImageResource(DrawableIds.ic_blur_solid);
		} else {
			blurType.setTag(getString(StringIds.tag_blur_transparent));
			blurType.setImageResource(DrawableIds.ic_blur_transparent);
		}

		ImageButton circleButton = ((ImageButton) view.findViewById(ViewIds.blurTypeButton));
		circleButton.setOnClickListener(createClickListener());
		// Type 112 pairs with the large-radius tag and icon; any other type with the small ones.
		if (blurFilter.blurType == 112) {
			circleButton.setTag(getString(StringIds.tag_radius_large));
			circleButton.setImageResource(DrawableIds.ic_radius_large);
		} else {
			circleButton.setTag(getString(StringIds.tag_radius_small));
			circleButton.setImageResource(DrawableIds.ic_radius_small);
		}

		TextView tv = view.findViewById(ViewIds.blurRangeText);

		if (mode == EditorConstants.AD_TYPE_BANNER_ALT) {
			tv.setOnClickListener(createClickListener());
			tv.setTextColor(ContextCompat.getColor(tv.getContext(), ColorIds.text_range_full));
			tv.setTag(getString(StringIds.tag_range_full));
		} else {
			tv.setVisibility(View.GONE);
			view.findViewById(ViewIds.videoTimeline).setVisibility(View.GONE);
		}

		view.findViewById(ViewIds.removeBlur).setOnClickListener(createClickListener());

		((SeekBar) view.findViewById(ViewIds.blurIntensitySeekBar)).setProgress(4);
		((SeekBar) view.findViewById(ViewIds.blurIntensitySeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

				// Type 111 adds 2 to the position (4 gives 6). Other types use 0 → 8, 1 → 12,
				// otherwise position × 8 (4 gives 32). onControlClick uses the same mapping when
				// the type changes.
				int intensity = i;
				if (blurFilter.blurType == 111)
					intensity = i + 2;
				else
					intensity = (i == 0) ? 8 : ((i == 1) ? 12 : i * 8);

				blurFilter.blurIntensity = intensity;
				if (mListener != null) mListener.onBlurFilterChanged(blurFilter);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Settings not enabled (no blur yet, or one removed) start as the whole clip, enabled and
		// solid, as the preview shows them, and the host is told.
		if (!blurFilter.enabled) {
			blurFilter.startTime = 0L;
			blurFilter.endTime = mediaInfo.duration;
			blurFilter.enabled = true;
			blurFilter.blurSolid = true;
			if (mListener != null) mListener.onBlurFilterChanged(blurFilter);
		}

		updateTimeline(view);
	}


	/**
	 * Each control toggles on its tag: the tag and icon flip and the settings follow. Every click
	 * except remove turns the filter back on, and the listener is told once at the end.
	 */
	private void onControlClick(View view) {


		if (view.getId() == ViewIds.blurTypeButton) {
			// Switching to type 112 recomputes the intensity from the bar with the same table as
			// the seek bar, so the value matches the new type.
			if (view.getTag().toString().equals(getString(StringIds.tag_radius_small))) {
				int progress = ((SeekBar) view.getRootView().findViewById(ViewIds.blurIntensitySeekBar)).getProgress();

				if (progress == 0) progress = 8;
				else if (progress == 1) progress = 12;
				else
					progress = progress * 8;

				blurFilter.blurIntensity = progress;
				view.setTag(getString(StringIds.tag_radius_large));

				((ImageButton) view).setImageResource(DrawableIds.ic_radius_large);
				blurFilter.blurType = 112;
			} else {

				int progress = ((SeekBar) view.getRootView().findViewById(ViewIds.blurIntensitySeekBar)).getProgress();
				blurFilter.blurIntensity = (progress + 2);
				view.setTag(getString(StringIds.tag_radius_small));
				((ImageButton) view).setImageResource(DrawableIds.ic_radius_small);
				blurFilter.blurType = 111;
			}
		} else if (view.getId() == ViewIds.blurRangeText) {

			VideoTimelineView tv = null;
			// With no timeline, toggling the range only changes the tag and colour: custom keeps
			// the current times, and full still resets them to the whole clip.
			if (mode == EditorConstants.AD_TYPE_BANNER_ALT) tv = view.getRootView().findViewById(ViewIds.videoTimeline);

			if (view.getTag().toString().equals(getString(StringIds.tag_range_full))) {
				if (tv != null) {
					tv.setHandlesVisible(true);
					// Times come from the handle fractions: handles at 0.25 and 0.75 on 10000 ms
					// give 2500 to 7500, truncated by the cast.
					blurFilter.startTime = (long) (mediaInfo.duration * tv.getLeftProgress());
					blurFilter.endTime = (long) (mediaInfo.duration * tv.getRightProgress());
				}
				((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.text_range_custom));
				view.setTag(getString(StringIds.tag_range_custom));
			} else {
				if (tv != null) tv.setHandlesVisible(false);

				blurFilter.startTime = 0L;
				blurFilter.endTime = mediaInfo.duration;
				((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.text_range_full));
				view.setTag(getString(StringIds.tag_range_full));
			}

		} else if (view.getId() == ViewIds.blurSolidButton) {

			if (view.getTag().toString().equals(getString(StringIds.tag_blur_solid))) {
				view.setTag(getString(StringIds.tag_blur_transparent));
				blurFilter.blurSolid = false;
				((ImageButton) view).setImageResource(DrawableIds.ic_blur_transparent);
			} else {
				view.setTag(getString(StringIds.tag_blur_solid));
				blurFilter.blurSolid = true;

				((ImageButton) view).setImageResource(DrawableIds.ic_blur_solid);
			}

		}


		// Checked apart from the chain above, so any other id falls to the re-enable branch.
		// Removal resets to the whole clip, disabled, type 111, not solid.
		if (view.getId() == ViewIds.removeBlur) {
			blurFilter.startTime = 0L;
			blurFilter.endTime = mediaInfo.duration;
			blurFilter.enabled = false;
			blurFilter.blurType = 111;
			blurFilter.blurSolid = false;

			if (mode == EditorConstants.AD_TYPE_BANNER_ALT) ((VideoTimelineView) view.getRootView().findViewById(ViewIds.videoTimeline)).setHandlesVisible(false);
		} else if (!blurFilter.enabled) blurFilter.enabled = true;

		if (mListener != null) mListener.onBlurFilterChanged(blurFilter);

	}

	public TrimFragment3() {
		// Required empty public constructor
	}


	/**
	 * Use this factory method to create a new instance of
	 * this fragment with a copy of the given blur settings.
	 */
	public static TrimFragment3 newInstance(MediaItem param1, int mediaType, app.project.model.BlurSettings blurFilter) {
		// A null blurFilter still stores an empty BlurSettings, so the fallback in onCreate runs
		// only when the key is missing.
		TrimFragment3 fragment = new TrimFragment3();
		Bundle args = new Bundle();

		args.putSerializable("IntentData_Video_salon", param1);
		args.putInt(EditorConstants.MEDIA_TYPE_EXTRA, mediaType);
		app.project.model.BlurSettings setting = new app.project.model.BlurSettings();
		if (blurFilter != null) blurFilter.copyTo(setting);

		args.putSerializable("blurFilter", setting);
		fragment.setArguments(args);
		return fragment;
	}

	private View.OnClickListener createClickListener() {
		return (button -> onControlClick(button));
	}

	/**
	 * Only onCreateView calls it, and only with pendingRefresh set; the reset puts every button
	 * back to solid, small radius and full range before setupControls rebuilds them from the
	 * settings.
	 */
	private void refreshControls(View rootView) {
		if (rootView == null) rootView = getView();
		if (rootView != null) {

			if (pendingRefresh) {

				if (mode == EditorConstants.AD_TYPE_BANNER_ALT) ((VideoTimelineView) rootView.findViewById(ViewIds.videoTimeline)).clearFrames();

				((ImageButton) rootView.findViewById(ViewIds.blurSolidButton)).setImageResource(DrawableIds.ic_blur_solid);
				rootView.findViewById(ViewIds.blurSolidButton).setTag(getString(StringIds.tag_blur_solid));

				((ImageButton) rootView.findViewById(ViewIds.blurTypeButton)).setImageResource(DrawableIds.ic_radius_small);
				rootView.findViewById(ViewIds.blurTypeButton).setTag(getString(StringIds.tag_radius_small));

				((TextView) rootView.findViewById(ViewIds.blurRangeText)).setTextColor(ContextCompat.getColor(rootView.getContext(), ColorIds.text_range_full));
				rootView.findViewById(ViewIds.blurRangeText).setTag(getString(StringIds.tag_range_full));

			} else releaseTimeline();

			setupControls(rootView);

			// Clips of 16 seconds or longer (duration in milliseconds) end with the timeline
			// handles hidden, whatever setupControls chose.
			if (mediaInfo.duration >= 16 * 1000) //16 seconds
				((VideoTimelineView) rootView.findViewById(ViewIds.videoTimeline)).setHandlesVisible(false);

		} else pendingRefresh = true;

	}

	public void releaseTimeline() {
		if (getView() != null && mode == EditorConstants.AD_TYPE_BANNER_ALT) ((VideoTimelineView) getView().findViewById(ViewIds.videoTimeline)).release();
	}

	/**
	 * True from onAttach until onDetach clears the listener.
	 */
	public boolean isAttached() {
		return mListener != null;
	}

	/**
	 * Replaces the held settings' values with the given ones; the visible controls only follow at
	 * the next onCreateView, which pendingRefresh triggers.
	 */
	public void copyFilterTo(app.project.model.BlurSettings blurSettings) {
		if (blurFilter != null) blurSettings.copyTo(blurFilter);
		pendingRefresh = true;
	}

	// -2 removes the blur, -1 sets the solid mode, other values switch the blur type
	public void triggerControl(boolean on, int blurType) {

		// Sets the tag opposite to the wanted state and clicks, so onControlClick flips it to the
		// target and notifies the host. For on = true the tag becomes transparent, the click makes
		// it solid and blurSolid becomes true. Does nothing before rootView exists.
		if (rootView != null) {
			if (blurType == -2) rootView.findViewById(ViewIds.removeBlur).performClick();
			else if (blurType == -1) {
				if (on) rootView.findViewById(ViewIds.blurSolidButton).setTag(getString(StringIds.tag_blur_transparent));
				else rootView.findViewById(ViewIds.blurSolidButton).setTag(getString(StringIds.tag_blur_solid));
				rootView.findViewById(ViewIds.blurSolidButton).performClick();
			} else {
				if (blurType == 111) rootView.findViewById(ViewIds.blurTypeButton).setTag(getString(StringIds.tag_radius_large));
				else if (blurType == 112) rootView.findViewById(ViewIds.blurTypeButton).setTag(getString(StringIds.tag_radius_small));
				rootView.findViewById(ViewIds.blurTypeButton).performClick();
			}
		}
	}

	/**
	 * The argument supplies only the video path; handle drags convert fractions to milliseconds
	 * with this.mediaInfo's duration, rounding, so 0.25 of 10000 gives 2500. Does nothing without
	 * a view.
	 */
	public void setVideo(MediaItem mediaInfo) {
		if (getView() != null) {
			((VideoTimelineView) getView().findViewById(ViewIds.videoTimeline)).setVideoPath(mediaInfo.path);
			((VideoTimelineView) getView().findViewById(ViewIds.videoTimeline)).setDelegate(new VideoTimelineView.TimelineListener() {
				@Override
				public void onRightProgressChanged(float progress) {

					blurFilter.endTime = Math.round(TrimFragment3.this.mediaInfo.duration * progress);
					if (mListener != null) mListener.onBlurFilterChanged(blurFilter);
				}

				@Override
				public void onLeftProgressChanged(float progress) {
					blurFilter.startTime = Math.round(TrimFragment3.this.mediaInfo.duration * progress);
					if (mListener != null) mListener.onBlurFilterChanged(blurFilter);
				}


			});

			updateTimeline(rootView);
		}


	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that doesn't implement EditListener fails at once rather than on the
		// first edit.
		if (context instanceof EditListener) {
			mListener = (EditListener) context;
		} else {
			throw new RuntimeException(context.toString()
			                           + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mediaInfo = (MediaItem) getArguments().getSerializable("IntentData_Video_salon");
			mode = getArguments().getInt(EditorConstants.MEDIA_TYPE_EXTRA);
			// A missing key, or a null value under it, leads to a new enabled filter spanning the
			// whole clip.
			if (getArguments().containsKey("blurFilter")) blurFilter = (app.project.model.BlurSettings) (getArguments().getSerializable("blurFilter"));

			if (blurFilter == null) {
				blurFilter = new app.project.model.BlurSettings();
				blurFilter.endTime = (mediaInfo.duration);
				blurFilter.enabled = true;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(LayoutIds.fragment_blur_controls, container, false);
			setupControls(rootView);
		}

		// Cleared after the refresh so later view creations don't reset the buttons again.
		if (pendingRefresh) {
			refreshControls(rootView);
			pendingRefresh = false;
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		// The timeline of the retained view is released, as the fragment's view is already gone.
		if (rootView != null && mode == EditorConstants.AD_TYPE_BANNER_ALT) ((VideoTimelineView) rootView.findViewById(ViewIds.videoTimeline)).release();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// From here isAttached is false, and edits are no longer reported to the host.
		mListener = null;
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		// Same check as the Context overload, for hosts that attach through the Activity form.
		if (context instanceof EditListener) {
			mListener = (EditListener) context;
		} else {
			throw new RuntimeException(context.toString()
			                           + " must implement OnFragmentInteractionListener");
		}
	}
}
