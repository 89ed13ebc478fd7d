/*
 * Draws one cell of a sprite sheet that is split into a grid of equal frames, stepping through
 * them in order or through a copied index sequence. setSheet derives the grid and current cell,
 * updateLayout turns the transform bits into drawn size and bounds offset, and nextFrame maps the
 * advanced index to a column and row. draw then reads column, row, width and height to clip the
 * sheet so only that cell shows at the sprite position.
 */
package graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends Sprite {
    private Image sheet;
    private int insetX;
    private int insetY;
    private int frameIndex;
    private int[] frameSequence;
    private int transform;
    
    private int trimX;
    private int trimY;
    private int trimWidth;
    private int trimHeight;
    
    private int cellOffsetX;
    private int cellOffsetY;
    private int cellWidth;
    private int cellHeight;
    
    private int frameHeight;
    private int frameWidth;
    private int frameCount;
    private boolean singleFrame;
    
    private int boundsX;
    private int boundsY;
    
    private int columns;
    private int column;
    private int row;

    public AnimatedSprite(Image image) {
        setSheet(image, image.getWidth(), image.getHeight());
    }

    public AnimatedSprite(Image image, int frameWidth, int frameHeight) {
        setSheet(image, frameWidth, frameHeight);
    }

    /**
     * Adds the bounds offset from updateLayout, so the value survives setSheet, which shifts x by
     * any change in that offset.
     */
    public int getLeft() {
        return boundsX + x;
    }

    public int getTop() {
        return boundsY + y;
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    public int getFrameCount() {
        // A set frame sequence replaces the sheet's own frame count as the animation length.
        if (frameSequence == null) {
            return frameCount;
        }

        return frameSequence.length;
    }

    public void nextFrame() {
        frameIndex++;

        // Wraps after the last frame: with three frames the index runs 0, 1, 2, 0.
        if (frameIndex >= getFrameCount()) {
            frameIndex = 0;
        }
        updateCell();
    }

    private void updateCell() {
        int index;

        if (frameSequence != null) {
            index = frameSequence[frameIndex];
        }
        else {
            index = frameIndex;
        }

        // Cells are numbered row by row; with 4 columns, index 6 gives column 2 and row 1.
        int col = index % columns;
        int rowIndex = index / columns;
        int rows = frameCount / columns;
        column = col;
        row = rowIndex;

        // Value 1 flips the row and 2 flips the column; 5 and 6 also exchange the roles of row and
        // column.
        switch (transform) {
        case 0:
            column = col;
            row = rowIndex;
            break;

        case 1:
            column = col;
            row = (rows - 1) - rowIndex;
            break;

        case 2:
            column = (columns - 1) - col;
            row = rowIndex;
            break;

        case 3:
            column = (columns - 1) - col;
            row = (rows - 1) - rowIndex;
            break;

        case 4:
            column = col;
            row = rowIndex;
            break;

        case 5:
            column = (rows - 1) - rowIndex;
            row = col;
            break;

        case 6:
            column = rowIndex;
            row = (columns - 1) - col;
            break;

        case 7:
            row = (rows - 1) - rowIndex;
            row = (columns - 1) - col;
            break;
        }
    }

    /**
     * Draw the frame that corresponds to the current frame index in the
     * appropriate location.
     */
    public final void draw(Graphics g) {
        if (visible) {
            if (singleFrame && transform == 0) {
                g.drawImage(sheet, x, y, Graphics.TOP | Graphics.LEFT);
            }
            else {
                if (frameCount == 1) {
                    g.drawImage(sheet, x, y, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    int x = this.x;
                    int y = this.y;
                    // Clips to the sprite rectangle and draws the whole sheet shifted left and up
                    // by the cell offset, so only that cell lands at x, y; column 2 with width 16
                    // starts the sheet 32 pixels left. The old clip is restored so later drawing
                    // is not confined.
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipWidth = g.getClipWidth();
                    int clipHeight = g.getClipHeight();
                    g.clipRect(x, y, width, height);
                    x -= column * width;
                    y -= row * height;
                    g.drawImage(sheet, x, y, Graphics.TOP | Graphics.LEFT);
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
        }
    }

    public void setFrameSequence(int[] sequence) {
        int column = 0;
        frameSequence = null;

        // A null sequence returns to plain order; a non-null one must hold at least one entry,
        // whose index picks the starting cell.
        if (sequence != null) {
            int[] newSequence = new int[sequence.length];
            System.arraycopy(sequence, 0, newSequence, 0, sequence.length);
            frameSequence = newSequence;
            column = frameSequence[0];
        }

        frameIndex = 0;
        this.column = column % columns;
        this.row = column / columns;
    }

    public void setSheet(Image sheet, int frameWidth, int frameHeight) {
        this.sheet = sheet;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Integer division drops partial cells, so a 100-pixel-wide sheet with 16-pixel frames
        // gives 6 columns; frame sizes must be positive.
        columns = sheet.getWidth() / frameWidth;

        int rowsCount = sheet.getHeight() / frameHeight;
        int oldCount = frameCount;
        frameCount = columns * rowsCount;
        singleFrame = frameCount == 1;
        // With fewer frames the old index or sequence could point past the end, so animation
        // restarts at cell 0; otherwise the current frame's cell is recomputed for the new column
        // count.
        if (frameCount < oldCount) {
            frameIndex = 0;
            frameSequence = null;
            column = row = 0;
        }
        else {
            int index;
            if (frameSequence != null) {
                index = frameSequence[frameIndex];
            } else {
            	index = frameIndex;
            }
            column = index % columns;
            row = index / columns;
        }
        trimX = trimY = 0;
        trimWidth = frameWidth;
        trimHeight = frameHeight;
        int oldBoundsX = boundsX;
        int oldBoundsY = boundsY;
        updateLayout();
        x += oldBoundsX - boundsX;
        y += oldBoundsY - boundsY;
    }

    private void updateLayout() {
        int bx;
        int cellX;
        // Bit 2 measures the inset and trimmed cell from the right edge: frameWidth 16 with insetX
        // 3 gives bx 13.
        if ((transform & 2) == 0) {
            bx = insetX;
            cellX = trimX;
        } else {
            bx = frameWidth - insetX;
            cellX = frameWidth - (trimX + trimWidth);
        }
        int by;
        int cellY;
        if ((transform & 1) == 0) {
            by = insetY;
            cellY = trimY;
        } else {
            by = frameHeight - insetY;
            cellY = frameHeight - (trimY + trimHeight);
        }
        // Bit 4 swaps the axes, so drawn size, offsets and trimmed sizes trade places.
        if ((transform & 4) == 0) {
            width = frameWidth;
            height = frameHeight;
            boundsX = bx;
            boundsY = by;
            cellOffsetX = cellX;
            cellOffsetY = cellY;
            cellWidth = trimWidth;
            cellHeight = trimHeight;
        } else {
            width = frameHeight;
            height = frameWidth;
            boundsX = by;
            boundsY = bx;
            cellOffsetX = cellY;
            cellOffsetY = cellX;
            cellWidth = trimHeight;
            cellHeight = trimWidth;
        }
    }
}
