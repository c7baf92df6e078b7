package com.draratro.aclock.ui;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.gdx.TextureUtils;
import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;

/**
 * Installation Loading image.
 * A dark blue base (constant) on it, and a light blue bar (change) are placed.
 */
public class LoadingBars extends GroupEx {

    public static float BAR_WIDTH = 200f;
    public static float BAR_HEIGHT = 4f;
    /**
     * バーの最大幅
     */
    private float barMaxWidth = 0;


    /**
     * ベース
     */
    private ImageEx barBase;
    /**
     * Bars of light blue.
     */
    private ImageEx bar;

    private Tween barWidthTween;

    /**
     * Create the instance.
     */
    public LoadingBars() {
        super();
        float baseScale = ResourceManager.getXScale();
        // On tablets this uses the short-side scale, otherwise the X scale. Only the width is
        // scaled, and the 4-unit height stays fixed.
        baseScale = ResourceManager.getInstance().isTablet() ? ResourceManager.getTabletSmallShortSideScale() : ResourceManager.getXScale();
        barBase = new ImageEx(TextureUtils.getRepeatTexture(Gdx.files.internal("image/bar_base.png")));

        barBase.setHeight(BAR_HEIGHT );
        barBase.setWidth(BAR_WIDTH * baseScale);
        barBase.layout();
        // This is the width at 100% progress. At a scale of 1.5 it is 200 * 1.5 = 300.
        barMaxWidth = BAR_WIDTH * baseScale;

        bar = new ImageEx(TextureUtils.getRepeatTexture(Gdx.files.internal("image/bar_color.png")));
        bar.setHeight(BAR_HEIGHT );
        bar.setWidth(0f);

        this.addActor(barBase);
        // The colour bar is added after the base, so it draws on top.
        this.addActor(bar);
        this.setWidth(barMaxWidth);
        this.setHeight(barBase.getHeight());
    }


    public float getBaseWidth() {
        return this.barBase.getWidth();
    }

    public float getColorBarWidth(){
        return bar.getWidth();
    }
    /**
     * Show the loading bar according to the progress.
     * @param percent Loading progress. 0-1
     */
    public void setColorBarPercent(float percent){
        // Percent is not clamped. At 300 maximum, 0.5 gives 150, and values above 1 draw past the
        // end of the base.
        bar.setWidth(barMaxWidth * percent);
        bar.layout();
    }

    /**
     * @param width Width of the color bar.
     */
    public void setColorBarWidth(float width){
        bar.setWidth(width);
        bar.layout();
    }

    /**
     * Expand the loading bar according to the progress..
     * @param toValue Target width of the color bar.
     * @param callback Callback interface when finishing animation.
     */
    public void expandColorBar(float toValue, TweenCallback callback) {
        // Any running width tween is killed first, so two tweens never drive the width at once.
        if(barWidthTween!=null){
            barWidthTween.kill();
            barWidthTween = null;
        }
        // The tween always lasts 3 seconds, whatever the distance.
        barWidthTween = bar.startWidthTween(3f, toValue, Linear.INOUT, callback, 0f);
    }
}
