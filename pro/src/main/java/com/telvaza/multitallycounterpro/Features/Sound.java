/*
 * Wraps a SoundPool to play either the two built-in click sounds or one sound chosen at
 * construction. The pool uses the attributes builder on Lollipop and later, and the older
 * constructor before that. Each play passes a rising priority, so when the pool must drop a stream
 * a newer sound outranks older ones.
 */
package com.telvaza.multitallycounterpro.Features;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.telvaza.multitallycounterpro.R;

public class Sound {
    private static final int CLICK_DN = R.raw.click_down;
    private static final int CLICK_UP = R.raw.click_up;
    private SoundPool sounds;
    private int priority = 0;
    private int clickUpId, clickDnId;
    private int soundId;

    public Sound(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            createNewSoundPool();
        else
            createOldSoundPool();

        // SoundPool loads asynchronously, so a play issued before loading finishes may be silent.
        clickUpId = sounds.load(context, CLICK_UP, 1);
        clickDnId = sounds.load(context, CLICK_DN, 1);
    }

    public Sound(Context context, int sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            createNewSoundPool();
        else
            createOldSoundPool();

        // Only play() uses this id; the click ids stay 0 with this constructor.
        soundId = sounds.load(context, sound, 1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        sounds = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
    }

    protected void createOldSoundPool() {
        // Allows up to 32 simultaneous streams on the music stream; the last argument is the
        // sample-rate quality setting.
        sounds = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
    }

    public void play() {
        sounds.play(soundId, 1, 1, priority, 0, 1f);
        priority++;
    }

    public void clickUp() {
        sounds.play(clickUpId, 1, 1, priority, 0, 1f);
        priority++;
    }

    public void clickDn() {
        sounds.play(clickDnId, 1, 1, priority, 0, 1f);
        priority++;
    }
}
