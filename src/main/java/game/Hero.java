/*
 * Drives the player character on a cell grid: each tick, when its timer allows, it commits a
 * pending state, moves the sprite for the current animation frame, then reads a key. Keys pick the
 * next state and destination cell through GameScene checks. setState only queues a state, and
 * applyState later installs it together with the destination cell and the frame sequences of the
 * body and shadow sprites. Move, attack, hit and dying states run to their last frame, then the
 * hero snaps to its cell, uses the cell's item and returns to standing. Energy and the item flags
 * live in Resources, and the camera offset follows the body sprite's left edge.
 */
package game;

import exterior.GameView;
import exterior.Resources;
import exterior.Screen;
import graphics.AnimatedSprite;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Hero implements Screen {
    public int id;   // 计时器和弹道槽编号
    public int position;   // 当前所在格
    private int savedPosition;   // 状态完成后的落点格
    public GameScene world;   // 游戏场景引用

    private int effectTimer = 0;   // 无敌效果剩余计时
    private int minX;   // 镜头可平移范围最小值
    private int maxX;   // 镜头可平移范围最大值

    public int state = 0;   // 当前角色状态
    /**
     * True when facing left. LEFT and RIGHT set it at once, even when the step is blocked, and it
     * picks the frame sets in applyState, the step direction in move and the direction passed to
     * spawnEffect.
     */
    private boolean flipped = false;
    public Graphics graphics;   // 屏幕绘制 Graphics 对象引用
    private AnimatedSprite body;   // 主体动画精灵
    private AnimatedSprite shadow;   // 阴影动画精灵

    private int pendingState;  // 待生效的新状态
    private boolean stateChanged = false;  // 是否有未应用的状态变化

    public Hero(int startCell, int id) {
        this.position = startCell;
        this.savedPosition = startCell;
        this.id = id;
        world = GameScene.getInstance();
        GameView.getInstance();
        graphics = GameView.graphics;
        body = new AnimatedSprite(Resources.getImage(2), 32, 24);
        shadow = new AnimatedSprite(Resources.getImage(3), 32, 19);
        setState(0);
        // minX is the left edge that centres the body on screen, and maxX is the left edge that
        // centres it at the far end of the world. Example with a 176-pixel screen, a 32-pixel body
        // and a 500-pixel world: minX = 88 - 16 = 72 and maxX = 500 - 88 - 16 = 396.
        minX = (GameView.screenWidth >> 1) - (body.getWidth() >> 1);
        maxX = (GameScene.worldWidth - (GameView.screenWidth >> 1) - (body.getWidth() >> 1));
        // Sprites on a cell are drawn 8 pixels left of cellToPixelX, the same offset syncPosition
        // uses.
        body.setPosition(world.cellToPixelX(startCell) - 8, world.cellToPixelY(startCell));
        scrollCamera();
    }

    /**
     * Does nothing unless isIntervalElapsed allows timer id at 100. The order matters: applyState
     * first commits what the previous tick queued, move then uses that state and frame index, and
     * handleInput may queue a new state that only takes effect on the next tick.
     */
    public void update(int key) {
        if (!Resources.isIntervalElapsed(id, 100)) {
            return;
        }
        applyState();
        move();
        handleInput(key);

    }

    public void handleKey(int key) {

    }
    public void handleInput(int key) {
        // Moving, attacking, hit and dying states ignore input until their last frame. Only then
        // is the item on the cell used, the sprite snapped to its cell, the state reset to standing
        // and the next key handled. States 0 and 7 take an action key at once.
        if (state != 0 && state != 7) {
            // Only the body's frame index is tested. The shadow is stepped alongside it, but its
            // sequence length is never consulted.
            if (body.getFrameIndex() == body.getFrameCount() - 1) {
                // position already holds the destination, because applyState copied savedPosition
                // when the state began. The item used is therefore the one on the cell just
                // reached.
                world.useItem(position);
                syncPosition();
                if (state == 4) {
                    // The effect is spawned only after the attack's last frame, in the direction
                    // the hero faces.
                    world.spawnEffect(Resources.level, position, id, flipped);
                } else if (state == 12) {
                    world.startGameOver();
                }
                // Standing is queued before handleAction, so an action key in the same tick
                // replaces it, because the last setState wins. Without an action key the hero
                // stands from the next tick.
                setState(0);
                handleAction(key);
            } else {
                body.nextFrame();
                shadow.nextFrame();
            }
        } else {
            if (key == Canvas.UP || key == Canvas.DOWN || key == Canvas.LEFT || key == Canvas.RIGHT
                    || key == Canvas.FIRE || key == Canvas.GAME_A || key == Canvas.GAME_B) {
                handleAction(key);
            } else {
                body.nextFrame();
                shadow.nextFrame();
            }
        }
    }
    /**
     * Turns a key into a queued state and, for moves, a destination cell in savedPosition. The
     * GameScene checks decide whether a move is allowed. A blocked LEFT or RIGHT still turns the
     * hero, so pressing toward an edge changes facing without moving.
     */
    private void handleAction(int key) {
        if (key == Canvas.UP) {
            if (world.canMoveUp(position)) {
                setState(2);
                savedPosition = world.toUpperRow(position);
            } else {
                setState(0);
                // Only a blocked UP calls restoreItem for the current cell; a blocked DOWN just
                // stands.
                world.restoreItem(position);
            }
        } else if (key == Canvas.DOWN) {
            if (world.canMoveDown(position)) {
                setState(3);
                savedPosition = world.toLowerRow(position);
            } else {
                setState(0);
            }
        } else if (key == Canvas.LEFT) {
            if (world.canStepPrev(position)) {
                this.flipped = true;
                setState(1);
                savedPosition = world.previousIndex(position);
            } else {
                this.flipped = true;
                setState(0);
            }
        } else if (key == Canvas.RIGHT) {
            if (world.canStepNext(position)) {
                this.flipped = false;
                setState(1);
                savedPosition = world.nextIndex(position);
            } else {
                this.flipped = false;
                setState(0);
            }
        } else if (key == Canvas.FIRE) {
            // The attack starts only when isEffectFree reports true for this hero's id; otherwise
            // the hero stands.
            if (world.isEffectFree(id)) {
                setState(4);
            } else {
                setState(0);
            }
        } else if (key == Canvas.GAME_A) {
            // GAME_A and GAME_B consume a one-shot flag in Resources.stats and leave the state
            // unchanged.
            if (Resources.stats[2] == 1) {
                Resources.stats[2] = 0;
                // Healing goes through addHealth, so the 160 cap applies: at energy 100 the potion
                // leaves 160, not 200.
                addHealth(100);
            }
        } else if (key == Canvas.GAME_B) {
            if (Resources.stats[3] == 1) {
                Resources.stats[3] = 0;
                // Invincibility is counted in render calls. render draws it as a bar 320 >> 3 = 40
                // pixels wide that narrows as the timer counts down.
                effectTimer = 320;
            }
        } else {
            // Any other key value queues standing.
            setState(0);
        }
    }
    /**
     * Commits the state queued by setState. The logical cell jumps to savedPosition at the start
     * of an action, not at its end, and both sprites get new frame sequences. savedPosition is
     * assigned only when a move is allowed, so a non-move state normally keeps the current cell.
     */
    private void applyState() {
        // 如果有新状态需要应用，则构建对应的帧序号
        if (stateChanged) {
            // 更新角色逻辑位置（落点格）
            position = savedPosition;
            // 生效新状态
            state = pendingState;
            // 准备帧序列（主体动画和阴影动画的帧索引数组）
            int[] bodyFrames = null;
            int[] shadowFrames = null;
            switch (state) {
                // ========================================================
                // 状态 0：默认站立（或停止移动时）
                //   原地不动，播放站立帧序列
                //   左向: 帧组为 11,11,11,15,15（阴影帧 20）
                //   右向: 帧组为 0,0,0,4,4（阴影帧 8）
                case 0: // 恢复到默认帧组
                    if (flipped) {
                        // ---- 左向默认帧组 ----
                        bodyFrames = new int[]{11, 11, 11, 15, 15};
                        shadowFrames = new int[]{20};
                    } else {
                        // ---- 右向默认帧组 ----
                        bodyFrames = new int[]{0, 0, 0, 4, 4};
                        shadowFrames = new int[]{8};
                    }
                    break;

                // ========================================================
                // 状态 1/2/3：左右移动或上/下行移动
                //   1 = 水平移动
                //   2 = 进入上方行
                //   3 = 进入下方行
                //   播放 4 帧的步伐动画
                //   左向帧组:  11,11,11,11
                //   右向帧组:   0, 0, 0, 0
                case 1:
                case 2:
                case 3:
                    if (flipped) {
                        // ---- 左向移动步伐 ----
                        bodyFrames = new int[]{11, 11, 11, 11};
                        shadowFrames = new int[]{14, 12, 15, 13};
                    } else {
                        // ---- 右向移动步伐 ----
                        bodyFrames = new int[]{0, 0, 0, 0};
                        shadowFrames = new int[]{2, 0, 3, 1};
                    }
                    break;


                // ========================================================
                // 状态 4：攻击
                //   level==3: 左向(10,13,13,13), 阴影 20; 右向(0,2,2,2), 阴影 8
                //   其他 level:左向(10,12,12,12), 阴影 20; 右向(0,1,1,1), 阴影 8
                case 4:
                    if (flipped) {
                        // ---- 左向攻击动画 ----
                        if (Resources.level == 3) {
                            bodyFrames = new int[]{10, 13, 13, 13};
                            shadowFrames = new int[]{20, 20, 20, 20};
                        } else {
                            bodyFrames = new int[]{10, 12, 12, 12};
                            shadowFrames = new int[]{20, 20, 20, 20};
                        }
                    } else {
                        // ---- 右向攻击动画 ----
                        if (Resources.level == 3) {
                            bodyFrames = new int[]{0, 2, 2, 2};
                            shadowFrames = new int[]{8, 8, 8, 8};
                        } else {
                            bodyFrames = new int[]{0, 1, 1, 1};
                            shadowFrames = new int[]{8, 8, 8, 8};
                        }
                    }
                    break;
                // ========================================================
                // 状态 12: 血量耗尽
                //   左向：21,21,18,20 帧组, 阴影 16,16,17,18
                //   右向：10,10,7,9 帧组, 阴影 4,4,5,6
                case 12:
                    if (flipped) {
                        // ---- 左向血量耗尽动画 ----
                        bodyFrames = new int[]{21, 21, 18, 20};
                        shadowFrames = new int[]{16, 16, 17, 18};
                    } else {
                        // ---- 右向血量耗尽动画 ----
                        bodyFrames = new int[]{10, 10, 7, 9};
                        shadowFrames = new int[]{4, 4, 5, 6};
                    }
                    break;
                // ========================================================
                // 状态 11：受击
                //   左向帧组: 14,14,14,14, 阴影 21,21,21,21
                //   右向帧组:  3, 3, 3, 3, 阴影  9, 9, 9, 9
                case 11:
                    if (flipped) {
                        // ---- 左向受击动画 ----
                        bodyFrames = new int[]{14, 14, 14, 14};
                        shadowFrames = new int[]{21, 21, 21, 21};
                    } else {
                        // ---- 右向受击动画 ----
                        bodyFrames = new int[]{3, 3, 3, 3};
                        shadowFrames = new int[]{9, 9, 9, 9};
                    }
                    break;


                // States without a case, such as 7, pass null sequences to both sprites.
                default:
                    break;
            }
            // 应用帧序列到精灵对象（主体 + 阴影）
            body.setFrameSequence(bodyFrames);
            shadow.setFrameSequence(shadowFrames);
            // 复位状态变化标志
            stateChanged = false;
        }
    }

    /**
     * State changes wait until the next applyState, and the last call wins. takeDamage sets 11,
     * but if addHealth then drops energy to 0 it sets 12, so the dying frames play instead of the
     * hit frames.
     */
    public void setState(int newState) {
        this.pendingState = newState;
        this.stateChanged = true;
    }


    public void addHealth(int delta) {
        Resources.energy += delta;
        // Energy stays within 0..160, and reaching 0 sets the dying state. Example: energy 20 and
        // takeDamage(30) gives -10, which is stored as 0.
        if (Resources.energy > 160) {
            Resources.energy = 160;
        } else if (Resources.energy <= 0) {
            Resources.energy = 0;
            setState(12);
        }
    }
    /**
     * While effectTimer is above zero the hit is ignored completely, so state, energy and
     * hurtTimer all stay unchanged.
     */
    public void takeDamage(int damage) {
        if (effectTimer > 0) {
            return;
        }
        setState(11);
        addHealth(-damage);
        world.hurtTimer = 4;
    }
    /**
     * 移动处理
     * 根据当前状态（移动/攻击/受击/上下行）执行对应的逐帧位移
     */
    public void move() {
        // 水平位移量数组（每帧一个值，正值向右，负值向左）
        int[] dx = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        // 垂直位移量数组（每帧一个值）
        int[] dy = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        // Offsets are read by the body's current frame index, so the four-entry tables line up
        // with the four-frame sequences that applyState sets. The zero-filled defaults cover
        // states without a case, such as 7.
        switch (state) {
            case 0:
            case 12:
                return;
            case 1:
                if (flipped) {
                    // 向左逐帧移动 4 像素
                    dx = new int[]{-4, -4, -4, -4};
                    // stepLeft and stepRight run before the translate, so their camera-range test
                    // uses the position from before this frame's step. scrollCamera then
                    // recomputes the offset from the new position.
                    stepLeft();
                } else {
                    // 向右逐帧前进 4 像素
                    dx = new int[]{4, 4, 4, 4};
                    stepRight();
                }
                body.translate(dx[body.getFrameIndex()], dy[body.getFrameIndex()]);
                // 移动后滚动镜头
                scrollCamera();
                // Returns here so the shared translate at the end is not applied a second time.
                return;
            // Over its four frames state 2 shifts the sprite by -8, -24 in total and state 3 by
            // +8, +24. syncPosition then snaps the sprite to the exact cell.
            case 2:
                // 上行移动：向左 2px + 向上 6px
                { dx = new int[]{-2, -2, -2, -2}; dy = new int[]{-6, -6, -6, -6}; break; }
            case 3:
                // 下行移动：向右 2px + 向下 6px
                { dx = new int[]{2, 2, 2, 2}; dy = new int[]{6, 6, 6, 6}; break; }
            // The attack and hit jitters each sum to zero over four frames, so the sprite ends
            // where it started.
            case 4:
                if (flipped) {
                    // 攻击时逐帧左右抖动 1 像素
                    dx = new int[]{1, -1, 1, -1};
                } else {
                    // 攻击时逐帧左右抖动 1 像素
                    dx = new int[]{-1, 1, -1, 1};
                }
                break;
            case 11:
                // 受击：逐帧向右 2px 和向左 2px 交替（左右抖动）
                dx = new int[]{2, -2, 2, -2};
                break;
            default:
                break;
        }
        // 应用当前帧的位移
        body.translate(dx[body.getFrameIndex()], dy[body.getFrameIndex()]);
    }

    /**
     * 将逻辑位置（格索引）同步到屏幕像素坐标
     */
    private void syncPosition() {
        // 角色水平居中偏移 -8，垂直对齐该行
        body.setPosition(world.cellToPixelX(position) - 8, world.cellToPixelY(position));
    }
    /**
     * Draws shadow then body, so the body appears on top. effectTimer counts down here, once per
     * render call, and not in update.
     */
    public void render() {
        // 阴影放置在主体顶部下方 19 像素处
        shadow.setPosition(body.getLeft(), body.getTop() + 19);
        shadow.draw(graphics);
        body.draw(graphics);
        // 无敌效果期间，绘制表示剩余时间的红色条
        if (effectTimer != 0) {
            graphics.setColor(0xFF0000);
            // The bar width shrinks with the timer. Example: at effectTimer 100 the bar is 100 >>
            // 3 = 12 pixels wide.
            graphics.fillRect(body.getLeft(), body.getTop() - 3, effectTimer >> 3, 2);
            --effectTimer;
        }
    }
    // 向右步进：角色位于镜头可平移范围内时移动镜头
    private void stepRight() {
        // Both bounds are strict, so the scene is not scrolled when the left edge is exactly at
        // minX or maxX.
        if (body.getLeft() > minX && body.getLeft() < maxX) {
            world.scrollLeft();
        }
    }
    // 向左步进：同上
    private void stepLeft() {
        if (body.getLeft() > minX && body.getLeft() < maxX) {
            world.scrollRight();
        }
    }

    /**
     * 根据角色当前水平位置更新镜头偏移
     */
        private void scrollCamera () {
            // 计算镜头偏移 = 角色位置 - 最小边距
            int offsetX = body.getLeft() - minX;
            // The offset is clamped to 0..worldWidth - screenWidth. Example with minX 72, a
            // 500-pixel world and a 176-pixel screen: left 100 gives 28, left 50 gives 0, and left
            // 450 gives 378, which is capped to 324.
            if (offsetX < 0) {
                offsetX = 0;
            } else if (offsetX > GameScene.worldWidth - GameView.screenWidth) {
                offsetX = GameScene.worldWidth - GameView.screenWidth;
            }
            world.setOffset(offsetX, 0);
        }
       public void release () {
            graphics = null;
        }
    }
