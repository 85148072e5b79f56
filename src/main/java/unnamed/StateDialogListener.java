/*
 * Dialog click handler that only records a screen change in pendingScreen, leaving the change
 * itself to the code that reads that field.
 */
package unnamed;

import android.content.DialogInterface;

class StateDialogListener implements DialogInterface.OnClickListener {
    final GameView game;

    StateDialogListener(GameView gameView) {
        this.game = gameView;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        // Queues screen 3, the menu.
        this.game.pendingScreen = 3;
    }
}
