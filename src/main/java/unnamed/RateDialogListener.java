/*
 * Dialog click handler that hands a fixed market URI to UrlLauncher.openUrl, whichever button was
 * pressed.
 */
package unnamed;

import android.content.DialogInterface;

class RateDialogListener implements DialogInterface.OnClickListener {
    final GameView game;

    RateDialogListener(GameView gameView) {
        this.game = gameView;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        UrlLauncher.openUrl("market://details?id=com.example.cardgame");
    }
}
