/*
 * Shows text as an image. The text settings live in a BitmapCacheTextProperty, whose cached
 * Android Bitmap is converted to a libGDX Pixmap and uploaded as this actor's texture. The
 * constructors configure the property and, when initTexture is true, build the first texture.
 * setText later reloads new pixels into that same texture object instead of making a new one, so
 * createTexture must have run before setText can show anything.
 */
package jp.zalleza.gdx.scene2d;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.BitmapCacheTextProperty;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.TextureUtils;

public class TextImageEx extends ImageEx {

    private BitmapCacheTextProperty prop;

    /**
     * constructor
     */
    public TextImageEx() {
        // Defaults are white, size 30, no letter spacing, line height 30, null typeface, a 400 by
        // 30 maximum box, fit on, and left and top alignment; the texture is built for empty text.
        this(Color.WHITE, 30.0f, 0.0f, 30.0f, null, 400.0f, 30.0f, true, Align.LEFT, Valign.TOP);
    }

    /**
     * constructor
     */
    public TextImageEx(int color, float size, float letterSpace, float lineHeight, Typeface typeface, float maxWidth, float maxHeight, boolean isFit, Align align, Valign valign) {
        // Starts with empty text and builds the texture at once.
        this(color, size, letterSpace, lineHeight, typeface, maxWidth, maxHeight, isFit, align, valign, "", true);
    }

    /**
     * constructor
     */
    public TextImageEx(int color, float size, float letterSpace, float lineHeight, Typeface typeface, float maxWidth, float maxHeight, boolean isFit, Align align, Valign valign, String text, boolean initTexture) {
        // 競合が発生するかを事前に把握したいので、ImageEx / TextImageEx ともに自分自身で拡縮
        // するようにする
        setRelatedBaseScale(false);

        /*
         * 文字列描画系の初期化
         */
        prop = new BitmapCacheTextProperty(color, size, letterSpace, lineHeight, typeface, maxWidth, maxHeight, isFit, true);
        prop.setAlign(align);
        prop.setValign(valign);
        prop.setText(text);

        // With initTexture false no texture exists, so setText finds nothing to reload until
        // createTexture is called.
        if (initTexture) {
            createTexture();
        }
    }

    /**
     * constructor
     */
    public TextImageEx(int color, float size, float letterSpace, float lineHeight, Typeface typeface, float maxWidth, float maxHeight, boolean isFit, Align align, Valign valign, String text, boolean initTexture, boolean isFakeBold) {
        // 競合が発生するかを事前に把握したいので、ImageEx / TextImageEx ともに自分自身で拡縮
        // するようにする
        setRelatedBaseScale(false);

        /*
         * 文字列描画系の初期化
         */
        prop = new BitmapCacheTextProperty(color, size, letterSpace, lineHeight, typeface, maxWidth, maxHeight, isFit, true);
        // This constructor differs from the one above only in setting the fake-bold flag before
        // the text.
        prop.setBold(isFakeBold);
        prop.setAlign(align);
        prop.setValign(valign);
        prop.setText(text);

        if (initTexture) {
            createTexture();
        }
    }

    /**
     * set rendering string text
     * @param text
     */
    public void setText(String text) {
        prop.setText(text);
        Pixmap pixmap = getTextDrawnPixmap();
        // The texture data is built with disposePixmap set, so the pixmap is not disposed here;
        // the actor's width and height are left unchanged.
        swapTextureData(pixmap);
    }

    /**
     * get text drawn pixmap
     * なんかここで作るのもイマイチかもなんだけど
     */
    public Pixmap getTextDrawnPixmap() {
        // Callers own the returned Pixmap and dispose it, as createTexture does.
        Bitmap bitmap = prop.getCacheBitmap();
        return TextureUtils.bitmapToPixmap(bitmap);

    }

    /**
     * create texture from the drawn text
     */
    public void createTexture() {
        Pixmap pixmap = getTextDrawnPixmap();
        createTexture(pixmap);
        // Texture(pixmap, true) has already uploaded the pixels, so the pixmap is disposed right
        // after.
        pixmap.dispose();
    }

    /**
     * create texture
     * TODO:setTexture() にまとめてもいいかも
     * @param pixmap
     */
    public void createTexture(Pixmap pixmap) {
        // Mipmaps are generated but both filters are plain linear, and clamping stops edge pixels
        // from wrapping; the pixmap stays the caller's to dispose.
        Texture texture = new Texture(pixmap, true);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        // setTexture resizes the actor to the new region's preferred size.
        setTexture(texture);
    }

    /**
     * get real-rendered width
     */
    public int getDrawnWidth() {
        // This is the width reported by the text property, not the actor's width.
        return prop.getWidth();
    }

    public String getText() {
        return prop.getText();
    }
}
