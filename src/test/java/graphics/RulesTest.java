/*
 * Checks rules that need MicroEmulator's lcdui: text wrapping, frame selection in AnimatedSprite,
 * and the cell geometry of level 1.
 */
package graphics;

import static graphics.Host.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import exterior.MainMIDlet;
import exterior.Resources;
import game.Enemy;
import game.GameScene;

/**
 * The rules the jobs rest on that need the host's lcdui: text wrapping, sprite frames and the
 * cells of a level.
 */
public class RulesTest {
	/**
	 * One colour for each 8×8 quadrant of the sheet, in row-major order.
	 */
	private static final int[] CELL_COLOURS = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00 };

	@BeforeClass
	public static void startMidlet() throws Exception {
		Host.start();
	}

	@Test
	public void wrapTextBreaksAtNewlinesAndBeforeTheWidthIsPassed() {
		Font font = Font.getDefaultFont();
		// Empty text still gives one empty line, and a blank line between two newlines is kept.
		assertArrayEquals(new String[] { "" }, Resources.wrapText("", font, 166));
		assertArrayEquals(new String[] { "ab", "", "c" }, Resources.wrapText("ab\n\nc", font, 166));

		String intro = Resources.getIntro();
		String[] lines = Resources.wrapText(intro, font, 166);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], font.stringWidth(lines[i]) <= 166);
			joined.append(lines[i]);
		}
		// Joining the lines gives back the text minus its newlines, so wrapping drops no other
		// character.
		assertEquals(intro.replace("\n", ""), joined.toString());
	}

	@Test
	public void framesFollowTheSheetRowByRowOrTheSequenceAndWrap() {
		Image sheet = Image.createImage(16, 16);
		Graphics g = sheet.getGraphics();
		for (int cell = 0; cell < 4; cell++) {
			g.setColor(CELL_COLOURS[cell]);
			g.fillRect(cell % 2 * 8, cell / 2 * 8, 8, 8);
		}
		// A 16×16 sheet cut into 8×8 frames has four frames, numbered row by row. nextFrame wraps
		// from 3 back to 0.
		AnimatedSprite sprite = new AnimatedSprite(sheet, 8, 8);
		assertEquals(4, sprite.getFrameCount());
		assertShows(0, sprite);
		sprite.nextFrame();
		sprite.nextFrame();
		sprite.nextFrame();
		assertShows(3, sprite);
		sprite.nextFrame();
		assertEquals(0, sprite.getFrameIndex());
		assertShows(0, sprite);

		sprite.setFrameSequence(new int[] { 2, 1 });
		assertEquals(2, sprite.getFrameCount());
		assertShows(2, sprite);
		sprite.nextFrame();
		assertShows(1, sprite);
		sprite.nextFrame();
		assertShows(2, sprite);

		// A new sheet resets the frame count and the index.
		sprite.setSheet(Image.createImage(8, 8), 8, 8);
		assertEquals(1, sprite.getFrameCount());
		assertEquals(0, sprite.getFrameIndex());
	}

	private static void assertShows(int cell, AnimatedSprite sprite) {
		Image screen = Image.createImage(8, 8);
		sprite.setPosition(0, 0);
		sprite.draw(screen.getGraphics());
		int[] pixel = new int[1];
		// The centre pixel at (4, 4) lies inside a single frame. Masking off the alpha leaves the
		// RGB value to compare.
		screen.getRGB(pixel, 0, 1, 4, 4, 1, 1);
		assertEquals(CELL_COLOURS[cell], pixel[0] & 0xFFFFFF);
	}

	@Test
	public void cellsStopAtRowEndsBlockedCellsTilesAndTheHero() {
		GameScene scene = startLevel(1, 2, 10);
		// Pausing the loop keeps frames from moving anything while cells are queried. The finally
		// block restarts the loop even if an assertion fails.
		pause();
		try {
			assertSame(scene.player, scene.getTile(2));
			assertTrue(scene.getTile(10) instanceof Enemy);
			assertNull(scene.getTile(3));

			// Steps are refused into the hero at 2, into the kept enemy at 10, across the row
			// boundary between 49 and 50, and next to the row ends at 48 and 51.
			assertTrue(scene.canStepNext(47));
			assertFalse(scene.canStepNext(48));
			assertFalse(scene.canStepNext(49));
			assertFalse(scene.canStepNext(9));
			assertFalse(scene.canStepNext(1));
			assertTrue(scene.canStepPrev(52));
			assertFalse(scene.canStepPrev(51));
			assertFalse(scene.canStepPrev(50));
			assertFalse(scene.canStepPrev(1));
			assertFalse(scene.canStepPrev(11));

			assertTrue(scene.canMoveDown(3));
			assertFalse(scene.canMoveDown(0));
			assertFalse(scene.canMoveDown(53));
			assertTrue(scene.canMoveUp(53));
			assertFalse(scene.canMoveUp(52));
			assertFalse(scene.canMoveUp(60));
			assertFalse(scene.canMoveUp(3));

			// A cell's lower-row partner is 50 cells on. Lower-row cells are drawn 8 px to the
			// right of their upper partners, since 12 maps to 192 and 62 to 200. Going from 49 to
			// 50 moves 22 px down, from 113 to 135.
			assertEquals(62, scene.toLowerRow(12));
			assertEquals(12, scene.toUpperRow(62));
			assertEquals(192, scene.cellToPixelX(12));
			assertEquals(200, scene.cellToPixelX(62));
			assertEquals(113, scene.cellToPixelY(49));
			assertEquals(135, scene.cellToPixelY(50));
		} finally {
			MainMIDlet.paused = false;
		}
	}
}
