package com.calrovel.live.utils;

import android.content.Context;

/**
 * Whether live-room sound is on, kept in preferences and loaded when the main screen starts.
 */
public class roomSoundState {
    private static final roomSoundState INSTANCE = new roomSoundState();
    private boolean soundOn = true;

    public static roomSoundState getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        soundOn = context.getSharedPreferences("roomSound", Context.MODE_PRIVATE).getBoolean("soundOn", true);
    }
}
