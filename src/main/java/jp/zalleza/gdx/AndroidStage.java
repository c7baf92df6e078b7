/*
 * Subclass of libGDX Stage that adds no members of its own.
 */
package jp.zalleza.gdx;

import com.badlogic.gdx.scenes.scene2d.Stage;

public class AndroidStage extends Stage {
}
