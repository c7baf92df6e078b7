/*
 * Listener given to camera.zoomIn when the heritage already shown is tapped in the list. On result
 * it mutes sound, focuses the camera on the current request, shows the camera, deactivates the
 * scene and chains PostSwitchCallback, which reads this object's fields.
 */
package com.draratro.aclock.androidnative;

import f1.Listener;
import f1.Result;

import core.AppResources;
import core.Sound;
import core.TtsSettings;

import t6.DeleteRequest;

import y6.Camera;

// Runs when the camera has zoomed into the current heritage from the list
class WallpaperSwitchCallback implements Listener {
    final ListActivity activity;
    final AppResources appResources;
    final Camera camera;
    final TtsSettings ttsSettings;

    WallpaperSwitchCallback(final ListActivity activity, final AppResources appResources, final Camera camera, final TtsSettings ttsSettings) {
        this.activity = activity;
        this.appResources = appResources;
        this.camera = camera;
        this.ttsSettings = ttsSettings;
    }

    @Override
    public void onResult(int code, final Result<?> result) {
        try {
            Sound.getInstance().setEnabled(false);
            DeleteRequest dRequest = appResources.getCurrentRequest();
            camera.focus(dRequest, true);
            camera.setVisible(true);
            appResources.getScene().setActive(false);
            // PostSwitchCallback re-enables sound and clears the busy flag, closing what this
            // method began.
            camera.runAfter(new PostSwitchCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
