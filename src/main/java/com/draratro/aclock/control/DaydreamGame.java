/*
 * Hosts a single DaydreamScreen for the Daydream service, built in create from the ClockDaydream
 * passed to the constructor. pause, dispose and clear forward to that screen, so dispose and clear
 * rely on create having run first, while pause checks for null.
 */
package com.draratro.aclock.control;

import com.badlogic.gdx.Game;
import com.draratro.aclock.ClockDaydream;
import com.draratro.aclock.view.DaydreamScreen;

/**
 * Daydream用のアプリケーションルート.
 */
public class DaydreamGame extends Game {
    private ClockDaydream clockDaydream;
    private DaydreamScreen daydreamScreen;

    public DaydreamGame(ClockDaydream clockDaydream) {
        this.clockDaydream = clockDaydream;
    }

    @Override
    public void create() {
        daydreamScreen = new DaydreamScreen(clockDaydream);
        setScreen(daydreamScreen);
    }

    @Override
    public void pause() {
        super.pause();
        // Guarded so that a pause arriving before create has built the screen does nothing.
        if (daydreamScreen != null) {
            daydreamScreen.pause();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        daydreamScreen.dispose();
    }

    public void clear() {
        daydreamScreen.setClear(true);
    }

    public DaydreamScreen getDaydreamScreen() {
        return daydreamScreen;
    }
}
