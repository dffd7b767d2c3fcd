/*
 * Plays one sound effect at a time through a single reused MediaPlayer, loaded either from the
 * app's assets or from a file path. load resets or creates the player, sets the data source and
 * prepares it; once prepared, the prepared listener requests audio focus and starts playback, and
 * on completion the player clears playing, gives up focus and reports currentEffect to the
 * listener. The flags playing and hasAudioFocus are shared by the public play, pause and stop
 * calls, the focus callback and a broadcast receiver. When play gains focus itself it broadcasts a
 * pause command to other music and registers a receiver for music service commands.
 */
package com.briderio.videoandimageeditor.components;

import app.listeners.SoundUpdateListener;
import app.model.ContentInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class SoundEffectPlayer {

    /**
     * These action names are used both by the broadcast pauseOtherMusic sends and by the
     * receiver's filter; with the first one, the command travels as a "command" extra.
     */
    private static String MUSIC_COMMAND_ACTION = "com.sec.android.app.music.musicservicecommand";
    private static String MUSIC_PAUSE_ACTION = "com.sec.android.app.music.musicservicecommand.pause";
    private static String MUSIC_PLAY_ACTION = "com.sec.android.app.music.musicservicecommand.play";

    /**
     * Handed back to the listener when playback completes; load sets it after the player is
     * prepared.
     */
    public ContentInfo currentEffect;
    private final Context context;
    private SoundUpdateListener listener;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    private MediaPlayer player;
    private boolean hasAudioFocus;
    private boolean playing;
    /**
     * Guards registerReceiver so the receiver is registered at most once per instance.
     */
    private boolean receiverRegistered;

    public SoundEffectPlayer(Context context) {
        super();

        this.hasAudioFocus = false;
        this.playing = false;
        this.receiverRegistered = false;
        this.context = context;
        // This is the only place the field is assigned. abandonAudioFocus keeps it.
        this.focusListener = focusChange -> onAudioFocusChange(focusChange);

    }

    /**
     * The flag is cleared only when the system grants the release; on failure, or with no
     * AudioManager, it stays true, so requestAudioFocus will not ask again.
     */
    private void abandonAudioFocus() {

        AudioManager manager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null || manager.abandonAudioFocus(this.focusListener) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.e("VS MPLAYER", ">>>>>>>>>>>>> FAILED TO ABANDON AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
        } else {
            this.hasAudioFocus = false;
        }
    }

    private void pauseOtherMusic() {

        AudioManager manager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        // Only broadcasts when some music is currently active.
        if (manager.isMusicActive()) {
            Intent intent = new Intent(MUSIC_COMMAND_ACTION);
            intent.putExtra("command", "pause");
            this.context.sendBroadcast(intent);
        }

    }

    /**
     * Permanent loss pauses and clears hasAudioFocus so the next play asks again; transient loss
     * pauses but keeps the flag; a duck request drops volume to a tenth and a later gain restores
     * full volume. The remaining cases only log.
     */
    private void onAudioFocusChange(int focus) {

        switch (focus) {
            case AudioManager.AUDIOFOCUS_GAIN: {
                Log.i("VS MPLAYER", "AUDIOFOCUS_GAIN");
                if (this.player != null) {
                    this.player.setVolume(1f, 1f);
                }
                break;
            }
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED: {
                Log.e("VS MPLAYER", "AUDIOFOCUS_REQUEST_FAILED");
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: {
                Log.i("VS MPLAYER", "AUDIOFOCUS_GAIN_TRANSIENT");
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: {
                Log.i("VS MPLAYER", "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS: {
                Log.e("VS MPLAYER", "AUDIOFOCUS_LOSS");
                this.pause();
                this.hasAudioFocus = false;
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                Log.e("VS MPLAYER", "AUDIOFOCUS_LOSS_TRANSIENT");
                this.pause();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                Log.e("VS MPLAYER", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                if (this.player != null) {
                    this.player.setVolume(0.1f, 0.1f);
                }
                break;
            }
        }

    }

    /**
     * Asks the system only when focus is not already held. The flag is set whenever the request is
     * not refused, including when no AudioManager is returned, and the method returns the flag.
     */
    private boolean requestAudioFocus() {

        if (!this.hasAudioFocus) {
            AudioManager manager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
            if (manager != null && manager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.e("VS MPLAYER", ">>>>>>>>>>>>> FAILED TO GET AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
            } else {
                this.hasAudioFocus = true;
            }
        }

        return this.hasAudioFocus;
    }

    /**
     * The first call creates the player and attaches its listeners once; later calls reset the
     * existing player to its idle state so a new data source can be set, and clear playing because
     * reset stops playback. Any exception here is swallowed.
     */
    private void preparePlayer() {

        try {
            if (this.player == null) {
                this.player = new MediaPlayer();
                // With looping off, the completion listener fires after a single pass.
                this.player.setLooping(false);
                this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Playback starts only once focus is held and the player is not already
                        // running.
                        if (requestAudioFocus()) {
                            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                try {
                                    mediaPlayer.start();
                                    playing = true;
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                });
                this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Clearing playing first makes later pause and stop calls do nothing until
                        // play is called again.
                        playing = false;
                        abandonAudioFocus();
                        if (listener != null) {
                            listener.onSoundUpdated(currentEffect);
                        }
                    }
                });
            } else {
                this.playing = false;
                this.player.reset();
            }
        } catch (Exception e) {

        }

    }

    private void prepareAsset(String path) {
        this.preparePlayer();

        try {
            // The offset and length are passed because an asset descriptor can point into a larger
            // packaged file; the descriptor may be closed once setDataSource has returned.
            AssetFileDescriptor afd = this.context.getAssets().openFd(path);
            this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare is synchronous, so load blocks the calling thread until the media is ready.
            this.player.prepare();
        } catch (IOException ex) {
            // A failed open or prepare releases and nulls the player, so play does nothing and the
            // next load builds a new one.
            ex.printStackTrace();
            this.player.release();
            this.player = null;
        }

    }

    private void prepareFile(String path) {

        this.preparePlayer();

        try {
            this.player.setDataSource(path);
            this.player.prepare();
        } catch (IOException ex) {
            ex.printStackTrace();
            this.player.release();
            this.player = null;
        }

    }

    // Reacts to the music service commands: its pause resumes this player, its play pauses it.
    private void registerReceiver() {
        // A new receiver object is built on each call, but only the first call registers it.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                String command = intent.getStringExtra("command");
                Log.i("VS MPLAYER", "mIntentReceiver.onReceive " + action + " / " + command);
                if (SoundEffectPlayer.MUSIC_PAUSE_ACTION.equals(action) || (SoundEffectPlayer.MUSIC_COMMAND_ACTION.equals(action) && "pause".equals(command))) {
                    play();
                }
                if (SoundEffectPlayer.MUSIC_PLAY_ACTION.equals(action) || (SoundEffectPlayer.MUSIC_COMMAND_ACTION.equals(action) && "play".equals(command))) {
                    pause();
                }
            }
        };

        if (!this.receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(MUSIC_COMMAND_ACTION);
            intentFilter.addAction(MUSIC_PAUSE_ACTION);
            intentFilter.addAction(MUSIC_PLAY_ACTION);
            // From API 33, a dynamic receiver must state whether it is exported; not exporting it
            // keeps other apps from sending to it.
            if (Build.VERSION.SDK_INT >= 33) {
                this.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(receiver, intentFilter);
            }
            this.receiverRegistered = true;
        }

    }

    /**
     * Pausing keeps the player, its position and audio focus, so play resumes where it stopped.
     */
    public void pause() {
        // Acts only while playing.
        if (this.playing) {
            this.player.pause();
            this.playing = false;
        }
    }

    /**
     * Works only when idle with a loaded player. Focus is requested only if not held, and only a
     * granted request pauses other music and registers the receiver; start runs in either case.
     */
    public void play() {
        if (!this.playing && this.player != null) {
            if (!this.hasAudioFocus) {
                if (this.requestAudioFocus()) {
                    this.pauseOtherMusic();
                    this.registerReceiver();
                }
            }
            this.player.start();
            this.playing = true;
        }
    }

    public void load(SoundUpdateListener listener, ContentInfo info) {
        if (info.isAsset) {
            // Asset names come from the title with spaces turned into underscores: a title "Door
            // Bell" loads "Sounds/Effects/Door_Bell.mp3". Other entries play from info.path.
            this.prepareAsset("Sounds/Effects/" + info.title.replace(" ", "_") + ".mp3");
        } else {
            this.prepareFile(info.path);
        }

        // The listener and effect are stored after preparing, so they are the ones reported when
        // this load completes.
        this.listener = listener;
        this.currentEffect = info;
    }

    public void stop() {
        // Acts only while playing. Dropping the player makes the next load create a new
        // one.
        if (this.playing) {
            this.player.stop();
            this.player.release();
            this.player = null;
            this.playing = false;
            this.abandonAudioFocus();
        }
    }

}
