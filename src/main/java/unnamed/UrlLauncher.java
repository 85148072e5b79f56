package unnamed;

import android.content.Intent;
import android.net.Uri;

public class UrlLauncher {
	/**
	 * Opens the URL with whichever app handles it, started from the running activity.
	 */
	public static void openUrl(String url) {
		GameActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
