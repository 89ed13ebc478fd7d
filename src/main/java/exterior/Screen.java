/*
 * Every screen implements this. handleKey is called once per frame, and release is called when the
 * screen is replaced.
 */
package exterior;

public interface Screen 
{
	public abstract void handleKey(int keyCode);

	public abstract void release();
}
