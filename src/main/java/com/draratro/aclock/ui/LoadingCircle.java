/*
 * Shows a loading image that spins, scaled by the device factor and centred horizontally at a
 * fixed scaled height. The file-handle constructor also registers it as ResourceManager's loading
 * circle and as a resize listener, and startRotate starts an endless spin around its centre.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.gdx.scene2d.ImageEx;

/**
 * Loading image.
 */
public class LoadingCircle extends ImageEx {

    /**
     * The Y position when the loading starts.
     */
    public static final float INTRO_Y = 135f;

    /**
     * Create the instance.
     */
    public LoadingCircle() {
        this(Gdx.files.internal("image/loading_circle.png"));
    }

    /**
     * Create the instance.
     * @param fileHandle The original loading image.
     */
    public LoadingCircle(FileHandle fileHandle) {
        super(fileHandle);
        final ResourceManager rs = ResourceManager.getInstance();
        float width = getTextureWidth();
        float baseScale = rs.isTablet() ? ResourceManager.getTabletSmallShortSideScale() : ResourceManager.getXScale();
        // Both sides come from the texture width, so the circle is square.
        setWidth(width * baseScale);
        setHeight(width * baseScale);
        layout();
        setOrigin(getWidth()/2, getHeight()/2);

        setY(INTRO_Y * baseScale);
        setX((Gdx.graphics.getWidth() - getWidth()) / 2f);
        // Only this constructor registers the instance; the Texture constructor below does
        // neither.
        rs.setLoadingCircle(this);
        rs.addResizeListener(this);
    }

    /**
     * Create the instance.
     * @param texture The original loading image.
     */
    public LoadingCircle(Texture texture) {
        super(texture);
        // Keeps the texture's own size and sets no position.
        setOrigin(getWidth()/2, getHeight()/2);
    }

    @Override
    public void resized(float screenWidth, float screenHeight, boolean isPortrait) {
        float baseScale = ResourceManager.getInstance().isTablet() ? ResourceManager.getTabletSmallShortSideScale() : ResourceManager.getXScale();
        setY(INTRO_Y * baseScale);
        // The size stays the same; only the horizontal centring uses the new screen width.
        setX((screenWidth - getWidth()) / 2f);
    }

    /**
     * Start the sequential animation repeatedly.
     */
    public void startRotate(){
        setRotation(360f);
        startRepeatRotate(2f, 0f, 0f);
    }

}
