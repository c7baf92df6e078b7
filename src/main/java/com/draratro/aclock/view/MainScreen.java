/*
 * Sets up the main clock screen: a stage holding a hidden List, the MainView, the Intro and a
 * LoadingCircle, added in that order so later actors draw on top, and registers the stage and the
 * screen itself with ResourceManager. The intro's color bar mixes HTTP progress (20%) with
 * asset-loading progress (80%). render polls the shared AssetManager while assetLoading and the
 * intro are both active, and the intro is ended once the combined value reaches 1. show installs
 * the four input dispatchers and routes input through a gesture detector into InputManager.
 */
package com.draratro.aclock.view;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.draratro.aclock.control.DetailInputDispatcher;
import com.draratro.aclock.control.EventManager;
import com.draratro.aclock.control.InputManager;
import com.draratro.aclock.control.ListInputDispatcher;
import com.draratro.aclock.control.MainGame;
import com.draratro.aclock.control.MainInputDispatcher;
import com.draratro.aclock.control.MenuInputDispatcher;
import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.ui.Intro;
import com.draratro.aclock.ui.List;
import com.draratro.aclock.ui.LoadingCircle;
import com.draratro.aclock.ui.MainView;

import java.nio.IntBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.zalleza.gdx.control.GestureDetectorEx;

public class MainScreen implements Screen {

    private static final String LOG = MainScreen.class.getSimpleName();
    /**
     * Weights for the color bar: when each input runs from 0 to 1, asset progress fills up to 0.8
     * and HTTP progress up to 0.2, so both full gives 1.
     */
    private static final float COLORBAR_ASSET_BASE = 0.8f;
    private static final float COLORBAR_HTTP_BASE = 0.2f;

    public boolean isRender() {
        return isRender;
    }

    public void setRender(boolean isRender) {
        this.isRender = isRender;
    }

    private float httpPercent = 0f;
    private float assetsPercent = 0f;

    private MainView mainView;
    /**
     * Starts false, so render does not poll the AssetManager until setAssetLoading(true) is called
     * from outside.
     */
    private boolean assetLoading = false;
    private boolean isIntro = true;
    private boolean isRender = true;
    private Intro intro;
    private LoadingCircle loadingCircle;
    private Stage stage;
    private Viewport viewPort;
    private MainGame mainGame;
    private Camera camera;
    private AssetManager assetManager;
    private TweenManager tweenManager;
    private ExecutorService executorService = null;

    public MainScreen(MainGame controller) {
        executorService = Executors.newFixedThreadPool(3);
        ResourceManager.getInstance().setMainScreen(this);

        mainGame = controller;
        // No TweenManager is created here; render uses the one already held by ResourceManager.
        tweenManager = ResourceManager.getInstance().getTweenManager();
        stage = new Stage();
        // The stage is the input processor only until show replaces it with the gesture detector.
        Gdx.input.setInputProcessor(stage);
        viewPort = new ScreenViewport();
        stage.setViewport(viewPort);
        stage.getCamera().translate(stage.getWidth() / 2.0f, stage.getHeight() / 2.0f, 0.0f);

        List list = new List();
        list.setVisible(false);
        stage.addActor(list);

        mainView = new MainView();
        stage.addActor(mainView);

        intro = new Intro();
        stage.addActor(intro);

        loadingCircle = new LoadingCircle();
        stage.addActor(loadingCircle);

        ResourceManager rs = ResourceManager.getInstance();
        rs.setStage(stage);
        rs.setScreenRect(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        IntBuffer maxSize = BufferUtils.newIntBuffer(16);
        Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, maxSize);
        // Only the first int of the buffer is read; that GL limit is stored as the texture max
        // size.
        PreferenceManager.getInstance().setTextureMaxSize(maxSize.get());

        assetManager = rs.getAssetManager();

        // Called last, once the stage, the screen rect and the asset manager are in place.
        EventManager.getInstance().initilizeEnd();
    }

    @Override
    public void render(float delta) {
        if (isRender()) {
            tweenManager.update(delta);

            Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
            Gdx.gl20.glClearColor(0, 0, 0, 1);

            // Once isIntro turns false this polling stops for good, since nothing here sets it
            // back.
            if (assetLoading && isIntro) {
                assetManager.update();
                setColorBarAssets(assetManager.getProgress());
            }
            stage.draw();
        }
    }

    public void setColorBarHttp(float p) {
        httpPercent = COLORBAR_HTTP_BASE * p;
        applyColorBar();
    }

    /**
     * Example: after setColorBarHttp(1) gives 0.2, an asset progress of 0.5 adds 0.4 for a bar at
     * 0.6; a progress of 1 adds 0.8, the sum reaches 1 and the intro is told that loading has
     * ended. Only this method checks the threshold, so if HTTP finishes last the intro ends on the
     * next asset call, which render makes each frame while loading.
     */
    public void setColorBarAssets(float p) {
        assetsPercent = COLORBAR_ASSET_BASE * p;
        applyColorBar();

        if (1 <= (httpPercent + assetsPercent)) {
            intro.setLoadingEnd(true);
            intro.introEndCheck();
            isIntro = false;
        }
    }

    private void applyColorBar() {
        intro.setColorBarPercent(httpPercent + assetsPercent);
    }

    @Override
    public void resize(int width, int height) {
        viewPort.update(width, height, true);
        ResourceManager.getInstance().resized(width, height);
    }

    @Override
    public void show() {

        // Called only for its side effect; the returned instance is discarded.
        PreferenceManager.getInstance();

        InputManager inputManager = InputManager.getInstance();
        inputManager.setMainInputDispatcher(new MainInputDispatcher());
        inputManager.setListInputDispatcher(new ListInputDispatcher());
        inputManager.setMenuInputDispatcher(new MenuInputDispatcher());
        inputManager.setDetailInputDispatcher(new DetailInputDispatcher());

        // Replaces the stage set in the constructor as input processor; from here input goes to
        // the gesture detector, which passes it to InputManager.
        Gdx.input.setInputProcessor(new GestureDetectorEx(20, 0.4f, 1.1f, 3.f, inputManager));
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public void setExecutorService(ExecutorService exec) {
        executorService = exec;
    }

    public boolean isAssetLoading() {
        return assetLoading;
    }

    public void setAssetLoading(boolean assetLoading) {
        this.assetLoading = assetLoading;
    }

}
