/*
 * Builds the editor's tool bar from an inflated layout and turns each button click into an
 * EditListener.onToolSelected call carrying an action code, while tracking which tool is
 * highlighted. The media type given to newInstance decides which buttons setupButtons hides and
 * wires, and which buttons layoutButtonWeights measures and reweights. The host must implement
 * EditListener: onAttach stores it, onDetach clears it, and so each handler checks for null before
 * calling it. selectedViewId is shared by the click handlers, highlightSelected and
 * resetBackground, and most handlers ignore a click on the already selected tool until
 * resetBackground or clearSelection frees it. The host can call updateSecondaryButton,
 * setToolEnabled and clearSelection once the view exists.
 */
package app.brarovio;

import app.constants.EditorConstants;

import listeners.EditListener;

import app.util.AppUtils2;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.briderio.videoandimageeditor.activities.EditMediaActivity;

import java.util.ArrayList;

import res.DrawableIds;
import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

public class MediaToolbarFragment extends PendingRunnableFragment {
	/**
	 * Bundle key shared by newInstance, which writes the media type, and onCreate, which reads it
	 * back.
	 */
	private static final String ARG_MEDIA_TYPE = "mediaType";
	/**
	 * Stays 0 when the fragment has no arguments; setupButtons compares it with
	 * EditorConstants.MEDIA_TYPE_IMAGE and layoutButtonWeights compares it with
	 * EditorConstants.AD_TYPE_BANNER_ALT.
	 */
	private int mediaType;
	/**
	 * Id of the last tool passed to highlightSelected. It starts at 0, and resetBackground sets it
	 * to -1, so that no button matches and the next click on that tool goes through.
	 */
	private int selectedViewId = 0;
	/**
	 * Host callback that receives every action code. It is null before attach and after detach, so
	 * every handler guards its call.
	 */
	private EditListener listener;
	
	/**
	 * Fails fast with a RuntimeException when the host context does not implement EditListener, so
	 * a wrong host is caught at attach time rather than on the first click.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if(context instanceof EditListener) {
			listener = (EditListener)context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}
	/**
	 * Activity overload of the same check, used by the platform's older attach path; both
	 * overloads store the same listener.
	 */
	@Override
	public void onAttach (Activity context)
	{
		super.onAttach(context);
		if(context instanceof EditListener) {
			listener = (EditListener)context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}
	
	/**
	 * Drops the host reference so that clicks arriving after detach reach no listener.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		listener = null;
	}
	
	/**
	 * Reads the media type before any view work; setupButtons and layoutButtonWeights depend on it
	 * being set by then.
	 */
	@Override
	public void onCreate(Bundle inSavedInstanceState) {
		super.onCreate(inSavedInstanceState);
		
		if(getArguments() != null) {
			mediaType = getArguments().getInt(ARG_MEDIA_TYPE);
		}
	}
	
	// This event is fired as soon as the activity is created
	@Override
	public void onActivityCreated(Bundle inSavedInstanceState) {
		// getView() is already non-null here because onCreateView returned the inflated toolbar
		// layout.
		super.onActivityCreated(inSavedInstanceState);
		
		// At this point the rootView is available, so set up the click events of the buttons
		setupButtons(getView());
	}
	
	/**
	 * Wires clicks by view id. Every id looked up here must exist in the inflated layout, or
	 * findViewById returns null and the call throws.
	 */
	private void setupButtons(View inRootView) {
		// Image mode hides the five video-only buttons and leaves menu, music, volume, speed and
		// rotate without click handlers. The filter button still gets a handler below, but it
		// stays hidden.
		if(mediaType == EditorConstants.MEDIA_TYPE_IMAGE) {
			inRootView.findViewById(ViewIds.rotateButton).setVisibility(View.GONE);
			inRootView.findViewById(ViewIds.musicButton).setVisibility(View.GONE);
			inRootView.findViewById(ViewIds.volumeButton).setVisibility(View.GONE);
			inRootView.findViewById(ViewIds.speedButton).setVisibility(View.GONE);
			inRootView.findViewById(ViewIds.filterButton).setVisibility(View.GONE);
		} else {
			inRootView.findViewById(ViewIds.menuButton).setOnClickListener((aView) -> onMenuClick(aView));
			inRootView.findViewById(ViewIds.musicButton).setOnClickListener((aView) -> onMusicClick(aView));
			inRootView.findViewById(ViewIds.volumeButton).setOnClickListener((aView) -> onVolumeClick(aView));
			inRootView.findViewById(ViewIds.speedButton).setOnClickListener((aView) -> onSpeedClick(aView));
			inRootView.findViewById(ViewIds.rotateButton).setOnClickListener((aView) -> onRotateClick(aView));
		}
		// These ten handlers are set for both media types.
		inRootView.findViewById(ViewIds.addButton).setOnClickListener((aView) -> onAddClick(aView));
		inRootView.findViewById(ViewIds.muteButton).setOnClickListener((aView) -> onMuteClick(aView));
		inRootView.findViewById(ViewIds.saveButton).setOnClickListener((aView) -> onSaveClick(aView));
		inRootView.findViewById(ViewIds.cancelButton).setOnClickListener((aView) -> onCancelClick(aView));
		inRootView.findViewById(ViewIds.filterButton).setOnClickListener((aView) -> onFilterClick(aView));
		inRootView.findViewById(ViewIds.trimButton).setOnClickListener((aView) -> onTrimClick(aView));
		inRootView.findViewById(ViewIds.cropButton).setOnClickListener((aView) -> onCropClick(aView));
		inRootView.findViewById(ViewIds.editorButton).setOnClickListener((aView) -> onEditorClick(aView));
		inRootView.findViewById(ViewIds.effectButton).setOnClickListener((aView) -> onEffectClick(aView));
		inRootView.findViewById(ViewIds.textButton).setOnClickListener((aView) -> onTextClick(aView));
		inRootView.findViewById(ViewIds.stickerButton).setOnClickListener((aView) -> onStickerClick(aView));
		inRootView.findViewById(ViewIds.overlayButton).setOnClickListener((aView) -> onOverlayClick(aView));
	}
	
	/**
	 * Menu only forwards its action; it neither highlights nor updates selectedViewId.
	 */
	private void onMenuClick(View inView) {
		if(listener != null) {
			listener.onToolSelected(EditorConstants.ACTION_MENU);
		}
	}
	/**
	 * Pattern shared by most tools: a second click on the tool that is already highlighted is
	 * ignored, so the listener hears it once until the selection is cleared.
	 */
	private void onFilterClick(View inView) {
		if(selectedViewId != inView.getId()) {
			highlightSelected(inView.getId());

			if(listener != null) {
				listener.onToolSelected(EditorConstants.ACTION_FILTER);
			}
		}
	}
	private void onTrimClick(View inView) {
		if(selectedViewId != inView.getId()) {
			highlightSelected(inView.getId());

			if(listener != null) {
				listener.onToolSelected(73);
			}
		}
	}
	private void onCropClick(View inView) {
		if(selectedViewId != inView.getId()) {
			highlightSelected(inView.getId());

			if(listener != null) {
				listener.onToolSelected(81);
			}
		}
	}
	/**
	 * The editor tool is gated twice: it must not already be selected, and the click only goes
	 * through when the context is not EditMediaActivity or AppUtils2.isAdsAllowed returns true.
	 * Otherwise nothing happens and the highlight is left unchanged.
	 */
	private void onEditorClick(View inView) {
		if(selectedViewId != inView.getId()) {
			if(!(inView.getContext() instanceof EditMediaActivity)
					|| AppUtils2.isAdsAllowed((EditMediaActivity)inView.getContext())) {
				highlightSelected(inView.getId());

				if(listener != null) {
					listener.onToolSelected(EditorConstants.ACTION_EDITOR);
				}
			}
		}
	}
	private void onEffectClick(View inView) {
		if(selectedViewId != inView.getId()) {
			highlightSelected(inView.getId());

			if(listener != null) {
				listener.onToolSelected(68);
			}
		}
	}
	private void onTextClick(View inView) {
		if(selectedViewId != inView.getId()) {
			highlightSelected(inView.getId());

			if(listener != null) {
				listener.onToolSelected(69);
			}
		}
	}
	private void onStickerClick(View inView) {
		if(selectedViewId != inView.getId()) {
			highlightSelected(inView.getId());

			if(listener != null) {
				listener.onToolSelected(EditorConstants.ACTION_STICKER);
			}
		}
	}
	private void onOverlayClick(View inView) {
		if(selectedViewId != inView.getId()) {
			highlightSelected(inView.getId());

			if(listener != null) {
				listener.onToolSelected(EditorConstants.ACTION_OVERLAY);
			}
		}
	}
	/**
	 * Music has no repeat guard, because every click must reach highlightSelected, which flips the
	 * button's on/off tag and icon.
	 */
	private void onMusicClick(View inView) {
		highlightSelected(inView.getId());

		if(listener != null) {
			listener.onToolSelected(70);
		}
	}
	private void onVolumeClick(View inView) {
		if(selectedViewId != inView.getId()) {
			highlightSelected(inView.getId());

			if(listener != null) {
				listener.onToolSelected(71);
			}
		}
	}
	/**
	 * Speed neither highlights nor records a selection, so repeated clicks each reach the
	 * listener.
	 */
	private void onSpeedClick(View inView) {
		if(listener != null) {
			listener.onToolSelected(72);
		}
	}
	private void onRotateClick(View inView) {
		if(selectedViewId != inView.getId()) {
			highlightSelected(inView.getId());

			if(listener != null) {
				listener.onToolSelected(66);
			}
		}
	}
	private void onAddClick(View inView) {
		if(selectedViewId != inView.getId()) {
			highlightSelected(inView.getId());

			if(listener != null) {
				listener.onToolSelected(65);
			}
		}
	}
	private void onMuteClick(View inView) {
		if(selectedViewId != inView.getId()) {
			highlightSelected(inView.getId());

			if(listener != null) {
				listener.onToolSelected(EditorConstants.ACTION_MUTE);
			}
		}
	}
	/**
	 * Save and cancel skip the repeat guard. highlightSelected records their id but changes no
	 * backgrounds.
	 */
	private void onSaveClick(View inView) {
		highlightSelected(inView.getId());

		if(listener != null) {
			listener.onToolSelected(67);
		}
	}
	/**
	 * The current highlight stays visible after cancel, because highlightSelected returns early
	 * for this id.
	 */
	private void onCancelClick(View inView) {
		highlightSelected(inView.getId());

		if(listener != null) {
			listener.onToolSelected(EditorConstants.ACTION_CANCEL);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inInflater, ViewGroup inContainer, Bundle inSavedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inInflater.inflate(LayoutIds.mediaToolbar, inContainer,false);
	}
	
	@Override
	public void onViewCreated(View inView, Bundle inSavedInstanceState) {
		super.onViewCreated(inView, inSavedInstanceState);
		
		// Posted to the view's queue so that the button widths are read after the first layout
		// pass; read synchronously here they would still be 0.
		inView.post(() -> layoutButtonWeights(inView));
	}
	
	/**
	 * Compares the sum of the visible buttons' widths with the bar's width, and when they fit it
	 * gives those buttons equal weights. Example: ten buttons measuring 900px in total inside a
	 * 1080px bar gives 900 < 1080, so each button gets width 0 and weight 0.1 and receives an
	 * equal share of the row. When the sum is not less than the bar width, the layout params are
	 * left as they are.
	 */
	private void layoutButtonWeights(View inView) {
		try {
			// check the total width of the visible tools to decide if
			// the tool buttons need to have their weights adjusted
			int tooltipTotalWidth = inView.findViewById(ViewIds.addButton).getWidth()
					+ inView.findViewById(ViewIds.saveButton).getWidth()
					+ inView.findViewById(ViewIds.effectButton).getWidth()
					+ inView.findViewById(ViewIds.textButton).getWidth()
					+ inView.findViewById(ViewIds.editorButton).getWidth()
					+ inView.findViewById(ViewIds.cropButton).getWidth()
					+ inView.findViewById(ViewIds.trimButton).getWidth()
					+ inView.findViewById(ViewIds.stickerButton).getWidth()
					+ inView.findViewById(ViewIds.muteButton).getWidth()
					+ inView.findViewById(ViewIds.cancelButton).getWidth();

			// With this media type value the six extra buttons count toward the total too, for
			// sixteen buttons in all.
			if (mediaType == EditorConstants.AD_TYPE_BANNER_ALT) {
				tooltipTotalWidth += inView.findViewById(ViewIds.menuButton).getWidth()
						+ inView.findViewById(ViewIds.rotateButton).getWidth()
						+ inView.findViewById(ViewIds.musicButton).getWidth()
						+ inView.findViewById(ViewIds.volumeButton).getWidth()
						+ inView.findViewById(ViewIds.speedButton).getWidth()
						+ inView.findViewById(ViewIds.filterButton).getWidth();
			}

			// Buttons of image mode that are GONE report a width of 0, so they add nothing to the
			// sum.
			if (tooltipTotalWidth < inView.getWidth()) {
				// set the weight of all the visible edit tools the same

				LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Sixteen buttons each take 1/16 of the weight. A single LayoutParams object is
				// shared by all the buttons, so all of them get identical params.
				if (mediaType == EditorConstants.AD_TYPE_BANNER_ALT) {
					newParams.weight = (1.0f / 16.0f);

					inView.findViewById(ViewIds.menuButton).setLayoutParams(newParams);
					inView.findViewById(ViewIds.rotateButton).setLayoutParams(newParams);
					inView.findViewById(ViewIds.musicButton).setLayoutParams(newParams);
					inView.findViewById(ViewIds.volumeButton).setLayoutParams(newParams);
					inView.findViewById(ViewIds.filterButton).setLayoutParams(newParams);
					inView.findViewById(ViewIds.speedButton).setLayoutParams(newParams);
				} else {
					// Only the ten common buttons are reweighted, at 1/10 each.
					newParams.weight = (1.0f / 10.0f);
				}

				// The overlay button is not in either list, so it keeps the params it had in the
				// layout.
				inView.findViewById(ViewIds.addButton).setLayoutParams(newParams);
				inView.findViewById(ViewIds.saveButton).setLayoutParams(newParams);
				inView.findViewById(ViewIds.effectButton).setLayoutParams(newParams);
				inView.findViewById(ViewIds.textButton).setLayoutParams(newParams);
				inView.findViewById(ViewIds.stickerButton).setLayoutParams(newParams);
				inView.findViewById(ViewIds.editorButton).setLayoutParams(newParams);
				inView.findViewById(ViewIds.trimButton).setLayoutParams(newParams);
				inView.findViewById(ViewIds.cropButton).setLayoutParams(newParams);
				inView.findViewById(ViewIds.muteButton).setLayoutParams(newParams);
				inView.findViewById(ViewIds.cancelButton).setLayoutParams(newParams);
			}
		} catch (Exception exception) {}
	}
	
	/**
	 * Preferred factory: storing the media type in the arguments Bundle lets onCreate read it
	 * again when the platform recreates the fragment.
	 */
	public static MediaToolbarFragment newInstance(int inMediaType) {
		MediaToolbarFragment fragment = new MediaToolbarFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MEDIA_TYPE, inMediaType);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Applies the visual state for a clicked tool. It does nothing if the view is gone, records
	 * save and cancel without restyling, toggles the music button between its two tags and icons,
	 * and for any other id gives the highlight drawable to that button and the theme's borderless
	 * selectable background to each of the other ten restyled buttons.
	 */
	private void highlightSelected(int inViewId) {
		View rootView = getView();
		
		if(rootView != null) {
			// Recorded before the branches below, so save, cancel and music also become the
			// current selection used by the repeat guards.
			selectedViewId = inViewId;
			
			if((inViewId != ViewIds.saveButton) && (inViewId != ViewIds.cancelButton)) {
				if(inViewId == ViewIds.musicButton) {
					// The current state is read from the button's tag. The music button must carry
					// a tag in the layout, or toString() on a null tag throws.
					if(rootView.findViewById(ViewIds.musicButton).getTag().toString().equals(getString(StringIds.musicOnTag))) {
						rootView.findViewById(ViewIds.musicButton).setTag(getString(StringIds.musicOffTag));
						((ImageButton) rootView.findViewById(ViewIds.musicButton)).setImageResource(DrawableIds.musicOffIcon);
					} else {
						rootView.findViewById(ViewIds.musicButton).setTag(getString(StringIds.musicOnTag));
						((ImageButton) rootView.findViewById(ViewIds.musicButton)).setImageResource(DrawableIds.musicOnIcon);
					}
				} else {
					// highlight the selected tool and give every other tool the selectable background
					if(inViewId == ViewIds.rotateButton) {
						rootView.findViewById(ViewIds.rotateButton).setBackgroundResource(DrawableIds.highlightBackground);
					} else {
						// Menu, speed and overlay are not among the restyled buttons. Selecting
						// one of them therefore sets all eleven restyled buttons back to the
						// selectable background.
						final int[] attrs = {getSelectableBackgroundResId()};
						final TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
						// The theme attribute is resolved to a drawable id. It falls back to 0
						// when the theme does not define it, and setBackgroundResource(0) removes
						// the background.
						final int selectableItemBackground = ta.getResourceId(0, 0);
						
						rootView.findViewById(ViewIds.rotateButton).setBackgroundResource(selectableItemBackground);
						
						// Returns the TypedArray to the framework pool once the id has been read;
						// each branch below repeats this obtain, read and recycle sequence.
						ta.recycle();
					}
					
					if(inViewId == ViewIds.addButton) {
						rootView.findViewById(ViewIds.addButton).setBackgroundResource(DrawableIds.highlightBackground);
					} else {
						final int[] attrs = {getSelectableBackgroundResId()};
						final TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
						final int selectableItemBackground = ta.getResourceId(0, 0);
						
						rootView.findViewById(ViewIds.addButton).setBackgroundResource(selectableItemBackground);
						
						ta.recycle();
					}
					
					if(inViewId == ViewIds.effectButton) {
						rootView.findViewById(ViewIds.effectButton).setBackgroundResource(DrawableIds.highlightBackground);
					} else {
						final int[] attrs = {getSelectableBackgroundResId()};
						final TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
						final int selectableItemBackground = ta.getResourceId(0, 0);
						
						rootView.findViewById(ViewIds.effectButton).setBackgroundResource(selectableItemBackground);
						
						ta.recycle();
					}
					
					if(inViewId == ViewIds.muteButton) {
						rootView.findViewById(ViewIds.muteButton).setBackgroundResource(DrawableIds.highlightBackground);
					} else {
						final int[] attrs = {getSelectableBackgroundResId()};
						final TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
						final int selectableItemBackground = ta.getResourceId(0, 0);
						
						rootView.findViewById(ViewIds.muteButton).setBackgroundResource(selectableItemBackground);
						
						ta.recycle();
					}
					
					if(inViewId == ViewIds.textButton) {
						rootView.findViewById(ViewIds.textButton).setBackgroundResource(DrawableIds.highlightBackground);
					} else {
						final int[] attrs = {getSelectableBackgroundResId()};
						final TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
						final int selectableItemBackground = ta.getResourceId(0, 0);
						
						rootView.findViewById(ViewIds.textButton).setBackgroundResource(selectableItemBackground);
						
						ta.recycle();
					}
					
					if(inViewId == ViewIds.editorButton) {
						rootView.findViewById(ViewIds.editorButton).setBackgroundResource(DrawableIds.highlightBackground);
					} else {
						final int[] attrs = {getSelectableBackgroundResId()};
						final TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
						final int selectableItemBackground = ta.getResourceId(0, 0);
						
						rootView.findViewById(ViewIds.editorButton).setBackgroundResource(selectableItemBackground);
						
						ta.recycle();
					}
					
					if(inViewId == ViewIds.trimButton) {
						rootView.findViewById(ViewIds.trimButton).setBackgroundResource(DrawableIds.highlightBackground);
					} else {
						final int[] attrs = {getSelectableBackgroundResId()};
						final TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
						final int selectableItemBackground = ta.getResourceId(0, 0);
						
						rootView.findViewById(ViewIds.trimButton).setBackgroundResource(selectableItemBackground);
						
						ta.recycle();
					}
					
					if(inViewId == ViewIds.cropButton) {
						rootView.findViewById(ViewIds.cropButton).setBackgroundResource(DrawableIds.highlightBackground);
					} else {
						final int[] attrs = {getSelectableBackgroundResId()};
						final TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
						final int selectableItemBackground = ta.getResourceId(0, 0);
						
						rootView.findViewById(ViewIds.cropButton).setBackgroundResource(selectableItemBackground);
						
						ta.recycle();
					}
					
					if(inViewId == ViewIds.volumeButton) {
						rootView.findViewById(ViewIds.volumeButton).setBackgroundResource(DrawableIds.highlightBackground);
					} else {
						final int[] attrs = {getSelectableBackgroundResId()};
						final TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
						final int selectableItemBackground = ta.getResourceId(0, 0);
						
						rootView.findViewById(ViewIds.volumeButton).setBackgroundResource(selectableItemBackground);
						
						ta.recycle();
					}
					
					if(inViewId == ViewIds.stickerButton) {
						rootView.findViewById(ViewIds.stickerButton).setBackgroundResource(DrawableIds.highlightBackground);
					} else {
						final int[] attrs = {getSelectableBackgroundResId()};
						final TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
						final int selectableItemBackground = ta.getResourceId(0, 0);
						
						rootView.findViewById(ViewIds.stickerButton).setBackgroundResource(selectableItemBackground);
						
						ta.recycle();
					}
					
					if(inViewId == ViewIds.filterButton) {
						rootView.findViewById(ViewIds.filterButton).setBackgroundResource(DrawableIds.highlightBackground);
					} else {
						final int[] attrs = {getSelectableBackgroundResId()};
						final TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
						final int selectableItemBackground = ta.getResourceId(0, 0);
						
						rootView.findViewById(ViewIds.filterButton).setBackgroundResource(selectableItemBackground);
						
						ta.recycle();
					}
				}
			}
		}
	}
	
	/**
	 * Shows the menu button only when EditMediaActivity holds more than one clip. For example,
	 * with 2 clips the menu is VISIBLE; with 1 clip, 0 clips or a null list it is GONE. It does
	 * nothing when the host is some other activity or the view is not created yet.
	 */
	public void updateSecondaryButton() {
	    if(getActivity() instanceof EditMediaActivity) {
	    	if(getView() != null) {
	    		ArrayList clips = ((EditMediaActivity)getActivity()).getClips();
	    		
				if((clips != null) && (clips.size() > 1)) {
					getView().findViewById(ViewIds.menuButton).setVisibility(View.VISIBLE);
				} else {
					getView().findViewById(ViewIds.menuButton).setVisibility(View.GONE);
				}
	    	}
	    }
	}
	/**
	 * Only three action codes map to buttons here (EditorConstants.ACTION_MUTE, 67 and 65); any
	 * other code is ignored.
	 */
	public void setToolEnabled(int inToolId, boolean inToggle) {
		View rootView = getView();
		
		if(rootView != null) {
			ImageButton disabledTool = null;
			
			if(inToolId == EditorConstants.ACTION_MUTE) {
				disabledTool = rootView.findViewById(ViewIds.muteButton);
			} else if(inToolId == 67) {
				disabledTool = rootView.findViewById(ViewIds.saveButton);
			} else if(inToolId == 65) {
				disabledTool = rootView.findViewById(ViewIds.addButton);
			}
			
			if(disabledTool != null) {
				disabledTool.setEnabled(inToggle);
				// Besides blocking clicks, disabling fades the icon: alpha 0x3F is 63 of 255,
				// about 25% opacity, against 0xFF for fully opaque.
				disabledTool.setImageAlpha(inToggle ? 0xFF : 0x3F);
			}
		}
	}
	/**
	 * Resets nine tool buttons. The add and volume buttons keep whatever background they have.
	 */
	public void clearSelection() {
    	resetBackground(ViewIds.effectButton);
    	resetBackground(ViewIds.textButton);
    	resetBackground(ViewIds.stickerButton);
    	resetBackground(ViewIds.filterButton);
    	resetBackground(ViewIds.editorButton);
    	resetBackground(ViewIds.trimButton);
    	resetBackground(ViewIds.cropButton);
		resetBackground(ViewIds.muteButton);
		resetBackground(ViewIds.rotateButton);
	}
	/**
	 * Clears the selection only if this id was the selected one, and gives that single button the
	 * theme's selectable background. Ids with no branch below, such as cancel or menu, change only
	 * the selection.
	 */
	public void resetBackground(int inViewId) {
		if(getView() != null) {
			if(selectedViewId == inViewId) {
				selectedViewId = -1;
			}
			
			// Save is excluded outright, so resetting it leaves even its background untouched.
			if(inViewId != ViewIds.saveButton) {
				if(inViewId == ViewIds.rotateButton) {
					final int[] attrs = {getSelectableBackgroundResId()};
					final TypedArray ta = getView().getContext().obtainStyledAttributes(attrs);
					final int selectableItemBackground = ta.getResourceId(0, 0);
					
					getView().findViewById(ViewIds.rotateButton).setBackgroundResource(selectableItemBackground);
					
					ta.recycle();
				}
				
				if(inViewId == ViewIds.editorButton) {
					final int[] attrs = {getSelectableBackgroundResId()};
					final TypedArray ta = getView().getContext().obtainStyledAttributes(attrs);
					final int selectableItemBackground = ta.getResourceId(0, 0);
					
					getView().findViewById(ViewIds.editorButton).setBackgroundResource(selectableItemBackground);
					
					ta.recycle();
				}
				
				if(inViewId == ViewIds.trimButton) {
					final int[] attrs = {getSelectableBackgroundResId()};
					final TypedArray ta = getView().getContext().obtainStyledAttributes(attrs);
					final int selectableItemBackground = ta.getResourceId(0, 0);
					
					getView().findViewById(ViewIds.trimButton).setBackgroundResource(selectableItemBackground);
					
					ta.recycle();
				}
				
				if(inViewId == ViewIds.cropButton) {
					final int[] attrs = {getSelectableBackgroundResId()};
					final TypedArray ta = getView().getContext().obtainStyledAttributes(attrs);
					final int selectableItemBackground = ta.getResourceId(0, 0);
					
					getView().findViewById(ViewIds.cropButton).setBackgroundResource(selectableItemBackground);
					
					ta.recycle();
				}
				
				if(inViewId == ViewIds.muteButton) {
					final int[] attrs = {getSelectableBackgroundResId()};
					final TypedArray ta = getView().getContext().obtainStyledAttributes(attrs);
					final int selectableItemBackground = ta.getResourceId(0, 0);
					
					getView().findViewById(ViewIds.muteButton).setBackgroundResource(selectableItemBackground);
					
					ta.recycle();
				}
				
				if(inViewId == ViewIds.stickerButton) {
					final int[] attrs = {getSelectableBackgroundResId()};
					final TypedArray ta = getView().getContext().obtainStyledAttributes(attrs);
					final int selectableItemBackground = ta.getResourceId(0, 0);
					
					getView().findViewById(ViewIds.stickerButton).setBackgroundResource(selectableItemBackground);
					
					ta.recycle();
				}
				
				if(inViewId == ViewIds.addButton) {
					final int[] attrs = {getSelectableBackgroundResId()};
					final TypedArray ta = getView().getContext().obtainStyledAttributes(attrs);
					final int selectableItemBackground = ta.getResourceId(0, 0);
					
					getView().findViewById(ViewIds.addButton).setBackgroundResource(selectableItemBackground);
					
					ta.recycle();
				}
				
				if(inViewId == ViewIds.effectButton) {
					final int[] attrs = {getSelectableBackgroundResId()};
					final TypedArray ta = getView().getContext().obtainStyledAttributes(attrs);
					final int selectableItemBackground = ta.getResourceId(0, 0);
					
					getView().findViewById(ViewIds.effectButton).setBackgroundResource(selectableItemBackground);
					
					ta.recycle();
				}
				
				if(inViewId == ViewIds.textButton) {
					final int[] attrs = {getSelectableBackgroundResId()};
					final TypedArray ta = getView().getContext().obtainStyledAttributes(attrs);
					final int selectableItemBackground = ta.getResourceId(0, 0);
					
					getView().findViewById(ViewIds.textButton).setBackgroundResource(selectableItemBackground);
					
					ta.recycle();
				}
				
				if(inViewId == ViewIds.volumeButton) {
					final int[] attrs = {getSelectableBackgroundResId()};
					final TypedArray ta = getView().getContext().obtainStyledAttributes(attrs);
					final int selectableItemBackground = ta.getResourceId(0, 0);
					
					getView().findViewById(ViewIds.volumeButton).setBackgroundResource(selectableItemBackground);
					
					ta.recycle();
				}
				
				if(inViewId == ViewIds.filterButton) {
					final int[] attrs = {getSelectableBackgroundResId()};
					final TypedArray ta = getView().getContext().obtainStyledAttributes(attrs);
					final int selectableItemBackground = ta.getResourceId(0, 0);
					
					getView().findViewById(ViewIds.filterButton).setBackgroundResource(selectableItemBackground);
					
					ta.recycle();
				}
			}
		}
	}
	
	/**
	 * The borderless ripple attribute of the platform theme. The same value is used by every
	 * restyling path, so a change here changes them all.
	 */
	private int getSelectableBackgroundResId() {
		return android.R.attr.selectableItemBackgroundBorderless;
	}
}
