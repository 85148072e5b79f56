/*
 * Runnable that shows the owning GameView's leaveRoundDialog when run.
 */
package unnamed;

class ShowConfirmDialogTask implements Runnable {
    final GameView owner;

    ShowConfirmDialogTask(GameView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.leaveRoundDialog.show();
    }
}
