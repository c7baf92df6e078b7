package jp.zalleza.gdx.scene2d;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.draratro.aclock.control.ResourceManager;

/**
 * Image の基本的なメソッドを実装したクラス
 * TODO：あとで整理する
 */
public class ImageEx extends Image implements TweenAccessor<TweenProperty>, TweenProperty, ResizeListener {

    Tween repeatTween;
    /**
     * Holds the endless rotation from startRepeatRotate so stopRepeatRotate can kill it. It is
     * null when no such rotation is running.
     */
    private boolean relatedBaseScale = false;
    /**
     * getValues and setValues hand the tween work to this handler, so it decides what each tween
     * type number means.
     */
    private TweenPropertyHandler tweenHandler = new TweenPropertyHandler();
    /**
     * These are the visible window size that setTextureXPercent uses. Both stay 0 until they are
     * set.
     */
    private int viewPortWidth = 0;
    private int viewPortHeight = 0;

    /**
     * constructor
     */
    public ImageEx() {
        super();
    }

    /**
     * constructor
     * @param fileHandle
     */
    public ImageEx(FileHandle fileHandle) {
        super();
        // Linear filtering and ClampToEdge are set on the new texture. With ClampToEdge, sampling
        // at the border repeats the edge pixels and does not wrap to the opposite side.
        Texture texture = new Texture(fileHandle);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        setTexture(texture);
    }

    /**
     * constructor
     * @param pixmap
     */
    public ImageEx(Pixmap pixmap) {
        super();
        // The second argument turns mipmaps on, but the min filter set below is plain Linear.
        Texture texture = new Texture(pixmap, true);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        setTexture(texture);

    }

    /**
     * Creates an image from the given texture.
     * @param texture
     */
    public ImageEx(Texture texture) {
        super(texture);
    }

    /**
     * Creates an image from the given nine patch.
     * @param patch
     */
    public ImageEx(NinePatch patch) {
        super(patch);
    }

    /**
     * Creates an image from the given texture region.
     * @param region
     */
    public ImageEx(TextureRegion region) {
        super(region);
    }

    /**
     * Creates an image using the named drawable of the skin.
     * @param skin
     * @param drawableName
     */
    public ImageEx(Skin skin, String drawableName) {
        super(skin, drawableName);
    }

    /**
     * Creates an image and sets its {@link Drawable} to the specified drawable.
     * @param drawable
     */
    public ImageEx(Drawable drawable) {
        super(drawable);
    }

    /**
     * Creates an image with the specified drawable and scaling.
     */
    public ImageEx(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    /**
     * Creates an image with the specified drawable, scaling and alignment.
     */
    public ImageEx(Drawable drawable, Scaling scaling, int align) {
        super(drawable, scaling, align);
    }

    /**
     * ベース画像の縮小・拡大率を設定する
     * 要：再配置
     * @param setScale
     */
    public void setTextureBaseScale(float setScale) {
        // The size comes from the full texture, not the current region. For example, a 200x100
        // texture with scale 0.5 gives 100x50. The origin is not changed, so call setOriginCenter
        // afterwards if the image rotates or scales about its centre.
        setWidth(getTextureWidth() * setScale);
        setHeight(getTextureHeight() * setScale);
        // origin 再設定したほうがいい
        layout();
    }

    /**
     * 原点位置を、画像中心に設定
     */
    public void setOriginCenter() {
        // This uses the current width and height, so call it after every size change.
        setOrigin(getWidth() / 2, getHeight() / 2);
        layout();
    }

    /**
     * No reaction to a resize here. Subclasses override this when they need to re-layout.
     */
    @Override
    public void resized(float screenWidth, float screenHeight, boolean isVertical) {

    }

    public void setTexture(Texture texture) {
        // The whole texture is wrapped in a fresh region, and the actor is resized to the
        // texture's pixel size.
        setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        setWidth(getPrefWidth());
        setHeight(getPrefHeight());
    }

    /**
     * set texture(for recycling)
     * @param texture
     */
    public void swapTexture(Texture texture) {
        // Only the backing texture is replaced. The region keeps its coordinates, and nothing
        // happens when the drawable is not a TextureRegionDrawable.
        TextureRegion region = getTextureRegion();
        if (region != null) {
            region.setTexture(texture);
        }
    }

    /**
     * テクスチャ取得
     */
    public Texture getTexture() {
        // Returns null when there is no texture region.
        Texture rtn = null;
        TextureRegion region = getTextureRegion();
        if (region != null) {
            rtn = region.getTexture();
        }
        return rtn;
    }

    public void clipWidthPercent(float percent) {

    }

    /**
     * clip image size by TextureRegionDrawable
     * @param width
     * @param height
     */
    public void clip(float width, float height) {
        // Clips width first, then height. Each call scales against the actor's current size, which
        // these calls do not change.
        clipWidth(width);
        clipHeight(height);
    }

    /**
     * clip image size by TextureRegionDrawable
     * 表示したい大きさをセットする
     */
    public void clipWidth(float toWidth) {
        // The region width is scaled by toWidth / currentWidth. For example, actor width 200,
        // region 400 px and toWidth 100 give a region of 200 px. The result is rounded to whole
        // pixels.
        float currentWidth = getWidth();
        float currentTextureWidth = getTextureRegionWidth();
        float toTextureWidth = currentTextureWidth * (toWidth / currentWidth);
        setTextureRegionWidth(Math.round(toTextureWidth));
    }

    /**
     * clip image size by TextureRegionDrawable
     * @param toHeight
     */
    public void clipHeight(float toHeight) {
        float currentHeight = getHeight();
        float currentTextureHeight = getTextureRegionHeight();
        float toTextureHeight = currentTextureHeight * (toHeight / currentHeight);
        setTextureRegionHeight(Math.round(toTextureHeight));
    }

    /**
     * 横方向の拡大比率
     */
    @Override
    public float getScaleX() {
        // super.getScaleX() is the raw actor scale. Callers, including
        // setTextureRegionByImageScale, see the raw scale multiplied by the base scale.
        float rtn = super.getScaleX();
        // ベーススケールが必要な場合は計算させて、返す
        if (relatedBaseScale) {
            rtn *= ResourceManager.getBaseScale();
        }
        return rtn;
    }

    /**
     * 縦方向の拡大比率
     */
    @Override
    public float getScaleY() {
        float rtn = super.getScaleY();
        if (relatedBaseScale) {
            rtn *= ResourceManager.getBaseScale();
        }
        return rtn;
    }

    /**
     * set texture region by image offset
     * @param x    : image position x
     * @param y    : image position y
     * @param width    : image size width
     * @param height    : image size height
     */
    public void setTextureRegionByImageScale(float x, float y, float width, float height) {
        // On-screen values are turned into texture pixels by dividing by the effective scale. For
        // example, scale 2 and x = 50 give 25. Each value is rounded on its own.
        int toSetX = Math.round(x / getScaleX());
        int toSetY = Math.round(y / getScaleY());
        int toSetWidth = Math.round(width / getScaleX());
        int toSetHeight = Math.round(height / getScaleY());
        setTextureRegion(toSetX, toSetY, toSetWidth, toSetHeight);
    }

    /**
     * get texture region width
     */
    public int getTextureRegionWidth() {
        // -1 means there is no texture region.
        int rtn = -1;
        TextureRegion textureRegion = getTextureRegion();
        if (textureRegion != null) {
            rtn = textureRegion.getRegionWidth();
        }
        return rtn;
    }

    /**
     * get texture region height
     */
    public int getTextureRegionHeight() {
        int rtn = -1;
        TextureRegion textureRegion = getTextureRegion();
        if (textureRegion != null) {
            rtn = textureRegion.getRegionHeight();
        }
        return rtn;
    }

    /**
     * get texture region x
     */
    public int getTextureRegionX() {
        int rtn = -1;
        TextureRegion textureRegion = getTextureRegion();
        if (textureRegion != null) {
            rtn = textureRegion.getRegionX();
        }
        return rtn;
    }

    /**
     * get texture region y
     */
    public int getTextureRegionY() {
        int rtn = -1;
        TextureRegion textureRegion = getTextureRegion();
        if (textureRegion != null) {
            rtn = textureRegion.getRegionY();
        }
        return rtn;
    }

    /**
     * get texture u
     */
    public float getTextureU() {
        // 0 means there is no texture region.
        float rtn = 0f;
        TextureRegion textureRegion = getTextureRegion();
        if (textureRegion != null) {
            rtn = textureRegion.getU();
        }
        return rtn;
    }

    /**
     * get texture width
     */
    public int getTextureWidth() {
        Texture texture = getTexture();
        return texture.getWidth();
    }

    /**
     * get texture height
     */
    public int getTextureHeight() {
        Texture texture = getTexture();
        return texture.getHeight();
    }

    /**
     * set texture region
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void setTextureRegion(int x, int y, int width, int height) {
        // Does nothing when there is no texture region.
        TextureRegion textureRegion = getTextureRegion();
        if (textureRegion != null) {
            textureRegion.setRegion(x, y, width, height);
        }
    }

    /**
     * set texture region width
     * @param width
     */
    public void setTextureRegionWidth(int width) {
        TextureRegion textureRegion = getTextureRegion();
        if (textureRegion != null) {
            textureRegion.setRegionWidth(width);
        }

    }

    /**
     * set texture region height
     * @param height
     */
    public void setTextureRegionHeight(int height) {
        TextureRegion textureRegion = getTextureRegion();
        if (textureRegion != null) {
            textureRegion.setRegionHeight(height);
        }

    }

    /**
     * set texture region x
     * @param x
     */
    public void setTextureRegionX(int x) {
        TextureRegion textureRegion = getTextureRegion();
        if (textureRegion != null) {
            textureRegion.setRegionX(x);
        }
    }

    /**
     * set texture region y
     * @param y
     */
    public void setTextureRegionY(int y) {
        TextureRegion textureRegion = getTextureRegion();
        if (textureRegion != null) {
            textureRegion.setRegionY(y);
        }
    }

    /**
     * set texture u
     * @param u
     */
    public void setTextureU(float u) {
        TextureRegion textureRegion = getTextureRegion();
        if (textureRegion != null) {
            textureRegion.setU(u);
        }
    }

    /**
     * get {@link TextureRegion}
     */
    public TextureRegion getTextureRegion() {
        // Null unless the drawable is exactly a TextureRegionDrawable.
        TextureRegion textureRegion = null;
        TextureRegionDrawable textureRegionDrawable = getTextureRegionDrawable();
        if (textureRegionDrawable != null) {
            textureRegion = textureRegionDrawable.getRegion();
        }
        return textureRegion;
    }

    /**
     * get {@link TextureRegionDrawable}
     */
    public TextureRegionDrawable getTextureRegionDrawable() {
        TextureRegionDrawable textureRegionDrawable = null;
        Drawable drawable = getDrawable();
        // This compares the exact class, so subclasses of TextureRegionDrawable are not matched.
        if (drawable != null && drawable.getClass() == TextureRegionDrawable.class) {
            // 生成時にTextureRegionDrawable の設定をしているので、おそらくnull はありえない
            textureRegionDrawable = (TextureRegionDrawable) drawable;
        }
        return textureRegionDrawable;
    }

    /**
     * swap image texture to draw
     */
    public boolean swapTextureData(Pixmap pixmap) {
        // The existing texture is reloaded in place, so every region that shares it shows the new
        // pixels. The region bounds are left unchanged.
        boolean swapped = false;
        Texture texture = getTexture();

        // With no texture the pixmap is left untouched, and the caller still owns it.
        if (texture != null) {
            //deep copy が便利そう
            TextureData data = new PixmapTextureData(pixmap, Pixmap.Format.RGBA8888, false, true);
            texture.load(data);

            swapped = true;
        }

        return swapped;
    }

    /**
     * テクスチャーパーセントを設定
     * TODO: ImageEx拡張あとで
     * @param percent
     */
    public void setTextureXPercent(float percent) {
        // The region's x is (textureWidth - viewPortWidth) * percent, and its width is the
        // viewport width. For example, texture 1000, viewport 400 and percent 0.5 give x = 300 and
        // width 400. A percent from 0 to 1 keeps the window inside the texture.
        setTextureRegion(
                Math.round(
                        // テクスチャー横幅 - 画面横幅
                        ((float) getTextureWidth() - viewPortWidth) * percent)
                ,
                0,
                viewPortWidth,
                getTextureHeight());

    }

    /**
     * basic fadeout (opening fadeout)
     */
    public Tween startFadeOut() {
        return startFadeOut(null);
    }

    /**
     * basic fadeout (opening fadeout)
     * @param callback
     * @param delayDuration
     */
    public Tween startFadeOut(TweenCallback callback, float delayDuration) {
        // 0.8 seconds is the default fade duration.
        return startFadeOut(DEFAULT_FADE_DURATION, callback, DEFAULT_EASE, delayDuration);

    }

    /**
     * basic fadeout (opening fadeout)
     * @param callback
     */
    public Tween startFadeOut(TweenCallback callback) {
        return startFadeOut(DEFAULT_FADE_DURATION, callback, DEFAULT_EASE, 0 );
    }

    /**
     * basic fadeout (opening fadeout)
     * @param duration
     * @param callback
     * @param ease
     * @param delayDruration
     */
    public Tween startFadeOut(float duration, TweenCallback callback, TweenEquation ease, float delayDruration) {
        // The type numbers here must match the numbering used by TweenPropertyHandler.
        return tweenStarter(TWEEN_OPACITY, duration, 0, ease, callback, delayDruration, 0, 0.0F);

    }

    /**
     * basic fadein
     * @param callback
     */
    public Tween startFadeIn(TweenCallback callback) {
        return startFadeIn(DEFAULT_FADE_DURATION, callback, DEFAULT_EASE, 0);
    }

    /**
     * basic fadein
     * @param duration
     * @param callback
     * @param ease
     * @param delayDuration
     */
    public Tween startFadeIn(float duration, TweenCallback callback, TweenEquation ease, float delayDuration) {
        return tweenStarter(TWEEN_OPACITY, duration, 1, ease, callback, delayDuration, 0, 0.0F);
    }

    /**
     * basic rotate tween starter
     * TODO:後で標準化する
     * @param duration
     * @param callback
     * @param toDegree
     * @param delayDuration
     */
    public Tween startRotate(float duration, TweenCallback callback, float toDegree, float delayDuration) {
        return tweenStarter(TWEEN_ROTATE, duration, toDegree, Linear.INOUT, callback, delayDuration, 0, 0.0F);
    }

    /**
     * 回転開始
     * 理論上無限に回転し続ける
     * @param duration
     * @param toDegree
     * @param repeatDelay
     * TODO：後で関数だけまとめる
     */
    public void startRepeatRotate(float duration, float toDegree, float repeatDelay) {
        // Repeat count -1 makes the tween engine repeat without end. The field keeps only the
        // latest tween, so call stopRepeatRotate before starting another.
        repeatTween = tweenStarter(TWEEN_ROTATE, duration, toDegree, Linear.INOUT, null, 0, -1, repeatDelay);
    }

    /**
     * トゥイーン停止
     */
    public void stopRepeatRotate() {
        if (repeatTween != null) {
            // The field is cleared after the kill, so a second stop does nothing.
            repeatTween.kill();
            repeatTween = null;
        }
    }

    /**
     * x tween starter
     * @param duration
     * @param toX
     * @param ease
     * @param callback
     * @param delayDuration
     */
    public Tween startXTween(float duration, float toX, TweenEquation ease, TweenCallback callback, float delayDuration) {
        return tweenStarter(TWEEN_X, duration, toX, ease, callback, delayDuration, 0, 0.0F);
    }

    /**
     * y tween starter
     * @param duration
     * @param toY
     * @param ease
     * @param callback
     * @param delayDuration
     */
    public Tween startYTween(float duration, float toY, TweenEquation ease, TweenCallback callback, float delayDuration) {
        return tweenStarter(TWEEN_Y, duration, toY, ease, callback, delayDuration, 0, 0.0F);
    }

    /**
     * width tween starter
     * @param duration
     * @param toWidth
     * @param ease
     * @param callback
     * @param delayDuration
     */
    public Tween startWidthTween(float duration, float toWidth, TweenEquation ease, TweenCallback callback, float delayDuration) {
        return tweenStarter(TWEEN_WIDTH, duration, toWidth, ease, callback, delayDuration, 0, 0.0F);
    }

    /**
     * height tween starter
     * @param duration
     * @param toHeight
     * @param ease
     * @param callback
     * @param delayDuration
     */
    public Tween startHeightTween(float duration, float toHeight, TweenEquation ease, TweenCallback callback, float delayDuration) {
        return tweenStarter(TWEEN_HEIGHT, duration, toHeight, ease, callback, delayDuration, 0, 0.0F);
    }

    /**
     * scale tween starter
     * @param duration
     * @param toScale
     * @param ease
     * @param callback
     * @param delayDuration
     */
    public Tween startScaleTween(float duration, float toScale, TweenEquation ease, TweenCallback callback, float delayDuration) {
        return tweenStarter(TWEEN_SCALE, duration, toScale, ease, callback, delayDuration, 0, 0.0F);
    }


    @Override
    public float getMisc1() {
        return 0f;
    }

    @Override
    public float getMisc2() {
        return 0f;
    }

    @Override
    public float getMisc3() {
        return 0f;
    }

    @Override
    public void setTweenMisc1(float val) {

    }

    @Override
    public void setTweenMisc2(float val) {

    }

    @Override
    public void setTweenMisc3(float val) {

    }

    /**
     * basic tween starter
     * @param tweenType
     * @param duration
     * @param toValue
     * @param ease
     * @param callback
     * @param delayDuration
     * @param repeatTime 繰り返し数 0 のときは Tween.repeat() を呼ばないので注意
     * @param repeatDelay 繰り返しのときのdelay
     */
    public Tween tweenStarter(int tweenType, float duration, float toValue, TweenEquation ease, TweenCallback callback,
                              float delayDuration, int repeatTime, float repeatDelay) {
        // A null ease falls back to DEFAULT_EASE. The delay is applied only when it is positive.
        // The tween runs only while the shared manager is being updated.
        Tween tween = Tween.to(this, tweenType, duration).target(toValue);

        if (ease != null) {
            tween.ease(ease);
        } else {
            tween.ease(DEFAULT_EASE);
        }
        if (callback != null) {
            tween.setCallback(callback);
        }
        if (delayDuration > 0) {
            tween.delay(delayDuration);
        }
        // Repeat is applied only when repeatTime is non-zero. -1 repeats without end, and
        // repeatDelay is the pause between repeats.
        if (repeatTime != 0) {
            tween.repeat(repeatTime, repeatDelay);
        }
        tween.start(ResourceManager.getInstance().getTweenManager());

        return tween;
    }

    @Override
    public int getValues(TweenProperty target, int tweenType, float[] returnValues) {
        return tweenHandler.getValues(target, tweenType, returnValues);
    }

    @Override
    public void setValues(TweenProperty target, int tweenType, float[] newValues) {
        tweenHandler.setValues(target, tweenType, newValues);
    }

    @Override
    public void setOpacity(float opacity) {
        Color color = getColor();
        // Only alpha changes; r, g and b are kept.
        setColor(color.r, color.g, color.b, opacity);
    }

    @Override
    public float getOpacity() {
        return getColor().a;
    }

    public boolean isRelatedBaseScale() {
        return relatedBaseScale;
    }

    /**
     * ベース画像の拡縮を考慮するかを決定する
     * @param relatedBaseScale
     */
    public void setRelatedBaseScale(boolean relatedBaseScale) {
        this.relatedBaseScale = relatedBaseScale;
    }

    /**
     * 引数の値で当たり判定を行う
     */
    public boolean hit(float parentX, float parentY, float x, float y) {

        boolean rtn = false;
        // A disabled actor never hits. The test uses the unscaled, unrotated bounds offset by
        // parentX and parentY, and every edge counts as a hit.
        if (Touchable.disabled != getTouchable()) {
            float left = (getX() + parentX);
            float right = left + getWidth();
            float bottom = (getY() + parentY);
            float top = bottom + getHeight();

            if (left <= x && x <= right && bottom <= y && y <= top) {
                rtn = true;
            } else {
                rtn = false;
            }
        }
        return rtn;
    }

    public int getViewPortHeight() {
        return viewPortHeight;
    }

    /**
     * @param viewPortHeight the viewPortHeight to set
     */
    public void setViewPortHeight(int viewPortHeight) {
        this.viewPortHeight = viewPortHeight;
    }

    public int getViewPortWidth() {
        return viewPortWidth;
    }

    /**
     * @param viewPortWidth the viewPortWidth to set
     */
    public void setViewPortWidth(int viewPortWidth) {
        this.viewPortWidth = viewPortWidth;
    }
}
