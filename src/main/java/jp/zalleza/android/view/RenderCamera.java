package jp.zalleza.android.view;

/**
 * A 2-D camera: the visible rectangle of the world. x and y are its top-left corner in world
 * coordinates; camera-relative holders are drawn at their world position minus (x, y), culled
 * against width and height, and touches are hit-tested at the screen point plus (x, y).
 */
public class RenderCamera {

	private float x = 0f;
	private float y = 0f;
	private float width = 0f;
	private float height = 0f;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Moves the visible rectangle's top-left corner to (x, y) in world coordinates.
	 */
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Sets the visible rectangle's size, usually the view's size.
	 */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
