/*
 * Shows a movable blur area over the edit activity's player preview and keeps its size, rotation,
 * flip and stored blur area in step with the media. Settings reach it through arguments, from
 * newInstance or setMediaParams, and onCreateView reads them back before bindBlurOverlay sizes the
 * overlay from the activity's first preview rect and restores or seeds blurFilter.blurMask. Each
 * area change the overlay reports goes through onBlurAreaUpdated, which redraws the blur when
 * allowed and hands the bounding rect to the activity as its crop rect. The setters push later
 * changes into the live overlay, and the inflated view is kept in rootView and reused.
 */
package app.edit.fragments;

import app.constants.FloatRect;
import res.LayoutIds;
import res.ViewIds;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briderio.videoandimageeditor.activities.EditMediaActivity;
import com.briderio.videoandimageeditor.components.BlurOverlayView;

public class BlurFragment extends app.brarovio.PendingRunnableFragment {

	/**
	 * Inflated once in onCreateView and returned again on later calls, so setFlipped and
	 * refreshBlurOverlay can still reach the overlay through it.
	 */
	View rootView = null;

	/**
	 * The same object passed to setMediaParams, not a copy; bindBlurOverlay writes the default
	 * area into its blurMask, so the caller sees it.
	 */
	private app.project.model.BlurSettings blurFilter;
	private int rotation = 0;
	public int baseRotation = 0;
	private boolean flipped = false;
	/**
	 * Set when bindBlurOverlay finds no preview rect or one of zero width; no shown code clears
	 * it.
	 */
	public boolean rectInvalid = false;

	/**
	 * Listener for the overlay's area changes. A solid blur is redrawn from the player view unless
	 * that view is a playing video, while the crop rect is passed to the activity on every call.
	 */
	private void onBlurAreaUpdated() {
		if (getActivity() instanceof EditMediaActivity && getView() != null) {
			EditMediaActivity parent = (EditMediaActivity) getActivity();
			if (blurFilter != null && blurFilter.blurSolid && !(parent.getPlayerView() instanceof com.devbrackets.android.exomedia.ui.widget.VideoView && ((com.devbrackets.android.exomedia.ui.widget.VideoView) parent.getPlayerView()).isPlaying()))
				((BlurOverlayView) getView().findViewById(ViewIds.blurOverlay)).updateBlurAsync(parent.getPlayerView());

			((EditMediaActivity) getActivity()).setCropRect(((BlurOverlayView) getView().findViewById(ViewIds.blurOverlay)).getBoundingRect());
		}

	}

	/**
	 * Redraws only from a paused video or an image view, so other player views leave the blur as
	 * it is. It calls getView() without a null check, so callers must hold a view.
	 */
	private void refreshBlurMedia() {

		EditMediaActivity parent = (EditMediaActivity) getActivity();
		if (parent != null) {
			View playerView = parent.getPlayerView();
			if ((playerView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView && !((com.devbrackets.android.exomedia.ui.widget.VideoView) playerView).isPlaying()) || playerView instanceof ImageView) {
				((BlurOverlayView) getView().findViewById(ViewIds.blurOverlay)).updateBlurAsync(playerView);
			}

		}

	}

	/**
	 * The unrotated preview rect from the last successful bindBlurOverlay; until it is set,
	 * setRotationAngle only stores the angle.
	 */
	private Rect mediaRect = null;

	private void bindBlurOverlay(View root) {
		EditMediaActivity parent = (EditMediaActivity) getActivity();
		if (parent != null) {
			Rect previewRect = null;

			// Only the first preview rect is used; a null array counts as invalid, like a zero
			// width.
			Rect[] previewRects = parent.getPreviewRects(false);
			if (previewRects != null) previewRect = previewRects[0];

			BlurOverlayView blurView = root.findViewById(ViewIds.blurOverlay);
			// refresh runs before setBitmapRect so the new rect starts from a reset overlay.
			blurView.setFixedAspectRatio(false);
			blurView.refresh();
			if (previewRect != null && previewRect.width() > 0) {
				// A clip turned a quarter shows its frame turned: the stored or default area lies on it.
				blurView.setBitmapRect(rotation % 180 == 0 ? previewRect : new Rect(0, 0, previewRect.height(), previewRect.width()));
				mediaRect = previewRect;
				// A stored rotation is applied to root directly, as the view may not be attached
				// yet. It goes before the area, as it lays out the default one.
				if (rotation > 0) {
					applyRotationToOverlay(root);
				}

				// Reuse the stored blur area, or store the overlay's default one
				if(blurFilter.blurMask != null) {
					blurView.setBoundingRect(blurFilter.blurMask);
				} else {
					RectF boundingRect = blurView.getBoundingRect();
					// Seeding the store makes the next bind reuse this area instead of the
					// overlay's default.
					blurFilter.blurMask = new FloatRect();
					blurFilter.blurMask.setFromRectF(boundingRect);
				}

				
				((BlurOverlayView) root.findViewById(ViewIds.blurOverlay)).applyBlurSettings(root.getContext(), true, false);
				((BlurOverlayView) root.findViewById(ViewIds.blurOverlay)).setBlurFilter(blurFilter);
				((BlurOverlayView) root.findViewById(ViewIds.blurOverlay)).setOnBlurAreaUpdateListener(this::onBlurAreaUpdated);

				// First render of the blur from the current player frame.
				if (parent.getPlayerView() != null)
					((BlurOverlayView) root.findViewById(ViewIds.blurOverlay)).updateBlurAsync(parent.getPlayerView());

				// Only a true flip is pushed here; a false value leaves the overlay's flip state
				// as it is.
				if (flipped) {
					((BlurOverlayView) root.findViewById(ViewIds.blurOverlay)).setFlipped(flipped);
					root.findViewById(ViewIds.blurOverlay).invalidate();
				}

				((BlurOverlayView) root.findViewById(ViewIds.blurOverlay)).setBaseMediaRotation(baseRotation);
			} else rectInvalid = true;

		}
	}

	/**
	 * The change goes through runWhenAttached, and applyLocked still does nothing when there is no
	 * view.
	 */
	public void setLocked(boolean locked) {
		runWhenAttached(() -> applyLocked(locked));
	}

	private void applyLocked(boolean locked) {
		if (getView() != null) {
			((BlurOverlayView) getView().findViewById(ViewIds.blurOverlay)).setLocked(locked);
		}
	}

	/**
	 * When a filter is already held, the given values are copied into it. The overlay shows the
	 * blur only for an enabled filter, and only that is redrawn.
	 */
	public void setBlurFilter(app.project.model.BlurSettings blurFilter) {

		if(this.blurFilter != null)
			blurFilter.copyTo(this.blurFilter);

		if (getView() != null) {
			((BlurOverlayView) getView().findViewById(ViewIds.blurOverlay)).setBlurFilter(blurFilter);
			((BlurOverlayView) getView().findViewById(ViewIds.blurOverlay)).setBlurBackground(blurFilter.enabled);
			if (blurFilter.enabled)
				refreshBlurMedia();
		}
	}

	/**
	 * Sets an unrotated bitmap rect of the given size at the origin; mediaRect and the rotation
	 * are left as they were.
	 */
	public void setMediaSize(int width, int height) {

		if (getView() != null) {
			((BlurOverlayView) getView().findViewById(ViewIds.blurOverlay)).refresh();
			((BlurOverlayView) getView().findViewById(ViewIds.blurOverlay)).setBitmapRect(new Rect(0,0, width, height));
		}
	}

	/**
	 * Acts only on a change and uses rootView, so the overlay is updated even when getView() is
	 * null but the view was inflated.
	 */
	public void setFlipped(final boolean flipped) {
		if (this.flipped != flipped) {
			this.flipped = flipped;
			if(rootView != null) {
				((BlurOverlayView) rootView.findViewById(ViewIds.blurOverlay)).setFlipped(flipped);
				rootView.findViewById(ViewIds.blurOverlay).invalidate();
			}
		}
	}

	/**
	 * Writes the same argument keys as newInstance, so a later onCreateView reads these values
	 * back, then rebinds any live view at once.
	 */
	public void setMediaParams(app.project.model.BlurSettings blurSettings, int rotation, boolean flipped, int baseRotation) {
		Bundle args = new Bundle();
		args.putSerializable("IntentData_Video_salon", blurSettings);
		args.putInt("RotationAngle", rotation);
		args.putBoolean("flipped", flipped);
		args.putInt("baseMediaRotation", baseRotation);
		setArguments(args);
		blurFilter = blurSettings;
		this.flipped = flipped;
		this.rotation = rotation;
		this.baseRotation = baseRotation;
		refreshBlurOverlay();
	}

	/**
	 * With a view and mediaRect, which bindBlurOverlay sets, the overlay's bitmap rect becomes
	 * the rotated bounds at the origin. For example, 1920x1080 rotated by 90 gives 1080x1920.
	 */
	public void setRotationAngle(int rot) {
		if (rotation != rot) {
			rotation = rot;

			if (getView() != null && mediaRect != null) {
				applyRotationToOverlay(getView());
				refreshBlurMedia();
			}
		}
	}

	/**
	 * Rotates mediaRect about its centre and takes the bounding box of the result. For 1920x1080
	 * at 45 degrees each side is about 1920·0.707 + 1080·0.707 ≈ 2121, so the bitmap rect becomes
	 * 2121x2121.
	 */
	private void applyRotationToOverlay(View root) {
		RectF srcRect = new RectF(mediaRect.left, mediaRect.top, mediaRect.right, mediaRect.bottom);

		Matrix transformation = new Matrix();
		// Halving with 2.0 keeps half a pixel of centre for odd widths or heights.
		transformation.setRotate(rotation, (float) mediaRect.left + (float) (mediaRect.width() / 2.0), (float) mediaRect.top + (float) (mediaRect.height() / 2.0));
		transformation.mapRect(srcRect);

		((BlurOverlayView) root.findViewById(ViewIds.blurOverlay)).refresh();
		((BlurOverlayView) root.findViewById(ViewIds.blurOverlay)).setBitmapRect(new Rect(0, 0, (int) srcRect.width(), (int) srcRect.height()));
		((BlurOverlayView) root.findViewById(ViewIds.blurOverlay)).setRotation(rotation);
	}

	/**
	 * Redraws only when refreshOriginal is true; updateMediaViewHidden covers the false case.
	 */
	public void updateMediaView(boolean refreshOriginal) {
		if (getView() != null && refreshOriginal && getActivity() instanceof EditMediaActivity) {
			EditMediaActivity parent = (EditMediaActivity) getActivity();
			if (parent.getPlayerView() != null)
				((BlurOverlayView) getView().findViewById(ViewIds.blurOverlay)).updateBlurAsync(parent.getPlayerView());

		}
	}

	/**
	 * Unlike updateMediaView, the player view is passed on without a null check.
	 */
	public void updateMediaViewHidden(boolean refreshOriginal) {
		if(getView() != null && !refreshOriginal && getActivity() instanceof EditMediaActivity) {
			EditMediaActivity parent = (EditMediaActivity) getActivity();
			((BlurOverlayView) getView().findViewById(ViewIds.blurOverlay)).updateBlurAsync(parent.getPlayerView());
		}
	}

	/**
	 * The keys must match those read in onCreateView, or the fields fall back to null, false and
	 * 0.
	 */
	public static BlurFragment newInstance(app.project.model.BlurSettings blurSettings, int rotation, boolean flipped, int baseRotation) {
		BlurFragment fragment = new BlurFragment();
		Bundle args = new Bundle();
		args.putSerializable("IntentData_Video_salon", blurSettings);
		args.putInt("RotationAngle", rotation);
		args.putBoolean("flipped", flipped);
		args.putInt("baseMediaRotation", baseRotation);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The listener is removed first; bindBlurOverlay sets it again only for a valid preview rect,
	 * so after an invalid one area changes no longer reach the activity. With no live view but a
	 * kept rootView, only the removal happens.
	 */
	public void refreshBlurOverlay() {
		if (getView() != null) {
			((BlurOverlayView) getView().findViewById(ViewIds.blurOverlay)).setOnBlurAreaUpdateListener(null);
			bindBlurOverlay(getView());
		} else if(rootView != null) {
			((BlurOverlayView) rootView.findViewById(ViewIds.blurOverlay)).setOnBlurAreaUpdateListener(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null)
			rootView = inflater.inflate(LayoutIds.fragment_blur, container, false);

		// Arguments are read on every view creation, so rotations and flips set through
		// setRotationAngle or setFlipped, which don't update the arguments, revert to the argument
		// values. getArguments() must be non-null, so the fragment has to be made through
		// newInstance or setMediaParams.
		blurFilter = (app.project.model.BlurSettings) getArguments().getSerializable("IntentData_Video_salon");
		flipped = getArguments().getBoolean("flipped");
		rotation = getArguments().getInt("RotationAngle");
		baseRotation = getArguments().getInt("baseMediaRotation");
		bindBlurOverlay(rootView);
		return rootView;
	}
}
