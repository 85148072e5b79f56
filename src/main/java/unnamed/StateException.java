package unnamed;

/**
 * Thrown by PersistentState when the state cannot be saved or loaded.
 */
public class StateException extends RuntimeException {

	public StateException(String message) {
		super(message);
	}
}
