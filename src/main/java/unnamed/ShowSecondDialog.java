package unnamed;

/**
 * Wraps showing rateDialog in a Runnable so it can be posted and run later.
 */
class ShowSecondDialog implements Runnable {
	final GameView activity;

	ShowSecondDialog(GameView activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.rateDialog.show();
	}
}
