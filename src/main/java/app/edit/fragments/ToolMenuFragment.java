/*
 * Shows a menu of crop aspect-ratio buttons plus a clear button, and keeps the chosen option in a
 * private CropSettings. newInstance places a copy of the caller's settings in the arguments, and
 * onCreate copies that into editState. onCreateView binds one shared click handler to every button
 * and highlights the current choice. Each click, whether from the user or from performToolClick,
 * updates editState, recolors the buttons, shows or hides the clear button and passes editState to
 * the EditListener host. resetState clears the selection at once, or when the view is next created
 * if there is no view yet.
 */
package app.edit.fragments;

import listeners.EditListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.brarovio.PendingRunnableFragment;
import app.project.model.CropSettings;
import res.ColorIds;
import res.LayoutIds;
import res.ViewIds;

public class ToolMenuFragment extends PendingRunnableFragment
{
	/**
	 * The host activity; set in onAttach and cleared in onDetach, so clicks made while detached
	 * notify no one.
	 */
	private EditListener listener;
	/**
	 * The fragment's own crop settings; only cropEnabled and cropRect.ratioId are changed here.
	 */
	private CropSettings editState;
	/**
	 * Inflated once and reused, so performToolClick and resetState can find buttons after the
	 * first onCreateView.
	 */
	private View rootView;
	/**
	 * Records a resetState call made before any view existed; onCreateView clears it after
	 * applying the reset.
	 */
	private boolean resetPending;


	/**
	 * Needs editState to be set, which onCreate does before onCreateView in the fragment
	 * lifecycle.
	 */
	private void bindClickListeners( View view )
	{

		view.findViewById(ViewIds.clearRatioButton).setOnClickListener( createClickListener() );
		view.findViewById(ViewIds.ratioButton292).setOnClickListener( createClickListener() );
		view.findViewById(ViewIds.ratioButton293).setOnClickListener( createClickListener() );
		view.findViewById(ViewIds.ratioButton294).setOnClickListener(createClickListener());
		view.findViewById(ViewIds.ratioButton295).setOnClickListener( createClickListener() );
		view.findViewById(ViewIds.ratioButton297).setOnClickListener( createClickListener() );
		view.findViewById(ViewIds.ratioButton298).setOnClickListener(createClickListener());
		view.findViewById(ViewIds.ratioButton299).setOnClickListener(createClickListener());
		view.findViewById(ViewIds.ratioButton296).setOnClickListener(createClickListener());
		view.findViewById(ViewIds.ratioButton270).setOnClickListener(createClickListener());
		view.findViewById(ViewIds.ratioButton271).setOnClickListener(createClickListener());
		view.findViewById(ViewIds.ratioButton272).setOnClickListener(createClickListener());
		view.findViewById(ViewIds.ratioButton273).setOnClickListener( createClickListener());
		// highlight the option that is currently selected
		if (editState.cropEnabled)
		{
			// A ratioId with no case, including 0 after a clear, highlights nothing and leaves the
			// clear button as the layout has it.
			switch (editState.cropRect.ratioId)
			{
				case 292:

					((TextView)view.findViewById(ViewIds.ratioButton292)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));

					view.findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
					break;
				case 297:

					((TextView)view.findViewById(ViewIds.ratioButton297)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));

					view.findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
					break;
				case 272:
					((TextView)view.findViewById(ViewIds.ratioButton272)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));

					view.findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
					break;
				case 271:
					((TextView)view.findViewById(ViewIds.ratioButton271)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));

					view.findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
					break;
				case 273:
					((TextView)view.findViewById( ViewIds.ratioButton273)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
					view.findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
					break;
				case 298:
					((TextView)view.findViewById( ViewIds.ratioButton298)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
					view.findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
					break;
				case 299:
					((TextView)view.findViewById( ViewIds.ratioButton299)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
					view.findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
					break;
				case 296:
					((TextView)view.findViewById( ViewIds.ratioButton296)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
					view.findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
					break;
				case 270:
					((TextView)view.findViewById( ViewIds.ratioButton270)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
					view.findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
					break;
				case 294:
					((TextView)view.findViewById( ViewIds.ratioButton294)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
					view.findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
					break;
				case 293:
					((TextView)view.findViewById( ViewIds.ratioButton293)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
					view.findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
					break;
				case 295:
					((TextView)view.findViewById( ViewIds.ratioButton295)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
					view.findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
					break;
			}
		}
	}

	/**
	 * All ratio colors are reset first, so only the clicked option ends up highlighted.
	 */
	private void onToolClicked( View view )
	{
		resetTextColors( view );

		if (view.getId() == ViewIds.ratioButton292)
		{
			editState.cropEnabled = true;
			editState.cropRect.ratioId = 292;
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton292)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
		}
		else if (view.getId() == ViewIds.ratioButton293)
		{
			editState.cropEnabled = true;
			editState.cropRect.ratioId = 293;
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton293)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
		} else if (view.getId() == ViewIds.ratioButton294)
		{
			editState.cropEnabled = true;
			editState.cropRect.ratioId = 294;
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton294)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
		}
		else if (view.getId() == ViewIds.ratioButton295)
		{
			editState.cropEnabled = true;
			editState.cropRect.ratioId = 295;
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton295)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
		}
		else if (view.getId() == ViewIds.ratioButton297)
		{
			editState.cropEnabled = true;
			editState.cropRect.ratioId = 297;
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton297)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
		}
		else if (view.getId() == ViewIds.ratioButton298)
		{
			editState.cropEnabled = true;
			editState.cropRect.ratioId = 298;
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton298)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
		}
		else if (view.getId() == ViewIds.ratioButton299)
		{
			editState.cropEnabled = true;
			editState.cropRect.ratioId = 299;
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton299)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
		}
		else if (view.getId() == ViewIds.ratioButton296)
		{
			editState.cropEnabled = true;
			editState.cropRect.ratioId = 296;
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton296)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
		}
		else if (view.getId() == ViewIds.ratioButton270)
		{
			editState.cropEnabled = true;
			editState.cropRect.ratioId = 270;
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton270)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
		}
		else if (view.getId() == ViewIds.ratioButton271)
		{
			editState.cropEnabled = true;
			editState.cropRect.ratioId = 271;
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton271)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
		}
		else if (view.getId() == ViewIds.ratioButton272)
		{
			editState.cropEnabled = true;
			editState.cropRect.ratioId = 272;
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton272)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
		}
		else if (view.getId() == ViewIds.ratioButton273)
		{
			editState.cropEnabled = true;
			editState.cropRect.ratioId = 273;
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton273)).setTextColor( ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
		}

		// The clear button turns cropping off, sets ratioId to 0 and hides itself. Any other
		// button makes the clear button visible again.
		if (view.getId() == ViewIds.clearRatioButton)
		{
			editState.cropEnabled = false;
			editState.cropRect.ratioId = 0;
			view.setVisibility( View.GONE );
		}
		else
		{
			view.getRootView().findViewById(ViewIds.clearRatioButton).setVisibility( View.VISIBLE );
		}
		// The listener is given the editState field itself, not a copy, so later clicks change the
		// object it was given.
		if (listener != null)
			listener.onCropSettingsChanged(editState);
	}

	/**
	 * A null editState gives default settings. The copy keeps later changes to the caller's object
	 * out of this fragment.
	 */
	public static ToolMenuFragment newInstance(CropSettings editState, boolean isVideo)
	{
		ToolMenuFragment fragment = new ToolMenuFragment();
		Bundle args = new Bundle();
		CropSettings clone = new CropSettings();
		if (editState != null)
			editState.copyTo(clone);
		args.putSerializable("IntentData_Video_salon", clone);
		// The isVideo flag is stored in the arguments, but nothing in this class reads it back.
		args.putBoolean("isSquare", isVideo);
		fragment.setArguments(args);
		return fragment;
	}

	private View.OnClickListener createClickListener()
	{
		// Every button shares the same handler, which uses the view id to tell them apart.
		return (v) -> onToolClicked( v );
	}

	public boolean isListenerAttached()
	{
		return listener != null;
	}

	/**
	 * Needs rootView, so onCreateView must have run. For example, 297 shows the clear button and
	 * clicks ratioButton297, which sets ratioId 297 and notifies the listener. An unknown non-zero
	 * id shows the clear button but clicks nothing.
	 */
	public void performToolClick( int toolId )
	{
		if (toolId == 0)
			rootView.findViewById( ViewIds.clearRatioButton ).performClick();
		else
		{
			rootView.findViewById(ViewIds.clearRatioButton).setVisibility(View.VISIBLE);

			switch (toolId)
			{
				case 292:
					rootView.findViewById(ViewIds.ratioButton292).performClick();
					break;
				case 297:
					rootView.findViewById(ViewIds.ratioButton297).performClick();
					break;
				case 272:
					rootView.findViewById(ViewIds.ratioButton272).performClick();
					break;
				case 271:
					rootView.findViewById(ViewIds.ratioButton271).performClick();
					break;
				case 273:
					rootView.findViewById(ViewIds.ratioButton273).performClick();
					break;
				case 298:
					rootView.findViewById(ViewIds.ratioButton298).performClick();
					break;
				case 299:
					rootView.findViewById(ViewIds.ratioButton299).performClick();
					break;
				case 296:
					rootView.findViewById(ViewIds.ratioButton296).performClick();
					break;
				case 270:
					rootView.findViewById(ViewIds.ratioButton270).performClick();
					break;
				case 294:
					rootView.findViewById(ViewIds.ratioButton294).performClick();
					break;
				case 293:
					rootView.findViewById(ViewIds.ratioButton293).performClick();
					break;
				case 295:
					rootView.findViewById(ViewIds.ratioButton295).performClick();
					break;
			}
		}
	}

	/**
	 * Uses getRootView, so any view in the menu hierarchy, including a clicked button, works. Each
	 * ratio button goes back to black.
	 */
	public void resetTextColors( View view )
	{
		if (view != null)
		{
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton292)).setTextColor( Color.parseColor("#000000"));
	
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton293)).setTextColor( Color.parseColor("#000000"));
	
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton294)).setTextColor( Color.parseColor("#000000"));
	
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton295)).setTextColor( Color.parseColor("#000000"));
	
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton297)).setTextColor( Color.parseColor("#000000"));
	
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton298)).setTextColor( Color.parseColor("#000000"));
	
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton299)).setTextColor( Color.parseColor("#000000"));
	
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton296)).setTextColor( Color.parseColor("#000000"));
	
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton270)).setTextColor( Color.parseColor("#000000"));
	
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton271)).setTextColor( Color.parseColor("#000000"));
	
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton272)).setTextColor( Color.parseColor("#000000"));
	
			((TextView)view.getRootView().findViewById( ViewIds.ratioButton273)).setTextColor( Color.parseColor("#000000"));
		}
	}

	/**
	 * A null view falls back to rootView. If there is still none, the reset is deferred through
	 * resetPending. The new CropSettings is not sent to the listener.
	 */
	public void resetState( View view )
	{
		if (view == null)
			view = rootView;
		if (view != null)
		{
			editState = new CropSettings();
			view.findViewById( ViewIds.clearRatioButton ).setVisibility( View.GONE );
			resetTextColors( view );
		}
		else
			resetPending = true;
	}

	public ToolMenuFragment()
	{
		// Required empty public constructor
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement EditListener fails at attach time with a
		// RuntimeException.
		if (context instanceof EditListener) {
			listener = (EditListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// editState is only built when it is null, so settings already held by this instance are
		// not overwritten from the arguments.
		super.onCreate(savedInstanceState); if (editState == null) {
			editState = new CropSettings();
			CropSettings newState = (CropSettings) getArguments().getSerializable( "IntentData_Video_salon" );
			if (newState != null)
				newState.copyTo(editState);
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		if (rootView == null)
			rootView = inflater.inflate( LayoutIds.fragmentToolMenu, container, false);
		// Listeners are bound on every call. A pending reset runs after binding, so it clears the
		// highlight that binding just applied.
		bindClickListeners( rootView );
		if (resetPending) {
			resetState( rootView );
			resetPending = false;
		}
		return rootView;
	}


	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	/**
	 * This older overload assigns the listener the same way and throws for a host that does not
	 * implement EditListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof EditListener) {
			listener = (EditListener) activity;
		} else {
			throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

}
