/*
 * Drives one grid enemy as an animated sprite over GameScene's cells, with four kinds chosen by
 * type: walker, runner, boss and turret. Each frame handleKey draws the sprite when the player is
 * near and, on an interval, calls act. act applies any queued state, runs the type's motion and
 * advance steps, then counts down the two cooldowns. States are only queued through
 * setPendingState, by the decision methods or by takeDamage from outside, and each applied state
 * picks a new frame sequence and, for row changes or steps, a target cell. The advance step acts
 * at the last frame of a sequence: it fires an effect, moves the tile, picks the next state, or
 * removes the tile and adds to Resources.stats[21].
 */
package game;

import exterior.GameView;
import exterior.Resources;
import exterior.Screen;

import graphics.AnimatedSprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends AnimatedSprite implements Screen {

	/**
	 * Selects the behaviour in every switch: 0 walker, 1 runner, 2 boss, 3 turret. Other values
	 * run no init, so they get no sheet, zero health and no queued state.
	 */
	public int type;

	/**
	 * tileIndex is the cell the enemy occupies in GameScene; targetIndex is where a row change or
	 * step wants to go, and it equals tileIndex while no move is pending.
	 */
	private int tileIndex, targetIndex;
	private int id;
	/**
	 * Set by the init methods (30, or 500 for the boss) and lowered only by takeDamage.
	 */
	private int health;

	private boolean facingLeft;
	private Graphics graphics;
	private GameScene level;

	/**
	 * Counted in acts, not frames: act lowers each by one at its end and never below zero.
	 */
	private int attackCooldown = 0, moveCooldown = 0;
	/**
	 * state is the one whose frames play; pendingState holds the next one until applyPendingState
	 * copies it at the start of an act. Both start at 0, which no sequence selects.
	 */
	private int state, pendingState = state;
	private boolean statePending = false;

	private boolean hitFlag = false;

	private Image explosionImage;

	/**
	 * Alternates the boss between its two attack states; it starts false.
	 */
	private boolean turnToggle;

	public Enemy(int type, int tile, int id) {
		super(Image.createImage(1, 1));
		// Target starts equal to the spawn cell, so the first updatePosition only places the
		// sprite and does not move the tile.
		this.tileIndex = tile;
		this.targetIndex = tile;
		this.type = type;
		this.id = id;

		graphics = GameView.getInstance().graphics;
		level = GameScene.getInstance();

		switch (type) {
		case 0:
			initWalker();
			break;
		case 1:
			initRunner();
			break;
		case 2:
			initBoss();
			break;
		case 3:
			initTurret();
			break;
		}
	}

	/**
	 * Called once per frame. An enemy more than 9 cells from the player is neither drawn nor
	 * updated. Drawing happens on every call, act only when its own interval check passes.
	 */
	public void handleKey(int keyCode) {
		if (isNear()) {
			draw(graphics);
			if (Resources.isIntervalElapsed(id, 150))
				act();
			// The boss explosion is drawn on every call, not only on calls where act runs, so it
			// stays visible between acts.
			if (type == 2 && state == 8)
				drawExplosion();
		}
	}

	private void act() {
		// Queued states take effect first, so the motion and advance steps below read the new
		// sequence and frame index.
		applyPendingState();

		// 移動フェーズ
		switch (type) {
		case 0:
			applyWalkerMotion();
			advanceWalker();
			break;
		case 1:
			applyRunnerMotion();
			advanceRunner();
			break;
		case 2:
			applyBossMotion();
			advanceBoss();
			break;
		case 3:
			advanceTurret();
			break;
		}

		// These run after the decision step, so a cooldown set to 12 there is already 11 when the
		// next act starts.
		if (attackCooldown > 0)
			attackCooldown--;
		if (moveCooldown > 0)
			moveCooldown--;
	}

	private void applyPendingState() {
		if (!statePending)
			return;

		state = pendingState;

		// タイプごとに別々のフレーム列を選ぶ
		switch (type) {
		case 0:
			selectWalkerFrames();
			break;
		case 1:
			selectRunnerFrames();
			break;
		case 2:
			selectBossFrames();
			break;
		case 3:
			selectTurretFrames();
			break;
		}

		statePending = false;
	}

	/**
	 * Overwrites any earlier queued state, so when several calls come before the next act only the
	 * last one is applied. Example: decideWalkerState queues 1, then 6, and act applies 6.
	 */
	public void setPendingState(int newState) {
		this.pendingState = newState;
		this.statePending = true;
	}

	/**
	 * Compares columns only, taken as the index modulo half the cell count. With cellCount 40,
	 * cells 23 and 5 are columns 3 and 5, so the distance is 2 even though they lie in different
	 * halves.
	 */
	private int distanceToPlayer() {
		return Math.abs((level.getPlayerCell() % (GameScene.cellCount >> 1)) - (tileIndex % (GameScene.cellCount >> 1)));
	}

	/**
	 * Index divided by half the cell count gives the half, 0 or 1. With cellCount 40, cell 23 is
	 * in half 1 and cell 5 is in half 0.
	 */
	private boolean isSameSide() {
		return tileIndex / (GameScene.cellCount >> 1) == level.getPlayerCell() / (GameScene.cellCount >> 1);
	}

	/**
	 * Equal columns do not count as left, so a player in the same column reads as being on the
	 * right.
	 */
	private boolean isPlayerOnLeft() {
		return level.getPlayerCell() % (GameScene.cellCount >> 1) < tileIndex % (GameScene.cellCount >> 1);
	}

	/**
	 * Uses only the column distance, so a player in the other half 9 columns away still counts as
	 * near.
	 */
	private boolean isNear() {
		return distanceToPlayer() <= 9;
	}

	/**
	 * Moves the tile only when the target cell is empty; if it is taken, targetIndex stays set and
	 * the next call tries again. It then snaps the sprite to the cell's pixel position, which
	 * undoes the offsets the motion methods added during the sequence. The turret has no case, so
	 * it keeps the position initTurret gave it.
	 */
	private void updatePosition() {
		if (tileIndex != targetIndex) {
			if (level.getTile(targetIndex) == null) {
				level.moveTile(tileIndex, targetIndex);
				tileIndex = targetIndex;
			}
		}
		switch (type) {
		case 0:
			setPosition(level.cellToPixelX(tileIndex) - 8, level.cellToPixelY(tileIndex));
			break;
		case 1:
			setPosition(level.cellToPixelX(tileIndex) - 8, level.cellToPixelY(tileIndex));
			break;
		case 2:
			setPosition(level.cellToPixelX(tileIndex), level.cellToPixelY(tileIndex));
			break;
		}
	}

	/**
	 * At zero health or below, state 8 is queued once, and later hits during the down animation do
	 * not queue it again. A surviving hit queues state 7 for all types but the boss. The turret
	 * then stays in 7, because its advance step never picks another state.
	 */
	public void takeDamage(int dmg) {
		health -= dmg;
		if (health <= 0) {
			if (state != 8)
				setPendingState(8); // ダウン
		} else {
			// タイプ 2（ボス）は被弾状態（7）を使わない
			if (type != 2)
				setPendingState(7);
		}
	}

	/**
	 * Checks the neighbouring cell in the facing direction through GameScene.
	 */
	public boolean canStep() {
		if (facingLeft)
			return level.canStepPrev(tileIndex);
		return level.canStepNext(tileIndex);
	}

	// ===== ウォーカー =====
	private void initWalker() {
		setSheet(Resources.getImage(4), 32, 40);
		updatePosition();
		health = 30;
		// Queued rather than set, so the first act selects the straight sequence.
		setPendingState(1);
	}

	/**
	 * State 2 turns to face right and state 3 to face left. States 4 and 5 target the cell given
	 * by toLowerRow or toUpperRow.
	 */
	private void selectWalkerFrames() {
		// Sheet frames 0 to 3 face left and 4 to 7 face right; frame 8 is the shared hit frame.
		int[] frames = null;
		switch (state) {
		case 1:
			if (facingLeft)
				frames = new int[] { 0, 0, 1, 1 };
			else
				frames = new int[] { 4, 4, 5, 5 };
			break;
		case 2:
			// The turn sequence runs from the old facing to the new one, and facingLeft flips as
			// soon as the state is applied, before the sequence plays.
			frames = new int[] { 0, 0, 4, 4 };
			facingLeft = false;
			break;
		case 3:
			frames = new int[] { 4, 4, 0, 0 };
			facingLeft = true;
			break;
		case 4:
			if (facingLeft)
				frames = new int[] { 0, 0, 1, 1 };
			else
				frames = new int[] { 4, 4, 5, 5 };
			targetIndex = level.toLowerRow(tileIndex);
			break;
		case 5:
			if (facingLeft)
				frames = new int[] { 0, 0, 1, 1 };
			else
				frames = new int[] { 4, 4, 5, 5 };
			targetIndex = level.toUpperRow(tileIndex);
			break;
		case 6:
			if (facingLeft)
				frames = new int[] { 1, 3, 3, 3 };
			else
				frames = new int[] { 5, 7, 7, 7 };
			break;
		case 7:
			if (facingLeft)
				frames = new int[] { 0, 8, 1, 8 };
			else
				frames = new int[] { 4, 8, 5, 8 };
			break; // 被弾
		case 8:
			if (facingLeft)
				frames = new int[] { 1, 2, 2, 2 };
			else
				frames = new int[] { 5, 6, 6, 6 };
			break; // ダウン
		}
		setFrameSequence(frames);
	}

	private void advanceWalker() {
		// Only nextFrame runs until the last frame; each act shows one frame, so a four-frame
		// state lasts four acts.
		if (getFrameIndex() == getFrameCount() - 1) {
			// The attack effect appears once the attack sequence has played out, at the enemy's
			// own cell.
			if (state == 6)
				level.spawnEffect(5, tileIndex, id, facingLeft);
			if (state != 8) {
				// The tile moves and the sprite snaps before the decision, so distance and side
				// are measured from the new cell.
				updatePosition();
				decideWalkerState();
			} else {
				level.removeTile(tileIndex);
				Resources.stats[21] += 100;
			}
		} else {
			nextFrame();
		}
	}

	/**
	 * The offset is added on every act of a row change, including the last. updatePosition then
	 * resets the sprite to the new cell, so the slide is visual only: down-left for state 4 and
	 * up-right for state 5, at 2 and 6 pixels per act.
	 */
	private void applyWalkerMotion() {
		// フレーム 0..3 ごとの dx / dy を指定（タイプ 0）
		int[] dx = new int[] { 0, 0, 0, 0 };
		int[] dy = new int[] { 0, 0, 0, 0 };
		switch (state) {
		case 4:
			dx = new int[] { -2, -2, -2, -2 };
			dy = new int[] { 6, 6, 6, 6 };
			break;
		case 5:
			dx = new int[] { 2, 2, 2, 2 };
			dy = new int[] { -6, -6, -6, -6 };
			break;
		}
		translate(dx[getFrameIndex()], dy[getFrameIndex()]);
	}

	private void decideWalkerState() {
		// Any branch below overwrites this default; if none does, the walker keeps going straight.
		setPendingState(1); // 既定は直進

		// Turning takes priority: a walker facing away from the player only turns this time and
		// decides again after the turn sequence.
		if (isPlayerOnLeft() != facingLeft) {
			if (facingLeft)
				setPendingState(2);
			else
				setPendingState(3);
			return;
		}

		int d = distanceToPlayer();

		// At 3 to 6 columns in the same half it attacks when moveCooldown allows, then waits 11
		// more acts. In the other half it changes row toward the player's half, if GameScene
		// allows.
		if (d <= 6 && d >= 3) {
			if (isSameSide()) {
				if (moveCooldown == 0) {
					setPendingState(6);
					moveCooldown = 12;
				}
			} else {
				if (tileIndex < (GameScene.cellCount >> 1)) {
					if (level.canMoveDown(tileIndex))
						setPendingState(4);
				} else {
					if (level.canMoveUp(tileIndex))
						setPendingState(5);
				}
			}
		} else if ((d == 2 || d == 1) && isSameSide() && attackCooldown == 0) {
			if (tileIndex < (GameScene.cellCount >> 1)) {
				if (level.canMoveDown(tileIndex))
					setPendingState(4);
			} else {
				if (level.canMoveUp(tileIndex))
					setPendingState(5);
			}
			attackCooldown = 15;
		}
	}

	// ===== ランナー =====
	private void initRunner() {
		// Same frame size and health as the walker, but with its own image.
		setSheet(Resources.getImage(5), 32, 40);
		updatePosition();
		health = 30;
		setPendingState(1);
	}

	// Type1 用：ステップ（9）を含むフレーム選択
	private void selectRunnerFrames() {
		// Same frame layout as the walker; the extra state 9 targets the neighbouring cell from
		// previousIndex or nextIndex according to facing.
		int[] frames = null;
		switch (state) {
		case 1:
			if (facingLeft)
				frames = new int[] { 0, 0, 1, 1 };
			else
				frames = new int[] { 4, 4, 5, 5 };
			break;
		case 2:
			frames = new int[] { 0, 0, 4, 4 };
			facingLeft = false;
			break;
		case 3:
			frames = new int[] { 4, 4, 0, 0 };
			facingLeft = true;
			break;
		case 4:
			if (facingLeft)
				frames = new int[] { 0, 0, 1, 1 };
			else
				frames = new int[] { 4, 4, 5, 5 };
			targetIndex = level.toLowerRow(tileIndex);
			break;
		case 5:
			if (facingLeft)
				frames = new int[] { 0, 0, 1, 1 };
			else
				frames = new int[] { 4, 4, 5, 5 };
			targetIndex = level.toUpperRow(tileIndex);
			break;
		case 6:
			if (facingLeft)
				frames = new int[] { 1, 3, 3, 3 };
			else
				frames = new int[] { 5, 7, 7, 7 };
			break;
		case 7:
			if (facingLeft)
				frames = new int[] { 0, 8, 1, 8 };
			else
				frames = new int[] { 4, 8, 5, 8 };
			break;
		case 8:
			if (facingLeft)
				frames = new int[] { 1, 2, 2, 2 };
			else
				frames = new int[] { 5, 6, 6, 6 };
			break;
		case 9:
			if (facingLeft) {
				frames = new int[] { 0, 0, 1, 1 };
				targetIndex = level.previousIndex(tileIndex);
			} else {
				frames = new int[] { 4, 4, 5, 5 };
				targetIndex = level.nextIndex(tileIndex);
			}
			break;
		}
		setFrameSequence(frames);
	}

	/**
	 * Same ending as advanceWalker, except that the attack effect is 6.
	 */
	private void advanceRunner() {
		if (getFrameIndex() == getFrameCount() - 1) {
			if (state == 6)
				level.spawnEffect(6, tileIndex, id, facingLeft);
			if (state != 8) {
				updatePosition();
				decideRunnerState();
			} else {
				level.removeTile(tileIndex);
				Resources.stats[21] += 100;
			}
		} else {
			nextFrame();
		}
	}

	private void applyRunnerMotion() {
		// 既定の移動量
		int[] dx = new int[] { 0, 0, 0, 0 };
		int[] dy = new int[] { 0, 0, 0, 0 };
		switch (state) {
		case 4:
			dx = new int[] { -2, -2, -2, -2 };
			dy = new int[] { 6, 6, 6, 6 };
			break;
		case 5:
			dx = new int[] { 2, 2, 2, 2 };
			dy = new int[] { -6, -6, -6, -6 };
			break;
		case 8:
			// No offset while down, so the down animation stays in place.
			return;
		case 9:
			// ステップ時の移動
			if (facingLeft)
				dx = new int[] { -4, -4, -4, -4 };
			else
				dx = new int[] { 4, 4, 4, 4 };
			// dy=0 のまま
			break;
		}
		translate(dx[getFrameIndex()], dy[getFrameIndex()]);
	}

	/**
	 * Type1 用の遷移ロジック
	 */
	private void decideRunnerState() {
		// Overwritten by any branch that picks a move; the returns below only leave early, because
		// the state is already queued.
		setPendingState(1); // デフォルトは直進

		// ----- プレイヤーの方向を向いていなければ方向転換 -----
		if (isPlayerOnLeft() != facingLeft) {
			if (facingLeft)
				setPendingState(2);
			else
				setPendingState(3);
			return;
		}

		// ----- 距離による挙動分岐 -----
		int d = distanceToPlayer();

		// 1) 距離が 4～6
		if (d <= 6 && d >= 4) {
			// 同じ側なら 5 → 4 → ステップ(9) の順に試す
			if (isSameSide()) {
				if (level.canMoveUp(tileIndex)) {
					setPendingState(5);
				} else if (level.canMoveDown(tileIndex)) {
					setPendingState(4);
				} else if (canStep()) {
					// Facing already matches the player's side here, so a step always goes toward
					// the player's column.
					setPendingState(9);
				}
			}
			// 違う側ならステップ(9) のみ
			else {
				if (canStep()) {
					setPendingState(9);
				}
			}
		}
		// 2) 距離が 3
		else if (d == 3) {
			// 違う側なら 5 → 4 → ステップ(9) の順に試す
			if (!isSameSide()) {
				if (level.canMoveUp(tileIndex)) {
					setPendingState(5);
				} else if (level.canMoveDown(tileIndex)) {
					setPendingState(4);
				} else if (canStep()) {
					setPendingState(9);
				} 
			}
			// 同じ側ならステップ(9) のみ
			else {
				if (canStep()) {
					setPendingState(9);
					return;
				}
			}
		} else if (d <= 2 && d >= 1) {
			// 同じ側なら攻撃(6)
			if (isSameSide()) {
				// The runner's cooldown is 6, half the walker's, so it may attack again after 5
				// more acts.
				if (moveCooldown == 0) {
					setPendingState(6);
					moveCooldown = 6;
				}
			}
			// 違う側なら 4 → 5 の順に試す
			else {
				if (level.canMoveDown(tileIndex)) {
					setPendingState(4);
					return;
				} else if (level.canMoveUp(tileIndex)) {
					setPendingState(5);
					return;
				}
			}
		}
	}

	// ===== ボス =====
	private void initBoss() {
		// initBoss never calls updatePosition and applyBossMotion is empty, so this placement, 32
		// pixels above the cell, is where the boss stays.
		setSheet(Resources.getImage(26), 64, 96);
		// The boss never turns; facingLeft stays true and is passed to every effect it spawns.
		facingLeft = true;
		setPendingState(1);
		// 上へ 32px ずらして配置
		setPosition(level.cellToPixelX(tileIndex), level.cellToPixelY(tileIndex) - 32);
		health = 500;
		explosionImage = Resources.getImage(23); // ダウン演出に使う画像
	}

	private void selectBossFrames() {
		// ボスは一部の状態しか使わない
		int[] frames = null;
		// For the boss, states 2 and 3 are attacks rather than turns.
		switch (state) {
		case 1:
			frames = new int[] { 0, 0, 0, 0 };
			break;
		case 2:
			frames = new int[] { 3, 3, 4, 4 };
			break;
		case 3:
			frames = new int[] { 1, 1, 2, 2 };
			break;
		case 8:
			// Eight frames, so drawExplosion gets one case for each frame index 0 to 7.
			frames = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
			break; // 最後に演出が入る
		}
		setFrameSequence(frames);
	}

	/**
	 * In state 1 the boss decides again on every act rather than at the end of the sequence. State
	 * 2 fires at its own cell and state 3 at the same column in the lower row. Down removes both
	 * cells, adds 500 and calls startVictory.
	 */
	private void advanceBoss() {
		if (state == 1) {
			nextFrame();
			decideBossState();
		} else {
			if (getFrameIndex() == getFrameCount() - 1) {
				if (state == 2)
					level.spawnEffect(7, tileIndex, id, facingLeft);
				else if (state == 3)
					level.spawnEffect(7, level.toLowerRow(tileIndex), id, facingLeft);
				else if (state == 8) {
					level.removeTile(tileIndex);
					level.removeTile(level.toLowerRow(tileIndex));
					Resources.stats[21] += 500;
					level.startVictory();
				}
				decideBossState();
			} else {
				nextFrame();
			}
		}
	}

	// --------------------------------------------------------
	// ボスのダウン時の爆発演出
	// --------------------------------------------------------
	public void drawExplosion() {
		// クリップ領域を退避
		int cx = graphics.getClipX(), cy = graphics.getClipY();
		int cw = graphics.getClipWidth(), ch = graphics.getClipHeight();

		// フレームごとに爆発画像の一部を描く
		switch (getFrameIndex()) {
		case 0:
			graphics.setClip(getLeft() + 5, getTop() + 5, 31, 29);
			graphics.drawImage(explosionImage, getLeft() + 5, getTop() + 5, 0);
			break;
		case 1:
			graphics.setClip(getLeft() + 5, getTop() + 5, 31, 29);
			graphics.drawImage(explosionImage, getLeft() + 5 - 31, getTop() + 5, 0);
			break;
		case 2:
			graphics.setClip(getLeft() + 5, getTop() + 5, 31, 29);
			graphics.drawImage(explosionImage, getLeft() + 5 - 62, getTop() + 5, 0);
			graphics.setClip(getLeft() + 25, getTop() + 25, 31, 29);
			graphics.drawImage(explosionImage, getLeft() + 25, getTop() + 25, 0);
			break;
		case 3:
			graphics.setClip(getLeft() + 25, getTop() + 25, 31, 29);
			graphics.drawImage(explosionImage, getLeft() + 25 - 31, getTop() + 25, 0);
			graphics.setClip(getLeft(), getTop(), 31, 29);
			graphics.drawImage(explosionImage, getLeft(), getTop(), 0);
			break;
		case 4:
			graphics.setClip(getLeft() + 25, getTop() + 25, 31, 29);
			graphics.drawImage(explosionImage, getLeft() + 25 - 62, getTop() + 25, 0);
			graphics.setClip(getLeft(), getTop(), 31, 29);
			graphics.drawImage(explosionImage, getLeft() - 31, getTop(), 0);
			break;
		case 5:
			graphics.setClip(getLeft(), getTop(), 31, 29);
			graphics.drawImage(explosionImage, getLeft() - 62, getTop(), 0);
			graphics.setClip(getLeft() + 15, getTop() + 15, 31, 29);
			graphics.drawImage(explosionImage, getLeft() + 15, getTop() + 15, 0);
			break;
		case 6:
			graphics.setClip(getLeft() + 15, getTop() + 15, 31, 29);
			graphics.drawImage(explosionImage, getLeft() + 15 - 31, getTop() + 15, 0);
			break;
		case 7:
			graphics.setClip(getLeft() + 15, getTop() + 15, 31, 29);
			graphics.drawImage(explosionImage, getLeft() + 15 - 62, getTop() + 15, 0);
			break;
		}

		// Restored after every case, so later drawing in the frame is not confined to the last
		// burst.
		graphics.setClip(cx, cy, cw, ch);
	}

	private void applyBossMotion() {
	}

	/**
	 * In range with no cooldown, it alternates attacks: turnToggle starts false, so the first is
	 * state 3 at the lower row, then state 2 at its own cell. While cooling down in range, the
	 * counter falls by two on each act that reaches here: once below and once at the end of act.
	 */
	private void decideBossState() {
		setPendingState(1);
		if (distanceToPlayer() <= 6) {
			if (attackCooldown == 0) {
				if (turnToggle) {
					setPendingState(2);
				} else {
					setPendingState(3);
				}
				turnToggle = !turnToggle;
				attackCooldown = 12;
			} else {
				attackCooldown--;
			}
		}
	}

	// ===== タレット =====
	private void initTurret() {
		// Sheet frames are 32 by 48. Turrets in the second half sit 10 pixels higher, and nothing
		// moves them afterward.
		setSheet(Resources.getImage(16), 32, 48);
		if (tileIndex < (GameScene.cellCount >> 1))
			setPosition(level.cellToPixelX(tileIndex) - 12, level.cellToPixelY(tileIndex));
		else
			setPosition(level.cellToPixelX(tileIndex) - 12, level.cellToPixelY(tileIndex) - 10);
		health = 30;
		setPendingState(1);
	}

	/**
	 * Only the down state animates; states 1 and 7 hold frame 0.
	 */
	private void selectTurretFrames() {
		int[] frames = null;
		switch (state) {
		case 1:
			frames = new int[] { 0 };
			break;
		case 7:
			frames = new int[] { 0 };
			break;
		case 8:
			frames = new int[] { 1, 2, 2, 3 };
			break;
		}
		setFrameSequence(frames);
	}

	private void advanceTurret() {
		// The turret never chooses a state. It only steps its sequence until the down sequence
		// reaches its last frame, then removes its tile and adds 200.
		if (state != 8 || getFrameIndex() != getFrameCount() - 1) {
			nextFrame();
		} else {
			level.removeTile(tileIndex);
			Resources.stats[21] += 200;
		}
	}

	/**
	 * Drops the Graphics taken from GameView at construction. draw and drawExplosion both use that
	 * field, so this belongs after the enemy's last frame.
	 */
	public void release() {
		graphics = null;
	}
}
