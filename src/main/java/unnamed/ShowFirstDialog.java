package unnamed;

/**
 * Wraps showing nextLevelDialog in a Runnable so it can be posted and run later.
 */
class ShowFirstDialog implements Runnable {
	final GameView activity;

	ShowFirstDialog(GameView activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.nextLevelDialog.show();
	}
}
