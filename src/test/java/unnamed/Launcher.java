package unnamed;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * Starts the game for a few seconds in Robolectric and writes the last frame to
 * target/screen.png. Its name keeps it out of the test run; start it with
 * mvn test -Dtest=Launcher
 */
public class Launcher extends GameHost {
	@Test
	public void run() throws Exception {
		start();
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			frame();
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
