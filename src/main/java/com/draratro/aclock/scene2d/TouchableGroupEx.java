/*
 * A group giving tap feedback: tapBright drops opacity to TAP_BRIGHT_START, then starts a
 * sine-eased fade-in lasting TAP_BRIGHT_DURATION.
 */
package com.draratro.aclock.scene2d;

import aurelienribon.tweenengine.equations.Sine;

import jp.zalleza.gdx.scene2d.GroupEx;

public class TouchableGroupEx extends GroupEx {
  public static final float TAP_BRIGHT_START = 0.4F;
  public static final float TAP_BRIGHT_DURATION = 0.5f;

  public void tapBright() {
    setOpacity(TAP_BRIGHT_START);
    startFadeIn(TAP_BRIGHT_DURATION, null, Sine.IN, 0);
  }
}
