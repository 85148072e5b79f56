package unnamed;

import android.content.DialogInterface;

class NextLevelDialogListener implements DialogInterface.OnClickListener {
    final GameView game;

    NextLevelDialogListener(GameView gameView) {
        this.game = gameView;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface di, int which) {
        // Advances to the next index. gems keeps the highest index reached, and is saved before
        // the phase changes.
        this.game.settings.coins++;
        if (this.game.settings.coins > this.game.settings.gems) {
            this.game.settings.gems = this.game.settings.coins;
        }
        this.game.saveSettings();
        this.game.setPhase(6);
    }
}
