/*
 * Sets up one static SoundPool for short effects, up to four streams at once with game audio
 * usage; init has to run first.
 */
package com.galmeto.base.helper.soundpool;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/** Short sound effects from raw resources. */
public class MediaManager {
    private static Context context;
    private static SoundPool soundPool;

    public static void init(Context ctx) {
        // Keeping the application context means the static field holds no activity.
        context = ctx.getApplicationContext();
        soundPool = new SoundPool.Builder().setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
    }
}
