/*
 * Dialog click handler that ends the whole process with System.exit(0), whichever button was
 * pressed.
 */
package unnamed;

import android.content.DialogInterface;

class QuitDialogListener implements DialogInterface.OnClickListener {
    final GameView game;

    QuitDialogListener(GameView gameView) {
        this.game = gameView;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        System.exit(0);
    }
}
