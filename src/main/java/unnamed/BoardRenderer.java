/*
 * Loads its bitmaps and the three layouts from layout.dat once, in the constructor. draw then
 * paints the background under a dark veil, a scaled preview of the chosen layout's cards, stepping
 * arrows, a play button and a score bar. update turns keys and taps into layout changes or a
 * button press. The two methods share settings.layout through the GameView singleton. They also
 * share frameTick, which moves the arrows, and animating, which shifts the button. A finished
 * press either starts the layout or opens the locked dialog.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Draws and drives the layout chooser. settings.layout picks one of three layouts read from
 * layout.dat, and update keeps it within 0..2.
 */
public class BoardRenderer {
    /**
     * Ticks summed since the press began. It is reset to 0 once it passes 500.
     */
    int animTimer;
    /**
     * While true, draw shifts the button images by 4 px and update ignores arrows and taps.
     */
    boolean animating;
    private Bitmap background;
    /**
     * Cards per layout, read from the file. It bounds the loop over cardX and cardY in drawStacks.
     */
    int[] cardCounts;
    private Bitmap[] cardBacks;
    private Bitmap[] arrows;
    private boolean ready;
    /**
     * Per-layout card positions in file grid units. cardY is already flipped by loadLayout.
     */
    private int[][] cardX;
    private int[][] cardY;
    private int[] deckX;
    private int[] deckY;
    private int[] stackWidths;
    private int[] stackHeights;
    private int[] pileX;
    private int[] pileY;
    /**
     * Running total of update deltas. draw derives the arrow wobble from it.
     */
    private int frameTick;
    /**
     * One file unit is cellWidth/gridDivX px across and cellHeight/gridDivY px down, and each card
     * is drawn one cell (30x45) in size. For example, x 7 becomes 7*30/7 = 30 px, exactly one card
     * width.
     */
    private int cellWidth = 30;
    private int gridDivX = 7;
    private int cellHeight = 45;
    private int gridDivY = 10;

    /**
     * Loading here means draw and update can use the arrays and bitmaps as soon as the object
     * exists.
     */
    public BoardRenderer() {
        loadBitmaps();
    }

    private void drawStacks(Canvas canvas, View view) {
        int index = GameView.getInstance().settings.layout;
        // Total layout height in px: the scaled stack height plus one card, because the lowest
        // card still takes a full cell. For example, stackHeights 20 gives 20*45/10 + 45 = 135.
        int h = ((this.stackHeights[index] * this.cellHeight) / this.gridDivY) + this.cellHeight;
        // Subtracts the scaled layout width plus one card from the view width and halves it with
        // >>1, which centers the layout horizontally.
        int x = (view.getWidth() - (((this.stackWidths[index] * this.cellWidth) / this.gridDivX) + this.cellWidth)) >> 1;
        Bitmap click = GameView.getMenuItemUp();
        // Centers the layout in the band between the title bar and the button at the bottom, then
        // moves it 2 px lower.
        int y = ((((view.getHeight() - click.getHeight()) - GameView.getTitleBarHeight()) - h) >> 1) + GameView.getTitleBarHeight() + 2;
        // The modulo keeps the index inside the four card backs.
        int theme = index % 4;
        for (int j = 0; j < this.cardCounts[index]; j++) {
            Rect src = new Rect(0, 0, this.cardBacks[theme].getWidth(), this.cardBacks[theme].getHeight());
            // Integer division truncates. For example, x 3 gives 3*30/7 = 12 px rather than 12.86.
            int l = ((this.cardX[index][j] * this.cellWidth) / this.gridDivX) + x;
            int r = this.cellWidth + l;
            int t = ((this.cardY[index][j] * this.cellHeight) / this.gridDivY) + y;
            int b = this.cellHeight + t;
            Rect dst = new Rect(l, t, r, b);
            canvas.drawBitmap(this.cardBacks[theme], src, dst, null);
        }
        // The deck and pile cards reuse the same back and the whole-bitmap source rect.
        Rect src = new Rect(0, 0, this.cardBacks[theme].getWidth(), this.cardBacks[theme].getHeight());
        int l = ((this.deckX[index] * this.cellWidth) / this.gridDivX) + x;
        int r = this.cellWidth + l;
        int t = ((this.deckY[index] * this.cellHeight) / this.gridDivY) + y;
        int b = this.cellHeight + t;
        Rect dst = new Rect(l, t, r, b);
        canvas.drawBitmap(this.cardBacks[theme], src, dst, null);
        int l2 = ((this.pileX[index] * this.cellWidth) / this.gridDivX) + x;
        int r2 = this.cellWidth + l2;
        int t2 = ((this.pileY[index] * this.cellHeight) / this.gridDivY) + y;
        int b2 = this.cellHeight + t2;
        Rect dst2 = new Rect(l2, t2, r2, b2);
        canvas.drawBitmap(this.cardBacks[theme], src, dst2, null);
    }

    public void loadBitmaps() {
        this.background = GameView.loadBitmap("defaultLite.png");
        this.cardBacks = new Bitmap[4];
        this.cardBacks[0] = GameView.loadBitmap("cardback_lake.png");
        this.cardBacks[1] = GameView.loadBitmap("cardback_desert.png");
        this.cardBacks[2] = GameView.loadBitmap("cardback_forest.png");
        this.cardBacks[3] = GameView.loadBitmap("cardback_field.png");
        this.arrows = new Bitmap[2];
        this.arrows[0] = GameView.loadBitmap("leftArrowUp.png");
        this.arrows[1] = GameView.loadBitmap("rightArrowUp.png");
        // The outer arrays hold three layouts. The inner card arrays are sized later by
        // loadLayout, once each count is known.
        this.cardX = new int[3][];
        this.cardY = new int[3][];
        this.deckX = new int[3];
        this.deckY = new int[3];
        this.stackWidths = new int[3];
        this.stackHeights = new int[3];
        this.pileX = new int[3];
        this.pileY = new int[3];
        this.cardCounts = new int[3];
        // Must come after the allocations above, because loadLayout writes into those arrays.
        loadLayout();
        this.ready = true;
    }

    public void draw(Canvas canvas, View view) {
        // With no background, nothing is drawn. update has the same guard.
        if (this.background != null) {
            int index = GameView.getInstance().settings.layout;
            Rect src = new Rect(0, 0, this.background.getWidth(), this.background.getHeight());
            Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(this.background, src, dst, null);
            Paint pt = new Paint();
            // Black at alpha 196 of 255 darkens the background so the preview stands out.
            pt.setColor(Color.argb(196, 0, 0, 0));
            canvas.drawRect(new Rect(0, 0, view.getWidth(), view.getHeight()), pt);
            drawStacks(canvas, view);
            // Halving the leftover height centers the arrows vertically. Both arrows use the right
            // arrow's height.
            int y = view.getHeight() - this.arrows[1].getHeight();
            int y2 = y >> 1;
            // Steps through 0..5, moving every 120 ticks. The right arrow is 3 steps ahead, so
            // they move out of step. For example, frameTick 500 gives 500/120 = 4 for the left
            // arrow and (4+3)%6 = 1 for the right.
            int offset = (this.frameTick / 120) % 6;
            // An arrow appears only when a layout exists in that direction, matching the 0..2
            // clamp in update.
            if (index > 0) {
                canvas.drawBitmap(this.arrows[0], offset, y2, pt);
            }
            if (index < 2) {
                int offset2 = view.getWidth();
                int offset3 = ((this.frameTick / 120) + 3) % 6;
                // The base position sits 6 px in from the right edge, and the offset adds at most
                // 5, so the arrow never reaches the edge.
                canvas.drawBitmap(this.arrows[1], (offset2 - this.arrows[1].getWidth()) - 6 + offset3, y2, pt);
            }
            Bitmap click = GameView.getMenuItemUp();
            Bitmap bmp = GameView.getPlayButton();
            // save and restore confine the press translation to the two button images.
            canvas.save();
            if (this.animating) {
                canvas.translate(4.0f, 4.0f);
            }
            canvas.drawBitmap(click, (view.getWidth() - click.getWidth()) / 2, view.getHeight() - click.getHeight(), null);
            // The play image takes the button's top edge from click's height, so it sits over the
            // button image.
            canvas.drawBitmap(bmp, (view.getWidth() - bmp.getWidth()) / 2, view.getHeight() - click.getHeight(), null);
            canvas.restore();
            String s = StringTable.getString(29) + GameView.getInstance().settings.bestScores[index];
            // Layouts above highestLayout show a locked label instead of the best score.
            if (index > GameView.getInstance().settings.highestLayout) {
                s = StringTable.getString(12);
            }
            // The score bar gets the layout number counted from 1.
            GameView.drawScoreBar(canvas, s, index + 1);
        }
    }

    public void update(View view, GameInputView input, int delta) {
        if (this.background != null) {
            // Works on a copy of the layout index and writes it back only at the end, and only
            // when it changed.
            int index2 = GameView.getInstance().settings.layout;
            // Counts even during the press animation, so the arrows keep moving.
            this.frameTick += delta;
            // During the 500-tick press animation, arrows and taps are ignored. When it ends, an
            // unlocked layout is applied; a locked one opens the locked dialog.
            if (this.animating) {
                this.animTimer += delta;
                if (this.animTimer > 500) {
                    this.animating = false;
                    if (index2 <= GameView.getInstance().settings.highestLayout) {
                        GameView.getInstance().startLayout(index2);
                    } else {
                        GameView.getInstance().showLockedDialog();
                    }
                    this.animTimer = 0;
                }
            } else {
                // Keys 17 and 18 step down and up. The else-if lets only one key act per update,
                // and the bounds keep the index within 0..2.
                if (input.checkKey(17)) {
                    if (index2 > 0) {
                        index2--;
                    }
                } else if (input.checkKey(18) && index2 < 2) {
                    index2++;
                }
                TouchTrack touch = input.getTouch();
                // A tap is tested as a 1x1 box at the touch point. The left and right arrow boxes
                // match where draw places them.
                if (touch != null && touch.isTap()) {
                    int y = view.getHeight() - this.arrows[1].getHeight();
                    int y2 = y >> 1;
                    if (index2 > 0 && GameView.rectsOverlap(0, this.arrows[1].getWidth(), y2, this.arrows[1].getHeight() + y2, touch.x, touch.y, 1, 1)) {
                        index2--;
                    }
                    if (index2 < 2) {
                        int x = view.getWidth();
                        if (GameView.rectsOverlap(x - this.arrows[1].getWidth(), x, y2, this.arrows[1].getHeight() + y2, touch.x, touch.y, 1, 1)) {
                            index2++;
                        }
                    }
                    Bitmap click = GameView.getMenuItemUp();
                    // The hit box is the button's untranslated position at the bottom center, the
                    // same area draw uses.
                    if (GameView.rectsOverlap((view.getWidth() - click.getWidth()) / 2, ((view.getWidth() - click.getWidth()) / 2) + click.getWidth(), view.getHeight() - click.getHeight(), view.getHeight(), touch.x, touch.y, 1, 1)) {
                        this.animating = true;
                    }
                }
            }
            // This check sits outside the else, so key 14 starts a press even while an animation
            // is running.
            if (input.checkKey(14)) {
                this.animating = true;
            }
            // Settings are saved only on a real change, not on every frame.
            if (GameView.getInstance().settings.layout != index2) {
                GameView.getInstance().settings.layout = index2;
                GameView.getInstance().saveSettings();
            }
        }
    }

    /**
     * Reads layout.dat. A header byte and int come first. Each of the three records has: 23
     * skipped bytes; a short card count; that many signed x,y byte pairs; stack width and height;
     * the pile count, skipped; pile x,y; deck x,y; then two skipped ints.
     */
    void loadLayout() {
        DataInputStream dis = null;
        InputStream is = null;
        try {
            try {
                is = GameActivity.getInstance().getAssets().open("layout.dat");
                dis = new DataInputStream(is);
                // Header values are read and discarded.
                dis.readByte();
                dis.readInt();
                for (int i = 0; i < 3; i++) {
                    // These three reads and the two ten-byte loops make up the 23 skipped bytes.
                    dis.readByte();
                    dis.readByte();
                    dis.readByte();
                    for (int j = 0; j < 10; j++) {
                        dis.readByte();
                    }
                    for (int tidx = 0; tidx < 10; tidx++) {
                        dis.readByte();
                    }
                    // readShort is signed and sizes the inner arrays. A negative count makes the
                    // allocation throw.
                    this.cardCounts[i] = dis.readShort();
                    this.cardX[i] = new int[this.cardCounts[i]];
                    this.cardY[i] = new int[this.cardCounts[i]];
                    for (int j2 = 0; j2 < this.cardCounts[i]; j2++) {
                        // readByte is signed, so each coordinate lies in -128..127.
                        this.cardX[i][j2] = dis.readByte();
                        this.cardY[i][j2] = dis.readByte();
                    }
                    this.stackWidths[i] = dis.readByte();
                    this.stackHeights[i] = dis.readByte();
                    for (int j3 = 0; j3 < this.cardCounts[i]; j3++) {
                        // Flips y against the stack height, so a larger file y lands higher on
                        // screen. For example, height 20 and y 4 give 16. The byte cast wraps
                        // results outside -128..127.
                        this.cardY[i][j3] = (byte) (this.stackHeights[i] - this.cardY[i][j3]);
                    }
                    dis.readByte();
                    this.pileX[i] = dis.readByte();
                    // The pile and deck are flipped the same way as the cards. The read order is
                    // pile, then deck.
                    this.pileY[i] = (byte) (this.stackHeights[i] - dis.readByte());
                    this.deckX[i] = dis.readByte();
                    this.deckY[i] = (byte) (this.stackHeights[i] - dis.readByte());
                    dis.readInt();
                    dis.readInt();
                }
                try {
                    dis.close();
                    is.close();
                } catch (Exception syserr) {
                    syserr.printStackTrace();
                }
            } catch (IOException ioerr) {
                System.out.print("IOUtil - file not found");
                try {
                    dis.close();
                    is.close();
                } catch (Exception syserr2) {
                    syserr2.printStackTrace();
                }
            }
        } catch (Throwable th) {
            try {
                dis.close();
                is.close();
            } catch (Exception syserr3) {
                syserr3.printStackTrace();
            }
            // After the close attempt, any other throwable propagates to the caller, which is the
            // constructor through loadBitmaps.
            throw th;
        }
    }
}
