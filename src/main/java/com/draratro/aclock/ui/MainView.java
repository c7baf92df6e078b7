/*
 * Shows the main wallpaper as a full-screen image whose texture region is a horizontal window into
 * a wider texture, with optional blur and time-shift overlays and three background layers.
 * setInitTextures must run first; it builds every child image and registers for resizes, and the
 * later methods assume those images exist. A drag goes through setViewImageMove to
 * setViewImageMoveInner, which clamps the region offset. After touchUp, draw keeps scrolling each
 * frame from MomentumScroll until the speed drops below a threshold. Shrinking toward thumbnail
 * size goes through addScaleEaseDelta or a misc1 tween into scaleEase; both record shrinkScale and
 * fade other screen parts against it.
 */
package com.draratro.aclock.ui;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.draratro.aclock.control.EventManager;
import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class MainView extends GroupEx {
    /**
     * Used as the monitor only in setTimeshiftTextureData, so concurrent time-shift texture swaps
     * run one at a time.
     */
    private Object lock = new Object();

    private ImageEx viewImage = null; // メインの画像
    private ImageEx bluredImage = null; // 上に被さるブラー画像
    private ImageEx timeShiftImage = null;
    private ImageEx menuBG = null;

    private ImageEx detailBG = null;
    private ImageEx timeshiftBG = null;
    private ImageEx footerBG = null;

    /**
     * Texture pixels per screen pixel vertically, used to turn drag distance into texture-region
     * offset; for example, a 3840-high texture on a 1920-high screen gives 2.
     */
    private float viewImageScale = 1;
    /**
     * Full texture width, the upper bound of horizontal scrolling together with the viewport
     * width.
     */
    private int viewImageWidth = 0;
    /**
     * Width of the shown texture region in texture pixels; with a scale of 2 on a 1080-wide screen
     * this is 2160.
     */
    private int viewImageViewPortWidth = 1;

    /**
     * 1 means full screen and 0 means thumbnail size; the shrink tween uses it to scale its
     * durations.
     */
    private float shrinkScale = 1;

    /**
     * While true, draw advances the inertial scroll each frame.
     */
    private boolean isMomentScroll = false;
    /**
     * True when the last move was clamped at either end, so touchUp starts no momentum.
     */
    private boolean isMaxScroll = false;
    private MomentumScroll momentumScroll = new MomentumScroll();

    public static final float TWEEN_SHRINK_DURATION = 0.3f;
    public static final TweenEquation TWEEN_SHRINK_EASE = Sine.INOUT;

    public static final String TEXTURE_BLURED = "MainView_TEXTURE_BLURED";

    public MainView() { ResourceManager.getInstance().setMainView(this); }

    /**
     * Actors are added in a fixed order: main image, blur, time-shift, then the menu, detail and
     * time-shift backgrounds.
     */
    public void setInitTextures(Texture newTexture, Texture timeshift, Texture blur) {
        viewImage = new ImageEx(newTexture);
        viewImage.setRelatedBaseScale(false);
        float screenWidth = Gdx.graphics.getWidth();
        float screenHeight = Gdx.graphics.getHeight();

        // スクリーンサイズと同じ画像座標系でのスケーリング
        TextureRegion tr = viewImage.getTextureRegion();
        Texture tex = viewImage.getTexture();
        // Scale is texture height over screen height, so the full texture height fits the screen
        // and the width is cropped.
        float toSetScale = (float) tex.getHeight() / Gdx.graphics.getHeight();
        viewImageScale = toSetScale;
        viewImageWidth = viewImage.getTextureWidth();
        viewImage.setWidth(screenWidth);
        viewImage.setHeight(screenHeight);
        // Screen width in texture pixels; a 1080-wide screen at scale 2 shows 2160 texture pixels,
        // starting from the left edge.
        int toSetWidth = Math.round(Gdx.graphics.getWidth() * toSetScale);
        viewImageViewPortWidth = toSetWidth;
        viewImage.setTextureRegion(0, 0, toSetWidth, tr.getRegionHeight());
        viewImage.layout();
        viewImage.getTextureRegion();
        this.addActor(viewImage);

        // The blur is optional and cropped the same way, but no scroll method in this class moves
        // its region afterwards.
        if(blur != null) {
            bluredImage = new ImageEx(blur);
            tr = bluredImage.getTextureRegion();
            tex = blur;
            toSetScale = (float) tex.getHeight() / Gdx.graphics.getHeight();
            toSetWidth = Math.round(Gdx.graphics.getWidth() * toSetScale);
            bluredImage.setTextureRegion(0, 0, toSetWidth, tr.getRegionHeight());
            bluredImage.setWidth(screenWidth);
            bluredImage.setHeight(screenHeight);
            this.addActor(bluredImage);
        }

        // The time-shift image is optional and starts hidden; its region width also becomes its
        // viewport width so setTextureXPercent can place it.
        if(timeshift != null) {
            timeShiftImage = new ImageEx(timeshift);
            tr = timeShiftImage.getTextureRegion();
            toSetScale = (float) timeshift.getHeight() / Gdx.graphics.getHeight();
            toSetWidth = Math.round(Gdx.graphics.getWidth() * toSetScale);
            timeShiftImage.setTextureRegion(0, 0, toSetWidth, tr.getRegionHeight());
            timeShiftImage.setViewPortWidth(toSetWidth);
            timeShiftImage.setWidth(screenWidth);
            timeShiftImage.setHeight(screenHeight);
            timeShiftImage.setVisible(false); // とりあえず非表示
            this.addActor(timeShiftImage);
        }

        // メニュー時
        ResourceManager rs = ResourceManager.getInstance();
        AssetManager as = rs.getAssetManager();

        TextureEx menuBGTex = as.get("image/bg_menu.png", TextureEx.class);
        // Repeat wrap makes texture coordinates past the image edge tile it.
        menuBGTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        menuBG = new ImageEx(menuBGTex);
        menuBG.setWidth(screenWidth);
        menuBG.setHeight(screenHeight);
        menuBG.setVisible(false);
        menuBG.layout();
        this.addActor(menuBG);

        TextureEx detailBGTex = as.get("image/gradient_detail.png", TextureEx.class);
        detailBG = new ImageEx(detailBGTex);
        detailBG.setWidth(screenWidth);
        detailBG.setHeight(screenHeight);
        // Both gradient layers start fully transparent and are faded in through setDetailBGOpacity
        // and setTimeshiftBGOpacity.
        detailBG.setOpacity(0.0f);
        detailBG.layout();
        this.addActor(detailBG);

        TextureEx timeShiftBGTex = as.get("image/gradient_timeshift.png", TextureEx.class);
        timeshiftBG = new ImageEx(timeShiftBGTex);
        timeshiftBG.setWidth(screenWidth);
        timeshiftBG.setHeight(screenHeight);
        timeshiftBG.setOpacity(0.0f);
        timeshiftBG.layout();
        this.addActor(timeshiftBG);

        // Registers this view with the resource manager's resize listeners; resized below handles
        // those calls.
        rs.addResizeListener(this);
    }

    /**
     * Uses the given screen size, not Gdx.graphics, to recompute the viewport width, and puts the
     * region back at x = 0, so the scroll position is lost.
     */
    @Override
    public void resized(float screenWidth, float screenHeight, boolean isVertical) {
        // 画像をすべてレイアウトしなおし
        viewImage.setWidth(screenWidth);
        viewImage.setHeight(screenHeight);
        // TextureRegionのリサイズも実行するように
        float toSetScale = (float) viewImage.getTextureHeight() / screenHeight;
        int toSetWidth = Math.round(screenWidth * toSetScale);
        viewImageViewPortWidth = toSetWidth;
        viewImage.setTextureRegion(0, 0, toSetWidth, viewImage.getTextureHeight());
        viewImage.layout();

        toSetScale = (float) timeShiftImage.getTextureHeight() / screenHeight;
        toSetWidth = Math.round(screenWidth * toSetScale);
        timeShiftImage.setTextureRegion(0, 0, toSetWidth, timeShiftImage.getTextureHeight());
        timeShiftImage.setViewPortWidth(toSetWidth);
        timeShiftImage.setWidth(screenWidth);
        timeShiftImage.setHeight(screenHeight);
        timeShiftImage.layout();

        menuBG.setWidth(screenWidth);
        menuBG.setHeight(screenHeight);
        menuBG.layout();

        detailBG.setWidth(screenWidth);
        detailBG.setHeight(screenHeight);
        detailBG.layout();

        timeshiftBG.setWidth(screenWidth);
        timeshiftBG.setHeight(screenHeight);
        timeshiftBG.layout();
    }

    public void clipBlur(float height) {
    }

    /**
     * Both time-shift texture swaps lock on the same object.
     */
    public void setTimeshiftTextureData(Pixmap pixmap) {
        synchronized (lock) {
            timeShiftImage.swapTextureData(pixmap);
        }
    }

    public TextureEx getTimeShiftTexture() {
        return (TextureEx) timeShiftImage.getTexture();
    }

    /**
     * Grows or shrinks the image by a drag delta on both sides, so each side moves by addX and the
     * size changes by twice it. addY follows from the aspect ratio. The result is clamped between
     * thumbnail and screen size, centred while shrinking. Returns the new 0–1 scale.
     */
    public synchronized float addScaleEaseDelta(float addX) {
        ResourceManager rs = ResourceManager.getInstance();
        PreferenceManager pm = PreferenceManager.getInstance();
        float addY = addX / ResourceManager.getAspectRatio();
        float maxHeight = rs.getScreenHeight();
        float minHeight = ListThumbnail.thumbHeight;
        float height = viewImage.getHeight();
        float maxWidth = rs.getScreenWidth();
        float minWidth = ListThumbnail.thumbWidth;
        float width = viewImage.getWidth();
        float x = viewImage.getX();
        float y = viewImage.getY();

        // Reaching the thumbnail bound snaps to the centred thumbnail rectangle. For example,
        // height 330 with addY -10 gives 310, which is below a 320 minimum.
        if(height + 2 * addY <= minHeight){ // 「小さくなるとき」の範囲
            height = minHeight;
            width = minWidth;
            x = (maxWidth - minWidth) / 2;
            y = (maxHeight - minHeight) / 2;
        } else if (height + 2 * addY >= maxHeight){ // 「大きくなるとき」の範囲
            height = maxHeight;
            width = maxWidth;
            x = 0;
            y = 0;
        } else { // 間の、変化している部分内
            // Inside the range, the origin moves by minus the delta, so the image stays centred as
            // it grows.
            height += 2 * addY;
            width += 2 * addX;
            x -= addX;
            y -= addY;
        }
        // Linear position between the sizes; with a max of 1920, a min of 320 and a height of 1120
        // this gives (1120-320)/1600 = 0.5.
        float scale = (height - minHeight) / (maxHeight - minHeight);
        shrinkScale = scale;

        // In random-wallpaper mode, fully shrinking picks a random centre item and hides the
        // header's centre info.
        if(PreferenceManager.getInstance().isWallpaperRandomChange()) {
            if(scale <= 0.0f){
                ResourceManager.getInstance().getList().getCenter().setRandom();
                ResourceManager.getInstance().getHeader().getCenterInfo().setVisible(false);
            } else {
                ResourceManager.getInstance().getHeader().getCenterInfo().setVisible(true);
            }
        }

        // The info tab and footer buttons fade with the scale, and the list fades the opposite
        // way.
        ResourceManager.getInstance().getInfoTab().setOpacity(scale);
        ResourceManager.getInstance().getList().setOpacity(1 - scale);
        ResourceManager.getInstance().getFooter().setButtonsOpacity(scale);
        // Only in random mode does the whole view, with the header info, fade with the scale;
        // otherwise both stay opaque.
        if(PreferenceManager.getInstance().isWallpaperRandomChange()){
            ResourceManager.getInstance().getHeader().getCenterInfo().setOpacity(scale);
            this.setOpacity(scale);
        }else {
            ResourceManager.getInstance().getHeader().getCenterInfo().setOpacity(1);
            this.setOpacity(1);
        }

        viewImageRectSet(x, y, width, height);

        return scale;
    }

    /**
     * Sets the image rectangle directly from a 0–1 scale. For example, with a width of 1080 and a
     * thumbnail width of 280, xBase is 400, and scale 0.5 gives x 200 and width 680.
     */
    public void scaleEase(float scale){
        ResourceManager rs = ResourceManager.getInstance();
        float computeScale = scale;

        float maxWidth = rs.getScreenWidth();
        float maxHeight = rs.getScreenHeight();

        float minWidth = ListThumbnail.thumbWidth;
        float minHeight = ListThumbnail.thumbHeight;

        float xBase = (maxWidth - minWidth) / 2;
        float yBase = (maxHeight - minHeight) / 2;

        float x = xBase - xBase * computeScale;
        float y = yBase - yBase * computeScale;

        float height = (maxHeight - minHeight) * computeScale + minHeight;
        float width = (maxWidth - minWidth) * computeScale + minWidth;

        shrinkScale = computeScale;
        if(PreferenceManager.getInstance().isWallpaperRandomChange()) {
            if (computeScale <= 0.0f) {
                rs.getList().getCenter().setRandom();
                rs.getHeader().getCenterInfo().setVisible(false);
            } else {
                rs.getHeader().getCenterInfo().setVisible(true);
            }
        }

        ResourceManager.getInstance().getInfoTab().setOpacity(computeScale);
        ResourceManager.getInstance().getList().setOpacity(1 - computeScale);
        ResourceManager.getInstance().getFooter().setButtonsOpacity(computeScale);
        if(PreferenceManager.getInstance().isWallpaperRandomChange()){
            rs.getHeader().getCenterInfo().setOpacity(scale);
            ResourceManager.getInstance().getList().getCenter().setRandom();
            this.setOpacity(scale);
        }else {
            rs.getHeader().getCenterInfo().setOpacity(1);
            this.setOpacity(1);
        }

        viewImageRectSet(x, y, width, height);
    }

    /**
     * layout is called after the size and position are set, so the image draws with the new
     * rectangle.
     */
    public void viewImageRectSet(float x, float y, float width, float height) {
        viewImage.setHeight(height);
        viewImage.setWidth(width);
        viewImage.setX(x);
        viewImage.setY(y);
        viewImage.layout();
    }

    /**
     * Returns to full screen, without touching the horizontal texture offset.
     */
    public void viewImageReset() {
        ResourceManager rs = ResourceManager.getInstance();
        shrinkScale = 1;
        viewImageRectSet(0, 0, rs.getScreenWidth(), rs.getScreenHeight());
    }

    /**
     * Tweens the scale to 0 or 1. The duration is proportional to the distance left, so at
     * shrinkScale 0.4 shrinking takes 0.12 s and growing takes 0.18 s.
     */
    public void startShrink(boolean isShrink) {
        TweenCallback callback = null;
        float duration = 0.0f;
        float targetVal = 0.0f;
        // Opacity is reset first, so a fade from random mode doesn't carry into the tween.
        setOpacity(1);

        if(isShrink) {
            duration = TWEEN_SHRINK_DURATION * shrinkScale;
            targetVal = 0.0f;
            callback = new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    // When the shrink finishes, the image position as a fraction of texture width
                    // is passed to the list, then this view hides and the list-enter event fires.
                    ResourceManager.getInstance().getList().
                            setCenterImageX(ResourceManager.getInstance().getMainView().getImageXPercentByTextureWidth());
                    setVisible(false);
                    EventManager.getInstance().listEnter();
                }
            };
        } else {
            duration = TWEEN_SHRINK_DURATION * (1 - shrinkScale);
            targetVal = 1.0f;
            // The view is made visible before growing, so the tween frames are drawn.
            setVisible(true);
            callback = new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    EventManager.getInstance().mainViewEnter();
                }
            };
        }
        // Tweens the misc1 value, which this class reports through getMisc1 and applies through
        // setTweenMisc1.
        tweenStarter(TWEEN_MISC_1, duration, targetVal, TWEEN_SHRINK_EASE, callback, 0, 0, 0);
    }

    /**
     * Reports the current shrink scale as the misc1 value.
     */
    @Override public float getMisc1() {
        return shrinkScale;
    }

    /**
     * Each tweened value is applied as an absolute scale through scaleEase.
     */
    @Override public void setTweenMisc1(float val) {
        super.setTweenMisc1(val);
        scaleEase(val);
    }

    /**
     * Momentum is advanced before the children draw, so each frame shows the updated region.
     */
    @Override public void draw(Batch batch, float parentAlpha) {
        if(isMomentScroll) {
            long now = System.currentTimeMillis();
            float updateVelocityX = momentumScroll.updateDx(now);

            // 速度が十分小さくなったら慣性スクロールを止める
            if (Math.abs(updateVelocityX) < (0.0010f)) {
                stopMoment();
            } else {
                setViewImageMoveInner(updateVelocityX);
            }
        }
        super.draw(batch, parentAlpha);
    }

    private void stopMoment() {
        isMomentScroll = false;
    }

    /**
     * Momentum starts only if the last move was not clamped at an edge.
     */
    public void touchUp() {
        isMomentScroll = !isMaxScroll;
    }

    /**
     * Fraction of the scrollable range; region x 920 with a texture width of 4000 and a viewport
     * of 2160 gives 920/1840 = 0.5.
     */
    public float getImageXpercent(){ // スクロール可能幅に対する位置
        return (float) viewImage.getTextureRegionX() / (viewImage.getTextureWidth() - viewImageViewPortWidth);
    }

    /**
     * Fraction of the whole texture width; region x 920 of 4000 gives 0.23.
     */
    public float getImageXPercentByTextureWidth() { // テクスチャ幅に対する位置
        return (float) viewImage.getTextureRegionX() / viewImage.getTextureWidth();
    }

    /**
     * Records the move with its time for the momentum estimate, and stops any running inertia
     * while the finger moves.
     */
    public void setViewImageMove(float velocityX) {
        // 情報更新
        long now = System.currentTimeMillis();
        momentumScroll.put(now, velocityX, 0);

        // 現在進行形でのモーメントをすべてキャンセル、指が動いているのなら強制停止
        isMomentScroll = false;
        setViewImageMoveInner(velocityX);
    }

    /**
     * Moves the region opposite to the finger, in texture pixels. For example, at x 1800 with a
     * maximum of 4000-2160 = 1840, velocity -30 at scale 2 gives 1860, which clamps to 1840 and
     * sets isMaxScroll.
     */
    public void setViewImageMoveInner(float velocityX) {
        if(viewImage != null) {
            float viewImageX = viewImage.getTextureRegionX();
            int texHeight = viewImage.getTextureHeight();
            float toAddX = velocityX * viewImageScale;
            float toSetX = 0;
            if((-toAddX + viewImageX) > (viewImageWidth - viewImageViewPortWidth)) {
                toSetX = viewImageWidth - viewImageViewPortWidth;
                isMaxScroll = true;
            } else if((-toAddX + viewImageX) < 0){
                toSetX = 0;
                isMaxScroll = true;
            } else {
                toSetX = -toAddX + viewImageX;
                isMaxScroll = false;
            }

            // Region offsets are whole texels.
            int toSetX2 = Math.round(toSetX);
            viewImage.setTextureRegion(toSetX2, 0, viewImageViewPortWidth, texHeight);

            // タイムシフトの方も追随
            timeShiftImage.setTextureXPercent(getImageXpercent());
        }
    }

    public void setTextureX(float percentX) {
        setTextureX(percentX, false);
    }

    /**
     * Recomputes the viewport width from the current graphics size, then places the region either
     * by the scrollable range or by the full texture width.
     */
    public void setTextureX(float percentX, boolean isTextureWidthBase) {
        // 描画している画面サイズの幅から
        int texHeight = viewImage.getTextureHeight();
        int texWidth = viewImage.getTextureWidth();
        float heightScale = (float) texHeight / Gdx.graphics.getHeight();
        int viewPortWidth = Math.round(Gdx.graphics.getWidth() * heightScale);
        int round = 0;
        if(isTextureWidthBase) {
            // texturewidthから。（スクロールするつもりがない場合に使う前提）
            round = Math.round(texWidth * percentX);
        } else {
            // 余りのテクスチャ幅からpercentxで指定
            round = Math.round((texWidth - viewPortWidth) * percentX);
        }
        int i = 0;

        // Only the right edge is clamped. With a texture width of 4000, a viewport of 2160 and
        // percentX 0.5 in texture-width mode, 2000 becomes 1840.
        if(texWidth - (round + viewPortWidth) < 0) {
            i = texWidth - viewPortWidth;
        } else {
            i = round;
        }
        viewImage.setTextureRegion(i, 0, viewPortWidth, texHeight);
        viewImage.layout();

        // タイムシフトの方も追随
        timeShiftImage.setTextureXPercent(getImageXpercent());
    }

    /**
     * The time-shift image is updated too, so both stay aligned at the left edge.
     */
    public void viewImageMoveXReset() {
        // TextureRegionを左端に戻す
        int texHeight = viewImage.getTextureHeight();
        viewImage.setTextureRegion(0, 0, viewImageViewPortWidth, texHeight);
        timeShiftImage.setTextureXPercent(getImageXpercent());
    }

    public void setImageViewPixmap(Pixmap setPixmap) {
        // Replaces the main image's pixels from a pixmap, without recomputing the viewport fields.
        viewImage.swapTextureData(setPixmap);
    }

    public void setImageViewTextureData(TextureData swapData) {
        Texture texture = viewImage.getTexture();
        // Loads new data into the existing Texture object, so the region and actor stay the same.
        texture.load(swapData);
    }

    /**
     * Makes the menu background visible whenever its opacity is set; nothing in this class hides
     * it again.
     */
    public void setMenuBGOpacity(float setOpacity) {
        menuBG.setVisible(true);
        menuBG.setOpacity(setOpacity);
    }

    public void setDetailBGOpacity(float setOpacity) {
        // The null check allows calls before setInitTextures has built the layers.
        if(detailBG != null) {
            detailBG.setOpacity(setOpacity);
        }
    }

    public void setTimeshiftBGOpacity(float opacity) {
        if(timeshiftBG != null) {
            timeshiftBG.setOpacity(opacity);
        }
    }

    public float getShrinkScale() {
        return shrinkScale;
    }

    /**
     * Changes only the stored value, which is used for the next shrink tween's duration; the image
     * is not relaid.
     */
    public void setShrinkScale(float shrinkScale) {
        this.shrinkScale = shrinkScale;
    }

    public ImageEx getTimeShiftImage() {
        return timeShiftImage;
    }

    /**
     * Only replaces the reference; the new image is not added as a child here.
     */
    public void setTimeShiftImage(ImageEx timeShiftImage) {
        this.timeShiftImage = timeShiftImage;
    }
}
