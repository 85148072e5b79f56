/*
 * Runnable that shows the owning GameView's lockedDialog when run.
 */
package unnamed;

class ShowMessageDialogTask implements Runnable {
    final GameView owner;

    ShowMessageDialogTask(GameView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.lockedDialog.show();
    }
}
