/*
 * Lazily created singleton whose isEnabled always returns true.
 */
package unnamed;

public class FeatureFlags {

	private static FeatureFlags instance;

	public static FeatureFlags getInstance() {
		if (instance == null) {
			instance = new FeatureFlags();
		}
		return instance;
	}

	public boolean isEnabled() {
		return true;
	}

}
