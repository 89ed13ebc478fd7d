/*
 * Full-screen canvas that paints from a fixed 176 by 208 off-screen image, which subclasses draw
 * into through getBufferGraphics; flush repaints and blocks until the paint has run. Key presses
 * go into one static slot shared by all instances, which takeKey either consumes or leaves in
 * place for held-key polling.
 */
package graphics;

import com.nokia.mid.ui.FullCanvas;

import exterior.MainMIDlet;
import exterior.Resources;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BufferedCanvas extends FullCanvas {
	private Image buffer;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	private boolean clipDirty;		//	-- apply the clip rectangle on the next paint
	private boolean priorityPending = true;
	
	private static boolean persistentKeys;
	private static int lastKey;
	
	protected BufferedCanvas(boolean persistentKeys) {
		// Static, so the most recently constructed canvas sets the key mode for every canvas.
		BufferedCanvas.persistentKeys = persistentKeys;
		buffer = Image.createImage(176, 208);
	}
	
	protected Graphics getBufferGraphics() {
		return buffer.getGraphics();
	}
	
	public void paint(Graphics g) {
		if (clipDirty) {
			g.clipRect(clipX, clipY, clipWidth, clipHeight);
			clipDirty = false;
		}
		
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	public void flush() {
		repaint();
		serviceRepaints();
	}
	
	protected synchronized void keyPressed(int keyCode) {
		// Raises the priority of the thread delivering key events once, on the first press.
		if (priorityPending) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			priorityPending = false;
		}
		// the soft keys are kept as raw key codes, everything else as a game action
		switch (keyCode) {
			case -7:
				lastKey = -7;
				break;
			case -6:
				lastKey = -6;
				break;
			default:
				lastKey = getGameAction(keyCode);
				break;
		}
	}
	
	protected synchronized void keyReleased(int keyCode) {
		lastKey = 0;
	}
	
	protected synchronized int takeKey() {
		if (persistentKeys) {
			return lastKey;
		} else {
			int key = lastKey;
			lastKey = 0;
			return key;
		}
	}
	
	public static void setPersistentKeys(boolean persistent) {
		persistentKeys = persistent;
		lastKey = 0;
	}
	
	public void showNotify() {
		MainMIDlet.paused = false;
		Resources.getInstance().resumeMusic();
		// Clears the key so a press from before the hide or pause is not acted on afterwards.
		lastKey = 0;
	}
	
	public void hideNotify() {
		MainMIDlet.paused = true;
		Resources.getInstance().pauseMusic();
		lastKey = 0;
	}

}
