/*
 * Draws only its children, wrapping them in the group's transform when transform is on so they
 * render in its local space.
 */
package jp.zalleza.gdx.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

/** 変換を適用して子アクターのみを描画するグループ。
 * 
 * 
 */
public class GroupWithMask extends Group {

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (isTransform()) applyTransform(batch, computeTransform());
		drawChildren(batch, parentAlpha);
		if (isTransform()) resetTransform(batch);
	}

}
