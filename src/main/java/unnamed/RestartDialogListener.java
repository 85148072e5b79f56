/*
 * Dialog click handler that moves the game to phase 6 for any button, the same phase
 * NextLevelDialogListener sets.
 */
package unnamed;

import android.content.DialogInterface;

class RestartDialogListener implements DialogInterface.OnClickListener {
    final GameView game;

    RestartDialogListener(GameView gameView) {
        this.game = gameView;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        this.game.setPhase(6);
    }
}
