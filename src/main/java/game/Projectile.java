/*
 * Moves one shot or hit effect across GameScene's cells as an animated sprite. The constructor
 * stores the spawn cell, exit index and direction, and the type's init method sets sheet, damage,
 * lifetime and pixel position, then queues flight (state 1) or impact (state 2). Each handleKey
 * call draws, lowers lifetime, applies the queued state, runs the movement step, then runs the
 * slide step. At the end of each flight sequence the movement step tests for a hit and advances
 * one cell, while the slide step shifts the sprite a few pixels per call. Types 1 to 3 damage
 * Enemy tiles through tryInteract; types 5 to 7 damage the player by comparing cell indices, and
 * every ending calls releaseEffect with exitIndex.
 */
package game;

import exterior.GameView;
import exterior.Resources;
import exterior.Screen;

import graphics.AnimatedSprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Projectile extends AnimatedSprite implements Screen {

	public Graphics graphics;
	public GameScene level;

	private boolean movingLeft;
	/**
	 * damage is applied once per hit. lifetime drops on every handleKey call, including skipped
	 * ones, but it is checked only at the end of a flight sequence.
	 */
	private int damage, lifetime;
	public int type;
	/**
	 * tileIndex is the shot's logical cell; exitIndex is only handed back to releaseEffect.
	 */
	private int tileIndex, exitIndex;

	/**
	 * Read only by type 5, which uses it to act on every other call.
	 */
	private boolean skipFrame;

	/**
	 * As in Enemy, the queued state waits for applyPendingState; both start at 0.
	 */
	private int state, pendingState = state;
	private boolean statePending = false;

	/**
	 * movingLeft true means travel toward lower cell indices.
	 */
	public Projectile(int type, int spawnIndex, int exitIndex, boolean movingLeft) {
		super(Image.createImage(1, 1));

		graphics = GameView.getInstance().graphics;
		level = GameScene.getInstance();

		this.type = type;
		this.tileIndex = spawnIndex;
		this.exitIndex = exitIndex;
		this.movingLeft = movingLeft;

		// Types without a case, such as 4, get no sheet, damage or queued state.
		switch (type) {
		case 1:
			initType1();
			break;
		case 2:
			initType2();
			break;
		case 3:
			initType3();
			break;
		case 5:
			initType5();
			break;
		case 6:
			initType6();
			break;
		case 7:
			initType7();
			break;
		}
	}

	@Override
	public void handleKey(int keyCode) {
		// Drawing and the lifetime count come before the skip check, so a type 5 shot is drawn on
		// every call but acts only on every other one. Its lifetime of 32 therefore covers 16
		// acts.
		draw(graphics);
		lifetime--;

		if (type == 5 && skipFrame) {
			skipFrame = false;
			return;
		}
		// The queued state is applied first so that movement and slide both see its sequence.
		applyPendingState();
		runMovement();
		runBehavior();

		// Set for every type, but only type 5 reads it.
		skipFrame = true;
	}

	private void applyPendingState() {
		if (!statePending)
			return;
		this.state = pendingState;
		switch (type) {
		case 1:
			selectFramesType1();
			break;
		case 2:
			selectFramesType2();
			break;
		case 3:
			selectFramesType3();
			break;
		case 5:
			selectFramesType5();
			break;
		case 6:
			selectFramesType6();
			break;
		case 7:
			selectFramesType7();
			break;
		}
		statePending = false;
	}

	/**
	 * Overwrites any earlier queued state; only the last one is applied.
	 */
	public void setPendingState(int newState) {
		this.pendingState = newState;
		this.statePending = true;
	}

	/**
	 * Type 6 has no case, so it keeps its initial pixel position while its cell index advances.
	 */
	public void runBehavior() {
		switch (type) {
		case 1:
			slideType1();
			break;
		case 2:
			slideType2();
			break;
		case 3:
			slideType3();
			break;
		case 5:
			slideType5();
			break;
		case 7:
			slideType7();
			break;
		}
	}

	public void runMovement() {
		switch (type) {
		case 1:
			moveType1();
			break;
		case 2:
			moveType2();
			break;
		case 3:
			moveType3();
			break;
		case 5:
			moveType5();
			break;
		case 6:
			moveType6();
			break;
		case 7:
			moveType7();
			break;
		}
	}

	/**
	 * Checks the current cell, then the next cell in the travel direction. Any tile stops the
	 * projectile, but only an Enemy takes damage. A blocked cell stops it without damage.
	 */
	public boolean tryInteract() {
		if (level.getTile(tileIndex) != null) {
			damageAt(tileIndex);
			return true;
		}
		if (movingLeft) {
			if (level.getTile(level.previousIndex(tileIndex)) != null) {
				damageAt(level.previousIndex(tileIndex));
				return true;
			} else if (level.isBlocked(level.previousIndex(tileIndex))) {
				return true;
			}
		} else {
			if (level.getTile(level.nextIndex(tileIndex)) != null) {
				damageAt(level.nextIndex(tileIndex));
				return true;
			} else if (level.isBlocked(level.nextIndex(tileIndex))) {
				return true;
			}
		}
		return false;
	}

	private void damageAt(int index) {
		if (level.getTile(index) != null && level.getTile(index) instanceof Enemy) {
			((Enemy) level.getTile(index)).takeDamage(damage);
		}
	}

	/**
	 * Type 1 deals 10 damage, lives 10 calls and uses 8 by 10 frames. A shot spawned into an
	 * occupied or blocked cell starts in impact and damages that cell at once, without the
	 * neighbour check that tryInteract makes.
	 */
	private void initType1() {
		setSheet(Resources.getImage(6), 8, 10);

		damage = 10;
		lifetime = 10;

		setPosition(level.cellToPixelX(tileIndex), level.cellToPixelY(tileIndex) + 8);

		if (level.getTile(tileIndex) == null && !level.isBlocked(tileIndex)) {
			setPendingState(1);
		} else {
			setPendingState(2);
			damageAt(tileIndex);
		}
	}

	private void selectFramesType1() {
		int[] sequence = null;
		switch (state) {
		case 1:
			sequence = new int[] { 0, 1 };
			break;
		case 2:
			// The impact sequence is eight frames long, so it shows for eight calls before
			// releasing.
			sequence = new int[] { 0, 0, 1, 1, 0, 0, 1, 1 };
			break;
		}
		setFrameSequence(sequence);
	}

	/**
	 * Lifetime is checked only at the end of a sequence, so it can drop below zero first. The cell
	 * index changes only on a miss; on a hit the projectile plays its impact where it is, then ends.
	 */
	private void moveType1() {
		switch (state) {
		case 1:
			if (getFrameIndex() == getFrameCount() - 1) {
				if (lifetime <= 0) {
					level.releaseEffect(exitIndex);
					return;
				}
				// tryInteract also looks one cell ahead, so the shot stops in front of a target it
				// is about to reach and damages it from there.
				if (tryInteract()) {
					setPendingState(2);
				} else {
					setPendingState(1);
					if (movingLeft)
						tileIndex--;
					else
						tileIndex++;
				}
			} else
				nextFrame();
			break;
		case 2:
			if (getFrameIndex() == getFrameCount() - 1)
				level.releaseEffect(exitIndex);
			else
				nextFrame();
			break;
		}
	}

	/**
	 * Slides 8 pixels per call over a two-frame flight, 16 pixels for each pass of the sequence.
	 * Types 3, 5 and 7 slide 4 pixels over four frames, which gives the same 16.
	 */
	private void slideType1() {
		if (state == 1) {
			if (movingLeft)
				translate(-8, 0);
			else
				translate(8, 0);
		}
	}

	// ----------------------------------------------------------
	private void initType2() {
		// Same as type 1, except for 20 damage, 16 by 16 frames and its own sequences.
		setSheet(Resources.getImage(27), 16, 16);

		damage = 20;
		lifetime = 10;

		setPosition(level.cellToPixelX(tileIndex), level.cellToPixelY(tileIndex) + 8);

		if (level.getTile(tileIndex) == null && !level.isBlocked(tileIndex)) {
			setPendingState(1);
		} else {
			setPendingState(2);
			damageAt(tileIndex);
		}
	}

	private void selectFramesType2() {
		int[] sequence = null;
		switch (state) {
		case 1:
			sequence = new int[] { 0, 3 };
			break;
		case 2:
			sequence = new int[] { 0, 1, 2, 3 };
			break;
		}
		setFrameSequence(sequence);
	}

	private void moveType2() {
		switch (state) {
		case 1:
			if (getFrameIndex() == getFrameCount() - 1) {
				if (lifetime <= 0) {
					level.releaseEffect(exitIndex);
					return;
				}
				if (tryInteract()) {
					setPendingState(2);
				} else {
					setPendingState(1);
					if (movingLeft)
						tileIndex--;
					else
						tileIndex++;
				}
			} else
				nextFrame();
			break;
		case 2:
			if (getFrameIndex() == getFrameCount() - 1)
				level.releaseEffect(exitIndex);
			else
				nextFrame();
			break;
		}
	}

	private void slideType2() {
		if (state == 1) {
			if (movingLeft)
				translate(-8, 0);
			else
				translate(8, 0);
		}
	}

	// ----------------------------------------------------------
	private void initType3() {
		// The 38-pixel frame is shifted 11 pixels left. It deals 40 damage and has twice the
		// lifetime of types 1 and 2.
		setSheet(Resources.getImage(28), 38, 34);

		damage = 40;
		lifetime = 20;

		setPosition(level.cellToPixelX(tileIndex) - 11, level.cellToPixelY(tileIndex));

		if (level.getTile(tileIndex) == null && !level.isBlocked(tileIndex)) {
			setPendingState(1);
		} else {
			setPendingState(2);
			damageAt(tileIndex);
		}
	}

	private void selectFramesType3() {
		int[] sequence = null;
		switch (state) {
		case 1:
			sequence = new int[] { 0, 0, 0, 2 };
			break;
		case 2:
			sequence = new int[] { 0, 0, 1, 1 };
			break;
		}
		setFrameSequence(sequence);
	}

	private void moveType3() {
		switch (state) {
		case 1:
			if (getFrameIndex() == getFrameCount() - 1) {
				if (lifetime <= 0) {
					level.releaseEffect(exitIndex);
					return;
				}
				if (tryInteract()) {
					setPendingState(2);
				} else {
					setPendingState(1);
					if (movingLeft)
						tileIndex--;
					else
						tileIndex++;
				}
			} else
				nextFrame();
			break;
		case 2:
			if (getFrameIndex() == getFrameCount() - 1)
				level.releaseEffect(exitIndex);
			else
				nextFrame();
			break;
		}
	}

	private void slideType3() {
		if (state == 1) {
			if (movingLeft)
				translate(-4, 0);
			else
				translate(4, 0);
		}
	}

	// ----------------------------------------------------------
	private void initType5() {
		// Type 5 targets the player. If the player stands on the spawn cell, it hits at once; a
		// blocked spawn cell gives an impact with no damage.
		setSheet(Resources.getImage(7), 16, 8);

		damage = 30;
		lifetime = 32;

		setPosition(level.cellToPixelX(tileIndex), level.cellToPixelY(tileIndex) + 14);

		if (tileIndex == level.getPlayerCell()) {
			setPendingState(2);
			level.player.takeDamage(damage);
		} else if (level.isBlocked(tileIndex)) {
			setPendingState(2);
		} else {
			setPendingState(1);
		}
	}

	private void selectFramesType5() {
		int[] sequence = null;
		switch (state) {
		case 1:
			sequence = new int[] { 0, 0, 1, 1 };
			break;
		case 2:
			sequence = new int[] { 0, 0, 1, 1 };
			break;
		}
		setFrameSequence(sequence);
	}

	private void moveType5() {
		switch (state) {
		case 1:
			if (getFrameIndex() == getFrameCount() - 1) {
				if (lifetime <= 0) {
					level.releaseEffect(exitIndex);
					return;
				}
				// Only indices are compared: the current cell, or tileIndex minus or plus one in
				// the travel direction. Tiles and blocked cells along the way never stop it.
				if (tileIndex == level.getPlayerCell()
						|| (movingLeft && tileIndex - 1 == level.getPlayerCell())
						|| (!movingLeft && tileIndex + 1 == level.getPlayerCell())) {
					level.player.takeDamage(damage);
					setPendingState(2);
				} else {
					setPendingState(1);
					if (movingLeft)
						tileIndex--;
					else
						tileIndex++;
				}
			} else
				nextFrame();
			break;
		case 2:
			if (getFrameIndex() == getFrameCount() - 1)
				level.releaseEffect(exitIndex);
			else
				nextFrame();
			break;
		}
	}

	private void slideType5() {
		if (state == 1) {
			if (movingLeft)
				translate(-4, 0);
			else
				translate(4, 0);
		}
	}

	// ----------------------------------------------------------
	private void initType6() {
		// Frames are 32 wide; a left-moving shot is placed 16 pixels further left. It deals 20
		// damage and has the shortest lifetime, 8.
		setSheet(Resources.getImage(8), 32, 9);

		damage = 20;
		lifetime = 8;

		if (movingLeft)
			setPosition(level.cellToPixelX(tileIndex) - 16, level.cellToPixelY(tileIndex));
		else
			setPosition(level.cellToPixelX(tileIndex), level.cellToPixelY(tileIndex));

		if (tileIndex == level.getPlayerCell()) {
			setPendingState(2);
			level.player.takeDamage(damage);
		} else if (level.isBlocked(tileIndex)) {
			setPendingState(2);
		} else {
			setPendingState(1);
		}
	}

	private void selectFramesType6() {
		int[] sequence = null;
		switch (state) {
		case 1:
			sequence = new int[] { 0, 0, 1, 1 };
			break;
		case 2:
			sequence = new int[] { 0, 0, 1, 1 };
			break;
		}
		setFrameSequence(sequence);
	}

	private void moveType6() {
		switch (state) {
		case 1:
			if (getFrameIndex() == getFrameCount() - 1) {
				if (lifetime <= 0) {
					level.releaseEffect(exitIndex);
					return;
				}
				// Same player test as type 5, but with no slide step.
				if (tileIndex == level.getPlayerCell()
						|| (movingLeft && tileIndex - 1 == level.getPlayerCell())
						|| (!movingLeft && tileIndex + 1 == level.getPlayerCell())) {
					level.player.takeDamage(damage);
					setPendingState(2);
				} else {
					setPendingState(1);
					if (movingLeft)
						tileIndex--;
					else
						tileIndex++;
				}
			} else
				nextFrame();
			break;
		case 2:
			if (getFrameIndex() == getFrameCount() - 1)
				level.releaseEffect(exitIndex);
			else
				nextFrame();
			break;
		}
	}

	// ----------------------------------------------------------
	private void initType7() {
		// In the first half of the cells it uses a thin 21 by 5 sheet placed 14 pixels down. In
		// the second half it uses a 40 by 24 sheet placed 8 pixels up.
		if (tileIndex < (GameScene.cellCount >> 1)) {
			setSheet(Resources.getImage(25), 21, 5);
			setPosition(level.cellToPixelX(tileIndex), level.cellToPixelY(tileIndex) + 14);
		} else {
			setSheet(Resources.getImage(24), 40, 24);
			setPosition(level.cellToPixelX(tileIndex), level.cellToPixelY(tileIndex) - 8);
		}

		damage = 30;
		lifetime = 32;

		if (tileIndex == level.getPlayerCell()) {
			setPendingState(2);
			level.player.takeDamage(damage);
		} else if (level.isBlocked(tileIndex)) {
			setPendingState(2);
		} else {
			setPendingState(1);
		}
	}

	private void selectFramesType7() {
		int[] sequence = null;
		switch (state) {
		case 1:
			sequence = new int[] { 0, 0, 1, 1 };
			break;
		case 2:
			// Impact plays frames 2 to 4 over six calls, longer than one pass of the flight
			// sequence.
			sequence = new int[] { 2, 2, 3, 3, 4, 4 };
			break;
		}
		setFrameSequence(sequence);
	}

	private void moveType7() {
		switch (state) {
		case 1:
			if (getFrameIndex() == getFrameCount() - 1) {
				if (lifetime <= 0) {
					level.releaseEffect(exitIndex);
					return;
				}
				if (tileIndex == level.getPlayerCell()
						|| (movingLeft && tileIndex - 1 == level.getPlayerCell())
						|| (!movingLeft && tileIndex + 1 == level.getPlayerCell())) {
					level.player.takeDamage(damage);
					setPendingState(2);
				} else {
					setPendingState(1);
					if (movingLeft)
						tileIndex--;
					else
						tileIndex++;
				}
			} else
				nextFrame();
			break;
		case 2:
			if (getFrameIndex() == getFrameCount() - 1)
				level.releaseEffect(exitIndex);
			else
				nextFrame();
			break;
		}
	}

	private void slideType7() {
		if (state == 1) {
			if (movingLeft)
				translate(-4, 0);
			else
				translate(4, 0);
		}
	}

	/**
	 * Drops both cached references. handleKey and the movement steps use them, so this belongs
	 * after the last call.
	 */
	public void release() {
		graphics = null;
		level = null;
	}
}
