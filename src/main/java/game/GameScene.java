/*
 * Runs the in-game screen of a side-scrolling fight on a board of cellCount cells split into two
 * staggered rows, with parallel arrays for enemies, items, blocked cells and short-lived effects,
 * plus the hero. Each frame goes through handleKey, which builds the level on its first call and
 * then dispatches on state: battle, message box, pause menu, help text, options, game over or
 * victory. The board queries and mutators (getTile, canMoveUp, moveTile, spawnEffect and the rest)
 * all read the same arrays and the hero's position, so moves, collisions and drawing stay in step.
 * Drawing uses the Graphics taken from GameView in loadLevel. The world is drawn inside a camera
 * translation, while the backgrounds and HUD are drawn in screen coordinates. release tears the
 * board down and clears the static instance when the scene ends.
 */
package game;

import exterior.GameView;
import exterior.Resources;
import exterior.Screen;
import graphics.BufferedCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene keeps one static instance, which the constructor sets and release clears;
 * Resources.stats[0] selects level 1, 2 or 3 throughout.
 */
public class GameScene implements Screen{
    /**
     * loadLevel sets this to 800 in every level, which equals 50 cells of 16 pixels as
     * cellToPixelX lays them out.
     */
    public static int worldWidth;
    /**
     * Set to 100 in every level; cells below cellCount >> 1 form the upper row and the rest form
     * the lower row.
     */
    public static int cellCount;

    /**
     * Stays null until the first handleKey runs loadLevel, so no drawing method may run before
     * that call.
     */
    public Graphics screenGraphics;
    //游戏状态:0=战斗,1=显示消息,2=主菜单,3=反击帮助,4=反击准备,5、6=结束画面
    public int state = 0;
    /**
     * Holds enemies by cell index; an empty cell is null, and in level 3 one Enemy object fills
     * two slots.
     */
    private Screen[] tiles;
    /**
     * Sized per level to the same count passed to Resources.setTimerCount; slots are filled by
     * spawnEffect and emptied by releaseEffect.
     */
    private Screen[] effects;
    /**
     * In every level only cells 0, 49, 50 and 99 are set, which are the two ends of each row.
     */
    private boolean[] blocked;
    /**
     * Parallel to tiles, so an item can share a cell with an enemy; useItem and restoreItem cast
     * these slots to Item.
     */
    private Screen[] items;
    public Hero player;
    /**
     * Null before the constructor runs and again after release.
     */
    private static GameScene instance;
    /**
     * Defers loadLevel from the constructor to the first handleKey, which then clears this flag.
     */
    private boolean needsInit;
    /**
     * The constructor fills only indices 0 to 3; 0 to 2 are the back layers and 3 is the ground
     * drawn after the world.
     */
    private Image[] scrollLayers = new Image[5];
    /**
     * Counts battle frames in level 1 so that layer 0 drifts one pixel left on every fourth frame.
     */
    private int stepCount;
    /**
     * Holds the left x at which each layer's tiling starts; the scroll methods wrap it by one
     * image width so it stays at or below zero.
     */
    private int[] scrollOffsets = new int[]{0, 0, 0, 0};
    /**
     * Subtracted from world coordinates by beginCamera; the value is changed only through
     * setOffset or direct writes.
     */
    public int offsetX = 0;
    public int offsetY= 0;
    /**
     * Lets endCamera undo the translation once, and makes any further call a no-op.
     */
    private boolean translated = false;
    /**
     * drawHud slices these images through clip windows; index 2 is read as a strip of 6-pixel
     * glyphs that are picked by digit.
     */
    private Image[] hudIcons= new Image[5];
    /**
     * While above zero, drawHud shows the second 49-pixel frame of hudIcons[0] and lowers this by
     * one per frame.
     */
    public int hurtTimer;
    /**
     * drawHud shows the level title until this counts down from 40 to 0, and a new scene starts it
     * again at 40.
     */
    private int titleTimer = 40;
    private String message = null;
    /**
     * Counts message frames: a value of N draws the box for N frames, and the next call closes it.
     */
    private int messageTime;
    public int menuIndex = 0;
    /**
     * Set to 5 on opening the menu; updateMainMenu draws the menu but ignores keys until this
     * reaches 0.
     */
    public int menuDelay = 0;
    /**
     * A null value tells updateHelpScreen to wrap the intro text again, and leaving the help
     * screen resets it to null.
     */
    private String[] pageLines = null;
    private int scrollLine = 0;
    private int lineHeight;
    /**
     * 0 selects the sound row and 1 the hint row on the options screen.
     */
    public int optionIndex;
    public Image gameOverImage;
    /**
     * Counts down once per game-over frame, and the scene ends when it reaches 0.
     */
    public int gameOverTimer = 90;
    public Image[] victoryImages = new Image[2];
    /**
     * The victory screen counts down from 150 in the same way.
     */
    public int victoryTimer = 150;

    /**
     * Loads only images here; the board, hero and Graphics wait for the first handleKey, so
     * getInstance works before the level exists.
     */
    public  GameScene() {
        // Set first so other code can reach the scene during its own construction.
        instance = this;
        // Battle runs with persistent keys on; the menu turns them off, and returning to battle
        // turns them on again.
        BufferedCanvas.setPersistentKeys(true);
        //初始化背景图像
        switch (Resources.stats[0]) {
            // Each level picks its own four layer images, and a stats[0] value outside 1 to 3
            // leaves them all null.
            case 1:
                this.scrollLayers[0] = Resources.getImage(19);
                this.scrollLayers[1] = Resources.getImage(20);
                this.scrollLayers[2] = Resources.getImage(21);
                this.scrollLayers[3] = Resources.getImage(22);
                break;
            case 2:
                this.scrollLayers[0] = Resources.getImage(29);
                this.scrollLayers[1] = Resources.getImage(31);
                this.scrollLayers[2] = Resources.getImage(33);
                this.scrollLayers[3] = Resources.getImage(35);
                break;
            case 3:
                this.scrollLayers[0] = Resources.getImage(30);
                this.scrollLayers[1] = Resources.getImage(32);
                this.scrollLayers[2] = Resources.getImage(34);
                this.scrollLayers[3] = Resources.getImage(36);
                break;
        }
        //初始化抬头显示图像
        this.hudIcons[0] = Resources.getImage(10);
        this.hudIcons[1] = Resources.getImage(11);
        this.hudIcons[2] = Resources.getImage(12);
        this.hudIcons[3] = Resources.getImage(13);
        this.hudIcons[4] = Resources.getImage(18);
        this.needsInit = true;
    }

    /**
     * Returns null before any scene is built and after release has run.
     */
    public static GameScene getInstance(){
        return instance;
    }

    /**
     * Builds the board for the level in Resources.stats[0]: it resets level, energy and the item
     * flags, then allocates the arrays and places enemies and items by cell. It then creates the
     * hero, resets Resources and starts music 2. It must run before any drawing or board query,
     * because it is the only place that sets screenGraphics and the arrays.
     */
    private void loadLevel() {
        switch (Resources.stats[0]) {
            case 1:
                // 尺寸
                worldWidth = 800;
                cellCount = 100;
                // 等级
                Resources.level = 1;
                //体力
                Resources.energy = 160;
                //道具统计
                Resources.stats[2] = 0;
                // stats[2] and stats[3] are the two flags that drawHud shows in the top-right
                // corner, so a new level starts with both hidden.
                Resources.stats[3] = 0;

                //图形库
                GameView.getInstance();
                // The Graphics is taken from GameView's static field after the getInstance call
                // above.
                screenGraphics = GameView.graphics;
                //单元数组
                tiles = new Screen[cellCount];
                items = new Screen[cellCount];
                //阻挡格
                blocked = new boolean[cellCount];
                // These ends of both rows are blocked, so canStepPrev and canStepNext can never
                // move a piece into the row ends or across a row.
                blocked[0] = true;
                blocked[49] = true;
                blocked[50] = true;
                blocked[99] = true;
                //效果数组
                Resources.setTimerCount(19);
                // This length must match the count passed to setTimerCount just above; level 2
                // uses 37 and level 3 uses 36.
                effects = new Screen[19];

                //怪物
                tiles[10] = new Enemy(1, 10, 1);
                // In every Enemy call the second argument repeats the slot index, and the third
                // numbers the enemies upward from 1 within the level.
                tiles[12] = new Enemy(1, 12, 2);
                tiles[60] = new Enemy(1, 60, 3);
                tiles[62] = new Enemy(1, 62, 4);
                tiles[14] = new Enemy(0, 14, 5);
                tiles[26] = new Enemy(1, 26, 6);
                tiles[28] = new Enemy(1, 28, 7);
                tiles[30] = new Enemy(1, 30, 8);
                tiles[76] = new Enemy(1, 76, 9);
                tiles[78] = new Enemy(1, 78, 10);
                tiles[80] = new Enemy(1, 80, 11);
                tiles[82] = new Enemy(0, 82, 12);
                tiles[96] = new Enemy(0, 96, 13);
                tiles[98] = new Enemy(0, 98, 14);
                tiles[94] = new Enemy(0, 94, 15);
                tiles[6] = new Enemy(3, 6, 16);
                tiles[58] = new Enemy(3, 58, 17);

                //道具
                items[16] = new Item(1, 16);
                // Cells 14 and 82 also hold enemies; drawWorld draws items before tiles, so the
                // enemy is painted over the item.
                items[84] = new Item(2, 84);
                items[14] = new Item(3, 14);
                items[18] = new Item(3, 18);
                items[82] = new Item(3, 82);
                items[86] = new Item(3, 86);
                items[97] = new Item(3, 97);
                items[48] = new Item(4, 48);

                break;
            case 2:
                worldWidth = 800;
                cellCount = 100;

                Resources.level = 2;
                Resources.energy = 160;

                Resources.stats[2] = 0;
                Resources.stats[3] = 0;

                GameView.getInstance();
                this.screenGraphics = GameView.graphics;

                tiles = new Screen[cellCount];
                items = new Screen[cellCount];
                //阻挡格
                blocked = new boolean[cellCount];
                blocked[0] = true;
                blocked[49] = true;
                blocked[50] = true;
                blocked[99] = true;

                Resources.setTimerCount(37);
                // Level 2 places 36 enemies, numbered 1 to 36.
                effects = new Screen[37];

                //怪物
                tiles[10] = new Enemy(1, 10, 1);
                tiles[12] = new Enemy(1, 12, 2);
                tiles[14] = new Enemy(0, 14, 3);
                tiles[16] = new Enemy(1, 16, 4);
                tiles[20] = new Enemy(1, 20, 5);
                tiles[22] = new Enemy(0, 22, 6);
                tiles[24] = new Enemy(0, 24, 7);
                tiles[60] = new Enemy(1, 60, 8);
                tiles[62] = new Enemy(1, 62, 9);
                tiles[64] = new Enemy(0, 64, 10);
                tiles[66] = new Enemy(1, 66, 11);
                tiles[70] = new Enemy(1, 70, 12);
                tiles[72] = new Enemy(0, 72, 13);
                tiles[74] = new Enemy(0, 74, 14);
                tiles[30] = new Enemy(1, 30, 15);
                tiles[32] = new Enemy(1, 32, 16);
                tiles[34] = new Enemy(0, 34, 17);
                tiles[36] = new Enemy(0, 36, 18);
                tiles[38] = new Enemy(1, 38, 19);
                tiles[40] = new Enemy(1, 40, 20);
                tiles[42] = new Enemy(0, 42, 21);
                tiles[44] = new Enemy(0, 44, 22);
                tiles[46] = new Enemy(0, 46, 23);
                tiles[80] = new Enemy(1, 80, 24);
                tiles[82] = new Enemy(1, 82, 25);
                tiles[84] = new Enemy(0, 84, 26);
                tiles[86] = new Enemy(0, 86, 27);
                tiles[88] = new Enemy(1, 88, 28);
                tiles[90] = new Enemy(1, 90, 29);
                tiles[92] = new Enemy(0, 92, 30);
                tiles[94] = new Enemy(0, 94, 31);
                tiles[96] = new Enemy(0, 96, 32);
                tiles[28] = new Enemy(3, 28, 33);
                tiles[78] = new Enemy(3, 78, 34);
                tiles[8] = new Enemy(3, 8, 35);
                tiles[58] = new Enemy(3, 58, 36);

                //道具
                items[26] = new Item(1, 26);
                items[28] = new Item(2, 28);
                items[27] = new Item(3, 27);
                items[12] = new Item(3, 12);
                items[66] = new Item(3, 66);
                items[48] = new Item(4, 48);
                break;
            case 3:
                worldWidth = 800;
                cellCount = 100;

                Resources.level = 3;
                Resources.energy = 160;

                Resources.stats[2] = 0;
                Resources.stats[3] = 0;

                GameView.getInstance();
                this.screenGraphics = GameView.graphics;

                tiles = new Screen[cellCount];
                items = new Screen[cellCount];

                blocked = new boolean[cellCount];
                blocked[0] = true;
                blocked[49] = true;
                blocked[50] = true;
                blocked[99] = true;

                Resources.setTimerCount(36);
                effects = new Screen[36];

                // Level 3 has no break and is the last case, so a stats[0] outside 1 to 3 leaves
                // every array null.
                tiles[8] = new Enemy(0, 8, 1);
                tiles[10] = new Enemy(1, 10, 2);
                tiles[12] = new Enemy(0, 12, 3);
                tiles[14] = new Enemy(1, 14, 4);
                tiles[16] = new Enemy(0, 16, 5);
                tiles[18] = new Enemy(1, 18, 6);
                tiles[20] = new Enemy(0, 20, 7);
                tiles[22] = new Enemy(1, 22, 8);
                tiles[28] = new Enemy(0, 28, 9);
                tiles[30] = new Enemy(1, 30, 10);
                tiles[32] = new Enemy(0, 32, 11);
                tiles[34] = new Enemy(1, 34, 12);
                tiles[36] = new Enemy(0, 36, 13);
                tiles[38] = new Enemy(1, 38, 14);
                tiles[42] = new Enemy(0, 42, 15);
                tiles[44] = new Enemy(1, 44, 16);
                tiles[58] = new Enemy(1, 58, 17);
                tiles[60] = new Enemy(0, 60, 18);
                tiles[62] = new Enemy(1, 62, 19);
                tiles[64] = new Enemy(0, 64, 20);
                tiles[66] = new Enemy(1, 66, 21);
                tiles[68] = new Enemy(0, 68, 22);
                tiles[70] = new Enemy(1, 70, 23);
                tiles[72] = new Enemy(0, 72, 24);
                tiles[78] = new Enemy(1, 78, 25);
                tiles[80] = new Enemy(0, 80, 26);
                tiles[82] = new Enemy(1, 82, 27);
                tiles[84] = new Enemy(0, 84, 28);
                tiles[86] = new Enemy(1, 86, 29);
                tiles[88] = new Enemy(0, 88, 30);
                tiles[92] = new Enemy(1, 92, 31);
                tiles[94] = new Enemy(0, 94, 32);
                tiles[27] = new Enemy(3, 27, 33);
                tiles[77] = new Enemy(3, 77, 34);
                tiles[46] = new Enemy(2, 46, 35);
                // The single Enemy from cell 46 is also placed at cell 96, the same column in the
                // lower row; getTile finds it in both rows, and drawWorld calls its handleKey once
                // for each slot.
                tiles[96] = tiles[46];

                items[25] = new Item(1, 25);
                items[26] = new Item(2, 26);
                items[10] = new Item(3, 10);
                items[64] = new Item(3, 64);
                items[18] = new Item(3, 18);
                items[72] = new Item(3, 72);
                items[24] = new Item(3, 24);
                items[78] = new Item(3, 78);
                items[32] = new Item(3, 32);
                items[86] = new Item(3, 86);
                items[40] = new Item(3, 40);
        }

        // The hero is created only after the board exists, since its own setup can then query the
        // scene.
        this.player = new Hero(Resources.stats[1], 0);
        Resources.initialize();
        // Music 2 is also the track that the options screen restarts when sound is switched back
        // on.
        Resources.getInstance().playMusic(2);
    }

    /**
     * This is the per-frame entry point; gameAction carries the key for this frame, with 0 in the
     * help screen meaning no key. The first call builds the level before any dispatch, so each
     * state's code can rely on the arrays and screenGraphics being present.
     */
    public void handleKey(int gameAction){
        if (this.needsInit) {
            loadLevel();
            Resources.initialize();
            this.needsInit = false;
        }
        switch (this.state) {
            case 0:
                // In battle, -6 opens the pause menu and skips the rest of the frame, so nothing
                // is drawn or moved in that frame.
                if (gameAction == -6) {
                    openMainMenu();
                    return;
                }
                // The back layers are drawn before the world so sprites cover them, and they are
                // drawn in screen coordinates without the camera.
                drawBackgroundLayers();
                if (Resources.stats[0] == 1) {
                    // stepCount cycles 0, 1, 2, 3; only when it is 3 does it reset and shift the
                    // layer, so the layer moves one pixel every four frames.
                    if (this.stepCount == 3) {
                        this.stepCount = 0;
                        this.scrollOffsets[0] = this.scrollOffsets[0] - 1;
                    } else {
                        this.stepCount++;
                    }
                }
                // The hero moves before the world is drawn, so this frame's picture already shows
                // its new cell.
                this.player.update(gameAction);
                // Only the world is drawn inside the translation; endCamera then resets it so the
                // ground layer and HUD stay fixed on screen.
                beginCamera();
                drawWorld(gameAction);
                endCamera();
                // The ground layer goes over the world, and the HUD is drawn last of all so it
                // sits on top.
                drawGroundLayer();
                drawHud();
                return;
            case 1:
                updateMessage();
                return;
            case 2:
                updateMainMenu(gameAction);
                return;
            case 3:
                updateHelpScreen(gameAction);
                return;
            case 4:
                updateOptionsScreen(gameAction);
                return;
            case 5:
                updateGameOver(gameAction);
                return;
            case 6:
                updateVictory(gameAction);
                return;
        }
    }

    public void drawWorld(int key){
        // Cells below half (0..49) form one row and the rest (50..99) the other. Each row is drawn
        // from its highest index down, items before tiles, so lower indices and tiles end up on
        // top. The row at y 135 is painted second and overlaps the row at y 113.
        int half = cellCount >> 1;
        //先绘制上排
        for (int i = half - 1; i >= 0; i--) {
            // Each item and tile is driven through handleKey with the frame's key, and drawWorld
            // never moves anything itself.
            if (this.items[i] != null) {
                this.items[i].handleKey(key);
            }
        }
        for (int i = half - 1; i >= 0; i--) {
            if (this.tiles[i] != null) {
                this.tiles[i].handleKey(key);
            }
        }
        // A hero in the upper row is drawn after that row but before the lower row, so lower-row
        // pieces overlap it.
        if (this.player.position < cellCount >> 1) {
            this.player.render();
        }
        //再绘制下排
        for (int i = cellCount - 1; i >= half; i--) {
            if (this.items[i] != null) {
                this.items[i].handleKey(key);
            }
        }
        for (int i = cellCount - 1; i >= half; i--) {
            if (this.tiles[i] != null) {
                this.tiles[i].handleKey(key);
            }
        }
        // Effects come after both rows, so they cover every piece except a hero in the lower row,
        // which is drawn last.
        for (int i = 0; i < this.effects.length; i++) {
            if (this.effects[i] != null) {
                this.effects[i].handleKey(key);
            }
        }
        if (this.player.position >= cellCount >> 1) {
            this.player.render();
        }
    }

    /**
     * This moves the reference and overwrites whatever was at dst, so callers check that dst is
     * free first. Without the equality test, a move onto its own cell would copy the piece and
     * then null it, losing it.
     */
    public void moveTile(int src, int dst){
        if (src != dst) {
            this.tiles[dst] = this.tiles[src];
            this.tiles[src] = null;
        }
    }

    /**
     * This only clears the slot; it does not call release on the piece.
     */
    public void removeTile(int position){
        this.tiles[position] = null;
    }

    /**
     * A stored tile is returned before the hero, so a cell that holds both reports the tile. The
     * hero is never stored in tiles and is matched by position alone. An empty cell gives null.
     */
    public Screen getTile(int position){
        if (this.tiles[position] != null) {
            return this.tiles[position];
        }
        if (position == this.player.position) {
            return this.player;
        }
        return null;
    }

    /**
     * The projectile starts one cell left or right of sourceIndex, so callers keep that target
     * inside the array. It replaces whatever sat in effects[effectIndex].
     */
    public void spawnEffect(int tileType, int sourceIndex, int effectIndex, boolean movingLeft){
        // There is no row check here: with sourceIndex 30 and movingLeft the target is 29, while
        // from 49 moving right the target is 50, the first cell of the lower row.
        int target;
        if (movingLeft) {
            target = previousIndex(sourceIndex);
        } else {
            target = nextIndex(sourceIndex);
        }
        // Any Projectile already in the slot is dropped without release being called on it.
        this.effects[effectIndex] = new Projectile(tileType, target, effectIndex, movingLeft);
    }

    /**
     * Lets a caller check that a slot is free before it passes effectIndex to spawnEffect.
     */
    public boolean isEffectFree(int index){
        return this.effects[index] == null;
    }

    /**
     * The slot must be occupied, because release() is called on its contents before the slot is
     * cleared.
     */
    public void releaseEffect(int index){
        this.effects[index].release();
        this.effects[index] = null;
    }

    /**
     * There is no bounds check, so position must lie between 0 and cellCount - 1.
     */
    public boolean isBlocked(int position){
        return this.blocked[position];
    }

    /**
     * Item slots only ever hold Item objects, which this cast relies on.
     */
    public void useItem(int position){
        // An empty slot is ignored, and so is a later call after removeItem.
        if (this.items[position] != null) {
            ((Item) this.items[position]).use();
        }
    }

    public void restoreItem(int position){
        if (this.items[position] != null) {
            ((Item) this.items[position]).restore();
        }
    }

    /**
     * Clears the slot without calling release, which the release method would otherwise do for
     * this item.
     */
    public void removeItem(int position){
        this.items[position] = null;
    }

    /**
     * Subtracts half the cell count: with 100 cells, 62 maps to 12, the same column in the upper
     * row.
     */
    public int toUpperRow(int value){
        return value - (cellCount >> 1);
    }

    /**
     * The inverse of toUpperRow: with 100 cells, 12 becomes 62; nothing checks that the input is
     * in the upper row.
     */
    public int toLowerRow(int value){
        return value + (cellCount >> 1);
    }

    /**
     * This is plain index arithmetic with no wrapping; the step checks reject row ends before
     * these results are used.
     */
    public int previousIndex(int index){
        return index - 1;
    }

    public int nextIndex(int index){
        return index + 1;
    }

    /**
     * Upper-row cells sit 16 pixels apart from x 0, and lower-row cells are shifted right by half
     * a cell: cell 12 maps to 192 and cell 62 to (62 - 50) * 16 + 8 = 200.
     */
    public int cellToPixelX(int index){
        if (index < cellCount >> 1) {
            return index * 16;
        }
        return ((index - (cellCount >> 1)) * 16) + 8;
    }

    /**
     * The first half sits at y 113 and the rest at y 135.
     */
    public int cellToPixelY(int index){
        if (index < cellCount >> 1) {
            return 113;
        }
        return 135;
    }

    /**
     * Only lower-row cells can move up. From 62 the target is 12, which must hold no tile, must
     * not be blocked and must not be the hero's cell.
     */
    public boolean canMoveUp(int from){
        if (from < cellCount >> 1) {
            return false;
        }
        // getTile already returns the hero for the hero's cell, so the last test repeats that
        // check through position.
        if (getTile(toUpperRow(from)) != null || isBlocked(toUpperRow(from)) || toUpperRow(from) == this.player.position) {
            return false;
        }
        return true;
    }

    /**
     * Mirror of canMoveUp: only first-half cells cross, to the same column in the second half.
     */
    public boolean canMoveDown(int from){
        if (from >= cellCount >> 1) {
            return false;
        }
        if (getTile(toLowerRow(from)) != null || isBlocked(toLowerRow(from)) || toLowerRow(from) == this.player.position) {
            return false;
        }
        return true;
    }

    /**
     * Cells 0 and 50 begin a row and can never step back into the other row. From 51 the target 50
     * is blocked, so the answer is false there as well.
     */
    public boolean canStepPrev(int from){
        if (from == 0 || from == cellCount >> 1 ||
                getTile(previousIndex(from)) != null || isBlocked(previousIndex(from)) ||
                previousIndex(from) == this.player.position) {
            return false;
        }
        return true;
    }

    public boolean canStepNext(int from){
        // Cells 49 and 99 end a row; from 98 the target 99 is blocked, so a step right from 98 is
        // refused too.
        if (from == cellCount - 1 || from == (cellCount >> 1) - 1 ||
                getTile(nextIndex(from)) != null || isBlocked(nextIndex(from)) ||
                nextIndex(from) == this.player.position) {
            return false;
        }
        return true;
    }

    /**
     * Draws layers 0 to 2 at fixed y positions for each level; layer 3 waits for drawGroundLayer
     * so it can cover the world.
     */
    public void drawBackgroundLayers(){
        switch (Resources.stats[0]) {
            case 1:
                drawTiledRow(this.screenGraphics, this.scrollLayers[0], this.scrollOffsets[0], 0, GameView.screenWidth);
                drawTiledRow(this.screenGraphics, this.scrollLayers[1], this.scrollOffsets[1], 20, GameView.screenWidth);
                drawTiledRow(this.screenGraphics, this.scrollLayers[2], this.scrollOffsets[2], 108, GameView.screenWidth);
                return;
            case 2:
                drawTiledRow(this.screenGraphics, this.scrollLayers[0], this.scrollOffsets[0], 0, GameView.screenWidth);
                drawTiledRow(this.screenGraphics, this.scrollLayers[1], this.scrollOffsets[1], 85, GameView.screenWidth);
                drawTiledRow(this.screenGraphics, this.scrollLayers[2], this.scrollOffsets[2], 142, GameView.screenWidth);
                return;
            case 3:
                drawTiledRow(this.screenGraphics, this.scrollLayers[0], this.scrollOffsets[0], 0, GameView.screenWidth);
                drawTiledRow(this.screenGraphics, this.scrollLayers[1], this.scrollOffsets[1], 94, GameView.screenWidth);
                drawTiledRow(this.screenGraphics, this.scrollLayers[2], this.scrollOffsets[2], 142, GameView.screenWidth);
                return;
        }
    }

    public void drawGroundLayer(){
        // The ground always sits at y 170, whatever the level.
        drawTiledRow(this.screenGraphics, this.scrollLayers[3], this.scrollOffsets[3], 170, GameView.screenWidth);
    }

    /**
     * Layers with a higher index shift further per call, giving parallax: in level 1 the speeds
     * are 1, 2, 4 and 4 pixels, and in the other levels 1, 4, 4 and 4. Any other stats[0] value
     * leaves the offsets unchanged but still runs the wrap checks.
     */
    public void scrollLeft(){
        switch (Resources.stats[0]) {
            case 1:
                this.scrollOffsets[0] = this.scrollOffsets[0] - 1;
                this.scrollOffsets[1] = this.scrollOffsets[1] - 2;
                this.scrollOffsets[2] = this.scrollOffsets[2] - 4;
                this.scrollOffsets[3] = this.scrollOffsets[3] - 4;
                break;
            case 2:
            case 3:
                this.scrollOffsets[0] = this.scrollOffsets[0] - 1;
                this.scrollOffsets[1] = this.scrollOffsets[1] - 4;
                this.scrollOffsets[2] = this.scrollOffsets[2] - 4;
                this.scrollOffsets[3] = this.scrollOffsets[3] - 4;
                break;
        }
        // Once an offset reaches minus the image width, adding the width keeps it the same
        // picture: for an image 64 wide, -64 becomes 0, and the tiling loop stays short.
        if (this.scrollOffsets[0] <= (-this.scrollLayers[0].getWidth())) {
            this.scrollOffsets[0] += this.scrollLayers[0].getWidth();
        }
        if (this.scrollOffsets[1] <= (-this.scrollLayers[1].getWidth())) {
            this.scrollOffsets[1] += this.scrollLayers[1].getWidth();
        }
        if (this.scrollOffsets[2] <= (-this.scrollLayers[2].getWidth())) {
            this.scrollOffsets[2] += this.scrollLayers[2].getWidth();
        }
        if (this.scrollOffsets[3] <= (-this.scrollLayers[3].getWidth())) {
            this.scrollOffsets[3] += this.scrollLayers[3].getWidth();
        }
    }

    /**
     * This mirrors scrollLeft with the same speeds, moving the layers the other way.
     */
    public void scrollRight(){
        switch (Resources.stats[0]) {
            case 1:
                this.scrollOffsets[0] = this.scrollOffsets[0] + 1;
                this.scrollOffsets[1] = this.scrollOffsets[1] + 2;
                this.scrollOffsets[2] = this.scrollOffsets[2] + 4;
                this.scrollOffsets[3] = this.scrollOffsets[3] + 4;
                break;
            case 2:
            case 3:
                this.scrollOffsets[0] = this.scrollOffsets[0] + 1;
                this.scrollOffsets[1] = this.scrollOffsets[1] + 4;
                this.scrollOffsets[2] = this.scrollOffsets[2] + 4;
                this.scrollOffsets[3] = this.scrollOffsets[3] + 4;
                break;
        }
        // An offset above zero would leave a bare strip at the left edge, so reaching 0 wraps it
        // to minus the width: for a 64-wide image, 0 becomes -64.
        if (this.scrollOffsets[0] >= 0) {
            this.scrollOffsets[0] -= this.scrollLayers[0].getWidth();
        }
        if (this.scrollOffsets[1] >= 0) {
            this.scrollOffsets[1] -= this.scrollLayers[1].getWidth();
        }
        if (this.scrollOffsets[2] >= 0) {
            this.scrollOffsets[2] -= this.scrollLayers[2].getWidth();
        }
        if (this.scrollOffsets[3] >= 0) {
            this.scrollOffsets[3] -= this.scrollLayers[3].getWidth();
        }
    }
    /**
     * startX is a local copy, so the caller's offset is not changed. The loop relies on the image
     * width being positive, and it draws until a tile would start past screenWidth.
     */
    private void drawTiledRow(Graphics g, Image imageSource, int startX, int startY, int screenWidth){
        while (startX <= screenWidth) {
            // An anchor of 0 is treated as TOP | LEFT in MIDP, so startX and startY give the
            // image's top-left corner.
            g.drawImage(imageSource, startX, startY, 0);
            startX += imageSource.getWidth();
        }
    }

    public void beginCamera(){
        // MIDP translations accumulate, so this must be paired with endCamera before the next
        // beginCamera.
        this.screenGraphics.translate(-this.offsetX, -this.offsetY);
        this.translated = true;
    }

    public void endCamera(){
        if (this.translated) {
            // This subtracts the total current translation rather than only the camera offset, so
            // the origin returns to (0, 0) whatever translation was active.
            this.screenGraphics.translate(-this.screenGraphics.getTranslateX(), -this.screenGraphics.getTranslateY());
            this.translated = false;
        }
    }

    /**
     * Takes effect at the next beginCamera; the current frame's translation is not changed.
     */
    public void setOffset(int x, int y){
        this.offsetX = x;
        this.offsetY = y;
    }

    public int getPlayerCell(){
        return this.player.position;
    }

    /**
     * Saves the current clip at the start and puts it back between sections, because each HUD
     * element is cut from a larger image through its own clip window.
     */
    public void drawHud(){
        int[] clipRegion = new int[]{
                this.screenGraphics.getClipX(),
                this.screenGraphics.getClipY(),
                this.screenGraphics.getClipWidth(),
                this.screenGraphics.getClipHeight()};
        // hudIcons[0] is a strip of 49-px frames shown through a 49x49 window. While hurtTimer is
        // nonzero the second frame, drawn at -49, shows instead, and the timer counts down once
        // per call.
        this.screenGraphics.setClip(0, 159, 49, 49);
        if (this.hurtTimer == 0) {
            this.screenGraphics.drawImage(this.hudIcons[0], 0, 159, 0);
        } else {
            this.screenGraphics.drawImage(this.hudIcons[0], -49, 159, 0);
        }
        if (this.hurtTimer > 0) {
            this.hurtTimer--;
        }
        // A 32-pixel window at y 176 shows a different slice of hudIcons[1] per level: at y 176
        // the top slice (level 2), at 144 the slice from 32 to 64 (level 1), and at 112 the slice
        // from 64 to 96 (level 3).
        this.screenGraphics.setClip(144, 176, 32, 32);
        switch (Resources.level) {
            case 1:
                this.screenGraphics.drawImage(this.hudIcons[1], 144, 144, 0);
                break;
            case 2:
                this.screenGraphics.drawImage(this.hudIcons[1], 144, 176, 0);
                break;
            case 3:
                this.screenGraphics.drawImage(this.hudIcons[1], 144, 112, 0);
                break;
        }
        this.screenGraphics.setClip(clipRegion[0], clipRegion[1], clipRegion[2], clipRegion[3]);
        // This full-screen clip replaces the restored clip, so the panel image is drawn unclipped.
        this.screenGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        this.screenGraphics.drawImage(this.hudIcons[4], 49, 176, 0);
        // The score in stats[21] is drawn right to left from x 125, 7 pixels per digit. Each
        // 6-pixel window shows the glyph at offset 6 * digit. For 305: the 5 at x 125 takes strip
        // columns 30 to 35, then the 0 at 118, then the 3 at 111. The do-while loop draws a single
        // 0 for a score of 0.
        int scoreValue = Resources.stats[21];
        int scoreX = 125;
        do {
            this.screenGraphics.setClip(scoreX, 185, 6, 7);
            this.screenGraphics.drawImage(this.hudIcons[2], scoreX - (6 * (scoreValue % 10)), 185, 0);
            scoreValue /= 10;
            scoreX -= 7;
        } while (scoreValue != 0);
        // A fixed glyph at x 70 with the strip placed at x 10 shows columns 60 to 65, the slot
        // after the ten digit glyphs.
        this.screenGraphics.setClip(70, 185, 6, 7);
        this.screenGraphics.drawImage(this.hudIcons[2], 10, 185, 0);
        this.screenGraphics.setClip(clipRegion[0], clipRegion[1], clipRegion[2], clipRegion[3]);
        // Energy above 100, from 50 to 100, and below 50 each get their own bar colour.
        if (Resources.energy > 100) {
            this.screenGraphics.setColor(252, 156, 4);
        } else if (Resources.energy >= 50) {
            this.screenGraphics.setColor(248, 216, 32);
        } else {
            this.screenGraphics.setColor(216, 32, 0);
        }
        // The bar is one pixel high and energy / 2 pixels wide, so the starting energy of 160
        // gives 80 pixels.
        this.screenGraphics.fillRect(58, 196, Resources.energy >> 1, 1);
        // hudIcons[3] holds two 20-pixel rows: the stats[2] flag shows the top row, and the
        // stats[3] flag shows the lower row by drawing the image at y -20.
        this.screenGraphics.setClip(134, 0, 21, 20);
        if (Resources.stats[2] == 1) {
            this.screenGraphics.drawImage(this.hudIcons[3], 134, 0, 0);
        }
        this.screenGraphics.setClip(155, 0, 21, 20);
        if (Resources.stats[3] == 1) {
            this.screenGraphics.drawImage(this.hudIcons[3], 155, -20, 0);
        }
        this.screenGraphics.setClip(clipRegion[0], clipRegion[1], clipRegion[2], clipRegion[3]);
        // The level title shows for the first 40 HUD frames, drawn twice one pixel apart to
        // thicken it.
        if (this.titleTimer > 0) {
            this.titleTimer--;
            // The title uses a large bold font and yellow, and it is only drawn while titleTimer
            // is still counting down.
            this.screenGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            this.screenGraphics.setColor(0xffff00);
            switch (Resources.stats[0]) {
                case 1:
                    this.screenGraphics.drawString("第 一 关", 56, 81, 0);
                    this.screenGraphics.drawString("第 一 关", 57, 82, 0);
                    return;
                case 2:
                    this.screenGraphics.drawString("第 二 关", 56, 81, 0);
                    this.screenGraphics.drawString("第 二 关", 57, 82, 0);
                    return;
                case 3:
                    this.screenGraphics.drawString("第 三 关", 56, 81, 0);
                    this.screenGraphics.drawString("第 三 关", 57, 82, 0);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * When stats[1] of soundSettings, the hint option, is off, the call does nothing and battle
     * continues. displayTime is a number of frames.
     */
    public void showMessage(String displayText, int displayTime){
        if (Resources.soundSettings[1] == 1) {
            this.message = displayText;
            this.messageTime = displayTime;
            this.state = 1;
        }
    }

    /**
     * The text must have at least 10 characters: the first 10 go on the top line and any remainder
     * on the second line, 16 pixels lower.
     */
    public void updateMessage(){
        if (this.messageTime > 0) {
            // clipRect narrows the current clip, so the full-screen setClip at the end is needed
            // before battle drawing resumes.
            this.screenGraphics.clipRect(20, 144, 136, 36);
            this.screenGraphics.setColor(0xffffff);
            this.screenGraphics.fillRect(20, 144, 136, 36);
            this.screenGraphics.setColor(0);
            this.screenGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            this.screenGraphics.drawString(this.message.substring(0, 10), 26, 148, 0);
            if (this.message.length() > 10) {
                this.screenGraphics.drawString(this.message.substring(10, this.message.length()), 26, 164, 0);
            }
            // When the count hits 0, the next call takes the branch below, which hands control
            // back to battle.
            this.messageTime--;
            return;
        }
        this.message = null;
        this.screenGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        this.state = 0;
    }

    /**
     * After this, the next 5 menu frames draw the menu but act on no key, including a repeat of
     * the -6 that opened it. Persistent keys go off while the menu is open.
     */
    public void openMainMenu(){
        this.menuIndex = 0;
        this.state = 2;
        BufferedCanvas.setPersistentKeys(false);
        this.menuDelay = 5;
    }

    /**
     * Keys are MIDP game actions or soft key codes. The menu is redrawn every frame, and the index
     * wraps between 0 and 4.
     */
    public void updateMainMenu(int key){
        // The five items map in order to resume, help (state 3), options (state 4),
        // setNextScreen(1) and setNextScreen(3).
        String[] menuItems = new String[]{
                "继 续 反 击",
                "反 击 帮 助", "反 击 准 备", "回 主 菜 单", "退 出 游 戏"};
        // Both ways back to battle, item 0 and -7, reset the clip to the full screen; the help
        // screen resets it itself, and the options screen narrows it again.
        this.screenGraphics.clipRect(44, 52, 90, 104);
        this.screenGraphics.setColor(0);
        this.screenGraphics.fillRect(44, 52, 90, 104);
        this.screenGraphics.setFont(Font.getDefaultFont());
        for (int i = 0; i < menuItems.length; i++) {
            if (i == this.menuIndex) {
                this.screenGraphics.setColor(0xffff00);
            } else {
                this.screenGraphics.setColor(0xffffff);
            }
            this.screenGraphics.drawString(menuItems[i], GameView.screenWidth >> 1, 56 + (i * 19),
                    Graphics.HCENTER | Graphics.TOP);
        }
        // Keys are ignored only after the menu has been drawn, so the menu stays visible during
        // the delay.
        if (this.menuDelay != 0) {
            this.menuDelay--;
            return;
        }
        // UP and DOWN may move the index to -1 or 5, and the check at the end wraps it; for
        // example, UP at item 0 gives -1 and then 4.
        if (key == Canvas.UP) {
            this.menuIndex--;
        } else if (key == Canvas.DOWN) {
            this.menuIndex++;
        } else if (key == Canvas.FIRE || key == -6) {
            switch (this.menuIndex) {
                case 0:
                    this.state = 0;
                    BufferedCanvas.setPersistentKeys(true);
                    this.screenGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                    break;
                case 1:
                    this.state = 3;
                    break;
                case 2:
                    this.state = 4;
                    break;
                case 3:
                    GameView.getInstance().setNextScreen(1);
                    break;
                case 4:
                    GameView.getInstance().setNextScreen(3);
                    break;
            }
        } else if (key == -7) {
            // -7 acts like choosing item 0: it returns to battle and turns persistent keys back
            // on.
            this.state = 0;
            BufferedCanvas.setPersistentKeys(true);
            this.screenGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        }
        if (this.menuIndex == -1) {
            this.menuIndex = 4;
        } else if (this.menuIndex == 5) {
            this.menuIndex = 0;
        }
    }

    /**
     * On the first frame after entry it wraps the intro text to 166 pixels with the default font
     * and measures the line height. It then redraws the page on every frame and scrolls by one
     * line per UP or DOWN.
     */
    public void updateHelpScreen(int key){
        if (this.pageLines == null) {
            this.scrollLine = 0;
            BufferedCanvas.setPersistentKeys(true);
            this.screenGraphics.setFont(Font.getDefaultFont());
            this.pageLines = Resources.wrapText(Resources.getIntro(), this.screenGraphics.getFont(), 166);
            this.screenGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            this.lineHeight = this.screenGraphics.getFont().getHeight() + 1;
        }
        this.screenGraphics.setColor(0);
        this.screenGraphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        this.screenGraphics.setColor(0xffff00);
        // The text must wrap to at least screenHeight / lineHeight lines, since that many are
        // always drawn starting from scrollLine.
        for (int i = 0; i < GameView.screenHeight / this.lineHeight; i++) {
            this.screenGraphics.drawString(this.pageLines[i + this.scrollLine], 5, i * this.lineHeight, 0);
        }
        if (key == 0) {
            return;
        } else if (key == Canvas.UP && this.scrollLine > 0) {
            this.scrollLine--;
        } else if (key == Canvas.DOWN && this.scrollLine < this.pageLines.length - (GameView.screenHeight / this.lineHeight)) {
            // Scrolling stops when the last line reaches the bottom: if the screen fits 13 lines
            // and the text has 20, scrollLine runs from 0 to 7.
            this.scrollLine++;
        } else if (key == Canvas.FIRE || key == -7) {
            // Dropping the wrapped lines forces a fresh wrap, starting from the top, the next time
            // help is opened.
            this.pageLines = null;
            this.screenGraphics.setColor(0);
            this.screenGraphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            this.state = 2;
            BufferedCanvas.setPersistentKeys(false);
        }
    }

    /**
     * Up or down swaps between the two rows, and left or right flips the selected setting. Turning
     * sound on restarts music 2, turning it off stops it, and -7 returns to the main menu.
     */
    public void updateOptionsScreen(int key){
        // Redraws the box, the highlight bar behind the selected row and both settings on every
        // frame before reading the key.
        this.screenGraphics.clipRect(44, 52, 90, 104);
        this.screenGraphics.setColor(0);
        this.screenGraphics.fillRect(44, 52, 90, 104);
        this.screenGraphics.setColor(0xff);
        if (this.optionIndex == 0) {
            this.screenGraphics.fillRect(50, 74, 80, 24);
        } else {
            this.screenGraphics.fillRect(50, 110, 80, 24);
        }
        this.screenGraphics.setColor(0xffff00);
        if (Resources.soundSettings[0] == 1) {
            this.screenGraphics.drawString("声音：开", 58, 78, 0);
        } else {
            this.screenGraphics.drawString("声音：关", 58, 78, 0);
        }
        if (Resources.soundSettings[1] == 1) {
            this.screenGraphics.drawString("提示：开", 58, 114, 0);
        } else {
            this.screenGraphics.drawString("提示：关", 58, 114, 0);
        }
        // With only two rows, UP and DOWN both toggle between them.
        if (key == Canvas.UP || key == Canvas.DOWN) {
            if (this.optionIndex == 0) {
                this.optionIndex = 1;
            } else {
                this.optionIndex = 0;
            }
        }
        if (key == Canvas.LEFT || key == Canvas.RIGHT) {
            if (this.optionIndex == 0) {
                if (Resources.soundSettings[0] == 0) {
                    Resources.soundSettings[0] = 1;
                    Resources.getInstance().playMusic(2);
                } else {
                    Resources.soundSettings[0] = 0;
                    Resources.getInstance().stopMusic();
                }
            } else if (Resources.soundSettings[1] == 0) {
                // This flag gates showMessage, so turning hints off stops any new message box from
                // opening.
                Resources.soundSettings[1] = 1;
            } else {
                Resources.soundSettings[1] = 0;
            }
        } else if (key == -7) {
            // Returns to the pause menu without resetting the clip, and the menu narrows the clip
            // again with the same rectangle.
            this.state = 2;
        }
    }

    /**
     * Only starts the music and switches state; the board is torn down on the first game-over
     * frame.
     */
    public void startGameOver(){
        Resources.getInstance().playMusic(3);
        this.state = 5;
    }

    public void updateGameOver(int key){
        // The player is non-null only on the first call, so the release, the garbage collection
        // and the loading of image 37 happen once.
        if (this.player != null) {
            release();
            System.gc();
            this.gameOverImage = Resources.getImage(37);
        }
        this.screenGraphics.clipRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        this.screenGraphics.drawImage(this.gameOverImage, 0, 0, 0);
        // The image is drawn on every frame; with the timer at 90, the call after 90 frames leaves
        // to screen 1 and saves stats[21] with saveRanking.
        if (this.gameOverTimer == 0) {
            GameView.getInstance().setNextScreen(1);
            Resources.saveRanking(Resources.stats[21]);
            return;
        }
        this.gameOverTimer--;
        // -7 skips the wait and leaves the same way the timer does.
        if (key == -7) {
            GameView.getInstance().setNextScreen(1);
            Resources.saveRanking(Resources.stats[21]);
            return;
        }
    }

    public void startVictory(){
        Resources.getInstance().playMusic(4);
        this.state = 6;
    }

    /**
     * Same pattern as updateGameOver, over 150 frames with image 38.
     */
    public void updateVictory(int key){
        // As in updateGameOver, the non-null player marks the first call, and release then nulls
        // it.
        if (this.player != null) {
            release();
            System.gc();
            this.victoryImages[0] = Resources.getImage(38);
        }
        // Unlike the game-over screen, this leaves without drawing once the timer is 0.
        if (this.victoryTimer == 0) {
            GameView.getInstance().setNextScreen(1);
            Resources.saveRanking(Resources.stats[21]);
        } else {
            this.screenGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            this.screenGraphics.drawImage(this.victoryImages[0], 0, 0, 0);
            this.victoryTimer--;
        }
        // This test runs even when the timer has just reached 0.
        if (key == -7) {
            GameView.getInstance().setNextScreen(1);
            Resources.saveRanking(Resources.stats[21]);
        }
    }

    /**
     * Clears the static instance first, so getInstance returns null from here on. Each tile,
     * effect, item and the player gets release() and its slot is nulled, while the arrays
     * themselves stay.
     */
    public void release(){
        instance = null;
        // Must run after loadLevel, because tiles, effects and items are dereferenced without null
        // checks.
        for (int i = 0; i < this.tiles.length; i++) {
            if (this.tiles[i] != null) {
                this.tiles[i].release();
                this.tiles[i] = null;
            }
        }
        for (int i = 0; i < this.effects.length; i++) {
            if (this.effects[i] != null) {
                this.effects[i].release();
                this.effects[i] = null;
            }
        }
        // Unlike the other arrays, blocked is dropped entirely, so isBlocked cannot be used after
        // release.
        this.blocked = null;
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] != null) {
                this.items[i].release();
                this.items[i] = null;
            }
        }
        // Resources is reset while the player still exists; the player is released after that.
        Resources.initialize();
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        // Dropping the HUD images means drawHud must not run on this scene again.
        this.hudIcons = null;
    }
}
