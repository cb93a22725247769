/*
 * Wraps a SoundPool, built with the builder on Lollipop and later and with the legacy constructor
 * before that. One constructor loads the two click sounds; the other loads a single given
 * resource. Each play call uses full volume on both channels, no loop and normal rate. It raises
 * one priority counter shared by all three play methods.
 */
package com.telvaza.multitallycounterfree.Features;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.telvaza.multitallycounterfree.R;

public class Sound {
    private SoundPool sounds;
    private static final int CLICK_UP = R.raw.click_up;
    private static final int CLICK_DN = R.raw.click_down;

    private int clickUpId;
    private int clickDnId;
    private int soundId;
    private int priority = 0;

    public Sound(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }

        // load works asynchronously, so a play issued right after construction may be silent until
        // decoding finishes.
        clickUpId = sounds.load(context, CLICK_UP, 1);
        clickDnId = sounds.load(context, CLICK_DN, 1);
    }

    public Sound(Context context, int resId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }

        soundId = sounds.load(context, resId, 1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool(){
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // Without setMaxStreams the builder uses the platform default stream limit.
        sounds = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
    }

    protected void createOldSoundPool(){
        // Allows up to 32 streams on the music stream; the quality argument 0 is the default.
        sounds = new SoundPool(32,AudioManager.STREAM_MUSIC,0);
    }

    public void play() {
        // Arguments: left and right volume 1, current priority, loop 0 (play once), rate 1.
        sounds.play(soundId,1,1,priority,0,1);
        // Each later sound ranks above earlier ones when the pool is full and a stream must be
        // dropped.
        priority++;
    }

    public void clickUp() {
        sounds.play(clickUpId,1,1,priority,0,1);
        priority++;

    }

    public void clickDn() {
        sounds.play(clickDnId,1,1,priority,0,1);
        priority++;
    }
}
