package unnamed;

/**
 * Hears the frame loop's state changes from PausableGameView.applyState: resumeFrames when the
 * view turns active (state 2), pauseFrames when it is paused (state 1).
 */
public interface FrameListener {

    void pauseFrames();

    void resumeFrames();
}
