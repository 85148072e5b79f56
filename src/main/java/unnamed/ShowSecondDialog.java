package unnamed;

/**
 * Wraps showing secondDialog in a Runnable so it can be posted and run later.
 */
class ShowSecondDialog implements Runnable {
	final GameView activity;

	ShowSecondDialog(GameView activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.secondDialog.show();
	}
}
