/*
 * Choosing exit from the main menu ends the MIDlet. That stops the music, ends the loop, hands
 * control back to MicroEmulator's launcher and sets Resources.images to null.
 */
package graphics;

import static graphics.Host.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import exterior.MainMIDlet;
import exterior.MenuScreen;
import exterior.Resources;

/**
 * Exit ends the MIDlet, so it runs in a JVM of its own.
 */
public class ExitTest {
	@Test
	public void exitStopsTheMusicAndTheLoopAndHandsBackToTheHost() throws Exception {
		Host.start();
		Player menuMusic = ((Player[]) get(Resources.class, "players"))[0];
		open(1, MenuScreen.class);
		assertTrue(playing(menuMusic));

		// UP wraps from the first entry to the last one, which is exit.
		press(UP);
		press(FIRE);
		waitFor("the end of the loop", () -> !MainMIDlet.running);
		waitFor("the host's launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		assertFalse(playing(menuMusic));
		assertNull(Resources.images);
	}
}
