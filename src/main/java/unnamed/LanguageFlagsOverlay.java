/*
 * Language picker drawn over the game's background. draw stretches the background to the canvas,
 * darkens the view, prints string 25 centred, and stacks three flag bitmaps centred near the
 * bottom. handleFlagTouch repeats the same layout arithmetic to hit-test a tap against each flag,
 * then clears the showLanguagePanel setting and selects language 0, 1 or 2 in the same
 * top-to-bottom order. The two methods must keep identical spacing and flag order.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

public class LanguageFlagsOverlay {

    private FontRenderer font = TextMetricsFactory.createTextMetrics(Typeface.SERIF, 24, Color.WHITE);
    private Bitmap[] flagBitmaps = new Bitmap[3];
    private boolean ready;

    public LanguageFlagsOverlay() {
        this.flagBitmaps[0] = GameView.loadBitmap("flagUK.png");
        this.flagBitmaps[1] = GameView.loadBitmap("flagDE.png");
        this.flagBitmaps[2] = GameView.loadBitmap("flagFR.png");
        this.ready = true;
    }

    public void draw(Canvas canvas, View view) {
        if(this.ready) {
            Rect source = new Rect(0, 0, GameView.getInstance().getBackgroundImage().getWidth(), GameView.getInstance().getBackgroundImage().getHeight());
            Rect target = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(GameView.getInstance().getBackgroundImage(), source, target, null);
            Paint paint = new Paint();
            paint.setColor(Color.argb(128, 0, 0, 0));
            Rect shade = new Rect(0, 0, view.getWidth(), view.getHeight());
            canvas.drawRect(shade, paint);
            // Layout works up from the bottom edge. For a view height of 800, font height of 24
            // and flag height of 100, y = 800-24-15-345 = 416 for the title, and the flags start
            // at 455, 570 and 685. The first flag's height is used for all three.
            int y = view.getHeight() - this.font.getHeight() - 15 - (this.flagBitmaps[0].getHeight() + 15) * 3;
            this.font.draw(canvas, StringTable.getString(25), canvas.getWidth() / 2, y, 17);
            y += this.font.getHeight() + 15;
            // The shift applies after the subtraction, so x = (width - flagWidth) / 2. For
            // example, widths 480 and 200 give 140.
            int x = canvas.getWidth() - this.flagBitmaps[0].getWidth() >> 1;
            canvas.drawBitmap(this.flagBitmaps[0], (float) x, (float) y, null);
            y += this.flagBitmaps[0].getHeight() + 15;
            canvas.drawBitmap(this.flagBitmaps[1], (float) x, (float) y, null);
            y += this.flagBitmaps[0].getHeight() + 15;
            canvas.drawBitmap(this.flagBitmaps[2], (float) x, (float) y, null);
            y += this.flagBitmaps[0].getHeight() + 15;
        }

    }

    public void handleFlagTouch(View view, GameInputView input, int delta) {
        TouchTrack touch = input.getTouch();
        // isTap needs a finished track, under 500 ms, that stayed within 25 pixels of its start.
        if(touch != null && touch.isTap()) {
            int y = view.getHeight() - this.font.getHeight() - 15 - (this.flagBitmaps[0].getHeight() + 15) * 3;
            y += this.font.getHeight() + 15;
            int x = view.getWidth() - this.flagBitmaps[0].getWidth() >> 1;
            if(GameView.rectsOverlap(x, this.flagBitmaps[0].getWidth() + x, y, this.flagBitmaps[0].getHeight() + y, touch.x, touch.y, 1, 1)) {
                GameView.getInstance().settings.showLanguagePanel = false;
                GameView.getInstance().setLanguage(0);
            }

            y += this.flagBitmaps[0].getHeight() + 15;
            if(GameView.rectsOverlap(x, this.flagBitmaps[0].getWidth() + x, y, this.flagBitmaps[0].getHeight() + y, touch.x, touch.y, 1, 1)) {
                GameView.getInstance().settings.showLanguagePanel = false;
                GameView.getInstance().setLanguage(1);
            }

            y += this.flagBitmaps[0].getHeight() + 15;
            if(GameView.rectsOverlap(x, this.flagBitmaps[0].getWidth() + x, y, this.flagBitmaps[0].getHeight() + y, touch.x, touch.y, 1, 1)) {
                GameView.getInstance().settings.showLanguagePanel = false;
                GameView.getInstance().setLanguage(2);
            }
        }

    }

}
