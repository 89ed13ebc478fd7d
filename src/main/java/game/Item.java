/*
 * Represents a pickup or trap on a grid cell, drawn as a sprite whose sheet and frames depend on
 * its kind. use applies the kind's effect: it sets a potion flag in Resources.stats, arms a trap
 * animation or advances the stage. handleKey draws and advances the sprite on each call, and for
 * an armed trap it damages the hero and removes the item at fixed frames. The stats[0] and
 * stats[1] values captured at construction are written back by restore for kind 10.
 */
package game;

import exterior.GameView;
import exterior.Resources;
import exterior.Screen;
import graphics.AnimatedSprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Item extends AnimatedSprite implements Screen {
    private Graphics graphics;   // 屏幕绘制 Graphics 对象引用
    private int kind;   // 道具类型
    private GameScene world;   // 游戏场景引用
    private int slot;   // 道具所在格索引
    private boolean used = false;   // 是否已触发
    private int savedStage;   // 恢复时写回 stats[0] 的值
    private int savedCell;   // 恢复时写回 stats[1] 的值

    public Item(int type, int slot) {
        // Kinds other than 1 to 4 keep this 1x1 image, and the constructor sets no position for
        // them.
        super(Image.createImage(1, 1));
        GameView.getInstance();
        graphics = GameView.graphics;
        world = GameScene.getInstance();
        this.slot = slot;
        kind = type;
        // Kind 10 hands these back in restore.
        savedStage = Resources.stats[0];
        savedCell = Resources.stats[1];
        switch (type) {
            case 1:
                // ---- 治疗药水 ----
                setSheet(Resources.getImage(9), 21, 21);
                setPosition(world.cellToPixelX(slot), world.cellToPixelY(slot) + 10);
                break;
            case 2:
                // ---- 无敌药水 ----
                setSheet(Resources.getImage(14), 21, 21);
                setPosition(world.cellToPixelX(slot), world.cellToPixelY(slot) + 10);
                break;
            case 3:
                // ---- 触发后会伤害角色的机关 ----
                // 图片 17 帧索引 0
                setSheet(Resources.getImage(17), 32, 31);
                // The trap uses the same -8 horizontal offset as the hero. Its one-entry sequence
                // holds frame 0, which use checks before arming it.
                setPosition(world.cellToPixelX(slot) - 8, world.cellToPixelY(slot) + 10);
                setFrameSequence(new int[]{0});
                break;
            case 4:
                // ---- 触碰后切换画面 ----
                setSheet(Resources.getImage(15), 15, 12);
                setPosition(world.cellToPixelX(slot), world.cellToPixelY(slot) + 10);
                // 图标循环动画
                setFrameSequence(new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2});
        }
    }

    @Override
    public void handleKey(int keyCode) {
        // Draws before advancing, so the frame drawn is the one current before this call, while
        // the checks below see the advanced index.
        draw(graphics);
        nextFrame();
        // Only kind 3 sets used. On its 22-entry sequence, index 12 hits the hero for 30 and the
        // last index, 21, removes the item.
        if (used) {
            if (getFrameIndex() == 21) {
                world.removeItem(slot);
            } else if (getFrameIndex() == 12) {
                world.player.takeDamage(30);
            }
        }
    }

    // 道具使用
    public void use() {
        // Kinds 1 and 2 set the one-shot flags that the hero's GAME_A and GAME_B keys consume,
        // then remove the item. Their message shows only when stats[0] is 1 and soundSettings[1]
        // is 1.
        switch (kind) {
            case 1:
                // 治疗效果：激活 stats[2]，角色按键码 9 可回复 100 血量
                Resources.stats[2] = 1;
                world.removeItem(slot);
                if (Resources.stats[0] == 1 && Resources.soundSettings[1] == 1) {
                    world.showMessage("\u83b7\u5f97\u6cbb\u7597\u836f\u6c34,\u6309\u952e\u76d8 7 \u4f7f\u7528\u6cbb\u7597\u836f\u6c34", 80);
                }
                break;
            case 2:
                // 无敌效果：激活 stats[3]，角色按键码 10 可获得 320 帧无敌
                Resources.stats[3] = 1;
                world.removeItem(slot);
                if (Resources.stats[0] == 1 && Resources.soundSettings[1] == 1) {
                    world.showMessage("\u83b7\u5f97\u65e0\u654c\u836f\u6c34,\u6309\u952e\u76d8 9 \u4f7f\u7528\u65e0\u654c\u836f\u6c34", 80);
                }
                break;
            case 3:
                // 启动机关动画
                if (getFrameIndex() == 0) {
                    setFrameSequence(new int[]{1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4});
                    this.used = true;
                }
                break;
            case 4:
                // Advances stats[0] before requesting screen 2. restore on a kind 10 item later
                // rolls stats[0] back to the value it had when that item was made.
                Resources.stats[0]++;
                GameView.getInstance().setNextScreen(2);
                break;
        }

    }

    public void restore() {
        // Only kind 10 writes back the stats[0] and stats[1] it was made with and requests
        // screen 2. Other kinds do nothing here.
        if (kind == 10) {
            Resources.stats[0] = savedStage;
            Resources.stats[1] = savedCell;
            GameView.getInstance().setNextScreen(2);
        }
    }

    public void release(){
        graphics = null;
    }
}
