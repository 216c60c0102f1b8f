/*
 * Wraps one MediaPlayer for a module activity. load() replaces any current player and prepares the
 * new one asynchronously. play() starts it once it is prepared and audio focus is granted, and
 * pause() and release() stop it and give focus back. Flags shared between these calls and the
 * player callbacks decide whether play() waits for preparation, whether the seek bar follows
 * playback or the user's drag, and when the bar resets. A Handler moves an optional SeekBar every
 * 100 ms while playing, and lifecycle pause and destroy events pause and release the player.
 */
package com.zenrirex.modules;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import util.AppLog;

import com.zenrirex.app.modular.LifecycleActivityModule;

import framework.ModuleActivity;

import java.io.IOException;

/** Simple helper to manage MediaPlayer for Module Activities.
 */
public class ActivityModuleMedia extends LifecycleActivityModule implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener
{
    /**
     * Null until load() and again after a successful release().
     */
    private MediaPlayer player;
    private SeekBar seekBar;
    private Handler progressHandler;
    private AudioManager audioManager;
    /**
     * Set only when a duck-able focus loss pauses playback, so that a later AUDIOFOCUS_GAIN can
     * resume it.
     */
    private boolean wasPlayingBeforeDuck;
    /**
     * True while the user drags the seek bar, so the polling loop does not move the thumb under
     * the finger.
     */
    private boolean seeking;
    private boolean completed;
    private boolean playWhenPrepared;
    private boolean prepared;
    /**
     * Length in milliseconds from onPrepared; it stays 0 before the first prepare.
     */
    private int duration;

    public interface MediaListener
    {
    }

    protected ActivityModuleMedia()
    {
        super(null);
    }

    public ActivityModuleMedia(ModuleActivity activity)
    {
        super(activity);
        // Every audio focus call checks audioManager for null, so playback control still works
        // without it.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Replaces the current media with the one at uri and prepares it in the background; play()
     * before it is prepared starts it once it is.
     */
    public void load(Context context, Uri uri) throws IOException
    {
        // Stops and frees any previous player and clears prepared first, so play() waits until the
        // new source is ready.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setDataSource(context, uri);
        player.prepareAsync();
    }

    /**
     * The seek bar follows playback, and dragging it seeks when released.
     */
    public void setSeekBar(SeekBar seekBar)
    {
        this.seekBar = seekBar;
        // Before preparation this sets a max of 0; onPrepared raises it to the real duration.
        seekBar.setMax(duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar bar)
            {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar)
            {
                // Seeking happens once, when the drag ends, and only if a prepared player exists.
                seeking = false;
                if(prepared && player != null)
                {
                    player.seekTo(bar.getProgress());
                }
            }
        });
    }

    private void startPlayback()
    {
        completed = false;
        player.start();

        // Update seek bar
        if(progressHandler != null)
        {
            // Drops the pending tick of an earlier loop, so only one polling loop runs at a time.
            progressHandler.removeCallbacksAndMessages(null);
        }
        progressHandler = new Handler();
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The loop stops by itself once playback stops; the next startPlayback starts a
                // fresh one.
                if(isPlaying())
                {
                    // Update the seek bar
                    if(seekBar != null && !seeking && !completed)
                    {
                        seekBar.setProgress(player.getCurrentPosition());
                    }
                    if(progressHandler != null)
                    {
                        progressHandler.postDelayed(this, 100);
                    }
                }
            }
        };
        // The first update comes after 1 second, then every 100 ms while playing.
        progressHandler.postDelayed(runnable, 1000);
    }

    public void play()
    {
        // A call before preparation, or while already playing, only records playWhenPrepared;
        // onPrepared calls play() again, which then starts playback.
        if(!prepared || player == null || player.isPlaying())
        {
            playWhenPrepared = true;
            return;
        }
        // Focus is requested on every start; if it is refused, nothing plays.
        if((audioManager != null) && (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED))
        {
            startPlayback();
        }
    }

    public void release()
    {
        // Cleared first, so seek and play requests do nothing once the player is being torn down.
        prepared = false;
        if(player != null)
        {
            try
            {
                if(player.isPlaying())
                {
                    player.stop();
                }
            }
            catch(Exception ignored) {}
            try
            {
                player.release();
                // The field is nulled only if release() did not throw.
                player = null;
            }
            catch(Exception ignored) {}
        }
        if(audioManager != null)
        {
            audioManager.abandonAudioFocus(this);
        }
    }

    public boolean isPlaying()
    {
        // Reports playing when the player state cannot be read
        boolean playing = true;
        try
        {
            if(player != null && player.isPlaying())
            {
                return playing;
            }
            playing = false;
        }
        catch(Exception ignored) {}

        return playing;
    }

    public void pause()
    {
        pausePlayback(true);
    }

    private void pausePlayback(boolean abandonFocus)
    {
        // Clears a pending auto-start, so a pause before preparation finishes keeps the media from
        // starting on its own.
        playWhenPrepared = false;
        if(player != null)
        {
            player.pause();
        }
        // A duck pause keeps focus, so the system can later send AUDIOFOCUS_GAIN to resume
        // playback.
        if(abandonFocus)
        {
            if(audioManager != null)
            {
                audioManager.abandonAudioFocus(this);
            }
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner)
    {
        super.onDestroy(owner);
        release();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner)
    {
        super.onPause(owner);
        pause();
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch(focusChange)
        {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                AppLog.debug("RBActivityHelperMedia", "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                // Recorded before pausing, because pausing makes isPlaying() false.
                wasPlayingBeforeDuck = isPlaying();

                // Pause without abandoning audio focus
                pausePlayback(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                AppLog.debug("RBActivityHelperMedia", "onAudioFocusChange: AUDIOFOCUS_LOSS: " + focusChange);
                // A full or transient loss clears the flag, so regaining focus afterwards does not
                // resume playback.
                wasPlayingBeforeDuck = false;
                pause();
                break;
            default:
                // Only a gain that follows a duck pause resumes playback; any other change just
                // clears the flag.
                if(wasPlayingBeforeDuck && focusChange == AudioManager.AUDIOFOCUS_GAIN)
                {
                    AppLog.debug("RBActivityHelperMedia", "onAudioFocusChange: AUDIOFOCUS_GAIN");
                    wasPlayingBeforeDuck = false;
                    play();
                }
                else
                {
                    AppLog.debug("RBActivityHelperMedia", "onAudioFocusChange: " + focusChange);
                    wasPlayingBeforeDuck = false;
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Marking completion stops the polling loop from overwriting the reset to 0; startPlayback
        // clears it again.
        completed = true;
        if(seekBar != null)
        {
            seekBar.setProgress(0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        prepared = true;
        // The seek bar range and seekTo positions both use this millisecond scale.
        duration = mp.getDuration();
        if(seekBar != null)
        {
            seekBar.setMax(duration);
        }
        // Carries out a play() request made while preparation was still running.
        if(playWhenPrepared)
        {
            play();
        }
    }
}
