/*
 * Holds two full-height images, a background and a foreground drawn over it, and lets the user
 * drag the group. A mostly horizontal drag slides it sideways; a mostly vertical drag changes the
 * foreground's opacity. Both images are sized to screen height at a 1920:1080 width, at
 * construction and whenever a texture is set. The drag direction is decided once, on the first
 * move after touchDown, and kept until the next touch.
 */
package com.draratro.aclock.scene2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import jp.zalleza.gdx.scene2d.ImageEx;

/**
 * 背景
 */
public class BGGroup extends Group {
  // 前面
  private ImageEx foreImage = new ImageEx();
  // 背面
  private ImageEx bgImage = new ImageEx();

  public BGGroup() {
    foreImage.setZIndex(0);
    bgImage.setZIndex(1);
    foreImage.setHeight(Gdx.graphics.getHeight());
    // Width keeps a 16:9 ratio from screen height; a 720-pixel-tall screen gives 1280.
    foreImage.setWidth(Gdx.graphics.getHeight() / 1080f * 1920f);
    bgImage.setHeight(Gdx.graphics.getHeight());
    bgImage.setWidth(Gdx.graphics.getHeight() / 1080f * 1920f);
    // bgImage is added first so foreImage is drawn over it.
    addActor(bgImage);
    addActor(foreImage);

    setTouchable(Touchable.enabled);
    addListener(new MoveListener());
  }

  public ImageEx getBgImage() {
    return bgImage;
  }

  public void setBgImage(ImageEx bgImage) {
    this.bgImage = bgImage;
  }

  public ImageEx getForeImage() {
    return foreImage;
  }

  public void setForeImage(ImageEx foreImage) {
    this.foreImage = foreImage;
  }

  public void setForeImageTexture(Texture texture) {
    foreImage.setTexture(texture);
    foreImage.setHeight(Gdx.graphics.getHeight());
    foreImage.setWidth(Gdx.graphics.getHeight() / 1080f * 1920f);
  }

  public void setBGTexture(Texture texture) {
    bgImage.setTexture(texture);
    bgImage.setHeight(Gdx.graphics.getHeight());
    bgImage.setWidth(Gdx.graphics.getHeight() / 1080f * 1920f);
  }

  class MoveListener extends InputListener {
    private float touchX;
    private float touchY;
    private float localTouchY;
    private boolean isVertical = false;
    private boolean isTouchMoveStart = false;

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
      // Screen coordinates feed the direction test and the horizontal slide, while local y feeds
      // the opacity change.
      touchX = Gdx.input.getX();
      touchY = Gdx.input.getY();
      localTouchY = y;
      isVertical = false;
      isTouchMoveStart = false;
      return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
      super.touchUp(event, x, y, pointer, button);
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
      super.touchDragged(event, x, y, pointer);
      if (!isTouchMoveStart) {
        // Vertical wins unless horizontal travel is at least twice the vertical: moving 30 across
        // and 20 down counts as vertical, since 30 < 40.
        if (Math.abs(touchX - Gdx.input.getX()) < Math.abs(touchY - Gdx.input.getY()) * 2) {
          isVertical = true;
        } else {
          isVertical = false;
        }
        isTouchMoveStart = true;
      }

      if (isVertical) {
        // Each unit of local vertical movement shifts opacity by 1/1000, and the reference point
        // advances so each event adds only its own delta.
        float addOpacity = (y - localTouchY) / 1000f;
        float foreOpacity = foreImage.getOpacity();
        foreImage.setOpacity(foreOpacity + addOpacity);
        localTouchY = y;
      } else {
        float currentX = getX();
        // Moves by the screen-x delta since the last event, then resets the reference so the group
        // follows the finger.
        float newX = currentX + (Gdx.input.getX() - touchX);
        touchX = Gdx.input.getX();
        setX(newX);
      }

    }
  }

}
