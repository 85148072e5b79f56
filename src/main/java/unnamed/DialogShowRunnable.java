/*
 * Shows the game's restartDialog when run, so the call can be posted as a task.
 */
package unnamed;

class DialogShowRunnable implements Runnable {
    final GameView game;

    DialogShowRunnable(GameView gameView) {
        this.game = gameView;
    }

    @Override
    public void run() {
        this.game.restartDialog.show();
    }
}
