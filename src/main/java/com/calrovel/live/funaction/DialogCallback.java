package com.calrovel.live.funaction;

/**
 * Choices of the picture-source and sex dialogs.
 */
public interface DialogCallback {
    void onCamera();

    void onAlbum();

    void onFamale();

    void onMalF();
}
