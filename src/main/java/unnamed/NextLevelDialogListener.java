package unnamed;

import android.content.DialogInterface;

class NextLevelDialogListener implements DialogInterface.OnClickListener {
    final GameView game;

    NextLevelDialogListener(GameView gameView) {
        this.game = gameView;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        // Advances to the next layout. highestLayout keeps the highest layout reached, and is saved
        // before the phase changes.
        this.game.settings.layout++;
        if (this.game.settings.layout > this.game.settings.highestLayout) {
            this.game.settings.highestLayout = this.game.settings.layout;
        }
        this.game.saveSettings();
        this.game.setPhase(6);
    }
}
