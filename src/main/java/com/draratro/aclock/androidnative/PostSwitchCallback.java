/*
 * Passed to camera.runAfter by WallpaperSwitchCallback. It reads that callback's AppResources and
 * TtsSettings directly, copies the random flag into AppResources, reports state 10 to the
 * downloader, clears the busy flag and re-enables sound.
 */
package com.draratro.aclock.androidnative;

import f1.Listener;
import f1.Result;

import core.Sound;

import core.Downloader;

// Runs after the camera has finished focusing the current heritage
class PostSwitchCallback implements Listener {
    final WallpaperSwitchCallback callback;

    PostSwitchCallback(WallpaperSwitchCallback wallpaperSwitchCallback) {
        this.callback = wallpaperSwitchCallback;
    }

    @Override
    public void onResult(int code, final Result<?> result) {
        try {
            this.callback.appResources.setRandomMode(this.callback.ttsSettings.isRandomEnabled());
            this.callback.appResources.getRenderer().getTarget();
            final Downloader download = Downloader.getInstance();
            download.notifyState(10);
            callback.appResources.setBusy(false);
            // Undoes the mute that WallpaperSwitchCallback set.
            Sound.getInstance().setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
