package unnamed;

import android.content.DialogInterface;

class StateDialogListener implements DialogInterface.OnClickListener {
    final GameView game;

    StateDialogListener(GameView gameView) {
        this.game = gameView;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface di, int which) {
        // Any button, positive or negative, queues state 3.
        this.game.keyState = 3;
    }
}
