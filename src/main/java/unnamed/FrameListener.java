package unnamed;

/**
 * Hears the frame loop's state changes from PausableGameView.applyState: pauseListeners when the
 * view turns active (state 2), resumeListeners when it is paused (state 1).
 */
public interface FrameListener {

    void resumeListeners();

    void pauseListeners();
}
