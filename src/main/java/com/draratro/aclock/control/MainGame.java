package com.draratro.aclock.control;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.draratro.aclock.view.MainScreen;

/**
 * アプリケーションルート. Sets up the shared tween and asset managers and the screen size in
 * ResourceManager, then shows MainScreen.
 */
public class MainGame extends Game {

    @Override
    public void create() {
        ResourceManager rs = ResourceManager.getInstance();
        // The tween manager is shared through ResourceManager, as in DaydreamScreen.
        if (rs.getTweenManager() == null) {
            rs.setTweenManager(new TweenManager());
        }
        rs.setAssetManager(new AssetManager());
        // The intro and list actors read the screen size while MainScreen builds them.
        rs.setScreenRect(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        setScreen(new MainScreen(this));
    }
}
