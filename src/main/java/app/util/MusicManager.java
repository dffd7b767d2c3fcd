/*
 * Plays a set of audio tracks against an editor timeline, where each track is active between its
 * start and end positions. Each loaded track gets a TrackPlayer, stored by track id. A
 * single-thread scheduler runs a tick that starts prepared players whose range covers the stored
 * position, rewinds and pauses those past their end, and schedules itself again for the nearest
 * coming boundary. Callers move the position through setPlaybackState and setPosition; the tick
 * reads the position but never advances it. Playback changes are reported to the context when it
 * implements EditListener. Loading, removal, pausing and the tick share the manager's lock.
 */
package app.util;

import listeners.EditListener;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;

import app.constants.PlayerHolder;
import app.project.model.MusicFilter;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MusicManager {
    /**
     * Supplies the assets for resource tracks, and receives the callbacks when it implements
     * EditListener.
     */
    private Context context;

    /**
     * Holds one player per track id. loadTrack skips ids that are already present; only
     * removeTrack and releaseAll take entries out.
     */
    private SparseArray<TrackPlayer> players = new SparseArray<>();
    /**
     * Timeline position, compared with each track's start and end and used as the base of the tick
     * delay in milliseconds.
     */
    private long position;
    /**
     * Each tick takes the smallest boundary ahead of position across all tracks. For example, at
     * position 2000, track A spans 5000 to 9000 and track B spans 0 to 3000 and is playing; the
     * boundaries are 5000 and 3000, so the next tick runs 1000 ms later.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            synchronized (MusicManager.this) {
            // A tick cancelled while waiting for the lock neither runs nor schedules again.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            if (players.size() > 0) {
                Log.i("MyTest","                               ");
                Log.i("MyTest","===============================");
                // If no track has a boundary ahead, this stays Long.MAX_VALUE and the chain of
                // ticks stops until playback is started again.
                long nextInvocation = Long.MAX_VALUE;
                for (int i = 0; i < players.size(); i++) {
                    TrackPlayer player = players.valueAt(i);
                    MusicFilter musicFilter = player.getTrack().getCallback();
                    Log.i("MyTest",musicFilter.title+":"+position+" SP:"+musicFilter.startPosition+" EP"+musicFilter.endPosition);
                    if (musicFilter.startPosition <= position) {
                        if (musicFilter.endPosition > position) {
                            // Holder position 1 is set by onPlayerPrepared, so this branch starts
                            // only a prepared player that is idle.
                            if (player.getTrack().getPosition()==1&&!player.getTrack().getPlayer().isPlaying()) {
                                Log.i("MyTest",musicFilter.title+":"+position+" Started Player");
                                player.getTrack().getPlayer().start();
                                if (musicFilter.endPosition > position && musicFilter.endPosition < nextInvocation) {
                                    Log.i("MyTest",musicFilter.title+":"+position+" Player Should Be Paused");
                                    nextInvocation = musicFilter.endPosition;
                                }
                                if (context instanceof EditListener && player.getTrack()!=null&&player.getTrack().getCallback()!=null) {
                                    ((EditListener) context).onMusicStateChanged(true, player.getTrack().getCallback());
                                }
                            }else if(player.getTrack().getPosition() != 1){
                                // A player that is not prepared is prepared asynchronously, and
                                // the tick retries 1000 ms after the current position.
                                player.getTrack().getPlayer().prepareAsync();
                                nextInvocation = 1000 + position;
                                Log.i("MyTest",musicFilter.title+":"+position+" Player Not Started");
                            } else if (musicFilter.endPosition < nextInvocation) {
                                // A player already playing inside its range adds only its end as a
                                // candidate.
                                nextInvocation = musicFilter.endPosition;
                            }
                        } else if (musicFilter.endPosition <= position&&player.getTrack().getPlayer().isPlaying()) {
                            // Past its end and still playing: the player is rewound to 0 and
                            // paused, so a later entry into the range starts from the beginning.
                            player.getTrack().getPlayer().start();
                            player.getTrack().getPlayer().seekTo(0);
                            player.getTrack().getPlayer().pause();
                            if (context instanceof EditListener && player.getTrack()!=null&&player.getTrack().getCallback()!=null) {
                                ((EditListener) context).onMusicStateChanged(false, player.getTrack().getCallback());
                            }
                            Log.i("MyTest",musicFilter.title+":"+position+" Pause Player");
                        }else{
                            Log.i("MyTest",musicFilter.title+":"+position+" Nothing");
                        }
                    } else if(musicFilter.startPosition > position && musicFilter.startPosition < nextInvocation){
                        Log.i("MyTest",musicFilter.title+":"+position+" Player Should Played In Future");
                        // A track still ahead adds its start. Position 2000 with start 5000 gives
                        // a 3000 ms delay if nothing is nearer.
                        nextInvocation = musicFilter.startPosition;
                    }
                }
                // re-run at the nearest upcoming start or end of a track
                if (nextInvocation != Long.MAX_VALUE) {
                    Log.i("MyTest","IP:"+(nextInvocation - position)+" Scheduled");
                    // Keeping the future lets setPlaybackState and pauseAll cancel this follow-up
                    // tick.
                    pendingTick = scheduler.schedule(tickTask, nextInvocation - position, TimeUnit.MILLISECONDS);
                }
                Log.i("MyTest","===============================");
                Log.i("MyTest","                               ");
            }
            }
        }
    };

    /**
     * Latest scheduled tick, replaced each time a tick is scheduled.
     */
    private ScheduledFuture pendingTick;
    /**
     * With one thread, ticks never overlap. releaseAll shuts it down, and it is created only in
     * the constructor.
     */
    private ScheduledExecutorService scheduler;

    public MusicManager(Context context) {
        this.context = context;
        this.scheduler = Executors.newScheduledThreadPool(1);
    }

    /**
     * Runs through TrackPlayer.dispatchPrepared after any saved playback has resumed. The cast
     * holds because only TrackPlayer instances register this listener.
     */
    private static void onPlayerPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(((TrackPlayer) mediaPlayer).track.getCallback().fitToVideo);
        // state 1 marks the player as prepared
        ((TrackPlayer) mediaPlayer).getTrack().setPosition(1);
    }

    private void onPlayerCompleted(MediaPlayer mediaPlayer) {
        if (context instanceof EditListener && mediaPlayer instanceof TrackPlayer) {
            TrackPlayer trackObject = (TrackPlayer) mediaPlayer;
            if (trackObject.getTrack()!=null&&trackObject.getTrack().getCallback()!=null) {
                ((EditListener) context).onMusicStateChanged(false, trackObject.getTrack().getCallback());
            }
        }
    }

    /**
     * Prepares the player synchronously on the calling thread. A resource track reads from assets,
     * so the title "Door Bell" opens Sounds/Effects/Door_Bell.mp3; other tracks use contentPath.
     * The player enters the map only after prepare succeeds. On IOException it is released and
     * left out, so a later call can try again.
     */
    public synchronized void loadTrack(MusicFilter track) {
        if (players.get(track.id) == null) {
            PlayerHolder trackObject = new PlayerHolder(track);
            MediaPlayer mediaPlayer = new TrackPlayer(trackObject);
            try {
                if (track.isResource) {
                    AssetFileDescriptor afd = context.getAssets().openFd("Sounds/Effects/" + track.title.replace(" ", "_") + ".mp3");
                    try {
                        ((TrackPlayer) mediaPlayer).setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    } finally {
                        // Closed once setDataSource has used it, even if that call throws.
                        afd.close();
                    }
                } else {
                    ((TrackPlayer) mediaPlayer).setDataSource(track.contentPath);
                }
                // The tick and the other methods reach the player through the holder, so this link
                // is set before preparation.
                trackObject.setPlayer((TrackPlayer) mediaPlayer);
                ((TrackPlayer) mediaPlayer).setOnPreparedListener(MusicManager::onPlayerPrepared);
                ((TrackPlayer) mediaPlayer).setOnCompletionListener(this::onPlayerCompleted);
                ((TrackPlayer) mediaPlayer).prepare();
                players.put(track.id, ((TrackPlayer) mediaPlayer));
            } catch (IOException ex) {
                ex.printStackTrace();
                mediaPlayer.release();
            }
        }
    }

    /**
     * Ids that were never loaded are ignored.
     */
    public void setTrackLooping(MusicFilter track) {
        if (players.get(track.id) != null) {
            players.get(track.id).getTrack().getPlayer().setLooping(track.fitToVideo);
        }
    }

    public void onTrackUpdated(MusicFilter track) {
        TrackPlayer player = players.get(track.id);
        if (player != null) {
            // The track's range changed: it plays again from its beginning once the position
            // enters the new range.
            player.pause();
            player.seekTo(0);
            setTrackLooping(track);
        }
    }

    /**
     * Every player gets the same volume, 1 - ln(totalSize - position) / ln(totalSize). With
     * totalSize 100, position 90 gives 1 - ln 10 / ln 100 = 0.5, position 0 gives 0, and values
     * near totalSize approach 1. The result is finite only when totalSize is above 1 and position
     * is below totalSize.
     */
    public void setVolumeForDistance(int totalSize, int position) {
        double logValue;
        float volume;
        for (int i = 0; i < players.size(); i++) {
            TrackPlayer player = players.valueAt(i);
            logValue = 1.0 - (Math.log(totalSize - position) / Math.log(totalSize));
            volume = (float) logValue;
            player.getTrack().getPlayer().setVolume(volume, volume);
        }
    }

    /**
     * A false flag pauses everything, leaving no track to resume, and cancels the pending tick.
     * True schedules the first tick 100 ms later.
     */
    public synchronized void setPlaybackState(long position, boolean isPlaying) {
        // Stored before either branch, so the first tick measures from the new position.
        this.position = position;
        if (!isPlaying) {
            pauseAll();
            // Runs after pauseAll and clears the wasPlaying marks it has just set.
            for (int i = 0; i < players.size(); i++) {
                players.valueAt(i).wasPlaying = false;
            }
            if (pendingTick != null) {
                pendingTick.cancel(true);
                Log.i("MyTest", "onPlayPaused: performCalculationsHandle cancelled ");
            }
        } else {
            // Cancelling the previous tick first leaves a single chain of ticks.
            if (pendingTick != null) {
                pendingTick.cancel(true);
            }
            pendingTick = scheduler.schedule(tickTask, 100, TimeUnit.MILLISECONDS);
        }

    }

    /**
     * Changes neither the play state nor the stored position.
     */
    public void rewindAll() {
        for (int i = 0; i < players.size(); i++) {
            players.valueAt(i).getTrack().getPlayer().seekTo(0);
        }
    }

    /**
     * Schedules and cancels nothing. A tick already pending keeps the delay it was given from the
     * old position.
     */
    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * Moves only the players whose range covers the given position. The stored position field is
     * left unchanged.
     */
    public void seekAllTo(long position) {
        MusicFilter muteMusic = null;
        for (int i = 0; i < players.size(); i++) {
            TrackPlayer player = players.valueAt(i);
            MusicFilter musicFilter = player.getTrack().getCallback();
            if (musicFilter.endPosition > position && musicFilter.startPosition <= position) {
                long seekTo;
                if (musicFilter.fitToVideo) {
                    // A looping track wraps by its duration. With start 2000, duration 5000 and
                    // position 13000, the offset is 11000 % 5000 = 1000.
                    seekTo = (position - musicFilter.startPosition) % musicFilter.getDuration();
                } else {
                    seekTo = position - musicFilter.startPosition;
                }
                // A non-looping offset past the track's duration leaves that player where it is.
                if (player.getTrack().getCallback().getDuration() >= seekTo) {
                    player.getTrack().getPlayer().seekTo((int) seekTo);
                }
                if (musicFilter.muteVideo) {
                    muteMusic = musicFilter;
                }
            }
        }
        // Reports true with the last muting track in ascending key order, or with a
        // MusicFilter(-1) when no covering track mutes the video.
        if (context instanceof EditListener) {
            MusicFilter soundMode = muteMusic == null ? new MusicFilter(-1) : muteMusic;
            ((EditListener) context).onMusicStateChanged(true, soundMode);
        }
    }

    public synchronized void pauseAll() {
        for (int i = 0; i < players.size(); i++) {
            TrackPlayer player = players.valueAt(i);
            if (player.isPlaying()) {
                player.pause();
                // Set after pause, because pause clears it; this is how resumeAll knows the player
                // was running.
                player.wasPlaying = true;
            }
        }
        if (pendingTick != null) {
            pendingTick.cancel(true);
        }
    }

    public synchronized void releaseAll() {
        Log.d("MusicManager", "Releasing media players");
        if (scheduler != null) {
            // Shutting down first stops the scheduler from accepting new ticks while the players
            // are released.
            scheduler.shutdown();
        }
        for (int i = 0; i < players.size(); i++) {
            TrackPlayer player = players.valueAt(i);
            if (player != null) {
                try {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                } catch (Exception ex) {
                    // A failure on one player is logged, and the loop goes on to release the rest.
                    Log.e("MusicManager", ex.getMessage(), ex);
                }
            }
        }
        players.clear();
    }

    public synchronized void removeTrack(MusicFilter track) {
        if (players.get(track.id) != null) {
            players.get(track.id).stop();
            players.get(track.id).release();
            players.remove(track.id);
            // The listener hears false only when position lies strictly inside the removed track's
            // range.
            if (track.startPosition < position && track.endPosition > position && context instanceof EditListener) {
                ((EditListener) context).onMusicStateChanged(false, track);
            }
        }
    }

    /**
     * Only players that pauseAll marked as running start again.
     */
    public void resumeAll() {
        for (int i = 0; i < players.size(); i++) {
            TrackPlayer player = players.valueAt(i);
            if (!player.isPlaying()) {
                player.resumeFromSavedPosition();
            }
        }
    }

    /**
     * A MediaPlayer that remembers its holder, the position of its last pause, and whether
     * pauseAll interrupted it. It wraps the completion and prepared listeners so its own steps run
     * first. It swallows IllegalStateException from isPlaying, pause and setVolume.
     */
    class TrackPlayer extends MediaPlayer {

        private PlayerHolder track;
        /**
         * Milliseconds recorded by the last pause.
         */
        private int savedPosition = 0;
        /**
         * Set by pauseAll; cleared by pause and by setPlaybackState(false).
         */
        private boolean wasPlaying = false;
        /**
         * Set only for path sources; asset descriptors leave it null.
         */
        private String dataSource;
        private OnCompletionListener completionListener;
        private OnPreparedListener preparedListener;

        public TrackPlayer(PlayerHolder track) {
            this.track = track;
        }

        public PlayerHolder getTrack() {
            return track;
        }

        /**
         * If start throws IllegalStateException, the player is prepared again asynchronously.
         * dispatchPrepared then calls this method again with wasPlaying still true, so playback
         * resumes once preparation finishes.
         */
        public void resumeFromSavedPosition() {
            if (wasPlaying) {
                try {
                    start();
                    seekTo(savedPosition);
                } catch (IllegalStateException e) {
                    prepareAsync();
                }
            }
        }

        private void dispatchCompletion(MediaPlayer player) {
            if (completionListener != null) {
                completionListener.onCompletion(player);
            }
        }

        /**
         * Resuming before forwarding means the outer listener runs after any restart.
         */
        private void dispatchPrepared(MediaPlayer player) {
            resumeFromSavedPosition();
            if (preparedListener != null) {
                preparedListener.onPrepared(player);
            }
        }

        /**
         * Reports false instead of throwing when the player's state does not allow the query.
         */
        @Override
        public boolean isPlaying() {
            try {
                return super.isPlaying();
            } catch (IllegalStateException e) {
                return false;
            }
        }

        @Override
        public void pause() {
            wasPlaying = false;
            // The position is recorded before pausing. A pause the current state does not allow is
            // ignored.
            savedPosition = getCurrentPosition();
            try {
                super.pause();
            } catch (IllegalStateException e) {
            }
        }

        @Override
        public void seekTo(int msec) {
            super.seekTo(msec);
        }

        @Override
        public void setDataSource(String path) throws IOException {
            super.setDataSource(path);
            dataSource = path;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            completionListener = listener;
            // The caller's listener is stored, and this dispatcher is registered in its place.
            super.setOnCompletionListener(this::dispatchCompletion);
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            preparedListener = listener;
            super.setOnPreparedListener(this::dispatchPrepared);
        }

        @Override
        public void setVolume(float v1, float v2) {
            try {
                super.setVolume(v1, v2);
            } catch (IllegalStateException ignored) {
            }
        }

        @Override
        public void start() {
            super.start();
        }

    }

}
