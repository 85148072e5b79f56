package unnamed;

/**
 * Wraps showing quitDialog in a Runnable so it can be posted and run later.
 */
class ShowThirdDialog implements Runnable {
	final GameView activity;

	ShowThirdDialog(GameView activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.quitDialog.show();
	}
}
