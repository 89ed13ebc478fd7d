/*
 * Base for drawable objects: a top-left position, size and visibility flag that subclasses read
 * when drawing.
 */
package graphics;

public abstract class Sprite {
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected boolean visible = true;

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public final int getWidth() {
		return width;
	}
}
