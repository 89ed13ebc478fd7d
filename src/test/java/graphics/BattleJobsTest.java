/*
 * Plays the battle screen through Host as a user would, by holding keys on the canvas and waiting
 * on fields the MIDlet's own loop changes. Each case calls startLevel first, which resets the
 * stats, puts the hero at a chosen level and cell, and removes every enemy not listed. State
 * numbers, cells and scores are read straight from GameScene and Resources, some of them by
 * reflection.
 */
package graphics;

import static graphics.Host.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import exterior.MenuScreen;
import exterior.Resources;
import game.Enemy;
import game.GameScene;
import game.Hero;
import game.Item;
import game.Projectile;

/**
 * The jobs of the battle screen: moving, fighting, items, levels and the in-game menu.
 */
public class BattleJobsTest {
	@BeforeClass
	public static void startMidlet() throws Exception {
		Host.start();
	}

	@Test
	public void heroWalksChangesRowsStopsAtBlockedEndsAndScrollsTheCamera() {
		// The second row runs from cell 50 on, so DOWN from 2 lands on 52. Holding LEFT a whole
		// second at 51 must leave the hero there.
		GameScene scene = startLevel(1, 2);
		Hero hero = scene.player;
		holdUntil(DOWN, "the second row", () -> hero.position == 52);
		holdUntil(LEFT, "cell 51", () -> hero.position == 51);
		view.keyPressed(LEFT);
		sleep(1000);
		view.keyReleased(LEFT);
		assertEquals(51, hero.position);

		// The offsets are cloned because get returns the live array that the scene keeps changing.
		// Only layers 1 to 3 are required to scroll.
		int[] layers = ((int[]) get(scene, "scrollOffsets")).clone();
		holdUntil(RIGHT, "cell 57", () -> hero.position == 57);
		waitFor("the camera", () -> scene.offsetX >= 40);
		int[] moved = (int[]) get(scene, "scrollOffsets");
		for (int i = 1; i < 4; i++)
			assertNotEquals(layers[i], moved[i]);

		holdUntil(UP, "the first row", () -> hero.position == 7);
	}

	@Test
	public void fireKillsTheEnemyInFrontAndScores() {
		// Only the enemy at 6 is kept. Because startLevel resets the stats, the 200 in stats[21]
		// comes from this one kill.
		GameScene scene = startLevel(1, 2, 6);
		assertTrue(scene.getTile(6) instanceof Enemy);
		holdUntil(FIRE, "the turret's death", () -> scene.getTile(6) == null);
		assertEquals(200, Resources.stats[21]);
	}

	@Test
	public void enemyFireLowersEnergyUntilDeathThenGameOverAndRanking() {
		// A zeroed five-int ranking record makes the 300 set below the top score.
		Resources.writeRecord("save", 3, new byte[20]);
		GameScene scene = startLevel(1, 2, 10);
		Resources.stats[21] = 300;
		holdUntil(RIGHT, "cell 4", () -> scene.player.position == 4);
		waitFor("a hit", () -> Resources.energy < 160);

		// With energy at 1, the next hit ends the game, and energy is expected to stop at 0 rather
		// than go negative.
		Resources.energy = 1;
		waitFor("the game-over picture", () -> scene.state == 5);
		assertEquals(0, Resources.energy);
		Player[] players = (Player[]) get(Resources.class, "players");
		assertSame(players[2], current());
		waitFor("the main menu", () -> screen() instanceof MenuScreen);
		assertEquals(300, Resources.loadRanking()[0]);
	}

	@Test
	public void itemsHealMakeInvincibleAndSpikesHurt() {
		// On the way from 13 to the potion at 16 the hero crosses the spike trap at 14, which
		// brings energy to 130 once the hint is over. KEY_1 then uses the potion and takes energy
		// from 40 to 140.
		GameScene scene = startLevel(1, 13);
		holdUntil(RIGHT, "the heal potion", () -> scene.player.position == 16);
		waitFor("the pickup hint", () -> scene.state == 1);
		assertEquals(1, Resources.stats[2]);
		waitFor("the end of the hint", () -> scene.state == 0);
		waitFor("the spike trap at 14", () -> Resources.energy == 130);
		Resources.energy = 40;
		holdUntil(KEY_1, "the heal", () -> Resources.stats[2] == 0);
		assertEquals(140, Resources.energy);

		GameScene second = startLevel(1, 83);
		holdUntil(RIGHT, "the invincibility potion", () -> second.player.position == 84);
		waitFor("the pickup hint", () -> second.state == 1);
		assertEquals(1, Resources.stats[3]);
		waitFor("the end of the hint", () -> second.state == 0);
		holdUntil(KEY_3, "the invincibility", () -> Resources.stats[3] == 0);
		holdUntil(RIGHT, "the spike trap", () -> second.player.position == 86);
		// The trap's item slot empties while the invincible hero stands on it, and energy stays at
		// 160.
		waitFor("the spike trap's end", () -> ((Object[]) get(second, "items"))[86] == null);
		assertEquals(160, Resources.energy);

		GameScene third = startLevel(2, 2);
		((Object[]) get(third, "items"))[2] = new Item(10, 2);
		// An Item(10, 2) placed on the hero's own cell acts as a return point. Going UP reloads
		// the scene, and stats[0] and stats[1] then hold level 2 and cell 2.
		holdUntil(UP, "the return point", () -> screen() instanceof GameScene && screen() != third);
		assertEquals(2, Resources.stats[0]);
		assertEquals(2, Resources.stats[1]);
	}

	@Test
	public void exitsLeadToLevelsTwoAndThreeAndTheBossToVictory() {
		Resources.writeRecord("save", 3, new byte[20]);
		GameScene first = startLevel(1, 47);
		Resources.stats[21] = 700;
		holdUntil(RIGHT, "the exit", () -> screen() instanceof GameScene && screen() != first);
		GameScene second = (GameScene) screen();
		waitFor("level 2", () -> second.player != null);
		assertEquals(2, Resources.level);
		assertEquals(700, Resources.stats[21]);

		holdUntil(RIGHT, "the exit", () -> screen() instanceof GameScene && screen() != second);
		GameScene third = (GameScene) screen();
		waitFor("level 3", () -> third.player != null);
		assertEquals(3, Resources.level);
		// The boss fills cells 46 and 96, the same column on both rows, as one object.
		Enemy boss = (Enemy) third.getTile(46);
		assertSame(boss, third.getTile(96));
		waitFor("the boss's shot", () -> {
			Object shot = ((Object[]) get(third, "effects"))[35];
			return shot instanceof Projectile && ((Projectile) shot).type == 7;
		});

		// 500 damage kills the boss, and the score goes from 700 to 1200.
		boss.takeDamage(500);
		waitFor("the victory picture", () -> third.state == 6);
		assertEquals(1200, Resources.stats[21]);
		Player[] players = (Player[]) get(Resources.class, "players");
		assertSame(players[3], current());
		waitFor("the main menu", () -> screen() instanceof MenuScreen);
		assertEquals(1200, Resources.loadRanking()[0]);
	}

	@Test
	public void inGameMenuContinuesShowsHelpAndOptionsAndReturnsToTheMainMenu() {
		GameScene scene = startLevel(1, 2);
		// State 2 is the in-game menu. Its first three entries lead to states 0, 3 and 4. In state
		// 4, RIGHT flips soundSettings[1], and RIGHT_SOFT returns to the menu.
		holdUntil(LEFT_SOFT, "the in-game menu", () -> scene.state == 2);
		sleep(300);
		press(DOWN);
		press(FIRE);
		assertEquals(3, scene.state);
		holdUntil(FIRE, "the in-game menu", () -> scene.state == 2);
		press(DOWN);
		press(FIRE);
		assertEquals(4, scene.state);
		press(DOWN);
		press(RIGHT);
		assertEquals(0, Resources.soundSettings[1]);
		press(RIGHT);
		assertEquals(1, Resources.soundSettings[1]);
		press(RIGHT_SOFT);
		assertEquals(2, scene.state);
		press(UP);
		press(UP);
		press(FIRE);
		assertEquals(0, scene.state);

		holdUntil(LEFT_SOFT, "the in-game menu", () -> scene.state == 2);
		sleep(300);
		// Two UPs from the cursor left on continue reach the entry that returns to the main menu.
		press(UP);
		press(UP);
		press(FIRE);
		waitFor("the main menu", () -> screen() instanceof MenuScreen);
	}
}
