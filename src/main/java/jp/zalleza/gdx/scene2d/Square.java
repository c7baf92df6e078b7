/*
 * Draws a filled rectangle in the actor's bounds and animates its position, size and opacity
 * through the Universal Tween Engine. The widget is its own TweenAccessor. The start methods
 * funnel into tweenStarter, which registers a tween on the shared manager, and that manager later
 * calls getValues and setValues with one of the TWEEN_ constants. The ColorEx field is the color
 * source, and every color setter pushes it into the ShapeRenderer that draw uses.
 */
package jp.zalleza.gdx.scene2d;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.gdx.graphics.ColorEx;

public class Square extends Widget implements TweenAccessor<Square> {
    /**
     * Tween type ids passed to Tween.to and switched on in getValues and setValues; each type
     * animates a single float.
     */
    public static final int TWEEN_X = 0;
    public static final int TWEEN_Y = 1;
    public static final int TWEEN_WIDHT = 2;
    public static final int TWEEN_HEIGHT = 3;
    public static final int TWEEN_OPACITY = 4;
    /**
     * Used by tweenStarter whenever it is given a null ease.
     */
    public static final TweenEquation DEFAULT_TWEEN = Sine.INOUT;
    private ColorEx color;
    private ShapeRenderer shapeRenderer;

    public Square() {
        color = new ColorEx();
        // Each Square owns its own ShapeRenderer, which is released only by dispose.
        shapeRenderer = new ShapeRenderer();
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        color.set(r, g, b, a);
        // ShapeRenderer.setColor copies the values, so the renderer must be refreshed after every
        // change to color.
        shapeRenderer.setColor(color);
    }

    /**
     * @param r のRGB 0-255 指定用
     * @param g
     * @param b
     */
    public void setColor(int r, int g, int b) {
        color.set(r, g, b);
        shapeRenderer.setColor(color);
    }

    /**
     * set color from a color string
     * @param colorStr
     */
    public void setColor(String colorStr) {
        color.set(colorStr);
        shapeRenderer.setColor(color);
    }

    /**
     * Keeps the caller's object as the field rather than copying it, so later setOpacity calls
     * change that same ColorEx.
     */
    public void setColor(ColorEx newColor) {
        color = newColor;
        shapeRenderer.setColor(newColor);
    }

    @Override
    public Color getColor() {
        return color;
    }

    public void setOpacity(float opacity) {
        // tmp is the same object as color, so the alpha is changed in place; the renderer is
        // re-synced because it holds its own copy.
        ColorEx tmp = color;
        tmp.set(tmp.r, tmp.g, tmp.b, opacity);
        shapeRenderer.setColor(tmp);
        color = tmp;
    }

    public float getOpacity() {
        return color.a;
    }

    /**
     * Releases the ShapeRenderer's mesh and shader. The square can't be drawn afterwards.
     */
    public void dispose() {
        shapeRenderer.dispose();
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
        // The SpriteBatch is ended so the ShapeRenderer can draw, and it is begun again at the end
        // so actors drawn after this one still find it running.
        batch.end();
        validate();
        float x = getX();
        float y = getY();
        // Blending lets the color's alpha, which fades lower, make the rectangle translucent.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // Copying the batch's projection and transform puts the rectangle in the same coordinates
        // as the stage's sprites.
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.rect(x, y, getWidth(), getHeight());
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();

    }

    public Tween startFadeOut(float duration, TweenEquation ease, TweenCallback callback) {
        // Animates opacity from its current value to 0, for example from 1 to 0 over duration
        // seconds.
        Tween tween = tweenStarter(Square.TWEEN_OPACITY, duration, 0, ease, callback);
        return tween;
    }

    public Tween startYTween(float duration, float toValue, TweenEquation ease, TweenCallback callback) {
        Tween tween = tweenStarter(Square.TWEEN_Y, duration, toValue, ease, callback);
        return tween;
    }

    public Tween startWidthTween(float duration, float toWidth, TweenCallback callback) {
        // Width tweens use linear easing whatever the caller wants.
        Tween tween = tweenStarter(Square.TWEEN_WIDHT, duration, toWidth, Linear.INOUT, callback);
        return tween;
    }


    public Tween tweenStarter(int tweenType, float duration, float toValue, TweenEquation ease, TweenCallback callback) {
        // Builds one tween to toValue with no delay or repeat and starts it on ResourceManager's
        // manager, so it only advances when that manager is updated.
        Tween tween = Tween.to(this, tweenType, duration).target(toValue);

        if (ease != null) {
            tween.ease(ease);
        } else {
            tween.ease(DEFAULT_TWEEN);
        }
        if (callback != null) {
            tween.setCallback(callback);
        }
        tween.start(ResourceManager.getInstance().getTweenManager());

        return tween;
    }

    /**
     * Objectの値取得メソッド
     * (tween用)
     */
    @Override
    public int getValues(Square target, int tweenType, float[] returnValues) {
        // Returns the number of values written: 1 for each known type, and 0 for an unknown type,
        // which leaves returnValues untouched.
        int rtn = 0;
        switch (tweenType) {
            case TWEEN_X:
                returnValues[0] = target.getX();
                rtn = 1;
                break;
            case TWEEN_Y:
                returnValues[0] = target.getY();
                rtn = 1;
                break;
            case TWEEN_WIDHT:
                returnValues[0] = target.getWidth();
                rtn = 1;
                break;
            case TWEEN_HEIGHT:
                returnValues[0] = target.getHeight();
                rtn = 1;
                break;
            case TWEEN_OPACITY:
                returnValues[0] = target.getOpacity();
                rtn = 1;
                break;
            default:
                break;
        }
        return rtn;
    }

    /**
     * Objectの値設定メソッド
     * (tween 用)
     */
    @Override
    public void setValues(Square target, int tweenType, float[] newValues) {
        // Unknown types are ignored, in line with getValues returning 0 for them.
        switch (tweenType) {
            case TWEEN_X:
                target.setX(newValues[0]);
                break;
            case TWEEN_Y:
                target.setY(newValues[0]);
                break;
            case TWEEN_WIDHT:
                target.setWidth(newValues[0]);
                break;
            case TWEEN_HEIGHT:
                target.setHeight(newValues[0]);
                break;
            case TWEEN_OPACITY:
                target.setOpacity(newValues[0]);
                break;
            default:
                break;
        }
    }
}
