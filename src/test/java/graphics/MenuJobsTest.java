/*
 * Drives the logo and main-menu screens with key presses and checks the resulting menu states, the
 * saved settings and ranking records, and which music player runs. The main menu has five entries.
 * From index 0, entry 1 opens help (state 2), entry 2 opens settings (state 4) and entry 3 opens
 * the ranking (state 3).
 */
package graphics;

import static graphics.Host.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import exterior.LogoScreen;
import exterior.MainMIDlet;
import exterior.MenuScreen;
import exterior.Resources;
import game.GameScene;

/**
 * The jobs reached from the logo and the main menu, and the music.
 */
public class MenuJobsTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		Host.start();
	}

	@Test
	public void logoStagesLastTwoSecondsEachThenAnyKeyOpensTheMenu() {
		LogoScreen logo = open(0, LogoScreen.class);
		long shown = System.currentTimeMillis();
		// Three logo stages of two seconds each take about six seconds. The 100 ms of slack allows
		// for timer coarseness. The logo then stays current without a key.
		waitFor("logo stage 3", () -> (Integer) get(logo, "stage") == 3);
		assertTrue(System.currentTimeMillis() - shown >= 5900);
		sleep(300);
		assertSame(logo, screen());

		press(FIRE);
		waitFor("the main menu", () -> screen() instanceof MenuScreen);
	}

	@Test
	public void mainMenuWrapsAndPicks() {
		MenuScreen menu = open(1, MenuScreen.class);
		// UP from 0 wraps to 4, and DOWN from 4 wraps back to 0.
		press(UP);
		assertEquals(4, menu.selectedIndex);
		press(DOWN);
		assertEquals(0, menu.selectedIndex);
		press(DOWN);
		press(FIRE);
		assertEquals(2, menu.state);

		menu = open(1, MenuScreen.class);
		press(DOWN);
		press(DOWN);
		// LEFT_SOFT picks the highlighted entry just as FIRE does.
		press(LEFT_SOFT);
		assertEquals(4, menu.state);
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		assertEquals(3, menu.state);
		press(RIGHT_SOFT);
		assertEquals(0, menu.state);

		press(UP);
		press(UP);
		press(UP);
		press(FIRE);
		waitFor("a new game", () -> screen() instanceof GameScene);
	}

	@Test
	public void helpScrollsToTheLastPageAndFireLeaves() {
		MenuScreen menu = open(1, MenuScreen.class);
		press(DOWN);
		press(FIRE);
		waitFor("the help text", () -> get(menu, "helpLines") != null);
		String[] lines = (String[]) get(menu, "helpLines");
		// The last top line is the one that lets the final 208 px of lines fill the view. The 300
		// ms wait checks that scrolling stops there.
		int lastTop = lines.length - 208 / (Integer) get(menu, "lineHeight");

		holdUntil(DOWN, "the last page", () -> (Integer) get(menu, "helpScroll") == lastTop);
		sleep(300);
		assertEquals(lastTop, get(menu, "helpScroll"));
		holdUntil(UP, "a line up", () -> (Integer) get(menu, "helpScroll") < lastTop);
		holdUntil(FIRE, "the main menu", () -> menu.state == 0);
		// Leaving help releases its wrapped lines.
		assertNull(get(menu, "helpLines"));
	}

	@Test
	public void settingsAreSavedOnLeavingAndReadBackAtTheNextStart() {
		byte[] saved = Resources.readRecord("save", 2);
		MenuScreen menu = open(1, MenuScreen.class);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		// The second FIRE toggles sound in the settings screen. Nothing is written until the
		// screen is left with RIGHT_SOFT.
		press(FIRE);
		assertEquals(0, Resources.soundSettings[0]);
		press(DOWN);
		press(RIGHT);
		assertEquals(0, Resources.soundSettings[1]);
		assertArrayEquals(saved, Resources.readRecord("save", 2));

		press(RIGHT_SOFT);
		assertEquals(0, menu.state);
		assertArrayEquals(new byte[] { 0, 0 }, Resources.readRecord("save", 2));
		// the next start finds the store there and reads the settings back
		Resources.soundSettings = new byte[] { 1, 1 };
		assertFalse(Resources.initSaveStore());
		Resources.loadSettings();
		assertArrayEquals(new byte[] { 0, 0 }, Resources.soundSettings);

		// Puts sound back on in memory and in the store, because the cases that follow run in the
		// same JVM and read these settings.
		Resources.soundSettings = new byte[] { 1, 1 };
		Resources.saveSettings();
	}

	@Test
	public void rankingShowsTheFiveBestScoresStoredBigEndian() {
		Resources.writeRecord("save", 3, new byte[20]);
		// Six scores go into a store that holds five, so 10 drops out. 300, stored highest first,
		// begins the record as 0, 0, 1, 44.
		for (int score : new int[] { 30, 90, 10, 300, 50, 60 })
			Resources.saveRanking(score);
		assertArrayEquals(new byte[] { 0, 0, 1, 44 }, java.util.Arrays.copyOf(Resources.readRecord("save", 3), 4));

		MenuScreen menu = open(1, MenuScreen.class);
		press(UP);
		press(UP);
		press(FIRE);
		assertEquals(3, menu.state);
		assertArrayEquals(new int[] { 300, 90, 60, 50, 30 }, menu.ranking);
	}

	@Test
	public void musicFollowsTheMenuTheLevelTheSoundSettingAndTheCanvasVisibility() {
		Player[] players = (Player[]) get(Resources.class, "players");
		MenuScreen menu = open(1, MenuScreen.class);
		assertSame(players[0], current());
		assertTrue(playing(players[0]));

		// Hiding the canvas pauses the loop and stops the music. Showing it again resumes both.
		view.hideNotify();
		assertTrue(MainMIDlet.paused);
		assertFalse(playing(players[0]));
		view.showNotify();
		assertFalse(MainMIDlet.paused);
		assertTrue(playing(players[0]));

		press(DOWN);
		press(DOWN);
		press(FIRE);
		// Turning sound off in settings stops the menu music, and a game started afterwards stays
		// silent.
		press(FIRE);
		assertFalse(playing(players[0]));
		press(RIGHT_SOFT);
		press(UP);
		press(UP);
		press(FIRE);
		waitFor("a new game", () -> screen() instanceof GameScene && ((GameScene) screen()).player != null);
		assertFalse(playing(players[1]));

		Resources.soundSettings[0] = 1;
		Resources.saveSettings();
		startLevel(1, 2);
		assertSame(players[1], current());
		assertTrue(playing(players[1]));
	}

}
