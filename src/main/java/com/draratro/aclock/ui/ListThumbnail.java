/*
 * Builds one card of a horizontally scrolling list: a cropped photo with stacked overlays
 * (coming-soon or download mask, random mask and mark, title text, download mark, spinning loading
 * circle, delete button with its gradient), all created in init and afterwards only shown, hidden
 * or repositioned. setThumbnailData and refresh read the ThumbnailData and its Heritage and call
 * one state setter, and each setter sets the visibility of the overlays for that state.
 * setThumbnailData can also decode the photo from a zip on the ResourceManager executor and swap
 * it in on the render thread. The card's X comes from its list index plus a drag offset kept in
 * innerX, while setTextureX and getTextureX pan a screen-shaped crop window across a wider
 * texture. resized recomputes every size and position, and the static thumbWidth and thumbHeight
 * are shared by all instances.
 */
package com.draratro.aclock.ui;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.ThumbnailData;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.android.util.StringUtil;
import jp.zalleza.gdx.TextureUtils;
import jp.zalleza.gdx.assets.TextTextureLoader;
import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextTexture;
import jp.zalleza.gdx.scene2d.TextureEx;

/**
 * Listのサムネイル1つ
 */
public class ListThumbnail extends GroupEx {
    public static final String LOG = ListThumbnail.class.getSimpleName();
    /**
     * テキストテクスチャのパラメータ
     */
    public static TextTextureLoader.TextTextureParameter getTitleParameter(int color, String text) {
        // Tablets use the short-side tablet factor and phones the vertical screen scale; every
        // size below is a design-unit constant times that factor, e.g. a font of 45.5 at a scale
        // of 2 becomes 91.
        float baseScale = ResourceManager.getInstance().isTablet() ? ResourceManager.getTabletSmallShortSideScale() :ResourceManager.getYScale();
        // The text is centred horizontally and vertically inside a box of at most 400 by 95.6
        // scaled units.
        return new TextTextureLoader.TextTextureParameter(
                color,
                TITLE_FONT_SIZE * baseScale,
                TITLE_LETTER_SPACE * baseScale,
                TITLE_LINEHEIGHT * baseScale,
                ResourceManager.getInstance().getTypefaceSSTLight(),
                TITLE_MAX_WIDTH * baseScale,
                TITLE_MAX_HEIGHT * baseScale,
                true,
                Align.CENTER,
                Valign.MIDDLE,
                text
        );
    }
    /**
     * 文字ベースリスト
     */
    private TextImageEx text;
    /**
     * サムネイル画像
     */
    private ImageEx image;

    /**
     * Index of this thumbnail in the list.
     */
    private int offsetNum = 0;

    /**
     * What is the inner position?
     */
    private float innerX = 0;

    /**
     * タイトル表示時のY位置
     */
    private float titleYCenter = 0f;
    /**
     * Y position of the title when the download mark is shown.
     */
    private float titleYDownload = 0f;

    /**
     * Data of the thumbnail, set by #setThumbnailData.
     */
    private ThumbnailData thumbnailData = null;
    /**
     * ランダム表示用マスク
     */
    private ImageEx randomMask;
    /**
     * to show loading state.
     */
    private ImageEx loading;
    /**
     * Download mark.
     */
    private ImageEx downloadMark;
    /**
     * A <code>TextTexture</code> corresponding to text image of "RANDOM".
     */
    private TextTexture randamTexture;
    /**
     * A <code>TextTexture</code> corresponding to text image of "GET".
     */
    private TextTexture downloadTexture;
    /**
     * A <code>TextTexture</code> corresponding to text image of "Coming Soon".
     */
    private TextTexture comingTexture;

    /**
     * ランダム
     */
    private ImageEx randomMark;
    /**
     * タイトル
     */
    private ImageEx title;
    /**
     * ComingSoon
     */
    private ImageEx comingSoonMask;
    /**
     * These two textures take turns in the single comingSoonMask actor: the coming-soon one in
     * setComingSoon, the download one in setDownload and setLoading.
     */
    private TextureEx comingSoonMaskTexutre;
    private TextureEx downloadMaskTexture;
    /**
     * Shown only by setDownloadedDeletable; it is the only child made touchable, and
     * getDeleteButton hands it to the caller.
     */
    private ImageEx deleteButton;
    /**
     * Added before deleteButton, so it is drawn beneath it; both are right-aligned in the card.
     */
    private ImageEx deleteButtonGradient;

    /**
     * Texture クロップ用
     */
    private int viewPortWidth = 0;


    /**
     * Static, so every instance shares them and each init or resized overwrites them; the mask
     * sizes in setComingSoon, setDownload and setLoading come from here, i.e. from the last card
     * laid out. They start at the design size 444 x 790.
     */
    public static float thumbHeight = ListThumbnail.HEIGHT;
    public static float thumbWidth = ListThumbnail.WIDTH;

    /**
     * 画面サイズに対するサムネイルの縮尺
     */
    public static final float THUMBNAIL_SCALE = 0.6171875f;
    /**
     * Design-unit card size; in this class WIDTH and HEIGHT only seed thumbWidth and thumbHeight,
     * and the real size is the screen size times THUMBNAIL_SCALE.
     */
    public static final float WIDTH = 444;
    public static final float HEIGHT = 790;
    /**
     * Design-unit gap between neighbouring cards, scaled horizontally in getMarginX.
     */
    public static final float MARGIN_X = 40;

    private static final float TITLE_BASE = 35f;

    /**
     * AssetManager keys of the three preloaded title TextTextures; init reads them with as.get, so
     * they must be loaded before any thumbnail is built.
     */
    public static final String TITLE_COMING_SOON = "ListThumbnail_Comingsoon_String";
    public static final String TITLE_DOWNLOAD = "ListThumbnail_Download_String";
    public static final String TITLE_RANDAM = "ListThumbnail_Randam_String";

    /**
     * Title layout values in design units, each multiplied by baseScale in getTitleParameter.
     */
    public static final float TITLE_FONT_SIZE = 45.5f;
    public static final float TITLE_LETTER_SPACE = -2f;
    public static final float TITLE_LINEHEIGHT = 46.8f;
    public static final float TITLE_MAX_WIDTH = 400;
    public static final float TITLE_MAX_HEIGHT = 95.6f;

    public static final float DOWNLOAD_MARK_Y_RATIO = 0.42f;
    /**
     * Design-unit lift applied to the title when the download mark is shown: titleYDownload =
     * titleYCenter + 27 x baseScale.
     */
    public static final float DOWNLOAD_MARK_TOP_MARGIN = 27f;

    /**
     * Width follows the screen, e.g. 1080 x 0.6171875 = 666.5625 px.
     */
    public static float getStaticWidth() {
        return ResourceManager.getInstance().getScreenWidth() * THUMBNAIL_SCALE;
    }

    public static float getStaticHeight() {
        return ResourceManager.getInstance().getScreenHeight() * THUMBNAIL_SCALE;
    }

    /**
     * @Comment Return the adjusted length in the X-axis direction.
     */
    public static float getMarginX() {
        // 40 design units scaled by the X scale, e.g. 60 px at a scale of 1.5.
        return MARGIN_X * ResourceManager.getXScale();
    }

    /**
     * The X-axis length of the movable thumbnails
     * @Comment (A sack of thumbnails + the length of the margin)
     */
    public static float getMovableWidth() {
        // Step from one card's left edge to the next, e.g. 666.5625 + 60 = 726.5625 px on a
        // 1080-wide screen with X scale 1.5.
        return getStaticWidth() + getMarginX();
    }

    /**
     * サムネイルを作る
     * @param imageKey imageのキー
     */
    public ListThumbnail(String imageKey) {
        super();
        // The whole group takes input so the card itself can be tapped or dragged.
        this.setTouchable(Touchable.enabled);
        this.init(imageKey);
    }

    /**
     * @param imageKey
     */
    public void init(String imageKey) {
        // The same tablet or phone scale rule as getTitleParameter is used for every overlay.
        ResourceManager rs = ResourceManager.getInstance();
        float baseScale = (rs.isTablet() ? ResourceManager.getTabletSmallShortSideScale() : ResourceManager.getYScale());
        float width = rs.getScreenWidth() * THUMBNAIL_SCALE;
        float height = rs.getScreenHeight() * THUMBNAIL_SCALE;

        // Refreshes the shared static size that the state setters use for the mask.
        thumbHeight = height;
        thumbWidth = width;

        setWidth(width);
        setHeight(height);

        // Every texture comes from the AssetManager, which throws for any key that has not been
        // loaded yet.
        AssetManager as = rs.getAssetManager();

        // 画像
        this.image = new ImageEx(as.get(imageKey, TextureEx.class));

        // viewportサイズの指定 widthは指定しない
        TextureRegion tr = image.getTextureRegion();
        // The crop keeps the texture's full height and takes a width matching the screen's aspect
        // ratio: a 1024-px-high texture on a 1080 x 1920 screen gives 1024 / 1920 and a window of
        // round(1080 x 1024 / 1920) = 576 px, starting at x 0.
        float toSetScale = (float) tr.getRegionHeight() / Gdx.graphics.getHeight();
        int toSetTexWidth = Math.round(Gdx.graphics.getWidth() * toSetScale);

        image.setWidth(width);
        image.setHeight(height);
        image.setTextureRegion(0, 0, toSetTexWidth, tr.getRegionHeight());
        // Stored for getTextureX, which divides by the texture width minus this window.
        viewPortWidth = toSetTexWidth;
        image.layout();
        // Children are drawn in the order added: the photo at the bottom, then masks, marks,
        // title, loading circle and delete controls on top.
        this.addActor(image);

        // マスク色
        comingSoonMaskTexutre = as.get("image/list_comingsoon_mask.png", TextureEx.class);
        downloadMaskTexture = as.get("image/list_download_mask.png", TextureEx.class);
        // Repeat wrap is set on both axes, as it also is for the random mask texture.
        downloadMaskTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        comingSoonMask = new ImageEx(comingSoonMaskTexutre);
        comingSoonMask.setWidth(width);
        comingSoonMask.setHeight(height);
        comingSoonMask.layout();
        this.addActor(comingSoonMask);
        // Every overlay starts hidden until a state setter shows it.
        comingSoonMask.setVisible(false);

        // ランダムマスク画像
        TextureEx randomTex = as.get("image/list_ramdom_bg_2px.jpg", TextureEx.class);
        randomTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        randomMask = new ImageEx(randomTex);
        randomMask.setWidth(width);
        randomMask.setHeight(height);
        randomMask.layout();
        randomMask.setVisible(false);

        this.addActor(randomMask);

        // ランダムマークの配置
        randomMark = new ImageEx(as.get("image/list_random_circle.png", TextureEx.class));
        // Scaled by baseScale, then centred in the card.
        randomMark.setTextureBaseScale(baseScale);
        randomMark.setY((height - randomMark.getWidth()) / 2f);
        randomMark.setX((width - randomMark.getHeight()) / 2f);
        randomMark.setVisible(false);
        this.addActor(randomMark);

        // The title actor switches between these three shared textures, so no text is rendered per
        // card.
        randamTexture = as.get(TITLE_RANDAM, TextTexture.class);
        downloadTexture = as.get(TITLE_DOWNLOAD, TextTexture.class);
        comingTexture = as.get(TITLE_COMING_SOON, TextTexture.class);

        // タイトル配置
        title = new ImageEx(randamTexture);
        // Vertical centre plus 5 scaled units, e.g. card height 1185, title height 96 and
        // baseScale 2 give (1185 - 96) / 2 + 10 = 554.5.
        this.titleYCenter = (height - title.getHeight()) / 2f + 5 * baseScale;
        title.setY(this.titleYCenter);
        title.setX((width - title.getWidth()) / 2f);
        title.setVisible(false);
        this.addActor(title);

        // @note to avoid English 2 rows Japanese 1 line / 2 rows design
        this.titleYDownload = titleYCenter + DOWNLOAD_MARK_TOP_MARGIN * baseScale;
        // location setting Download
        downloadMark = new ImageEx(as.get("image/list_download_mark.png", TextureEx.class));
        // Sized by hand from the texture size times baseScale before being centred.
        downloadMark.setWidth(downloadMark.getTextureWidth() * baseScale);
        downloadMark.setHeight(downloadMark.getTextureHeight() * baseScale);
        downloadMark.layout();
        // Its Y sits below the raised title: titleYDownload minus its height minus 4 scaled units,
        // e.g. 608.5 - 80 - 8 = 520.5.
        downloadMark.setX((width - downloadMark.getWidth()) / 2f);

        // @note to avoid English 2 rows Japanese 1 line / 2 rows design
        downloadMark.setY(this.titleYDownload - downloadMark.getHeight() - 4 * baseScale); // 4dp is correction value

        downloadMark.setVisible(false);
        this.addActor(downloadMark);

        // location adjust loading--.
        loading = new ImageEx(as.get("image/loading_circle.png", TextureEx.class));
        loading.setTextureBaseScale(baseScale);
        loading.layout();
        // setLoading rotates the circle around this centre.
        loading.setOriginCenter();
        loading.setX((width - loading.getWidth()) / 2f);

        // @note to avoid English 2 rows Japanese 1 line / 2 rows design
        loading.setY(this.titleYDownload - loading.getHeight() - 4 * baseScale);
        loading.setVisible(false);
        this.addActor(loading);

        // 削除ボタン（全画像共通）
        deleteButtonGradient = new ImageEx(as.get("image/list_delete_btn_gradient.png", TextureEx.class));
        deleteButtonGradient.setTextureBaseScale(baseScale);
        deleteButtonGradient.layout();
        // Right-aligned; its Y is left at the default.
        deleteButtonGradient.setX(width - deleteButtonGradient.getWidth());
        deleteButtonGradient.setVisible(false);
        this.addActor(deleteButtonGradient);

        deleteButton = new ImageEx(as.get("image/list_delete_btn.png", TextureEx.class));
        deleteButton.setTextureBaseScale(baseScale);
        deleteButton.layout();
        deleteButton.setX(width - deleteButton.getWidth());
        deleteButton.setVisible(false);
        deleteButton.setTouchable(Touchable.enabled);
        this.addActor(deleteButton);

        // ResourceManager will call resized on screen changes and keeps a reference to this card.
        rs.addResizeListener(this);
    }

    @Override
    public void resized(float screenWidth, float screenHeight, boolean isVertical) {
        // Unlike init, this always uses the tablet short-side scale for the title and overlay
        // offsets.
        float baseScale = ResourceManager.getTabletSmallShortSideScale();
        float width = screenWidth * THUMBNAIL_SCALE;
        float height = screenHeight * THUMBNAIL_SCALE;
        thumbHeight = height;
        thumbWidth = width;
        setWidth(width);
        setHeight(height);
        // Title offsets are recomputed before the title, loading circle and download mark are
        // moved below.
        this.titleYCenter = (height - title.getHeight()) / 2f + 5 * baseScale;
        this.titleYDownload = titleYCenter + DOWNLOAD_MARK_TOP_MARGIN * baseScale;
        this.layout();

        // viewportサイズの指定 widthは指定しない
        TextureRegion tr = image.getTextureRegion();
        // Same crop rule as init, but the height ratio is taken against the new screenHeight.
        float toSetScale = (float) tr.getRegionHeight() / screenHeight;
        int toSetTexWidth = Math.round(Gdx.graphics.getWidth() * toSetScale);
        // Keeps the current pan but clamps it so the window stays inside the texture: with width
        // 2048, window 576 and current x 1800 it becomes min(1800, 1472) = 1472; a window wider
        // than the texture clamps to 0.
        int regionX = Math.max(0, Math.min(tr.getRegionX(), image.getTextureWidth() - toSetTexWidth));

        image.setWidth(width);
        image.setHeight(height);
        image.setTextureRegion(regionX, 0, toSetTexWidth, tr.getRegionHeight());
        viewPortWidth = toSetTexWidth;
        image.layout();

        comingSoonMask.setWidth(width);
        comingSoonMask.setHeight(height);
        comingSoonMask.layout();
        randomMask.setWidth(width);
        randomMask.setHeight(height);
        randomMask.layout();

        // ランダムマークの配置
        randomMark.setY((height - randomMark.getWidth()) / 2f);
        randomMark.setX((width - randomMark.getHeight()) / 2f);

        // タイトル配置
        title.setY(this.titleYCenter);
        title.setX((width - title.getWidth()) / 2f);
        // @note ローディング位置調整
        loading.setX((width - loading.getWidth()) / 2f);
        loading.setY(this.titleYDownload - loading.getHeight() - 4 * baseScale);
        // @note download 位置調整
        downloadMark.setX((width - downloadMark.getWidth()) / 2f);
        downloadMark.setY(this.titleYDownload - downloadMark.getHeight() - 4 * baseScale);
        // @note deleteButton 位置調整
        deleteButtonGradient.setX(width - deleteButtonGradient.getWidth());
        deleteButton.setX(width - deleteButton.getWidth());

        // Centre origin so the scale tween in startExpand grows the card around its middle.
        setOrigin(getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * ランダムをセット
     */
    public void setRandom() {
        // The random card hides the photo; startMaskFadeOut later shows it again.
        this.image.setVisible(false);

        this.title.setTexture(randamTexture);
        this.title.setY(titleYCenter);
        this.title.setVisible(true);
        this.downloadMark.setVisible(false);

        this.comingSoonMask.setVisible(false);
        this.loading.setVisible(false);
        // Stopping the rotation matters because setLoading may have started it earlier.
        this.loading.stopRepeatRotate();
        // Opacity reset because startMaskFadeOut fades this mask out, and the card may be reused.
        this.randomMask.setOpacity(1f);
        this.randomMask.setVisible(true);
        this.randomMark.setVisible(true);
        this.deleteButtonGradient.setVisible(false);
        this.deleteButton.setVisible(false);
    }

    /**
     * Coming soon をセット
     */
    public void setComingSoon() {
        // Unlike setRandom, the photo's visibility is left to the caller.
        this.title.setTexture(comingTexture);
        this.title.setY(titleYCenter);
        this.title.setVisible(true);
        this.randomMask.setVisible(false);
        this.randomMark.setVisible(false);
        this.loading.setVisible(false);
        this.loading.stopRepeatRotate();
        // The shared mask actor gets the coming-soon texture and is resized to the static
        // thumbnail size.
        this.comingSoonMask.setTexture(comingSoonMaskTexutre);
        this.comingSoonMask.setWidth(thumbWidth);
        this.comingSoonMask.setHeight(thumbHeight);
        this.comingSoonMask.layout();
        this.comingSoonMask.setVisible(true);
        this.downloadMark.setVisible(false);
        this.deleteButtonGradient.setVisible(false);
        this.deleteButton.setVisible(false);
    }

    /**
     * Set "Download" or "In queue".
     */
    public void setDownload() {
        // The title moves up to titleYDownload to leave room for the download mark under it.
        this.title.setTexture(downloadTexture);
        this.title.setY(titleYDownload);
        this.title.setVisible(true);
        this.randomMask.setVisible(false);
        this.randomMark.setVisible(false);
        this.loading.setVisible(false);
        this.loading.stopRepeatRotate();
        // Switches the shared mask to the download texture.
        this.comingSoonMask.setTexture(downloadMaskTexture);

        //@note srcサイズが変わるとTexture.layout()を呼ばないと期待通りに表示されないので念の為呼んでおく
        this.comingSoonMask.setWidth(thumbWidth);
        this.comingSoonMask.setHeight(thumbHeight);
        this.comingSoonMask.layout();

        this.downloadMark.setVisible(true);
        this.comingSoonMask.setVisible(true);
        this.deleteButtonGradient.setVisible(false);
        this.deleteButton.setVisible(false);
    }

    /**
     * Set loading state.
     */
    public void setLoading() {
        // Like setDownload, this shows the download mask at the static thumbnail size.
        this.title.setTexture(downloadTexture);
        this.title.setY(titleYDownload);
        this.title.setVisible(true);
        this.randomMask.setVisible(false);
        this.randomMark.setVisible(false);
        this.comingSoonMask.setTexture(downloadMaskTexture);
        this.comingSoonMask.setWidth(thumbWidth);
        this.comingSoonMask.setHeight(thumbHeight);
        this.comingSoonMask.layout();

        // Both the loading circle and the download mark end up visible at the same spot.
        this.loading.setVisible(true);
        // Each entry to the loading state restarts the spin from 360 degrees.
        this.loading.setRotation(360);
        this.loading.startRepeatRotate(2f, 0f, 0f);
        this.downloadMark.setVisible(true);
        this.comingSoonMask.setVisible(true);
        this.deleteButtonGradient.setVisible(false);
        this.deleteButton.setVisible(false);

    }

    /**
     * 削除可能
     */
    public void setDownloadedDeletable() {
        // Hides every overlay and shows the delete controls; the photo's visibility is left as it
        // was.
        comingSoonMask.setVisible(false);
        title.setVisible(false);
        downloadMark.setVisible(false);
        loading.setVisible(false);
        randomMask.setVisible(false);
        randomMark.setVisible(false);
        deleteButtonGradient.setVisible(true);
        deleteButton.setVisible(true);
    }

    /**
     * 削除不可能
     */
    public void setDownloadedNoDeletable() {
        // Used for the heritage that is currently selected, so no delete controls are offered.
        comingSoonMask.setVisible(false);
        title.setVisible(false);
        downloadMark.setVisible(false);
        loading.setVisible(false);
        randomMask.setVisible(false);
        randomMark.setVisible(false);
        deleteButtonGradient.setVisible(false);
        deleteButton.setVisible(false);
    }

    /**
     * Move the position of this group by <code>marginX</code> to your movement.
     * (distance)
     * To calculate the total position, add up the distance from the most left side.
     * @param marginX It is a difference between moved position and saved position.
     */
    public void moveX(float marginX) {
        // The drag offset is kept so computeX can reapply it; X = List.listLeftX + List.listOffset
        // x offsetNum + marginX, e.g. 20 + 726.5 x 2 - 100 = 1373.
        this.innerX = marginX;
        this.setX(List.listLeftX + (List.listOffset * this.offsetNum) + marginX);
    }

    /**
     * Compute the X-axis position with regard to the moving distance.
     */
    public void computeX() {

        // Same formula as moveX with the stored offset, for when listLeftX, listOffset or
        // offsetNum has changed.
        this.setX(List.listLeftX + (List.listOffset * this.offsetNum) + innerX);
    }

    /**
     * Reset the value of #innerX.
     * As a rule, invoked when the move is finished.
     */
    public void resetInnerX() {
        // After this, computeX places the card exactly in its index slot.
        this.innerX = 0;
    }

    /**
     * @return The x-axis position of the texture in the range 0-1.
     */
    public float getTextureX() {
        // Crop left edge over the pannable range: x 736 with 2048 - 576 = 1472 gives 0.5.
        return (float) this.image.getTextureRegionX() / (this.image.getTextureWidth() - viewPortWidth);
    }

    /**
     * @param percent The x-axis position of the texture in the range 0-1.
     */
    public void setTextureX(float percent) {
        // The window width is recomputed from the current texture and screen; this local
        // viewPortWidth shadows the field, which stays unchanged.
        int texHeight = this.image.getTextureHeight();
        int texWidth = this.image.getTextureWidth();
        float heightScale = (float) texHeight / Gdx.graphics.getHeight();
        int viewPortWidth = Math.round(Gdx.graphics.getWidth() * heightScale);
        // The start is percent times the full texture width, clamped so the window ends at the
        // right edge: 0.9 x 2048 rounds to 1843, which with a 576 window overruns, so it becomes
        // 1472.
        int textureX = Math.round(texWidth * percent);
        if((texWidth - (textureX + viewPortWidth)) < 0) {
            textureX = texWidth - viewPortWidth;
        }
        this.image.setTextureRegion(textureX, 0, viewPortWidth, texHeight);
        this.image.layout();
    }

    /**
     * Return the ID of Heritage which this Thumbnail corresponds to.
     */
    public String getTargetId(){
        // Random cards report the fixed id "random"; thumbnailData starts null, so
        // setThumbnailData must come first.
        return (thumbnailData.isRandam())? "random" : thumbnailData.getHeritage().getId();
    }

    /**
     * Start scaling up this thumbnail to the screen height.
     *
     */
    public Tween startExpand(TweenCallback callback){
        // Scale that makes the photo's height equal the screen height, e.g. 1920 / 1185 is about
        // 1.62; it grows around the origin that resized sets.
        float toScale = ResourceManager.getInstance().getScreenHeight() / image.getHeight();
        return tweenStarter(TWEEN_SCALE, MainView.TWEEN_SHRINK_DURATION, toScale, MainView.TWEEN_SHRINK_EASE, callback, 0f, 0, 0f);
    }

    /**
     * Fade out the mask image of randam view.
     *
     */
    public void startMaskFadeOut(){
        // Shows the photo under the random mask, then fades the mask with the same duration and
        // easing as the expand tween.
        image.setVisible(true);
        randomMask.startFadeOut(MainView.TWEEN_SHRINK_DURATION, null, MainView.TWEEN_SHRINK_EASE, 0f);
    }

    /**
     * Update the thumbnail according to the Heritage status.
     */
    public void refresh(){
        // Repeats the state choice of setThumbnailData without touching the texture; thumbnailData
        // must already be set.
        ResourceManager rs = ResourceManager.getInstance();
        Heritage current = rs.getCurrentHeritage();
        Heritage heritage = thumbnailData.getHeritage();
        // Check order: random, coming soon, not downloaded (requested means loading, otherwise
        // download), current heritage (not deletable), otherwise deletable; the current heritage
        // is consulted only for downloaded ones.
        if(thumbnailData.isRandam()) {
            setRandom();
            this.image.setVisible(false);
        } else {
            this.image.setVisible(true);
            if (heritage.isCommingSoon()) {
                setComingSoon();
            } else if (!heritage.isDownloaded()) {
                if (heritage.isDownloadRequested()) {
                    setLoading();
                } else {
                    setDownload();
                }
            } else if (StringUtil.eq(current.getId(), heritage.getId())) {
                setDownloadedNoDeletable();
            } else {
                setDownloadedDeletable();
            }
        }
    }

    public ThumbnailData getThumbnailData() {
        return thumbnailData;
    }

    /**
     * <code>ThumbnailData</code> contains a information of the <code>Heritage</code> to be set.
     * @param thumbnailData
     */
    public void setThumbnailData(ThumbnailData thumbnailData) {
        // Passes false, so the already loaded texture is only re-panned.
        this.setThumbnailData(thumbnailData, false);
    }

	/**
	 * Set bitmap state.
	 * @param loadTexture If <code>true</code> load bitmap. If <code>false</code> read alread loaded texture.
	 */
	public void setThumbnailData(ThumbnailData thumbnailData, boolean loadTexture) {

		// Stored first so getTargetId and refresh see the new data.
		this.thumbnailData = thumbnailData;

		Heritage current = ResourceManager.getInstance().getCurrentHeritage();
		Heritage heritage = thumbnailData.getHeritage();

		if (thumbnailData.isRandam()) {
			setRandom();
			image.setVisible(false);
		} else {
			image.setVisible(true);
			if (heritage.isCommingSoon()) {
				setComingSoon();
			} else if (!heritage.isDownloaded()) {
				if (heritage.isDownloadRequested()) {
					setLoading();
				} else {
					setDownload();
				}
			} else if (StringUtil.eq(current.getId(), heritage.getId())) {
				setDownloadedNoDeletable();
			} else {
            	setDownloadedDeletable();
            }
		}
		if(loadTexture) {
			ResourceManager rs = ResourceManager.getInstance();
			final String zipFilePath;
			final String zipEntry;
			// The current heritage shows its selected half-size photo from its own downloaded
			// file; any other heritage shows its default thumbnail from v2_index.zip.
			if(StringUtil.eq(rs.getCurrentHeritage().getId(), heritage.getId())) {
				zipFilePath = heritage.getDownloadedFileId();
				zipEntry = rs.getCurrentHeritagePhoto().getHalfPhotoId();
			} else {
				zipFilePath = "v2_index.zip";
				zipEntry = heritage.getDefaultThumbnail();
			}

			ExecutorService executorService = rs.getExecutorService();

			Callable<Boolean> pixmapSeter = new Callable<Boolean>(){
				/**
				 * {@inheritDoc}
				 */
				@Override
				public Boolean call() throws Exception {
					// The zip is read and decoded on the executor thread, off the render loop.
					final Pixmap loadedPixmap = TextureUtils.loadPixmapFromZip(zipFilePath, zipEntry, false, 1);
					// The texture swap is posted to the libGDX application thread, where GL
					// textures must be created.
					Gdx.app.postRunnable(new Runnable(){
						/**
						 * {@inheritDoc}
						 */
						@Override
						public void run() {
							image.swapTextureData(loadedPixmap);
							// The pan runs after the swap because setTextureX reads the new
							// texture's size.
							setTextureX(heritage.getThumbnailX());
							image.layout();
						}
					});
					// The Boolean result is not used; null is returned.
					return null;
				}
			};
			// The Future is not kept, so this method returns before the photo appears.
			executorService.submit(pixmapSeter);
		} else {
			// Without a load, only the existing texture is re-panned to the heritage's saved
			// position.
			setTextureX(heritage.getThumbnailX());
		}
	}

    /**
     * Set the bitmap data.
     * @param pixmap Bitmap data.
     */
    public void setThumbnailPixmap(Pixmap pixmap) {
        // Unlike the asynchronous path, the pan is not reapplied after the swap.
        image.swapTextureData(pixmap);
        image.layout();
    }

    public int getOffsetNum() {
        return offsetNum;
    }

    /**
     * Slot index used by moveX and computeX; changing it does not move the card until one of them
     * runs.
     */
    public void setOffsetNum(int offsetNum) {
        this.offsetNum = offsetNum;
    }

    public float getInnerX() {
        return innerX;
    }

    /**
     * Does not move the card; computeX applies the new value.
     */
    public void setInnerX(float innerX) {
        this.innerX = innerX;
    }

    public ImageEx getDeleteButton() {
        return deleteButton;
    }
}
