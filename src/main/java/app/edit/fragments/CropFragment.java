/*
 * Shows a crop overlay on the media preview and reports the chosen crop window back to
 * EditMediaActivity. The media info and stored crop window arrive as fragment arguments, from
 * newInstance or setCropData. onActivityCreated and refreshCropListener then run applyCropState,
 * which reads the preview rect from the activity, sets up the overlay and attaches the update
 * listener. Each crop update calls reportCropResult, which uses computeCropSize to turn the
 * overlay edges into media pixels. The rotation field is shared by all of these, and a rotation
 * set before the overlay has a bitmap rect is held until applyCropState applies it.
 */
package app.edit.fragments;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briderio.videoandimageeditor.activities.EditMediaActivity;
import com.briderio.videoandimageeditor.components.CropOverlayView;

import app.brarovio.PendingRunnableFragment;
import app.constants.FloatRect;
import app.constants.IntSize;
import app.project.model.CropSettings;
import edge.CropEdge;
import media.MediaInfo;
import res.LayoutIds;
import res.ViewIds;

public class CropFragment extends PendingRunnableFragment
{
	/**
	 * Ratio parts from the current CropSettings; applyCropState fixes the overlay ratio only when
	 * both are positive.
	 */
	private int aspectRatioX;
	private int aspectRatioY;
	private MediaInfo mediaInfo;
	/**
	 * Set when the activity has no preview rects yet, so applyCropState skipped the overlay setup.
	 */
	public boolean rectsUnavailable;
	/**
	 * Keeps the inflated layout so onCreateView hands back the same view each time it is called.
	 */
	View cachedView;
	/**
	 * Rotation in degrees; only 90 and 270 swap width and height in reportCropResult and
	 * computeCropSize.
	 */
	private int rotation = 0;
	/**
	 * Stays null until applyCropState finds preview rects. applyRotation leaves the overlay alone
	 * while it is null.
	 */
	private Rect bitmapRect = null;

	public CropFragment() {
		// Required empty public constructor
	}

	/**
	 * Does nothing unless the host is an EditMediaActivity that returns preview rects; only the
	 * first rect is used.
	 */
	private void applyCropState( View view )
	{
		if (getActivity() instanceof EditMediaActivity) {
			Rect[] previewRects = ((EditMediaActivity)getActivity()).getPreviewRects( false );
			if (previewRects != null) {
				Rect previewRect = previewRects[0];

				FloatRect boundingRect = null;
				if ((getArguments() != null) && getArguments().containsKey("serializableRect"))
					boundingRect = (FloatRect) getArguments().getSerializable("serializableRect");

				view.findViewById(ViewIds.cropOverlay).setVisibility( View.VISIBLE );
				if (aspectRatioX > 0 && aspectRatioY > 0)
				{
					((CropOverlayView) view.findViewById(ViewIds.cropOverlay) ).setAspectRatioX( aspectRatioX );
					((CropOverlayView) view.findViewById(ViewIds.cropOverlay) ).setAspectRatioY( aspectRatioY );
					((CropOverlayView) view.findViewById(ViewIds.cropOverlay) ).setFixedAspectRatio( true );
				}
				else
				{
					((CropOverlayView) view.findViewById(ViewIds.cropOverlay) ).setFixedAspectRatio(false );
				}
				((CropOverlayView) view.findViewById(ViewIds.cropOverlay) ).resetCropArea();
				((CropOverlayView) view.findViewById(ViewIds.cropOverlay) ).setBitmapRect( previewRect );
				bitmapRect = previewRect;

				((CropOverlayView) view.findViewById(ViewIds.cropOverlay) ).setOnCropAreaUpdateListener(createCropAreaListener());

				// a rotation requested before the view was ready is applied now
				if (rotation > 0) {
					// rotation is cleared before the call because applyRotation ignores a degree
					// equal to the current rotation. bitmapRect is already set at this point, so
					// applyRotation reaches the overlay.
					int rot = rotation;
					rotation = 0;
					applyRotation(rot);
				}
				// the stored window goes on the frame as it is shown, turned or not
				if (boundingRect != null)
					((CropOverlayView) view.findViewById(ViewIds.cropOverlay) ).setBoundingRect( boundingRect );
			} else {
				rectsUnavailable = true;
			}
		}
	}

	private void setCropLocked( boolean locked )
	{
		if (getView() != null)
			((CropOverlayView) getView().findViewById(ViewIds.cropOverlay)).setLocked( locked );
	}

	/**
	 * Does nothing without a view. For 90 or 270 the input size is computed with the media width
	 * and height swapped; otherwise input and output sizes are the same object.
	 */
	private void reportCropResult()
	{
		if (getView() != null) {
			boolean inverted = ((rotation > 0) && ((rotation == 90) || (rotation == 270)));
			CropOverlayView cropOverlayView = ((CropOverlayView) getView().findViewById(ViewIds.cropOverlay));
			RectF cropsize = cropOverlayView.getBoundingRect();
			IntSize outputSize = computeCropSize(cropOverlayView, false);
			IntSize inputSize = inverted ? computeCropSize( cropOverlayView, true ) : outputSize;
			if (getActivity() instanceof EditMediaActivity)
				((EditMediaActivity) getActivity()).applyCropState( outputSize, inputSize, cropsize );
		}
	}

	/**
	 * The rotation goes into a field, not the arguments, so it holds only for this instance.
	 */
	public static CropFragment newInstance(MediaInfo mediaInfo, FloatRect cropSize, int rotation ) {
		CropFragment fragment = new CropFragment();
		fragment.rotation = rotation;

		Bundle args = new Bundle();
		args.putSerializable("serializableRect", cropSize);
		args.putSerializable("IntentData_Video_salon", mediaInfo);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Each crop area change on the overlay triggers a new report to the activity.
	 */
	private CropOverlayView.OnCropAreaUpdateListener createCropAreaListener()
	{
		return () -> reportCropResult();
	}

	// Maps the crop window from view coordinates into media pixels, undoing the media's own rotation.
	private IntSize computeCropSize( View cropOverlayView, boolean forRotation )
	{
		// mediaInfo must already be set by onActivityCreated or setCropData. With forRotation and
		// a 90 or 270 turn, 1920x1080 media is measured as 1080x1920.
		float nativeWidth = mediaInfo.width;
		float nativeHeight = mediaInfo.height;
		if (forRotation && (rotation > 0) && ((rotation == 90) || (rotation == 270))) {
			nativeWidth = mediaInfo.height;
			nativeHeight = mediaInfo.width;
		}
		// A zero or negative media size gives a default IntSize without touching the overlay.
		if ((nativeWidth <= 0) || (nativeHeight <= 0))
			return new IntSize();
		RectF corners = null;
		// Unrotated media scales the overlay-relative edges linearly: 1920x1080 media in a 960x540
		// overlay gives a scale of 2, so edges 100 and 580 give a width of 960.
		if (mediaInfo.rotation == 0)
		{
			float scaleX = nativeWidth / cropOverlayView.getWidth();
			float scaleY = nativeHeight / cropOverlayView.getHeight();
			corners = new RectF( (CropEdge.LEFT.getPosition() - cropOverlayView.getLeft()) * scaleX,
					((CropEdge.TOP.getPosition() - cropOverlayView.getTop())) * scaleY,
					(CropEdge.RIGHT.getPosition() - cropOverlayView.getLeft()) * scaleX,
					(CropEdge.BOTTOM.getPosition() - cropOverlayView.getTop()) * scaleY);
		}
		else if ((mediaInfo.rotation % 90 == 0) || ((nativeWidth == mediaInfo.height) && (nativeHeight == mediaInfo.width)))
		{
			float scaleX = nativeWidth / cropOverlayView.getWidth();
			float scaleY = nativeHeight / cropOverlayView.getHeight();
			if (mediaInfo.rotation == 180) {
				scaleX = nativeHeight / cropOverlayView.getWidth();
				scaleY = nativeWidth / cropOverlayView.getHeight();
			}

			Matrix matrix = new Matrix();
			// Turning both the canvas and the crop rect by minus the media rotation swaps their
			// axes for 90 and 270, so the returned width is the scaled vertical extent of the
			// window.
			matrix.setRotate( -mediaInfo.rotation );
			RectF canvasRect = new RectF(0, 0, (cropOverlayView.getRight() - cropOverlayView.getLeft()) * scaleX,
					(cropOverlayView.getBottom() - cropOverlayView.getTop()) * scaleY);
			corners = new RectF( (CropEdge.LEFT.getPosition() - cropOverlayView.getLeft()) * scaleX,
					(CropEdge.TOP.getPosition() - cropOverlayView.getTop()) * scaleY,
					(CropEdge.RIGHT.getPosition() - cropOverlayView.getLeft()) * scaleX,
					(CropEdge.BOTTOM.getPosition() - cropOverlayView.getTop()) * scaleY );
			matrix.mapRect( canvasRect );
			matrix.mapRect( corners );

			// shift so the rotated canvas starts at the origin
			matrix.reset();
			matrix.setTranslate( -canvasRect.left, -canvasRect.top );
			matrix.mapRect( canvasRect );
			matrix.mapRect( corners );

			corners = new RectF(corners.left, corners.top + 0, corners.right, corners.bottom);
		}
		if (corners != null)
			return new IntSize((int) corners.width(), (int) corners.height());
		return new IntSize();
	}

	/**
	 * setCropLocked does nothing without a view, so the call is handed to runWhenAttached.
	 */
	public void setCropLockedWhenReady( boolean locked )
	{
		runWhenAttached( () -> setCropLocked( locked ) );
	}

	public void setBitmapSize( int width, int height ) {
		if (getView() != null) {
			((CropOverlayView) getView().findViewById(ViewIds.cropOverlay)).resetCropArea();
			((CropOverlayView) getView().findViewById(ViewIds.cropOverlay)).setBitmapRect( new Rect( 0,0, width, height ) );
		}
	}

	/**
	 * Only acts when cropping is on and the rect yields a ratio. The fields are always updated, so
	 * a later applyCropState uses them. Without a positive ratio, only ratioId 292 frees the
	 * overlay; other ids leave it as it was.
	 */
	public void applyAspectRatio( CropSettings newState )
	{
		if (newState.cropEnabled)
		{
			Point aspectRatio = newState.cropRect.getAspectRatio();
			if (aspectRatio != null) {
				aspectRatioX = aspectRatio.x;
				aspectRatioY = aspectRatio.y;
				if (getView() != null)
				{
					if ((aspectRatioX > 0) && (aspectRatioY > 0)) {
						((CropOverlayView) getView().findViewById(ViewIds.cropOverlay)).setAspectRatio( (aspectRatioX > 0) && (aspectRatioY > 0), aspectRatioX, aspectRatioY );
					} else if (newState.cropRect.ratioId == 292) {
						((CropOverlayView) getView().findViewById(ViewIds.cropOverlay)).setFixedAspectRatio( false );
					}
				}
			}
		}
	}

	/**
	 * Replaces the arguments so that applyCropState, run through refreshCropListener, reads the
	 * new bounding rect and media info.
	 */
	public void setCropData( MediaInfo mediaInfo, CropSettings newState, int rotation )
	{
		this.rotation = rotation;
		this.mediaInfo = mediaInfo;
		if (newState.cropRect.getAspectRatio() != null)
		{
			aspectRatioX = newState.cropRect.getAspectRatio().x;
			aspectRatioY = newState.cropRect.getAspectRatio().y;
		}

		Bundle args = new Bundle();
		args.putSerializable("serializableRect", newState.cropRect.boundingRect);
		args.putSerializable("IntentData_Video_salon", mediaInfo);

		setArguments(args);
		refreshCropListener();
	}

	/**
	 * With a view and a bitmapRect, the overlay gets the bounding box of the preview turned about
	 * its center: an 800x450 rect turned 90 degrees gives a 450x800 bitmap rect at the origin.
	 * Without them, only the field changes, and applyCropState applies it later.
	 */
	public void applyRotation( int degree )
	{
		if (rotation != degree)
		{
			rotation = degree;
			if ((getView() != null) && (bitmapRect != null))
			{
				RectF rotatedCanvas = new RectF(bitmapRect.left, bitmapRect.top, bitmapRect.right, bitmapRect.bottom);
				Matrix matrix = new Matrix();
				matrix.setRotate( rotation, (float) (bitmapRect.left + bitmapRect.width() / 2.0), (float) (bitmapRect.top + bitmapRect.height() / 2.0) );
				matrix.mapRect( rotatedCanvas );
				((CropOverlayView) getView().findViewById(ViewIds.cropOverlay)).resetCropArea();
				((CropOverlayView) getView().findViewById(ViewIds.cropOverlay)).setBitmapRect( new Rect( 0, 0, (int) rotatedCanvas.width(), (int) rotatedCanvas.height() ) );
			}
		}
	}

	/**
	 * The old listener is removed first. applyCropState attaches a new one only when preview rects
	 * are available, so otherwise the overlay stays without a listener.
	 */
	public void refreshCropListener()
	{
		if (getView() != null) {
			((CropOverlayView) getView().findViewById(ViewIds.cropOverlay)).setOnCropAreaUpdateListener( null );
			applyCropState( getView() );
		} else if (cachedView != null)
			((CropOverlayView)cachedView.findViewById(ViewIds.cropOverlay)).setOnCropAreaUpdateListener(null);
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated(savedInstanceState);
		// Media info is read from the arguments before applyCropState, because crop reports need
		// it to compute sizes.
		mediaInfo = (MediaInfo) getArguments().getSerializable( "IntentData_Video_salon" );
		applyCropState( getView() );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		if (cachedView == null)
			cachedView = inflater.inflate( LayoutIds.fragmentCrop, container, false);
		return cachedView;
	}

}
