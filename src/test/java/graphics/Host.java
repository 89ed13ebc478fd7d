package graphics;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import exterior.GameView;
import exterior.MainMIDlet;
import exterior.Resources;
import exterior.Screen;
import game.GameScene;

/**
 * Starts the MIDlet once per JVM in MicroEmulator without a window, then drives it as the host
 * does: keys go to the canvas and the MIDlet's own loop thread runs the frames.
 */
final class Host {
	// raw key codes of MicroEmulator's default device
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int KEY_1 = 49, KEY_3 = 51;

	static GameView view;

	private Host() {
	}

	static synchronized void start() throws Exception {
		if (view != null)
			return;
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"exterior.MainMIDlet" });
		waitFor("the loader thread", () -> Resources.musicLoaded);
		view = GameView.getInstance();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting for " + what);
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Where keys are not persistent, a frame takes the key once; it is released after that. Where
	 * they are, the key is held for a few frames: holdUntil waits for what it should do instead.
	 */
	static void press(int key) {
		view.keyPressed(key);
		sleep(150);
		if (!(Boolean) get(BufferedCanvas.class, "persistentKeys"))
			waitFor("a frame to take the key", () -> (Integer) get(BufferedCanvas.class, "lastKey") == 0);
		view.keyReleased(key);
		sleep(100);
	}

	static void holdUntil(int key, String what, BooleanSupplier condition) {
		view.keyPressed(key);
		try {
			waitFor(what, condition);
		} finally {
			view.keyReleased(key);
		}
	}

	static Player current() {
		return (Player) get(Resources.getInstance(), "currentPlayer");
	}

	/** True while the MIDI sequencer behind the host's player runs. */
	static boolean playing(Player player) {
		Sequencer sequencer = (Sequencer) get(player, "sequencer");
		return sequencer != null && sequencer.isRunning();
	}

	static Screen screen() {
		return (Screen) get(view, "currentScreen");
	}

	/** Requests a screen and waits until a new one of the given class is current. */
	static <T extends Screen> T open(int screenId, Class<T> type) {
		Screen old = screen();
		view.setNextScreen(screenId);
		waitFor("screen " + screenId, () -> screen() != old && type.isInstance(screen()));
		return type.cast(screen());
	}

	/**
	 * Starts a level with the hero at cell, as Item.restore does, and removes every enemy but the
	 * ones in keep. The loop is paused meanwhile, so no frame runs over a cell being cleared.
	 */
	static GameScene startLevel(int level, int cell, int... keep) {
		Resources.resetStats();
		Resources.stats[0] = level;
		Resources.stats[1] = cell;
		GameScene scene = open(2, GameScene.class);
		waitFor("the level", () -> scene.player != null);
		pause();
		clear: for (int i = 0; i < GameScene.cellCount; i++) {
			for (int k : keep)
				if (k == i)
					continue clear;
			scene.removeTile(i);
		}
		MainMIDlet.paused = false;
		return scene;
	}

	/** Pauses the MIDlet's loop and waits until its thread spins in the pause, between frames. */
	static void pause() {
		MainMIDlet.paused = true;
		waitFor("the loop to pause", () -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				if (stack.length > 1 && stack[1].getClassName().equals(MainMIDlet.class.getName())
						&& stack[0].getMethodName().equals("yield"))
					return true;
			return false;
		});
	}

	static Object get(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
