/*
 * Gives the app its own stage type; it adds nothing to AndroidStage.
 */
package com.draratro.aclock.scene2d;

import jp.zalleza.gdx.AndroidStage;

public class MainStage extends AndroidStage {
}
