/*
 * Lists the music tracks of a MusicFilterList, passed in through the arguments, with
 * MusicFilterAdapter and plays them through a MusicManager kept in step with the video position
 * the host pushes in. The fragment is its own callback for the track picker, the volume dialog and
 * the pager dialog, and those callbacks write into the shared list, the adapter and the player
 * together. Changes are reported to the host, which must implement EditListener, through dispatch
 * calls with numeric codes. playbackPosition, set by the host's seek and position calls, decides
 * where resumed playback and newly added tracks start. The adapter and player exist only after the
 * view is built, and onContentSelected uses both unchecked.
 */
package app.edit.fragments;

import app.brarovio.PendingRunnableFragment;
import res.LayoutIds;
import res.ViewIds;
import app.dialog.PagerDialog;
import app.dialog.SalonPickerDialogFragment;
import app.dialog.VolumeDialog;
import app.editor.adapters.MusicFilterAdapter;
import app.edit.callbacks.ActionCallbacks;
import listeners.EditListener;
import app.edit.callbacks.PlayerControlCallbacks;
import app.edit.callbacks.SalonEventListener;
import app.model.ContentInfo;
import app.project.model.MusicFilter;
import app.project.model.MusicFilterList;
import app.util.MusicManager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SalonVideoFragment extends PendingRunnableFragment implements PlayerControlCallbacks, ActionCallbacks, SalonEventListener {
    /**
     * Set on attach; every dispatch checks it for null.
     */
    private EditListener listener;
    /**
     * Null until setupViews runs; the callbacks that guard on it do nothing before then.
     */
    private MusicFilterAdapter adapter;
    /**
     * The same list object that the adapter, the dialogs and the volume callbacks read and write.
     */
    private MusicFilterList salon;
    /**
     * Replaced each time the view is built; null before the first build.
     */
    private MusicManager player;
    /**
     * Video position used to restart, pause and mute the tracks and to place new ones; set by the
     * factory, setPlaybackPosition, seekTo and updateDuration.
     */
    private long playbackPosition;
    private int index = 0;
    /**
     * Zero means the stream maximum has not been read yet, which setupViews uses to load the
     * starting slider values only once.
     */
    private int maxVolume = 0;
    /**
     * Music slider value from 0 to maxVolume, paired with index for the video slider.
     */
    private int musicVolume = 0;
    /**
     * True between resumePlayback and suspendPlayback, so a suspend only pauses tracks that were
     * started.
     */
    private boolean playing = false;

    public SalonVideoFragment() {
        // Required empty public constructor
    }

    public static SalonVideoFragment newInstance(MusicFilterList components, long position, int cIndex) {
        SalonVideoFragment fragment = new SalonVideoFragment();
        Bundle args = new Bundle();
        // Only the list goes into the arguments; position and index are set straight on the
        // fields.
        args.putSerializable("IntentData_Video_salon", components);
        fragment.playbackPosition = position;
        // cIndex is the video volume's slider start until the view is built, which starts the
        // sliders at the list's gains; the list gets the volumes as gains once the volume dialog
        // is confirmed. A null list is still stored and only fails later in setupViews.
        fragment.index = cIndex;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without EditListener fails at attach rather than at the first callback.
        if (context instanceof EditListener) {
            listener = (EditListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same check for the Activity-based attach path.
        if (activity instanceof EditListener) {
            listener = (EditListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentSalonVideo, container, false);
        //Prepare Views

        setupViews(view);
        return view;
    }

    /**
     * Pauses and resumes all tracks with the fragment; before the first view there is no player
     * and nothing happens.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pauseAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.resumeAll();
        }
    }

    /**
     * Prepares the view and variables
     *
     * @param view
     */
    private void setupViews(View view) {
        // The cast must match what newInstance stored; everything below reads this list.
        this.salon = (MusicFilterList) getArguments().getSerializable("IntentData_Video_salon");
        adapter = new MusicFilterAdapter(salon, new MusicFilterAdapter.MusicFilterListener() {
            // Stops the removed track in the player before the host is told.
            @Override
            public void onRemove(MusicFilter filter) {
                if (player != null) {
                    player.removeTrack(filter);
                }
                if (listener != null) {
                    listener.dispatch(134, filter);
                }
            }

            // The host is told first; the player then reloads the track's timing and restarts
            // playback at the track's startPosition.
            @Override
            public void onSeek(long position, MusicFilter filter) {
                if (listener != null) {
                    listener.dispatch(136, filter);
                }
                if (player != null) {
                    player.onTrackUpdated(filter);
                    player.setPlaybackState(filter.startPosition, true);
                }
            }

            // Opens the picker for this track, bounded by the video's duration, with this fragment
            // as listener. It is shown on getFragmentManager(), the manager holding this fragment,
            // because setTargetFragment needs both in the same manager.
            @Override
            public void onPlay(MusicFilter filter) {
                if (listener != null) {
                    listener.dispatch(137, filter);
                }
                SalonPickerDialogFragment dialogFragment = SalonPickerDialogFragment.newInstance(salon.baseMediaDuration, filter, SalonVideoFragment.this);
                dialogFragment.setTargetFragment(SalonVideoFragment.this, 0);
                dialogFragment.show(getFragmentManager(), SalonPickerDialogFragment.class.getName());
            }
        });
        RecyclerView rview = (RecyclerView) view.findViewById(ViewIds.salonRecycler);
        rview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rview.setAdapter(adapter);

        view.findViewById(ViewIds.primaryButton).setOnClickListener(this::onPrimaryClick);
        view.findViewById(ViewIds.secondaryButton).setOnClickListener(this::onSecondaryClick);

        //For volume control
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The volume button appears only while the music stream is at 5 or above; otherwise it is
        // removed from the layout.
        if (audio != null && audio.getStreamVolume(AudioManager.STREAM_MUSIC) >= 5) {
            // The sliders start at the gains the save applies, full while none is set, taken only
            // the first time the view is built. If the view is rebuilt, the values set through the
            // dialog are kept.
            if (maxVolume == 0) {
                maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                boolean volumesSet = salon.audioVolume > 0 || salon.videoVolume > 0;
                // Example: maxVolume 25 with audioVolume 0.5 and videoVolume 0 gives musicVolume
                // round(12.5) = 13 and index 0, because one gain above zero counts as set; with
                // both gains at 0 both sliders start at 25.
                musicVolume = volumesSet ? Math.round(salon.audioVolume * maxVolume) : maxVolume;
                index = volumesSet ? Math.round(salon.videoVolume * maxVolume) : maxVolume;
            }

            view.findViewById(ViewIds.volumeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens at the current slider values and fade flag, with this
                    // fragment receiving its live changes and the confirmation.
                    VolumeDialog volumeDialog = VolumeDialog.newInstance(index, musicVolume, maxVolume, salon.fadeMusic, SalonVideoFragment.this);
                    volumeDialog.show(getChildFragmentManager(), VolumeDialog.class.getName());
                }
            });
        } else {
            view.findViewById(ViewIds.volumeButton).setVisibility(View.GONE);
        }

        // With no tracks yet the picker opens straight away so the first one can be added.
        if(this.salon.musicFilters == null || this.salon.musicFilters.size() == 0) {
            PagerDialog dialog = PagerDialog.newInstance(this);
            dialog.show(getChildFragmentManager(), PagerDialog.class.getName());
        }

        // A new player is made each time the view is built, with the tracks listed so far. Until
        // then every callback skips the player.
        if (this.player != null) {
            this.player.releaseAll();
        }
        this.player = new MusicManager(getContext());
        if (salon.musicFilters != null) {
            // Only tracks already in the list are loaded here; later ones are loaded as they are
            // added in onContentSelected.
            for (MusicFilter track : salon.musicFilters) {
                player.loadTrack(track);
            }
        }
    }

    /**
     * Called when the primarybutton is clicked
     */
    private void onPrimaryClick(View view) {
        if (listener != null) {
            // Only notifies the host; no local state changes.
            listener.dispatch(138, null);
        }
    }


    /**
     * Notifies the listener and shows the pager dialog
     */
    private void onSecondaryClick(View view) {
        if (listener != null) {
            // Sends the same code as onPlay, but with no track.
            listener.dispatch(137, null);
        }
        PagerDialog dialog = PagerDialog.newInstance(this);
        dialog.show(getChildFragmentManager(), PagerDialog.class.getName());
    }

    public void setPlaybackPosition(long position) {
        // Unlike seekTo, this only stores the position and redraws the rows; the player is not
        // moved.
        this.playbackPosition = position;
        if (getView() != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void resumePlayback() {
        if (player != null) {
            // Plays every track from the stored position; playing is set even without a player.
            player.setPlaybackState(playbackPosition, true);
        }
        playing = true;
    }

    public void stopPlayback() {
        if (player != null) {
            // Rewinds the tracks without changing the playing flag.
            player.rewindAll();
        }
    }

    public void setMuted(boolean mute) {
        if (player != null) {
            // Uses the same state call as resume and suspend at the stored position, playing when
            // unmuted and not when muted.
            player.setPlaybackState(playbackPosition, !mute);
        }
    }

    /**
     * @param position The current video position
     */
    public void seekTo(long position) {
        // Stores the position for later resumes and moves the player with setPosition.
        this.playbackPosition = position;
        if (player != null) {
            player.setPosition(position);
        }
    }

    public void updateDuration(long duration) {
        // The value is kept as the playback position, and every track is moved there with
        // seekAllTo.
        this.playbackPosition = duration;
        if (player != null) {
            player.seekAllTo(duration);
        }
    }

    public void suspendPlayback() {
        if (playing && player != null) {
            // Skipped when playback was never resumed, so a second suspend sends no further call.
            player.setPlaybackState(playbackPosition, false);

        }
        playing = false;
    }

    public void releasePlayer() {
        // The field is kept after release; setupViews replaces it on the next view build.
        if (player != null) {
            player.releaseAll();
        }
    }

    @Override
    public void onFilterUpdated(MusicFilter component) {
        if (adapter != null) {
            adapter.updateComponent(component);
        }
        if (player != null) {
            player.onTrackUpdated(component);
        }
    }

    @Override
    public void onVolumeConfirmed(int index, int volume, boolean fadeMusic) {
        // This writes into the same list object held in the arguments, so the adapter and later
        // dialogs see it.
        // The list keeps each volume as the gain the mix applies: the slider's share of its
        // maximum, so 15 of 15 gives 1.0 and 6 of 15 gives 0.4.
        this.musicVolume = volume;
        this.salon.audioVolume = (float) volume / maxVolume;
        this.salon.fadeMusic = fadeMusic;
        // The fields keep the raw slider values the next dialog opens at, beside the gains stored
        // in the list.
        this.index = index;
        this.salon.videoVolume = (float) index / maxVolume;
    }

    @Override
    public void onMusicVolumeChanged(int volume) {
        // A live preview while the music slider moves; only the player changes, and the list's
        // gains wait for confirmation.
        if (player != null) {
            player.setVolumeForDistance(maxVolume, volume);
        }
    }

    @Override
    public void onFadeMusicChanged(boolean fade) {
        // Unlike the volumes, fading is written into the list at once, before any confirmation.
        this.salon.fadeMusic = fade;
    }

    @Override
    public void onVideoVolumeChanged(int volume) {
        // This fragment plays only the music; the video volume is kept when the dialog is confirmed.
    }

    @Override
    public void onMusicAdded(int id) {
        // Only a MusicFilter built from the id is sent to the host; the list, adapter and player
        // are not changed here.
        if (listener != null) {
            MusicFilter flt = new MusicFilter(id);
            listener.dispatch(139, flt);
        }
    }

    @Override
    public void onContentSelected(ContentInfo info) {
        // The list creates the new track, which is then filled from the picked content; muteVideo
        // follows isAsset.
        MusicFilter newComponent = salon.createMusicFilter();
        newComponent.contentPath = info.path;
        newComponent.title = info.title;
        newComponent.isResource = info.isAsset;
        newComponent.sourceDuration = info.duration;
        newComponent.muteVideo = info.isAsset;

        // A position under 500 snaps the start to 0; musicStartPosition is 0 in every case.
        if (playbackPosition < 500) {
            newComponent.startPosition = 0;
        } else {
            newComponent.startPosition = playbackPosition;
        }
        newComponent.musicStartPosition = 0;
        // Tracks are cut at the video's end. With baseMediaDuration 10000, start 8000 and
        // sourceDuration 5000, 13000 exceeds it, so endPosition is 10000 and musicEndPosition
        // 2000; with start 0 and sourceDuration 4000 both are 4000.
        if (newComponent.startPosition + newComponent.sourceDuration > this.salon.baseMediaDuration) {
            newComponent.endPosition = this.salon.baseMediaDuration;
            newComponent.musicEndPosition = this.salon.baseMediaDuration - newComponent.startPosition;
        } else {
            newComponent.endPosition = newComponent.startPosition + newComponent.sourceDuration;
            newComponent.musicEndPosition = newComponent.sourceDuration;
        }

        // The adapter and player are used without checks, so this must not run before the view is
        // built; the host is told last.
        adapter.addComponent(newComponent);
        player.loadTrack(newComponent);
        if (listener != null) {
            listener.dispatch(135, newComponent);
        }
    }

}
