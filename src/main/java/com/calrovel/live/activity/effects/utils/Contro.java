package com.calrovel.live.activity.effects.utils;

/**
 * Hands the camera's processed frames to whoever pushes them (the room presenter's pusher).
 */
public class Contro {
    private static final Contro instance = new Contro();
    private IPush pushListener;

    public static Contro getInstance() {
        return instance;
    }

    public void setPushListener(IPush pushListener) {
        this.pushListener = pushListener;
    }

    public interface IPush {
        void pushTexture(int textureId, int width, int height);

        void pushData(byte[] data, int width, int height);
    }
}
