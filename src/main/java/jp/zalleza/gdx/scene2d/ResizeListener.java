/*
 * Declares the callback the scene calls with new screen dimensions and orientation.
 */
package jp.zalleza.gdx.scene2d;

public interface ResizeListener {
    void resized(float screenWidth, float screenHeight, boolean isVertical);
}
