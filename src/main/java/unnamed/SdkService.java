package unnamed;

import android.app.Activity;

/**
 * Keeps the activity that GameActivity attaches on creation.
 */
public class SdkService {

	private static SdkService instance;

	private Activity activity;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static SdkService getInstance() {
		if (instance == null) {
			instance = new SdkService();
		}
		return instance;
	}

	public void attach(Activity activity) {
		this.activity = activity;
	}
}
