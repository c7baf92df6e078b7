package jp.zalleza.android.graphics.transitions;

/**
 * One named value driven by a Transition: it runs from start to end, and current holds the
 * value of the latest step.
 */
public class TransitionProperty {

	private String name = "";
	private float start = 0f;
	private float current = 0f;
	private float end = 0f;

	public TransitionProperty(String name, float start, float current, float end) {
		this.name = name;
		setProp(start, current, end);
	}

	/**
	 * Sets start, current and end at once.
	 */
	public void setProp(float start, float current, float end) {
		this.start = start;
		this.current = current;
		this.end = end;
	}

	public String getName() {
		return name;
	}

	public float getStart() {
		return start;
	}

	public void setStart(float start) {
		this.start = start;
	}

	public float getCurrent() {
		return current;
	}

	public void setCurrent(float current) {
		this.current = current;
	}

	public float getEnd() {
		return end;
	}

	public void setEnd(float end) {
		this.end = end;
	}
}
