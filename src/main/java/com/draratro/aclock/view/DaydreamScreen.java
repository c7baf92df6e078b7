/*
 * Renders the daydream's scene2d stage at a throttled frame rate, using a DaydreamController that
 * shares the stage, an AssetManager and a two-thread executor. Each render advances the shared
 * TweenManager, clears to black and steps asset loading until the controller holds a heritage and
 * loading is complete. It then draws the stage unless clear is set. pause tears down the
 * controller and the asset manager, and dispose releases the stage.
 */
package com.draratro.aclock.view;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.draratro.aclock.ClockDaydream;
import com.draratro.aclock.control.DaydreamController;
import com.draratro.aclock.control.ResourceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.zalleza.android.util.DisplayInfo;

public class DaydreamScreen implements Screen {
    private boolean clear = false;
    private Stage stage = null;
    private DaydreamController daydreamController;
    private AssetManager assetManager;
    public static final int FRAME_RATE = 15;
    private boolean isRender = true;
    /**
     * Cleared once endAssetLoading has run, so render stops polling the asset manager and
     * endAssetLoading runs at most once per screen.
     */
    private boolean assetLoading = true;
    private TweenManager tweenManager;
    private ExecutorService executorService;
    private Viewport viewport;

    public DaydreamScreen(ClockDaydream cd) {
        stage = new Stage();
        viewport = new ScreenViewport();
        stage.setViewport(viewport);
        stage.getCamera().translate(stage.getWidth() / 2.0f, stage.getHeight() / 2.0f, 0.0f);

        executorService = Executors.newFixedThreadPool(2);
        assetManager = new AssetManager();
        // The TweenManager is kept in the ResourceManager singleton so screens share one; a new
        // one is created and stored there only when none is held yet.
        tweenManager = ResourceManager.getInstance().getTweenManager();
        if (tweenManager == null) {
            tweenManager = new TweenManager();
            ResourceManager.getInstance().setTweenManager(tweenManager);
        }
        daydreamController = new DaydreamController(assetManager, stage, executorService, cd);
        // The controller is sized to the display before init runs, and the head-set callback is
        // handed to ClockDaydream only after init.
        daydreamController.resize(DisplayInfo.getInstance().widthPixels(), DisplayInfo.getInstance().heightPixels());
        daydreamController.init();
        cd.setHeadSetChangeCallBack(daydreamController.getHeadSetPlugCallback());
    }

    @Override
    public void render(float delta) {
        if (this.isRender) {
            // limit the frame rate (getDeltaTime() is in seconds; a slow frame does not sleep)
            try {
                // The literal 66 ms is about 1000 / 15, one frame at FRAME_RATE; if the previous
                // frame took 20 ms the thread sleeps 46 ms, and at 66 ms or more it does not
                // sleep.
                Thread.sleep(Math.max(0, (long) (66.0f - Gdx.graphics.getDeltaTime() * 1000)));
            } catch (InterruptedException e) {
            }

            tweenManager.update(Gdx.graphics.getDeltaTime());
            Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
            // The clear color set here is used by the next frame's glClear, since this frame's
            // clear has already happened.
            Gdx.gl20.glClearColor(0, 0, 0, 1);

            if (assetLoading && assetManager != null && daydreamController != null) {
                assetManager.update();

                // Both conditions must hold: every queued asset is loaded (progress 1) and the
                // controller holds a heritage; until then update keeps loading a step per frame.
                if (daydreamController.isHasHeritage() && assetManager.getProgress() >= 1) {
                    daydreamController.endAssetLoading();
                    assetLoading = false;
                }
            }

            // While clear is true the stage is skipped, and the frame shows only the black clear.
            if (stage != null && clear == false) {
                stage.draw();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        if (viewport != null) {
            viewport.update(width, height, true);
        }

        if (daydreamController != null) {
            daydreamController.resize(width, height);
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
        // Once the controller is nulled, render skips the asset-loading block; killAll also stops
        // tweens started by any other user of the shared TweenManager.
        if (daydreamController != null) {
            daydreamController.destroy();
            daydreamController = null;
        }

        this.tweenManager.killAll();
        this.assetManager.dispose();
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
    }

    public DaydreamController getDaydreamController() {
        return daydreamController;
    }

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }
}
